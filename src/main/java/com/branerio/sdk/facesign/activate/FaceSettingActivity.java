/*
 * Shows the user's stored face photo and face-mask image and lets the user set or update either
 * one. The start flag decides the first layout. After that, every onResume asks the server for
 * both images and redraws: loadFaceInfo sets hasPhoto and the main section through refreshViews,
 * and loadFaceMaskInfo sets hasFaceMask and the mask section through updateFaceMaskView. Tapping
 * either button first shows an AgreementDialog; only agreeing opens FaceSwipingActivity, with type
 * 0 for the photo or 2 for the mask. Because both lookups run on every resume, returning to this
 * page shows the new image without any further calls.
 */
package com.branerio.sdk.facesign.activate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.r.AgreementDialog;
import com.branerio.sdk.facesign.model.FaceInfoModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 人脸图像设置页面
 */
public class FaceSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the flag that says whether a face photo already exists.
     */
    private static final String EXIST_PHOTO_KEY = "KEY_IS_EXIST_PHOTO";

    /**
     * With a null activity, ActivityUtils.getTopActivity() is used. isExistPhoto only chooses the
     * layout shown until loadFaceInfo replies.
     */
    public static void start(@Nullable Activity activity, boolean isExistPhoto) {
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
        Intent intent = new Intent(activity, FaceSettingActivity.class);
        intent.putExtra(EXIST_PHOTO_KEY, isExistPhoto);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_setting);
        // Defaults to false, which shows the setup layout.
        hasPhoto = getIntent().getBooleanExtra(EXIST_PHOTO_KEY, false);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() returns the activity's current intent. The flag is read from it again and
        // initView runs again, which looks up the views, rebinds both click listeners and calls
        // refreshViews.
        if (getIntent() != null) {
            hasPhoto = getIntent().getBooleanExtra(EXIST_PHOTO_KEY, false);
            initView();
        }
    }

    private LinearLayout lineTop;
    private RelativeLayout contentLayout;
    private LinearLayout previewLayout;
    private Button sureButton;
    private boolean hasPhoto;//是否设置头像
    private ImageView photoImageView;
    private Button faceMaskButton;
    private ImageView faceMaskImageView;
    private RelativeLayout faceMaskLayout;
    /**
     * Set only by loadFaceMaskInfo; drives updateFaceMaskView.
     */
    private boolean hasFaceMask;

    @Override
    public void initView() {
        super.initView();
        initToolbar();
        lineTop = findViewById(R.id.line_top);
        contentLayout = findViewById(R.id.rl_content);
        previewLayout = findViewById(R.id.line_preview);
        sureButton = findViewById(R.id.btn_sure);
        faceMaskButton = findViewById(R.id.btn_face_mask);
        faceMaskImageView = findViewById(R.id.img_face_mask);
        faceMaskLayout = findViewById(R.id.rl_face_mask);

        sureButton.setOnClickListener(this);
        faceMaskButton.setOnClickListener(this);
        photoImageView = findViewById(R.id.img_photo);

        // Applies hasPhoto at once, so the layout matches the start flag before any network reply
        // arrives.
        refreshViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lookups run on every resume, including the first start and each return from
        // FaceSwipingActivity, so the page matches the server after an image has been set.
        loadFaceInfo();
        loadFaceMaskInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        // The fast-click check runs before the id test, so a quick second tap on either button is
        // ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btn_sure || v.getId() == R.id.btn_face_mask) {
            // v is final so that onAgree can still tell which button opened the dialog. If the
            // agreement dialog is left without agreeing, nothing is started.
            final AgreementDialog agreementDialog = new AgreementDialog(context);
            agreementDialog.setDialogClickListener(new AgreementDialog.AgreementClickListener() {
                @Override
                public void onAgree() {
                    if (v.getId() == R.id.btn_sure) {
                        FaceSwipingActivity.start(FaceSettingActivity.this, 0);
                    } else if (v.getId() == R.id.btn_face_mask) {
                        // Type 2 selects the face-mask path, type 0 the personal photo path.
                        FaceSwipingActivity.start(FaceSettingActivity.this, 2);
                    }
                    agreementDialog.dismiss();
                }
            });
            agreementDialog.show();
        }
    }

    public void loadFaceInfo() {
        try {
            // Each lookup shows the loading indicator and hides it in whichever callback arrives.
            showLoading(context);
            FaceApi.getFaceInfo(context, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    hideLoading();
                    // The content is parsed before isSuccess is checked, and only the successful
                    // branch reads the model.
                    FaceInfoModel faceInfoModel = new Gson().fromJson(responseContent.getContent(), FaceInfoModel.class);
                    if (responseContent.isSuccess()) {
                        // Example: a successful reply with isStoredStandardImg() false sets
                        // hasPhoto to false, and refreshViews shows the setup layout. If it is
                        // true, getStandardImgBase64() is decoded into a Bitmap and drawn into
                        // photoImageView, and the update layout is shown.
                        if (!faceInfoModel.isStoredStandardImg()) {
                            hasPhoto = false;
                        } else {
                            Bitmap bitmap = ClickUtils.decodeBitmap(faceInfoModel.getStandardImgBase64());
                            Glide.with(context).load(bitmap).into(photoImageView);
                            hasPhoto = true;
                        }
                    } else {
                        hasPhoto = false;
                        showMessage(context, responseContent.getMessage(), getString(R.string.button_ok));
                    }
                    refreshViews();
                }

                @Override
                public void onFail(int code, String errorMessage) {
                    // Transport failures leave hasPhoto and the layout unchanged and only show the
                    // message.
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    hideLoading();
                    showMessage(context, e.getMessage(), getString(R.string.button_ok));
                }

                @Override
                public void onTimeout(boolean isRetry, String errorMessage) {
                    super.onTimeout(isRetry, errorMessage);
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                }
            });
        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(R.string.button_ok));
        }
    }

    public void loadFaceMaskInfo() {
        try {
            showLoading(context);
            FaceApi.getStandardImgInfo(context, new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    hideLoading();
                    FaceInfoModel faceInfoModel = new Gson().fromJson(responseContent.getContent(), FaceInfoModel.class);
                    if (responseContent.isSuccess()) {
                        // Here a mask counts as present when getStandardImgBase64() is non-empty,
                        // not when isStoredStandardImg() is true.
                        if (TextUtils.isEmpty(faceInfoModel.getStandardImgBase64())) {
                            hasFaceMask = false;
                        } else {
                            Bitmap bitmap = ClickUtils.decodeBitmap(faceInfoModel.getStandardImgBase64());
                            Glide.with(context).load(bitmap).into(faceMaskImageView);
                            hasFaceMask = true;
                        }
                    } else {
                        hasFaceMask = false;
                    }
                    // refreshViews applies the hasPhoto layout again, which also resets the
                    // sureButton text, before the mask section is updated.
                    refreshViews();
                    updateFaceMaskView(hasFaceMask);
                    // Code 999999 hides the mask button and skips the error dialog even when the
                    // reply is unsuccessful. Any other code shows the button and, if the reply is
                    // unsuccessful, the server message. Example: code 999999 with an empty image
                    // hides both the button and the mask layout.
                    if (responseContent.getCode() == 999999) {
                        faceMaskButton.setVisibility(View.GONE);
                    } else {
                        faceMaskButton.setVisibility(View.VISIBLE);
                        if (!responseContent.isSuccess()) {
                            showMessage(context, responseContent.getMessage(), getString(R.string.button_ok));
                        }
                    }
                }

                @Override
                public void onFail(int code, String errorMessage) {
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                }

                @Override
                public void onError(int code, Call call, Exception e) {
                    hideLoading();
                    showMessage(context, e.getMessage(), getString(R.string.button_ok));
                }

                @Override
                public void onTimeout(boolean isRetry, String errorMessage) {
                    super.onTimeout(isRetry, errorMessage);
                    hideLoading();
                    showMessage(context, errorMessage, getString(R.string.button_ok));
                }
            });
        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(R.string.button_ok));
        }
    }

    /**
     * hasPhoto true shows the top line and the content with the text_update button text; false
     * shows only the preview, with the setup prompt on the button.
     */
    private void refreshViews() {
        if (hasPhoto) {
            showUpdatedState();
        } else {
            showSetupState();
        }
    }

    private void showSetupState() {
        lineTop.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        sureButton.setText(getString(R.string.text_btn_face_setting_tip));
    }

    private void showUpdatedState() {
        lineTop.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        sureButton.setText(getString(R.string.text_update));
    }

    /**
     * With a mask image the button shows text_update and the image row is visible; without one the
     * row is hidden and the button shows the mask setup prompt.
     */
    private void updateFaceMaskView(boolean hasFaceMask) {
        if (hasFaceMask) {
            faceMaskButton.setText(getString(R.string.text_update));
            faceMaskLayout.setVisibility(View.VISIBLE);
        } else {
            faceMaskButton.setText(getString(R.string.text_btn_facemask_setting_tip));
            faceMaskLayout.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        findViewById(R.id.toolbar).setBackgroundColor(Color.WHITE);
        TextView titleTextView = findViewById(R.id.tv_title);
        // The same rule as on the photo page applies: navBarTitleColor must parse with
        // Color.parseColor, or an IllegalArgumentException is thrown.
        int navTitle = Color.parseColor(SdkManager.navBarTitleColor);
        titleTextView.setTextColor(navTitle);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
