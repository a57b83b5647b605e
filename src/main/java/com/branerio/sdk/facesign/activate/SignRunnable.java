/*
 * Runs on the UI thread and passes the encrypted PIN, the face file and the still-open PIN dialog
 * from the chain of listeners into FacePhotoCollectActivity.uploadAndVerify.
 */
package com.branerio.sdk.facesign.activate;

class SignRunnable implements Runnable {
    final String signBase;
    final SignCallback signCallback;

    public SignRunnable(SignCallback signCallback, String signBase) {
        this.signCallback = signCallback;
        this.signBase = signBase;
    }

    @Override
    public void run() {
        signCallback.pinListener.activity.uploadAndVerify(signCallback.pinListener.activity.context, signBase, signCallback.pinListener.faceFile, signCallback.dialog);
    }
}
