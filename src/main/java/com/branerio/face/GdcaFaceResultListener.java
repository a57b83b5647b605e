package com.branerio.face;

/**
 * Callbacks for one liveness run; only success or error ends it.
 */
public interface GdcaFaceResultListener {
    /**
     * 活体成功
     *
     * @param result 返回结果
     */
    void onResultSuccess(int result);

    /**
     * 需要视频
     *
     * @param activity     Activity
     * @param code         返回结果码
     * @param bitmapBase64 图片的Base64字符串
     * @param videoDir     视频的路径
     */
    void onResultVideo(CameraLivingActivity activity, int code, String bitmapBase64, String videoDir);

    /**
     * 活体错误
     *
     * @param code 返回结果码
     * @param msg  返回信息
     */
    void onResultError(int code, String msg);
}
