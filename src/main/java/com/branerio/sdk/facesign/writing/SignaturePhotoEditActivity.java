/*
 * Lets the user adjust a photographed handwritten signature and upload it. The image named by the
 * "path" extra is drawn in a GPUImageView through a ContrastFilter that the seek bar tunes, and an
 * EditMaskView over it becomes editable while the eraser button is selected. Save hands both views
 * to SignatureCreator, whose callback Base64-encodes the resulting bitmap and uploads it under the
 * CloudBizInfo business number. Leaving by back posts LeaveEditEvent and LeaveSignatureEvent on
 * EventBus. A successful upload posts further events, reports the signature to SdkManager and
 * closes the screen.
 */
package com.branerio.sdk.facesign.writing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.filter.ContrastFilter;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ScreenUtils;
import com.branerio.sdk.facesign.utils.SignatureCreator;
import com.branerio.sdk.facesign.view.EditMaskView;
import com.branerio.sdk.facesign.utils.Base64Utils;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 手写签名调整界面
 */
public class SignaturePhotoEditActivity extends BaseActivity {
    /**
     * Overlay whose edit mode the eraser toggles; it is passed with imageView to createSignature
     * when saving.
     */
    private EditMaskView maskView;
    private ImageView eraserButton, saveButton, backButton;
    private SeekBar contrastBar;
    private GPUImageView imageView;
    private ContrastFilter contrastFilter;
    /**
     * Created in setupEditor; its callback is the only route to uploadSignature.
     */
    private SignatureCreator maskProcessor;

    public static void start(Context context, String signPhotoFilePath) {
        Intent starter = new Intent(context, SignaturePhotoEditActivity.class);
        starter.putExtra("path", signPhotoFilePath);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_photo_edit);
        initViews();

