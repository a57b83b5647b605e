/*
 * Handles the reply to the front-side OCR request that PictureUploadActivity.uploadFrontImage
 * sends, setting that activity's frontStatusView, frontTipView and frontValid. A success counts
 * only when the body is non-empty, parses, and yields both a name and a certificate id. Any
 * exception while parsing or copying is treated like a rejected card. The personal fields and the
 * photo are then copied into the activity's identityInfo, which goNext later hands on. A timeout
 * offers a retry through FrontOcrRetryListener and leaves the front icon, tip and flag as they
 * were.
 */
package com.branerio.sdk.facesign.certification;

import android.view.View;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.model.IDInfoModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;

class FrontOcrCallback extends RequestCallBack {

    /**
     * Target activity for all view and state updates; the retry listener also calls
     * uploadFrontImage on it.
     */
    final PictureUploadActivity outer;
    /**
     * Stored so an accepted reply can record the photo and a retry can resend the same bytes.
     */
    final String photoBase64;

    FrontOcrCallback(PictureUploadActivity outer, String photoBase64) {
        this.outer = outer;
        this.photoBase64 = photoBase64;
    }


    @Override
    public void onError(int code, Call call, Exception e) {
        // JSONException maps to a fixed network-error text; other exceptions show their own
        // message.
        if (e instanceof JSONException) {
            outer.showMessage(outer.context, "网络异常",outer.getString(R.string.button_ok));
        } else {
            outer.showMessage(outer.context, e.getMessage(),outer.getString(R.string.button_ok));
        }
        outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
        outer.frontTipView.setVisibility(View.VISIBLE);
        outer.frontValid = false;
    }

    @Override
    public void onBefore() {
        outer.showLoading(outer);
    }

    @Override
    public void onAfter() {
        outer.hideLoading();
        // showFrontPhoto hides the status icon before uploading; it is shown here once the request
        // ends, with whichever icon the outcome set.
        outer.frontStatusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(int code, String errormsg) {
        outer.showMessage(outer.context, errormsg,outer.getString(R.string.button_ok));
        outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
        outer.frontTipView.setVisibility(View.VISIBLE);
        outer.frontValid = false;
        
    }

    @Override
    public void onTimeout(final boolean needRetry, String errormsg) {
        // Only the loading indicator is closed and a retry is offered. Errors from building or
        // showing the dialog are printed and otherwise ignored.
        try {
            outer.hideLoading();
            DialogHelper.getInstance().showConfirmDialog(null
                    , outer.context.getResources().getString(R.string.timeout_msg)
                    , outer.context.getResources().getString(R.string.cancel),
                    outer.context.getResources().getString(R.string.retry)
                    , new FrontOcrRetryListener(this, needRetry)
            );
        } catch (Exception ex) {
            // ignore it
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(ResponseContent content) {
        if (content.isSuccess()) {
            // An empty body is rejected before Gson sees it, so the null check below only catches
            // bodies that Gson still parses to null, such as a JSON null.
            if (StringUtils.isEmpty(content.getContent())) {
                outer.showMessage(outer.context, "请上传正确的身份证人像面",outer.getString(R.string.button_ok));

                outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
                outer.frontTipView.setVisibility(View.VISIBLE);
                outer.frontValid = false;
                return;
            }
            try {
                Gson gson = new Gson();
                IDInfoModel info = gson.fromJson(content.getContent(), IDInfoModel.class);
                if (info == null) {
                    outer.showMessage(outer.context, "请上传正确的身份证人像面",outer.getString(R.string.button_ok));
                    outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
                    outer.frontTipView.setVisibility(View.VISIBLE);
                    outer.frontValid = false;
                    return;
                }

                // Name and certid are the two required fields: a reply with a name but an empty
                // certid fails here and leaves identityInfo untouched.
                if (StringUtils.isEmpty(info.getName()) || StringUtils.isEmpty(info.getCertid())) {
                    outer.showMessage(outer.context, "请上传正确的身份证人像面",outer.getString(R.string.button_ok));

                    outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
                    outer.frontTipView.setVisibility(View.VISIBLE);
                    outer.frontValid = false;
                } else {

                    // Each front field is copied one by one; identyId overwrites any value an
                    // accepted back reply stored earlier.
                    outer.identityInfo.setIdentyId(info.getIdentyId());
                    outer.identityInfo.setName(info.getName());
                    outer.identityInfo.setAddress(info.getAddress());
                    outer.identityInfo.setBirthday(info.getBirthday());
                    outer.identityInfo.setCertid(info.getCertid());
                    outer.identityInfo.setSex(info.getSex());
                    outer.identityInfo.setFork(info.getFork());
                    outer.identityInfo.setFacePhotoBase64(photoBase64);
                    outer.frontStatusView.setImageResource(R.mipmap.sfzsccg);
                    outer.frontValid = true;
                    outer.frontTipView.setVisibility(View.GONE);
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();
                outer.showMessage(outer.context, "请上传正确的身份证人像面",outer.getString(R.string.button_ok));
                outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
                outer.frontTipView.setVisibility(View.VISIBLE);
                outer.frontValid = false;
            }
            
        } else {
            // A message containing the parse-failure text becomes a prompt to upload the portrait
            // side; other server messages are shown unchanged.
            if(content.getMessage().contains("解析失败")) {
                outer.showMessage(outer.context, "请上传正确的身份证人像面",outer.getString(R.string.button_ok));
            }else {
                outer.showMessage(outer.context, content.getMessage(),outer.getString(R.string.button_ok));
            }

            outer.frontStatusView.setImageResource(R.mipmap.sfzscsb);
            outer.frontTipView.setVisibility(View.VISIBLE);
            outer.frontValid = false;
        }

    }


}
