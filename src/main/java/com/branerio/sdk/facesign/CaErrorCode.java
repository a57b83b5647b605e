package com.branerio.sdk.facesign;

/**
 * SDK 错误码
 */
public enum CaErrorCode {
    OTHER_ERROR(90000, "其他错误"),
    NETWORK_TIMEOUT_ERROR(90001, "网络超时，请稍后重试"),
    USER_CANCEL_CODE(90002, "用户取消操作"),
    SDK_CHECK_ERROR(90003, "SDK未初始化"),
    JSON_ERROR(90004, "数据解析错误"),
    PARAMETER_NULL_ERROR(90005, "不能为空"),
    PIN_MATCH_ERROR(90006, "PIN码错误"),
    PIN_LOST_ERROR(90007, "PIN码已丢失"),
    PIN_FORMAT_ERROR(90008, "PIN码格式错误"),
    CERT_NOT_EXIST(90009, "证书不存在"),
    CERT_WRITE_ERROT(90010, "证书写入失败"),
    CREATE_CERT_TIMEOUT_ERROR(90011, "生成证书超时"),
    VOUCHERID_NULL_ERROR(90012, "授权凭证不能为空"),
    QRCODE_FAIL(90013, "二维码识别失败"),
    QRCODE_NOT_CA(90014, "不是CA登录二维码"),
    WEBANK_ERROR(90015, "人脸核身失败"),
    VIVO_LOGIN_FAIL(90016, "活体检测登录失败"),
    VIVO_VDUUID_NULL(90017, "活体检测流水号为空");

    private final int errorCode;
    private final String msg;

    CaErrorCode(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }
}