        // Runs after initViews because it configures imageView and creates the contrastFilter that
        // the seek bar listener reads.
        setupEditor();
    }

    private void setupEditor() {
        // A missing extra makes new File(path) throw NullPointerException, so the launcher must
        // always supply a path.
        String path = getIntent().getStringExtra("path");

        imageView.setImage(new File(path));
        imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(255.0f, 255.0f, 255.0f);
        // Starting contrast 0.5 equals what progressToValue gives for progress 50 over the 0 to 1
        // range.
        contrastFilter = new ContrastFilter(0.5f);
        imageView.setFilter(contrastFilter);
        maskProcessor = new SignatureCreator(context, new SignatureCreator.BitmapCallback() {
            @Override
            public void onCreated(Bitmap resource) {
                // A null bitmap is handled the same way as onFailed, with the same message.
                if (resource != null) {
                    uploadSignature(resource);
                } else {
                    hideLoading();
                    saveButton.setEnabled(true);
                    SignaturePhotoEditActivity.this.showMessageDialog(SignaturePhotoEditActivity.this.context, SignaturePhotoEditActivity.this.getString(R.string.tip_hand_photo_create), SignaturePhotoEditActivity.this.getString(R.string.button_ok));
                }
            }

            @Override
            public void onFailed(Exception e) {
                hideLoading();
                saveButton.setEnabled(true);
                SignaturePhotoEditActivity.this.showMessageDialog(SignaturePhotoEditActivity.this.context, SignaturePhotoEditActivity.this.getString(R.string.tip_hand_photo_create), SignaturePhotoEditActivity.this.getString(R.string.button_ok));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Posts the same two events as the on-screen back button, so both ways of leaving notify
        // listeners alike.
        EventBus.getDefault().post(new LeaveEditEvent());
        EventBus.getDefault().post(new LeaveSignatureEvent());
        super.onBackPressed();
    }

    @Override
    public void initViews() {
        super.initViews();
        maskView = (EditMaskView) findViewById(R.id.mv_edit);
        eraserButton = (ImageView) findViewById(R.id.iv_eraser);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        backButton = (ImageView) findViewById(R.id.iv_back);
        contrastBar = (SeekBar) findViewById(R.id.sb_contrast);
        imageView = (GPUImageView) findViewById(R.id.gpu_image);

        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress onto contrast 0 to 1; for example, progress 25 sets contrast 0.25.
                contrastFilter.setContrast(progressToValue(progress, 0.0f, 1.0f));
                imageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new LeaveEditEvent());
                EventBus.getDefault().post(new LeaveSignatureEvent());
                SignaturePhotoEditActivity.this.finish();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state holds the edit mode, so each tap flips between
                // erasing and not erasing.
                boolean isEdit = !eraserButton.isSelected();
                eraserButton.setSelected(isEdit);
                maskView.setEdit(isEdit);
                if (!isEdit) {
                    // Deselected gets 2dp of padding and selected gets none, which makes the icon
                    // look larger while erasing; at a density of 2 this is 4px per side.
                    int padding = ScreenUtils.dp2px(context, 2.0F);
                    eraserButton.setPadding(padding, padding, padding, padding);
                } else {
                    eraserButton.setPadding(0, 0, 0, 0);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled so repeated taps cannot start a second signature creation
                // while one is running.
                view.setEnabled(false);
                // 生成手写签名
                showLoading(context);
                // The result arrives later in the BitmapCallback built in setupEditor.
                // uploadSignature shows the loading indicator again in onBefore and hides it in
                // onAfter.
                maskProcessor.createSignature(maskView, imageView);
            }
        });
    }

    private void uploadSignature(final Bitmap data) {
        // The same Base64 string is both uploaded and passed to onHandwritingResult on success.
        final String signature = Base64Utils.bitmapToBase64(data);
        try {
            CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
            EmpowerApi.uploadHandSignature(context,bizInfo.getRelBizNo(),signature,new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent rc) {
                    // On success it posts four events, reports the signature with code 0, finishes
                    // the screen, then calls onFaceResult. finish only schedules closing, so the
                    // call after it still runs.
                    if(rc.isSuccess()){
                        EventBus.getDefault().post(new LeaveEditEvent());
                        EventBus.getDefault().post(new LeaveSignatureEvent());
                        EventBus.getDefault().post(new WritingConfig());
                        EventBus.getDefault().post(new com.branerio.sdk.facesign.activate.HandSignChangedEvent());
                        SdkManager.getInstance().onHandwritingResult(signature,0,"手写签名成功录入");
                        finish();
                        SdkManager.getInstance().onFaceResult(false,0,"");
                    }else {
                        showMessageDialog(context,rc.getMessage(),getString(R.string.button_ok));
                    }
                }

                @Override
                public void onBefore() {
                    showLoading(context);
                }

                @Override
                public void onAfter() {
                    hideLoading();
                    saveButton.setEnabled(true);
                }

                @Override
                public void onFail(int code, String msg) {
                    showMessageDialog(context,msg,getString(R.string.button_ok));
                }
                @Override
                public void onError(int id, Call call, Exception e) {
                    showMessageDialog(context,e.getMessage(),getString(R.string.button_ok));
                }
                @Override
                public void onTimeout(boolean experationTime, final String result) {
                    if(context==null) return;
                    showDialog(context,null, getString(R.string.timeout_msg),null,getString(R.string.button_ok),null);
                }
            });
        }catch (Exception e){
            // Catches exceptions thrown while building or sending the request, including a failure
            // in CloudBizInfo.getInstance.
            hideLoading();
            saveButton.setEnabled(true);
            showMessageDialog(context,e.getMessage(),getString(R.string.button_ok));
        }
    }

    /**
     * Linearly maps a 0 to 100 progress onto start to end as start + progress × (end − start) /
     * 100. For example, progress 40 with 0 and 1 gives 0.4. Progress above 100 would give values
     * past end.
     */
    protected float progressToValue(int progress, float start, float end) {
        float range = end - start;
        return start + (progress * range) / 100.0f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
