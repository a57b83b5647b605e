/*
 * Holds one sign, login, auth, bind or biometric request record and lets it travel between Android
 * components as a Parcelable. Two static helpers turn type, status and result codes into display
 * text looked up through the given Context, and they return an empty string for combinations they
 * do not cover. writeToParcel and the Parcel constructor move all 35 instance fields in one fixed
 * order, and that shared order is the contract between them. CREATOR is how the platform reaches
 * that constructor. The remaining methods only store and return fields.
 */
package com.branerio.sdk.facesign.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.branerio.sdk.facesign.ResourceIds;

public class SignData implements Parcelable {

    /**
     * Both parceled and included in the toString output.
     */
    private String signBase64;
    /**
     * Primitive fields such as id, version and the times default to 0 when nothing sets them, and
     * the Parcel constructor restores them exactly.
     */
    private long id;
    private int version;
    private long createTime;
    private long updateTime;
    private String uuid;
    private String sender;

    /**
     * 谁发起的
     */
    private int senderId;
    /**
     * claimTime and claimTimeStr are separate fields, and no code here keeps them consistent.
     */
    private long claimTime;
    /**
     * 签名时间
     */
    private String claimTimeStr;
    /**
     * 状态
     */
    private int signStatus;
    /**
     * 通过还是拒绝
     */
    private int signResult;
    private String doer;
    /**
     * 谁签的
     */
    private int doerId;
    /**
     * A long here, unlike the String finishTime of ManyFileSignInfoBean, so values cannot be
     * copied across without conversion.
     */
    private long finishTime;
    private String finishTimeStr;
    /**
     * companyId and channelId are ints carried next to the strings companyStr and channelStr, and
     * no method here derives one from the other.
     */
    private int companyId;
    private int channelId;
    private String companyStr;
    private String channelStr;
    /**
     * The static helpers do not read this field; callers pass signType, signStatus and signResult
     * to them explicitly.
     */
    private int signType;
    private String signTitle;
    private String signImg;
    /**
     * 签的hash
     */
    private String signHash;

    /**
     * fileHash and signHash are separate strings, and neither is computed or checked in this
     * class.
     */
    private String fileHash;
    private String signUrl;
    private String signPdfFiledId;
    private long signTime;
    /**
     * cbStatus and cbTime are carried through the parcel and toString, but no method here
     * interprets them.
     */
    private int cbStatus;
    private long cbTime;
    private String notifyUrl;
    private String signCertUuid;
    /**
     * 签的theme也就是文件名字
     */
    private String originalFileName;
    /**
     * Parceled like every other field, but left out of toString.
     */
    private String signedPdfFiledId;

    //合成图片
    private String combineImageFileId;
    /**
     * 待办
     */
    final public static int STATUS_TODO = 1;
    /**
     * 不用管
     */
    final public static int STATUS_WFORGET = 0;
    /**
     * 处理完毕
     */
    final public static int STATUS_DONE = 2;

    /**
     * 拒绝
     */
    final public static int RESULT_REJUCT = 0;
    /**
     * 通过
     */
    final public static int RESULT_PASS = 1;

    /**
     * 签字
     */
    final public static int TYPE_AFFIX = 1;
    /**
     * 登陆
     */
    final public static int TYPE_LOGIN = 2;
    /**
     * 授权
     */
    final public static int TYPE_AUTH = 3;
    /**
     * 绑定
     */
    final public static int TYPE_BIND = 4;
    /**
     * 人脸识别
     */
    final public static int TYPE_IDENTITY = 1001;
    /**
     * 指纹识别
     */
    final public static int TYPE_FINGERPRINT = 1002;

