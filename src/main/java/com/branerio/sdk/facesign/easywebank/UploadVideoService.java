/*
 * Uploads a recorded verification video in the background as JobIntentService work. enqueueUpload
 * packs the store UUID and file path into an Intent. onHandleWork reads them back, records them in
 * SdkConfig, and calls uploadVideo when the UUID is non-empty and the file exists. uploadVideo
 * sends the file Base64-encoded, with the UUID and relBizNo, in one blocking request. It deletes
 * the file when the server replies with code 0 and enqueues the upload again otherwise.
 */
package com.branerio.sdk.facesign.easywebank;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.branerio.sdk.facesign.utils.AppContext;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.HttpHelper;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 说明：上传视频后台运行服务
 */
public class UploadVideoService extends JobIntentService {


    private static final String STORE_VIDEO_PATH = "zyqService/api/v1/identification/storeVideo";
    public final static String TAG = "UploadVideoService";

    //接收参数
    private String storeUuid = "";
    private String videoPath = "";

    // Unique job ID for this service.
    static final int JOB_ID = 1000;

    /**
     * Enqueue work
     */
    public static void enqueueUpload(String storeUuid, String videoPath) {
        // No component is set on the Intent, because enqueueWork supplies the target service
        // class.
        Intent intent = new Intent();
        intent.putExtra("storeUuid", storeUuid);
        intent.putExtra("videoPath", videoPath);

        // Uses the application context from AppContext, so it can be called without a Context argument.
        enqueueWork(AppContext.getInstance(), UploadVideoService.class, JOB_ID, intent);
    }

    /**
     * 上传视频
     */
    private void uploadVideo(Context mContext, String storeUuid, final String videoPath) {

        try {
            String url = ApiUtils.baseUrl + STORE_VIDEO_PATH;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("storeUuid", storeUuid);
            jsonObject.put("relBizNo", CloudBizInfo.getInstance(mContext).getRelBizNo());

            // The whole file is read and Base64-encoded in memory before sending, so memory use
            // grows with the length of the video.
            final String base64Str = Base64Utils.encodeFile(new File(videoPath));
            Call call = HttpHelper.getDefault().buildUploadRequest(mContext,
                    true, url, "", jsonObject, base64Str, null, true).getRawCall();
            // execute() blocks until the server answers. This is allowed here because onHandleWork
            // runs on a background worker thread.
            Response response = call.execute();
            String responseStr = response.body().string();

            // An empty response body ends the job with the file kept and no new upload queued.
            if (!StringUtils.isEmpty(responseStr)) {

                JsonObject jsonElement = new JsonParser().parse(responseStr).getAsJsonObject();
                // Only code 0 counts as success, and the video file is deleted only in that case.
                int responseCode = jsonElement.get("code").getAsInt();
                if (responseCode == 0) {
                    FileUtils.deleteFile(videoPath);
                    Log.i(TAG, "uploadVideo----success----");
                } else {
                    Log.i(TAG, "uploadVideo----fail----");
                    File file = new File(videoPath);
                    if (file.exists()) {
                        // Queues another upload job with no limit or delay while the file exists,
                        // so a server that keeps failing keeps this service busy.
                        enqueueUpload(storeUuid, videoPath);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a network failure or an unparsable reply, ends the job
            // without queuing another upload and leaves the file in place.
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        storeUuid = intent.getStringExtra("storeUuid");
        videoPath = intent.getStringExtra("videoPath");

        // These are written before the UUID check, so SdkConfig holds the values even for a job
        // that is then skipped.
        SdkConfig.storeUuid = storeUuid;
        SdkConfig.videoPath = videoPath;

        if (StringUtils.isEmpty(storeUuid)) {
            return;
        }
        //判断文件是否存在
        File file = new File(videoPath);
        // When the file is missing, the job ends without uploading or queuing again.
        if (file.exists()) {
            uploadVideo(this, storeUuid, videoPath);
        }
    }
}
