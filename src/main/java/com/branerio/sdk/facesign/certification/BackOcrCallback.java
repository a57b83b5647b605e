/*
 * Receives the reply to the back-side OCR request that PictureUploadActivity.uploadBackImage
 * sends, and writes the outcome straight into that activity's package-visible fields: the
 * backStatusView icon, the backTipView visibility and the backValid flag that goNext checks.
 * onBefore and onAfter show and hide the loading indicator around the request. onAfter also makes
 * the status icon visible again, since showBackPhoto hid it before uploading. On a timeout, a
 * dialog can resend the same photo through BackOcrRetryListener. An accepted reply merges the
 * back-side fields and the photo into outer.identityInfo.
 */
package com.branerio.sdk.facesign.certification;

import android.view.View;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.model.IdentityInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Handles the back OCR reply. Any successful response with a body sets backValid without checking what fields
 * were parsed.
 */
class BackOcrCallback extends RequestCallBack {

    /**
     * The activity whose views, flags and identityInfo this callback updates; the retry listener
     * reaches uploadBackImage through it.
     */
    final PictureUploadActivity outer;
    /**
     * Kept so an accepted reply can store the photo in identityInfo and a retry can resend exactly
     * the same data.
     */
    final String photoBase64;

    BackOcrCallback(PictureUploadActivity outer, String photoBase64) {
        this.outer = outer;
        this.photoBase64 = photoBase64;
    }




    @Override
    public void onError(int code, Call call, Exception e) {
        // A JSONException gets a fixed network-error text; any other exception shows its own
        // message.
        if (e instanceof JSONException) {
            outer.showMessage(outer.context, "网络异常" , outer.getString(R.string.button_ok));
        } else {
            outer.showMessage(outer.context, e.getMessage() , outer.getString(R.string.button_ok));
        }

        // Every failure path in this class sets the same three things (failure icon, visible tip,
        // backValid false), so goNext refuses to continue until a later upload of this side is
        // accepted.
        outer.backStatusView.setImageResource(R.mipmap.sfzscsb);
        outer.backTipView.setVisibility(View.VISIBLE);
        outer.backValid = false;
    }

    @Override
    public void onBefore() {
        outer.showLoading(outer.context);
    }

    @Override
    public void onAfter() {
        outer.hideLoading();
        // Runs after each outcome, so the icon chosen by the success or failure handler becomes
        // visible here.
        outer.backStatusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(int code, String errormsg) {
        outer.backStatusView.setImageResource(R.mipmap.sfzscsb);
        outer.backTipView.setVisibility(View.VISIBLE);
        outer.backValid = false;
        outer.showMessage(outer.context, errormsg , outer.getString(R.string.button_ok));
    }

    @Override
    public void onTimeout(final boolean needRetry, String errormsg) {
        outer.backStatusView.setImageResource(R.mipmap.sfzscsb);
        outer.backTipView.setVisibility(View.VISIBLE);
        outer.backValid = false;
        // The side is already marked failed before the dialog opens, so if showing the dialog
        // throws, the user can still simply pick a new photo.
        try {
            DialogHelper.showDefaultDialog(null
                    ,  outer.context.getResources().getString(R.string.timeout_msg)
                    , outer.context.getResources().getString(R.string.cancel),
                    outer.context.getResources().getString(R.string.retry)
                    , new BackOcrRetryListener(this, needRetry));
        } catch (Exception ex) {
            // ignore it
        }

    }

    @Override
    public void onSuccess(ResponseContent content) throws JSONException {
        // isSuccess decides between parsing the body and showing the server message; the failure
        // state is set in both bad cases.
        if (content.isSuccess()) {
            Gson gson = new Gson();
            // A successful response with an empty body parses to null and is treated as a failed
            // upload.
            IdentityInfo info = gson.fromJson(content.getContent(), IdentityInfo.class);
            if (info == null) {
                outer.backStatusView.setImageResource(R.mipmap.sfzscsb);
                outer.backTipView.setVisibility(View.VISIBLE);
                outer.backValid = false;
                return;
            }
            outer.backStatusView.setImageResource(R.mipmap.sfzsccg);
            outer.backValid = true;
            outer.backTipView.setVisibility(View.GONE);

            // Only the issuing authority, validity period, identity id and back photo are written,
            // so the front side's personal fields survive in either completion order; identyId is
            // overwritten by whichever side is accepted last.
            outer.identityInfo.setIssue_authority(info.getIssue_authority());
            outer.identityInfo.setVaild_priod(info.getVaild_priod());
            outer.identityInfo.setBackPhotoBase64(photoBase64);
            outer.identityInfo.setIdentyId(info.getIdentyId());
        } else {
            outer.backStatusView.setImageResource(R.mipmap.sfzscsb);
            outer.backTipView.setVisibility(View.VISIBLE);
            outer.backValid = false;

            // A server message containing the parse-failure text is replaced by a prompt to upload
            // the correct emblem side; any other message is shown as sent.
            if(content.getMessage().contains("解析失败")){
                outer.showMessage(outer.context, "请上传正确的身份证国徽面", outer.getString(R.string.button_ok));
            }else{
                outer.showMessage(outer.context, content.getMessage(), outer.getString(R.string.button_ok));
            }
        }
    }

}
