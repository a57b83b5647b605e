/*
 * Collects both sides of an identity card, from the OCR camera screen or the system album, and
 * sends each side to OCR as soon as it is displayed. Tapping a card opens a bottom sheet. The
 * chosen action records clickedSide and pendingCamera and requests permissions with code 4, and
 * onRequestPermissionsResult resumes the pending action once they are granted. onActivityResult
 * turns the returned photo into a local path, and showFrontPhoto or showBackPhoto previews it and,
 * after 400 ms, uploads it if it is at most 580 KB. The package callbacks then set
 * frontValid/backValid and fill identityInfo, and goNext continues only when both flags are true.
 */
package com.branerio.sdk.facesign.certification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerio.face.FileDirUtils;
import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.identity.IdentityManager;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.IDInfoModel;
import com.branerio.sdk.facesign.model.IdentityInfo;
import com.branerio.sdk.facesign.model.PersonAuthInfo;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.FileUtils;
import com.branerio.sdk.facesign.utils.ImageCompressor;
import com.branerio.sdk.facesign.utils.PermissionHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.ScreenUtils;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.utils.UriUtils;
import com.branerio.sdk.facesign.view.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureUploadActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String LOG_TAG = "gdca/PicUploadActivity";
    /**
     * Request code for the album pick; camera results are matched in onActivityResult by request
     * code 10003 instead.
     */
    private static final int REQUEST_PICK_PHOTO = 0x1;

    // views
    private ImageView frontImage, backImage;
    private RelativeLayout frontLayout, backLayout;
    /**
     * Package-visible so the OCR callbacks can switch the status icons and tips directly.
     */
    ImageView frontStatusView, frontTipView, backStatusView, backTipView;
    private TextView topTipView, frontTextView, backTextView;
    private ImageView frontIconView, backIconView;
    private Button changeWayButton;

    /**
     * 0 means front and 1 means back. It is set on each card tap and read later by the album
     * result and the permission result, since neither carries the side itself.
     */
    private int clickedSide = 0;

    // data
    IdentityInfo identityInfo;
    /**
     * True only after that side's OCR reply was accepted. goNext needs both, and switching the
     * input mode clears both.
     */
    boolean frontValid = false, backValid = false;
    /**
     * Records that a photo was shown for that side, so onRestoreInstanceState can redisplay it.
     */
    private boolean showFront = false, showBack = false;
    /**
     * Changes only the labels, icons and goNext prompt; the picker dialog offers camera and album
     * in either mode.
     */
    private boolean takePhotoMode = true;
    private IdOcrApi ocrRequester;
    /**
     * Set by tackPicture and cleared by startAlbumPick; onRequestPermissionsResult uses it to
     * decide which action to restart.
     */
    private boolean pendingCamera;


    /**
     * Set by the show methods when a file exists. The front path goes to InputConfirmActivity, and
     * both are saved to preferences in onSaveInstanceState.
     */
    private String frontPhotoPath, backPhotoPath;

    /**
     * Only a view with id rl_back selects the back side; any other view counts as front. When
     * requestPermissions returns false the album is not opened here, and
     * onRequestPermissionsResult for code 4 calls this method again.
     */
    private void startAlbumPick(View view) {
        pendingCamera = false;
        if (view.getId() == R.id.rl_back) {
            clickedSide = 1;
        } else {
            clickedSide = 0;
        }

        if (PermissionHelper.requestPermissions(this,
                4, PermissionHelper.CAMERA_STORAGE_PERMISSIONS)) {
            // 从相册里面取
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(openAlbumIntent, REQUEST_PICK_PHOTO);
        }
    }


    /**
     * onActivityResult takes the side from the result's type extra, not from clickedSide.
     */
    private void startOcrCamera() {
        OcrCameraActivity.start2(this, clickedSide);
    }

    /**
     * 设置工具条
     */
    private void initToolbar() {
        // Both colors come from SdkManager strings; Color.parseColor throws
        // IllegalArgumentException for a value it cannot parse.
        findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(R.id.rl_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called from showBackPhoto's delayed task and from BackOcrRetryListener. It sends one request
     * without automatic retry, and BackOcrCallback handles the loading indicator and result.
     */
    final void uploadBackImage(final String photoBase64) {
        // upload back to server
        try {

            CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);

            // The identity id sent is whatever identityInfo holds now, i.e. the one stored by the
            // last accepted reply of either side, if any.
            ocrRequester.requestOcrOnce(
                identityInfo.getIdentyId(), bizInfo.getRelBizNo(),
                photoBase64,
                new BackOcrCallback(this, photoBase64)
            );
        } catch (Exception ex) {
            // A synchronous failure marks the back side as failed without showing a message.
            backStatusView.setImageResource(R.mipmap.sfzscsb);
            backTipView.setVisibility(View.VISIBLE);
            backValid = false;
            return;
        }

    }


    /**
     * The front side uses the retrying request. A synchronous exception is printed and marks the
     * side as failed right away.
     */
    final void uploadFrontImage(final String photoBase64) {
        try {
            CloudBizInfo bizInfo = CloudBizInfo.getInstance(context);
            // Same arguments as the back upload, but through requestOcrWithRetry with
            // FrontOcrCallback.
            ocrRequester.requestOcrWithRetry(
                identityInfo.getIdentyId(), bizInfo.getRelBizNo(),
                    photoBase64,
                    new FrontOcrCallback(this, photoBase64)
            );

        } catch (Exception e) {
            e.printStackTrace();
            frontStatusView.setImageResource(R.mipmap.sfzscsb);
            frontStatusView.setVisibility(View.VISIBLE);
            frontTipView.setVisibility(View.VISIBLE);
            frontValid = false;
        }
    }


    /**
     * Ensures the external ocr directory exists before launching. The PersonAuthInfo travels as
     * the info extra, and goNext hands it to InputConfirmActivity.
     */
    public static void start(Context context, PersonAuthInfo info) {

        File dir = new File(FileDirUtils.getInstance().getExternalFilesDir(context, "ocr"));
        FileDirUtils.ensureDir(dir);

        Intent intent = new Intent(context, PictureUploadActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }


    /**
     * The presence of the uniqueID extra makes goNext finish and notify IdentityManager instead of
     * opening the confirm screen.
     */
    public static void startWithUniqueId(Context context, String uniqueID) {
        File dir = new File(FileDirUtils.getInstance().getExternalFilesDir(context, "ocr"));
        FileDirUtils.ensureDir(dir);

        Intent intent = new Intent(context, PictureUploadActivity.class);
        intent.putExtra("uniqueID", uniqueID);
        context.startActivity(intent);
    }

    /**
     * Sizes a card to a width/height ratio of 1.575 and scales its icon and label from it. For
     * example, a 630 px width gives a height of 400, an icon of 151 px (630/4.15 truncated), a top
     * margin of 87 (400/4.597) and a text bottom margin of 80.
     */
    private void adjustCardLayout(View layout, View iconView, TextView textView) {

        int layoutWidth = layout.getWidth();
        if (layoutWidth / layout.getHeight() == 1.575) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.height = (int) (layoutWidth / 1.575);
        layout.setLayoutParams(params);

        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.height = iconParams.width = (int) (layoutWidth / 4.15);
        iconParams.topMargin = (int) (params.height / 4.597);
        iconView.setLayoutParams(iconParams);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textParams.bottomMargin = params.height / 5;
        textView.setLayoutParams(textParams);

        // This is true when the height is above 140 px.
        if (params.height / 200.0 > 0.7) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    /**
     * Clears the status and tip first so an old result is not shown while the new upload runs. An
     * empty or missing path returns with both hidden and backValid unchanged.
     */
    private void showBackPhoto(String path, boolean needCheck) {
        backStatusView.setVisibility(View.GONE);
        backTipView.setVisibility(View.GONE);

        if (StringUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            return;
        }

        backPhotoPath = path;
        // Decodes the whole file for the preview image.
        Bitmap image = BitmapFactory.decodeFile(path);
        backImage.setImageBitmap(image);
        backImage.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back_text_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_back).setBackgroundResource(R.mipmap.bg_idcard_white_grey);

        // The task reads backPhotoPath when it runs, so a newer pick made within the 400 ms is the
        // one uploaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                File image = new File(backPhotoPath);
                // The limit is 580*1024 = 593,920 bytes: a 600,000-byte file is rejected with a
                // message and never uploaded.
                if (image.length() <= 580*1024) {
                    String photoBase64 = Base64Utils.encodeFile(new File(backPhotoPath));
                    uploadBackImage(photoBase64);
                } else {
                    backStatusView.setImageResource(R.mipmap.sfzscsb);
                    backStatusView.setVisibility(View.VISIBLE);
                    backTipView.setVisibility(View.VISIBLE);
                    backValid = false;
                    showMessage(context, "图片不能大于580kb", getString(R.string.button_ok));

                }
            }
        }, 400);

    }


    /**
     * Both actions receive the tapped card view, from which tackPicture and startAlbumPick derive
     * the side. Each button dismisses the sheet before acting.
     */
    private void showPickerDialog(View view) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        View content = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_layout, null);
        content.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                tackPicture(view);
            }
        });
        content.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startAlbumPick(view);
            }
        });
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        dialog.show();
    }

    private void reserved() {
    }


    /**
     * Front counterpart of showBackPhoto: same hiding, existence check, preview, 400 ms delay and
     * 580 KB limit, ending in uploadFrontImage.
     */
    private void showFrontPhoto(String path, boolean needCheck) {
        frontStatusView.setVisibility(View.GONE);
        frontTipView.setVisibility(View.GONE);

        if (StringUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            return;
        }

        frontPhotoPath = path;
        Bitmap image = BitmapFactory.decodeFile(path);
        frontImage.setImageBitmap(image);
        frontImage.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_front_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_front_text_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_fron).setBackgroundResource(R.mipmap.bg_idcard_white_grey);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads frontPhotoPath when the task runs, not when it was posted.
                File image = new File(frontPhotoPath);
                if (image.length() <= 580*1024) {
                    String imageBase64 = Base64Utils.encodeFile(image);
                    uploadFrontImage(imageBase64);
                } else {
                    frontStatusView.setImageResource(R.mipmap.sfzscsb);
                    frontStatusView.setVisibility(View.VISIBLE);
                    frontTipView.setVisibility(View.VISIBLE);
                    frontValid = false;
                    showMessage(context, "图片不能大于580kb", getString(R.string.button_ok));
                }

            }
        }, 400);
    }

    /**
     * Binds the views, wires both cards to the picker sheet, resizes the cards after their first
     * layout and sets up the mode switch.
     */
    @Override
    public void initView() {
        initToolbar();
        TextView title = (TextView) findViewById(R.id.tv_title);
        // The title size is converted to pixels and set with COMPLEX_UNIT_PX, so it is not scaled
        // a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.sp2px(36, this));

        frontImage = (CircleImageView) findViewById(R.id.iv_fron);
        frontLayout = (RelativeLayout) findViewById(R.id.rl_fron);
        frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog(v);
            }
        });

        backImage = (CircleImageView) findViewById(R.id.iv_back);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog(v);
            }
        });

        frontStatusView = (ImageView) findViewById(R.id.iv_fron_status);
        frontTipView = (ImageView) findViewById(R.id.iv_fron_tip);
        backStatusView = (ImageView) findViewById(R.id.iv_back_status);
        backTipView = (ImageView) findViewById(R.id.iv_back_tip);

        topTipView = (TextView) findViewById(R.id.tv_topTip);
        frontIconView = (ImageView) findViewById(R.id.iv_ficon);
        backIconView = (ImageView) findViewById(R.id.iv_bicon);
        frontTextView = (TextView) findViewById(R.id.tv_ftext);
        backTextView = (TextView) findViewById(R.id.tv_btext);

        changeWayButton = (Button) findViewById(R.id.btn_changeWay);

        // The card's width is zero before layout, so resizing waits for the first layout pass. The
        // listener removes itself so later passes, including the one its own setLayoutParams
        // causes, don't run it again.
        findViewById(R.id.rl_fron).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View layout = findViewById(R.id.rl_fron);
                        View iconView = findViewById(R.id.iv_ficon);
                        TextView textView = (TextView) findViewById(R.id.tv_ftext);
                        adjustCardLayout(layout, iconView, textView);
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        findViewById(R.id.rl_back).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View layout = findViewById(R.id.rl_back);
                        View iconView = findViewById(R.id.iv_bicon);
                        TextView textView = (TextView) findViewById(R.id.tv_btext);
                        adjustCardLayout(layout, iconView, textView);
                        findViewById(R.id.rl_back).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        changeWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the mode swaps texts and icons, then resets both cards to their
                // placeholders with both flags false; identityInfo and the photo paths are kept.
                takePhotoMode = !takePhotoMode;
                if(takePhotoMode){
                    topTipView.setText(getString(R.string.text_choose_way_take_photo));
                    frontIconView.setImageResource(R.mipmap.pz);
                    backIconView.setImageResource(R.mipmap.pz);
                    frontTextView.setText(getString(R.string.text_take_fron_picture));
                    backTextView.setText(getString(R.string.text_take_back_picture));
                    changeWayButton.setText(getString(R.string.text_choose_way_album));
                }else {
                    topTipView.setText(getString(R.string.text_choose_way_album));
                    frontIconView.setImageResource(R.mipmap.icon_upload);
                    backIconView.setImageResource(R.mipmap.icon_upload);
                    frontTextView.setText(getString(R.string.text_choose_fron_picture));
                    backTextView.setText(getString(R.string.text_choose_back_picture));
                    changeWayButton.setText(getString(R.string.text_choose_way_take_photo));
                }

                // 切换方式 需要改变正反面背景Drawable资源

                frontValid = backValid = false;
                frontImage.setVisibility(View.GONE);
                findViewById(R.id.iv_front_bg).setVisibility(View.GONE);
                findViewById(R.id.iv_front_text_bg).setVisibility(View.GONE);
                findViewById(R.id.rl_fron).setBackgroundResource(R.mipmap.shengfenzhengrenxiang_mr);
                frontStatusView.setVisibility(View.GONE);
                frontTipView.setVisibility(View.GONE);

                backImage.setVisibility(View.GONE);
                findViewById(R.id.iv_back_bg).setVisibility(View.GONE);
                findViewById(R.id.iv_back_text_bg).setVisibility(View.GONE);
                findViewById(R.id.rl_back).setBackgroundResource(R.mipmap.shenfenzhengguohui_mr);
                backStatusView.setVisibility(View.GONE);
                backTipView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * With both sides accepted, the uniqueID extra chooses between returning identityInfo to
     * IdentityManager and opening the confirm screen. Otherwise a prompt matching the current mode
     * is shown.
     */
    public void goNext(final View view) {
        if (frontValid && backValid) {
            if (getIntent().getStringExtra("uniqueID") != null) {
                finish();
                IdentityManager.getInstance().notifyOcrSuccess(identityInfo);
            } else {
                // Only the front-side fields are copied; the back fields and the base64 photos in
                // identityInfo are not passed to InputConfirmActivity.
                IDInfoModel infoModel = new IDInfoModel();
                infoModel.setIdentyId(identityInfo.getIdentyId());
                infoModel.setName(identityInfo.getName());
                infoModel.setAddress(identityInfo.getAddress());
                infoModel.setBirthday(identityInfo.getBirthday());
                infoModel.setCertid(identityInfo.getCertid());
                infoModel.setSex(identityInfo.getSex());
                infoModel.setFork(identityInfo.getFork());
                InputConfirmActivity.start(this,
                                           infoModel, frontPhotoPath,
                                           (PersonAuthInfo) getIntent().getSerializableExtra("info"));
            }
        } else {
            if (this.takePhotoMode) {
                showMessage(context, getString(R.string.tip_shoot_idcard), getString(R.string.button_ok));
            } else {
                showMessage(context, getString(R.string.tip_upload_idcard), getString(R.string.button_ok));
            }
        }
    }


    // 选择图片上传; 相机拍摄
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera result: the type extra gives the side (0 front, any other value back) and photo
        // gives the saved file path.
        if (resultCode == RESULT_OK && requestCode == 10003) {
            int side = intent.getIntExtra("type", 0);
            boolean needCheck = !intent.getBooleanExtra("check", false);
            String photoPath = intent.getStringExtra("photo");
            onPhotoReceived(photoPath);
            if (side == 0) {
                showFront = true;
                showFrontPhoto(photoPath, needCheck);
            } else {
                showBack = true;
                showBackPhoto(photoPath, needCheck);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PHOTO) {
            // Album result: the side comes from clickedSide as set by the tap that opened the
            // picker.
            Uri uri = intent.getData();
            File photoFile = UriUtils.getFile(uri);
            String localPath;

            String path = photoFile.getAbsolutePath();
            long length = photoFile.length();
            // Album images up to 580 KB are used in place. Larger ones are compressed into a
            // timestamped file in the cache directory, and showXPhoto still rejects anything above
            // 580 KB after that.
            if (length <= 580 * 1024) {
                localPath = path;
            } else {
                String compressDir = getCacheDir().getAbsolutePath() + "/photo/";
                localPath = compressDir + System.currentTimeMillis() + ".jpg";
                FileUtils.makeDirs(compressDir);
                // 图片大于580k，需要压缩
                ImageCompressor.compress(this, photoFile.getPath(), localPath, 580);
            }
            // Album picks always pass true for needCheck, whatever the original size was.
            if (clickedSide == 0) {
                showFront = true;
                showFrontPhoto(localPath, true);
            } else {
                showBack = true;
                showBackPhoto(localPath, true);
            }
        }
    }


    private void onPhotoReceived(String photoPath) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certification_activity_picture_upload);

        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A new IdentityInfo is created for each activity instance and is not restored from saved
        // state, so only later OCR replies refill it.
        identityInfo = new IdentityInfo();
        ocrRequester = new IdOcrApi(this);
        initView();
        SdkManager.restoreSite(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any ResultEvent posted on the default bus closes this screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResultEvent event) {
        finish();
    }


    /**
     * 权限管理结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission, or an empty result (an interrupted request), leads to a dialog
        // offering the app settings and stops the flow. If every permission is granted, the
        // deferred camera or album action is started again.
        if (4 == requestCode) {
            for (int result : grantResults.length > 0 ? grantResults : new int[]{PackageManager.PERMISSION_DENIED}) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showDialog(
                            this,
                            getString(R.string.dialog_title),
                            getString(R.string.tip_handsign_permisson),
                            getString(R.string.button_cancel),
                            getString(R.string.button_ok), new SimpleCallbackAdapter() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    ActivityUtils.openAppSettings(context);
                                }
                            }
                    );
                    return;
                }
            }
            // All permissions granted: the pending action is restarted. The album path gets the
            // card layout for clickedSide, so startAlbumPick derives the same side again.
            if (pendingCamera) {
                startOcrCamera();
            } else {
                startAlbumPick(clickedSide == 1 ? backLayout : frontLayout);
            }
        }

    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            showFront = savedInstanceState.getBoolean("showFront");
            showBack = savedInstanceState.getBoolean("showBack");
            frontValid = savedInstanceState.getBoolean("frontAble");
            backValid = savedInstanceState.getBoolean("backAble");

            // A null path, as when nothing was saved, makes the show methods return before
            // displaying anything.
            frontPhotoPath = PreferencesHelper.getCommonString(context, "photoPath", null);
            backPhotoPath = PreferencesHelper.getCommonString(context, "backPath", null);

            if (showFront) {
                showFrontPhoto(frontPhotoPath, !frontValid);
            }

            if (showBack) {
                showBackPhoto(backPhotoPath, backValid);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These bundle keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("frontAble", frontValid);
        outState.putBoolean("backAble", backValid);
        outState.putBoolean("showFront", showFront);
        outState.putBoolean("showBack", showBack);
        // onRestoreInstanceState reads "photoPath" and "backPath".
        PreferencesHelper.saveCommonString(context, "photoPath", frontPhotoPath);
        PreferencesHelper.saveCommonString(context, "backPath", backPhotoPath);
    }

    /**
     * Same side detection and permission request as startAlbumPick, but it sets pendingCamera so a
     * granted permission result opens the camera.
     */
    public void tackPicture(View view) {
        pendingCamera = true;
        if (view.getId() == R.id.rl_back) {
            clickedSide = 1;
        } else {
            clickedSide = 0;
        }
        if (PermissionHelper.requestPermissions(this,
                                                4,
                                                PermissionHelper.CAMERA_STORAGE_PERMISSIONS)) {
            startOcrCamera();
        }
    }
}