    /**
     * Maps a type code to one localized title. For example, type 3 matches TYPE_AUTH and returns
     * text_authorize_request. TYPE_BIND and any unknown code hit the default and yield an empty
     * string, and in that case context is never touched. TYPE_FINGERPRINT uses the
     * text_fingerprint_login resource.
     */
    public static String getTitleByType(Context context, int type) {
        // At most one append ever happens, so an empty result means the type matched no case.
        StringBuilder sb = new StringBuilder();
        // The case labels use the constants, so TYPE_IDENTITY and TYPE_FINGERPRINT cannot collide
        // with the codes 1 to 4.
        switch (type) {
            case SignData.TYPE_AFFIX:
                sb.append(context.getString(ResourceIds.StringIds.text_sign_request));
                break;
            case SignData.TYPE_AUTH:
                sb.append(context.getString(ResourceIds.StringIds.text_authorize_request));
                break;
            case SignData.TYPE_LOGIN:
                sb.append(context.getString(ResourceIds.StringIds.text_login_request));
                break;
            case SignData.TYPE_IDENTITY:
                sb.append(context.getString(ResourceIds.StringIds.text_identity_request));
                break;
            case SignData.TYPE_FINGERPRINT:
                sb.append(context.getString(ResourceIds.StringIds.text_fingerprint_login));
                break;
            default:
                break;
        }
        return sb.toString();
    }

    /**
     * For each handled type, status 0 gives nothing, status 1 means pending, and any other
     * non-zero status counts as finished, where signResult 1 picks the pass text and any other
     * value picks the reject text. The literals 0, 1 and 1 match STATUS_WFORGET, STATUS_TODO and
     * RESULT_PASS. For example, signType 1, status 2 and result 0 give text_rejected, while
     * signType 1, status 7 and result 1 give text_signed, because 7 still falls into the finished
     * branch.
     */
    public static String getStatusString(Context context, int signStatus, int signType, int signResult) {
        StringBuilder sb = new StringBuilder();
        switch (signType) {
            case SignData.TYPE_AFFIX:
                // Status 0 leaves the builder empty, so an ignored record shows no status text.
                if (signStatus != 0) {
                    if (signStatus == 1) {
                        sb.append(context.getString(ResourceIds.StringIds.text_not_sign));
                    } else {
                        // Only result 1 counts as signed; 0 or any other value, such as 2, shows
                        // text_rejected.
                        if (signResult == 1) {
                            sb.append(context.getString(ResourceIds.StringIds.text_signed));
                        } else {
                            sb.append(context.getString(ResourceIds.StringIds.text_rejected));
                        }
                    }
                }
                break;
            case SignData.TYPE_LOGIN:
                if (signStatus != 0) {
                    // A pending login appends nothing, so status 1 and status 0 both give an empty
                    // string for TYPE_LOGIN.
                    if (signStatus == 1) {
                        //ignore
                    } else {
                        if (signResult == 1) {
                            sb.append(context.getString(ResourceIds.StringIds.text_logined));
                        } else {
                            sb.append(context.getString(ResourceIds.StringIds.text_logined_reject));
                        }
                    }
                }
                break;
            // The auth case never reads signResult, so any finished status shows text_authorized
            // even when the result is 0.
            case SignData.TYPE_AUTH:
                if (signStatus != 0) {
                    if (signStatus == 1) {
                        sb.append(context.getString(ResourceIds.StringIds.text_not_authorize));
                    } else {
                        sb.append(context.getString(ResourceIds.StringIds.text_authorized));
                    }
                }
                break;
            // The bind case appends fixed Chinese literals for the pending and passed states, so
            // those two do not come from resources, while rejection reuses text_rejected.
            case SignData.TYPE_BIND:
                if (signStatus != 0) {
                    if (signStatus == 1) {
                        sb.append("带绑定");
                    } else {
                        if (signResult == 1) {
                            sb.append("已绑定");
                        } else {
                            sb.append(context.getString(ResourceIds.StringIds.text_rejected));
                        }
                    }
                }
                break;
            // TYPE_IDENTITY, TYPE_FINGERPRINT and any unknown type return an empty string, and
            // context is not used.
            default:
                break;
        }
        return sb.toString();
    }

    public int getCbStatus() {
        return cbStatus;
    }

