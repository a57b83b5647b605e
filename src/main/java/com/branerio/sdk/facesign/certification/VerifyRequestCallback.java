/*
 * Receives the comparison request's result for InputConfirmActivity and holds the name and ID that
 * were sent. onBefore and onAfter disable and re-enable the confirm button around the request.
 * Errors, failures and unsuccessful responses hide the loading indicator and show the message. A
 * success, or a response with code 207101, starts face verification with the same name and ID. A
 * timeout offers a retry dialog.
 */
package com.branerio.sdk.facesign.certification;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;

import okhttp3.Call;

class VerifyRequestCallback extends RequestCallBack {
    
    final String id;
    
    final String name;
    
    final InputConfirmActivity owner;

    VerifyRequestCallback(
            final InputConfirmActivity owner, final String name, final String id
    ) {
        this.owner = owner;
        this.name = name;
        this.id = id;
    }

    @Override
    public void onAfter() {
        owner.confirmButton.setEnabled(true);
    }

    @Override
    public void onBefore() {
        owner.confirmButton.setEnabled(false);
    }

    @Override
    public void onError(int code, Call call, Exception e) {
        owner.hideLoading();
        owner.showMessage(owner, e.getMessage(), owner.getString(ResourceIds.string.button_ok));
    }

    @Override
    public void onFail(int code, String msg) {
        owner.hideLoading();
        owner.showMessage(owner, msg, owner.getString(ResourceIds.string.button_ok));
    }

    @Override
    public void onSuccess(ResponseContent responseContent) {
        // Code 207101 takes the same path as a success, so it also starts the face flow.
        if (responseContent.isSuccess() || responseContent.getCode() == 207101) {
            owner.startFaceVerify(name, id);
            // The button and indicator are reset after handing off, because the face flow drives
            // them through its own loading callbacks.
            owner.confirmButton.setEnabled(true);
            owner.hideLoading();
        } else {
            owner.hideLoading();
            owner.showMessage(owner, responseContent.getMessage(), owner.getString(ResourceIds.string.button_ok));
        }
    }

    @Override
    public void onTimeout(final boolean needRetry, String msg) {
        try {
            owner.hideLoading();
            // The dialog's listener resends only when needRetry is true; otherwise confirming does
            // nothing.
            owner.showDialog(
                    null,
                    null,
                    owner.getResources().getString(ResourceIds.string.timeout_msg),
                    owner.getResources().getString(ResourceIds.string.cancel),
                    owner.getResources().getString(ResourceIds.string.retry),
                    new VerifyRetryListener(this,needRetry)

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
