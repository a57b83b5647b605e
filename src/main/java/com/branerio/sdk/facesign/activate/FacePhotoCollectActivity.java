/*
 * Shows a captured face photo from a file path and, once the user confirms and enters a PIN,
 * uploads it. Tapping the confirm or re-upload button opens a PinInputDialog. Its
 * PinDialogListener shows the loading indicator and has KeyManager encrypt the PIN. SignCallback
 * and SignRunnable bring the encrypted value back to the UI thread, into uploadAndVerify. That
 * method checks the PIN with the server and, only if it passes, dismisses the dialog and calls
 * submitWithPin or submitWithoutPin according to the type given to start. Any failure hides the
 * loading indicator and shows the re-upload controls, so the user can retry with the same file.
 */
package com.branerio.sdk.facesign.activate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinInputDialog;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.bumptech.glide.Glide;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 人脸图像设置 采集页面
 */
public class FacePhotoCollectActivity extends BaseActivity implements View.OnClickListener {
    private static final String FILE_PATH_KEY = "file_path";
    private static String TYPE_KEY = "type";
    /**
     * Read by uploadAndVerify: the value 2 routes the upload to submitWithPin, and any other value
     * routes it to submitWithoutPin.
     */
    private static int faceType = 0;//0:采集个人图像 2：采集面膜图片
    private ImageView photoView;
    /**
     * The file is loaded into photoView, and a new File is built from it on every confirm or
     * re-upload tap, so the file must still exist when the user confirms.
     */
    private String filePath;

    /**
     * With a null activity, ActivityUtils.getTopActivity() is used both as the Intent context and
     * as the starter. The type is stored under TYPE_KEY and later decides which upload endpoint is
     * called.
     */
    public static void start(@Nullable Activity activity, String filePath, int type) {
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
        Intent intent = new Intent(activity, FacePhotoCollectActivity.class);
        intent.putExtra(FILE_PATH_KEY, filePath);
        intent.putExtra(TYPE_KEY, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_photo_collect);
        filePath = getIntent().getStringExtra(FILE_PATH_KEY);
        // Defaults to 0 when no type extra is present, which selects submitWithoutPin.
        faceType = getIntent().getIntExtra(TYPE_KEY, 0);
        // initView must run before loadPhoto, because loadPhoto draws into photoView, which only
        // initView looks up.
        initView();
        loadPhoto();
    }

    private ImageView reUploadImageView;
    private Button reUploadButton;