    public long getCbTime() {
        return cbTime;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelStr() {
        return channelStr;
    }

    public long getClaimTime() {
        return claimTime;
    }

    public String getClaimTimeStr() {
        return claimTimeStr;
    }


    public String getCombineImageFileId() {
        return combineImageFileId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyStr() {
        return companyStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDoer() {
        return doer;
    }

    public int getDoerId() {
        return doerId;
    }

    public String getFileHash() {
        return fileHash;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public String getFinishTimeStr() {
        return finishTimeStr;
    }

    public long getId() {
        return id;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getSender() {
        return sender;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSignBase64() {
        return signBase64;
    }

    public String getSignCertUuid() {
        return signCertUuid;
    }

    public String getSignHash() {
        return signHash;
    }

    public String getSignImg() {
        return signImg;
    }

    public String getSignPdfFiledId() {
        return signPdfFiledId;
    }

    public int getSignResult() {
        return signResult;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public long getSignTime() {
        return signTime;
    }

    public String getSignTitle() {
        return signTitle;
    }

    public int getSignType() {
        return signType;
    }

    public String getSignUrl() {
        return signUrl;
    }

    //签字后的pdf文件名
    public String getSignedPdfFiledId() {
        // Separate from signPdfFiledId. Both are parceled, so code reading one must not assume the
        // other is set.
        return signedPdfFiledId;
    }

    public long getUpdateTime() {
        return updateTime;
    }


    public String getUuid() {
        return uuid;
    }

    public int getVersion() {
        return version;
    }


    public void setCbStatus(int cbStatus) {
        this.cbStatus = cbStatus;
    }

    public void setCbTime(long cbTime) {
        this.cbTime = cbTime;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelStr(String channelStr) {
        this.channelStr = channelStr;
    }

    public void setClaimTime(long claimTime) {
        this.claimTime = claimTime;
    }

    public void setClaimTimeStr(String claimTimeStr) {
        this.claimTimeStr = claimTimeStr;
    }

    public void setCombineImageFileId(String combineImageFileId) {
        this.combineImageFileId = combineImageFileId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyStr(String companyStr) {
        this.companyStr = companyStr;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDoer(String doer) {
        this.doer = doer;
    }

    public void setDoerId(int doerId) {
        this.doerId = doerId;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setFinishTimeStr(String finishTimeStr) {
        this.finishTimeStr = finishTimeStr;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSignBase64(String signBase64) {
        this.signBase64 = signBase64;
    }

    public void setSignCertUuid(String signCertUuid) {
        this.signCertUuid = signCertUuid;
    }

    public void setSignHash(String signHash) {
        this.signHash = signHash;
    }

    public void setSignImg(String signImg) {
        this.signImg = signImg;
    }

    public void setSignPdfFiledId(String signPdfFiledId) {
        this.signPdfFiledId = signPdfFiledId;
    }

    public void setSignResult(int signResult) {
        this.signResult = signResult;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public void setSignTitle(String signTitle) {
        this.signTitle = signTitle;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public void setSignUrl(String signUrl) {
        this.signUrl = signUrl;
    }

    public void setSignedPdfFiledId(String signedPdfFiledId) {
        this.signedPdfFiledId = signedPdfFiledId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Wraps string values in single quotes, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "SignData{" +
                "signBase64='" + signBase64 + '\'' +
                ", id=" + id +
                ", version=" + version +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uuid='" + uuid + '\'' +
                ", sender='" + sender + '\'' +
                ", senderId=" + senderId +
                ", claimTime=" + claimTime +
                ", claimTimeStr='" + claimTimeStr + '\'' +
                ", signStatus=" + signStatus +
                ", signResult=" + signResult +
                ", doer='" + doer + '\'' +
                ", doerId=" + doerId +
                ", finishTime=" + finishTime +
                ", finishTimeStr='" + finishTimeStr + '\'' +
                ", companyId=" + companyId +
                ", channelId=" + channelId +
                ", companyStr='" + companyStr + '\'' +
                ", channelStr='" + channelStr + '\'' +
                ", signType=" + signType +
                ", signTitle='" + signTitle + '\'' +
                ", signImg='" + signImg + '\'' +
                ", signHash='" + signHash + '\'' +
                ", fileHash='" + fileHash + '\'' +
                ", signUrl='" + signUrl + '\'' +
                ", signPdfFiledId='" + signPdfFiledId + '\'' +
                ", signTime=" + signTime +
                ", cbStatus=" + cbStatus +
                ", cbTime=" + cbTime +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", signCertUuid='" + signCertUuid + '\'' +
                ", originalFileName='" + originalFileName + '\'' +
                '}';
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed sequence that the Parcel constructor reads back in the same
     * order and with the same types. Adding, removing or reordering a field means editing both
     * methods, or values shift into the wrong fields. flags is not used. Null strings are written
     * by writeString and come back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sender);
        dest.writeInt(this.signType);
        dest.writeLong(this.claimTime);
        dest.writeInt(this.signStatus);
        dest.writeString(this.signTitle);
        dest.writeString(this.channelStr);
        dest.writeString(this.companyStr);
        dest.writeString(this.signHash);
        dest.writeLong(this.id);
        dest.writeString(this.signBase64);
        dest.writeInt(this.signResult);
        dest.writeString(this.uuid);
        dest.writeString(this.signCertUuid);
        dest.writeInt(this.version);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.senderId);
        dest.writeString(this.claimTimeStr);
        dest.writeString(this.doer);
        dest.writeInt(this.doerId);
        dest.writeLong(this.finishTime);
        dest.writeString(this.finishTimeStr);
        dest.writeInt(this.companyId);
        dest.writeInt(this.channelId);
        dest.writeString(this.signImg);
        dest.writeString(this.fileHash);
        dest.writeString(this.signUrl);
        dest.writeString(this.signPdfFiledId);
        dest.writeLong(this.signTime);
        dest.writeInt(this.cbStatus);
        dest.writeLong(this.cbTime);
        dest.writeString(this.notifyUrl);
        dest.writeString(this.originalFileName);
        dest.writeString(this.signedPdfFiledId);
        dest.writeString(this.combineImageFileId);
    }

    /**
     * The no-arg constructor leaves every string null and every number 0, ready for code that
     * fills the record through setters.
     */
    public SignData() {
    }

    /**
     * Must mirror writeToParcel exactly. For example, swapping the readInt of signType with the
     * readLong of claimTime would misread the data and shift every later field.
     */
    public SignData(Parcel source) {
        this.sender = source.readString();
        this.signType = source.readInt();
        this.claimTime = source.readLong();
        this.signStatus = source.readInt();
        this.signTitle = source.readString();
        this.channelStr = source.readString();
        this.companyStr = source.readString();
        this.signHash = source.readString();
        this.id = source.readLong();
        this.signBase64 = source.readString();
        this.signResult = source.readInt();
        this.uuid = source.readString();
        this.signCertUuid = source.readString();
        this.version = source.readInt();
        this.createTime = source.readLong();
        this.updateTime = source.readLong();
        this.senderId = source.readInt();
        this.claimTimeStr = source.readString();
        this.doer = source.readString();
        this.doerId = source.readInt();
        this.finishTime = source.readLong();
        this.finishTimeStr = source.readString();
        this.companyId = source.readInt();
        this.channelId = source.readInt();
        this.signImg = source.readString();
        this.fileHash = source.readString();
        this.signUrl = source.readString();
        this.signPdfFiledId = source.readString();
        this.signTime = source.readLong();
        this.cbStatus = source.readInt();
        this.cbTime = source.readLong();
        this.notifyUrl = source.readString();
        this.originalFileName = source.readString();
        this.signedPdfFiledId = source.readString();
        this.combineImageFileId = source.readString();
    }

    /**
     * CREATOR is the static field the Android Parcelable mechanism looks up to rebuild instances,
     * and createFromParcel defers to the Parcel constructor.
     */
    public static final Parcelable.Creator<SignData> CREATOR = new Parcelable.Creator<SignData>() {
        @Override
        public SignData createFromParcel(Parcel source) {
            return new SignData(source);
        }

        @Override
        public SignData[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new SignData[size];
        }
    };
}