    @Override
    public void initView() {
        super.initView();
        initToolbar();
        photoView = findViewById(R.id.img_photo);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        reUploadImageView = findViewById(R.id.iv_re_upload);
        reUploadButton = findViewById(R.id.btn_re_upload);
        reUploadButton.setOnClickListener(this);

        // The re-upload controls start hidden and appear only after a failed PIN check or a failed
        // upload.
        setButtonsVisible(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadPhoto() {
        // Loads the image at filePath into photoView through Glide.
        Glide.with(context).load(filePath).into(photoView);
    }

    @Override
    public void onClick(View v) {
        // Both buttons take the same path: they open the PIN dialog for the same file.
        if (v.getId() == R.id.btn_sure || v.getId() == R.id.btn_re_upload) {
            // Ignores the tap when ClickUtils reports a fast click, so a double tap does not open
            // two PIN dialogs.
            if (ClickUtils.isFastClick()) {
                return;
            }
            showPinDialog(new File(filePath));
        }
    }

    private void showPinDialog(File faceFile) {
        PinInputDialog pinInputDialog = new PinInputDialog(context, false, false);
        pinInputDialog.setInputListener(new PinDialogListener(this, faceFile));
        pinInputDialog.show();
    }

    private void initToolbar() {
        findViewById(R.id.toolbar).setBackgroundColor(Color.WHITE);
        TextView titleTextView = findViewById(R.id.tv_title);
        // SdkManager.navBarTitleColor must be a string that Color.parseColor accepts, such as
        // "#RRGGBB"; otherwise it throws IllegalArgumentException and the page is not built.
        int navTitle = Color.parseColor(SdkManager.navBarTitleColor);
        titleTextView.setTextColor(navTitle);

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * isFail true shows the re-upload icon and button; false hides both.
     */
    private void setButtonsVisible(boolean isFail) {
        if (isFail) {
            reUploadImageView.setVisibility(View.VISIBLE);
            reUploadButton.setVisibility(View.VISIBLE);
        } else {
            reUploadImageView.setVisibility(View.GONE);
            reUploadButton.setVisibility(View.GONE);
        }
    }

    /**
     * 携带pin上传人脸图像
     */
    public void submitWithPin(File faceFile, String pin) {
        // The whole file is sent as one Base64 string, together with the PIN value, to
        // FaceApi.saveStandardImg. The loading indicator shown by PinDialogListener is hidden only
        // in these callbacks.
        String faceBase64 = Base64Utils.encodeFileToBase64(faceFile);
        try {
            FaceApi.saveStandardImg(context, pin, faceBase64, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    hideLoading();
                    // On success the finish page opens and this page closes. A reply marked
                    // unsuccessful keeps the page open, shows the re-upload controls and shows the
                    // server message in a dialog.
                    if (responseContent.isSuccess()) {
                        setButtonsVisible(false);
                        FinishSettingPhotoActivity.start(context);
                        finish();
                    } else {
                        setButtonsVisible(true);
                        showMessage(context, responseContent.getMessage(), getString(R.string.button_ok));
                    }
                }

                @Override
                public void onFail(int code, String errorMessage) {
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                    setButtonsVisible(true);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    hideLoading();
                    showMessage(context, e.getMessage(), getString(R.string.button_ok));
                    setButtonsVisible(true);
                }

                @Override
                public void onTimeout(boolean isRetry, String errorMessage) {
                    // The base timeout handling runs first, followed by the same failure handling
                    // as onFail.
                    super.onTimeout(isRetry, errorMessage);
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                    setButtonsVisible(true);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the request is handled the same way as a failed
            // reply.
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(R.string.button_ok));
            setButtonsVisible(true);
        }
    }

    /**
     * 上传人脸图像
     */
    public void submitWithoutPin(File faceFile) {
        // Same flow as submitWithPin but without a PIN, posting to FaceApi.saveOrUpdateFace;
        // chosen whenever faceType is not 2.
        String faceBase64 = Base64Utils.encodeFileToBase64(faceFile);
        try {
            FaceApi.saveOrUpdateFace(context, faceBase64, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    hideLoading();
                    if (responseContent.isSuccess()) {
                        setButtonsVisible(false);
                        FinishSettingPhotoActivity.start(context);
                        finish();
                    } else {
                        setButtonsVisible(true);
                        showMessage(context, responseContent.getMessage(), getString(R.string.button_ok));
                    }
                }

                @Override
                public void onFail(int code, String errorMessage) {
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                    setButtonsVisible(true);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    hideLoading();
                    showMessage(context, e.getMessage(), getString(R.string.button_ok));
                    setButtonsVisible(true);
                }

                @Override
                public void onTimeout(boolean isRetry, String errorMessage) {
                    super.onTimeout(isRetry, errorMessage);
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                    setButtonsVisible(true);
                }
            });
        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(R.string.button_ok));
            setButtonsVisible(true);
        }
    }

    /**
     * 校验pin，通过后上传人脸图像
     */
    final void uploadAndVerify(final Context context, final String pinText, final File faceFile, final Dialog dialog) {
        try {
            // pinText is the value KeyManager produced from the typed PIN, not the raw digits. It
            // is checked against the business number from CloudBizInfo.
            SignRequests.verifyPin(context, CloudBizInfo.getInstance(context).getRelBizNo(), pinText, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    // When the PIN is rejected, the dialog stays open so the user can type it
                    // again, and the re-upload controls also appear.
                    if (!responseContent.isSuccess()) {
                        hideLoading();
                        Toast.makeText(context, responseContent.getMessage(), Toast.LENGTH_SHORT).show();
                        setButtonsVisible(true);
                        return;
                    }
                    // The dialog is dismissed only after the check passes. The loading indicator
                    // stays up until an upload callback hides it.
                    dialog.dismiss();
                    // Example: started with type 2, submitWithPin(faceFile, pinText) sends the
                    // same encrypted value again; started with type 0, submitWithoutPin(faceFile)
                    // is called.
                    if (faceType == 2) {
                        submitWithPin(faceFile, pinText);
                    } else {
                        submitWithoutPin(faceFile);
                    }
                }

                @Override
                public void onFail(int code, String errorMessage) {
                    // Failures of the PIN check are reported with a Toast, not with the message
                    // dialog used by the upload methods.
                    hideLoading();
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    setButtonsVisible(true);
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    hideLoading();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    setButtonsVisible(true);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while starting the request, including one from CloudBizInfo, is
            // shown as a Toast and leaves the page ready for a retry.
            hideLoading();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            setButtonsVisible(true);
        }
    }
}
