/*
 * Lets the user draw a handwritten signature, saves it as a PNG and uploads it Base64-encoded with
 * relBizNo through SignRequests.uploadAppearance. On success it reports the Base64 data to
 * SdkManager.onHandwritingResult and closes. Pen width, colour and the chosen tool live in fields
 * and are pushed to HandWritingView through setAttr whenever one changes. Saving runs on
 * SaveSignatureTask: the bitmap is written off the main thread, then the upload starts from
 * onPostExecute. A server setting, cached in preferences, decides whether the camera, photo,
 * setting, eraser and blue-colour controls are shown, and a WritingConfig event on EventBus closes
 * the screen.
 */
package com.branerio.sdk.facesign.writing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.SignRequests;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.photo.PhotoSelectActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.PathManager;
import com.branerio.sdk.facesign.utils.PermissionHelper;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.branerio.sdk.facesign.utils.ScreenUtils;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.view.handwriting.HandWritingView;
import com.branerio.sdk.facesign.view.handwriting.ShowLineView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc:手写签名入口
 */
public class HandwritingSignatureActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra and preference keys; KEY_IS_SHOW also stores the cached tool visibility.
     */
    private static final String KEY_OLD_SIGNATURE_IMAGE = "old_signature_image";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_IS_SHOW = "is_show";
    /**
     * Tool ids kept in toolType; setAttr receives the current one together with the width and
     * colour.
     */
    public static final int TOOL_SETTING = 0x01;
    public static final int TOOL_PENCIL = 0x02;
    public static final int TOOL_ERASER = 0x03;
    private HandWritingView handWritingView;
    private View signatureLayout;
    private View bankView;
    private View toolLayout;
    private View settingTool, eraserTool, pencilTool;
    private View clearAllButton;

    private ShowLineView linePreview;
    private RadioGroup penGroup;
    private SeekBar widthBar;
    private View blackColor, blueColor;
    private View saveButton;

    private int oldSignatureImage = 0;
    private int requestCode = -1;
    /**
     * Starting width; it is also the initial seek bar progress, and choosing the eraser resets the
     * width to it.
     */
    private int penWidth = 15;
    /**
     * Opaque black, equal to Color.BLACK, so the black swatch starts selected.
     */
    private int penColor = Color.argb(255, 0, 0, 0);
    private int toolType = TOOL_PENCIL;

    private String signatureData; //签名数据
    /**
     * Read from the isBlack extra, default true. When false, the back button is hidden and the
     * back key does nothing.
     */
    private boolean penBlack = true;
    private String relBizNo;
    /**
     * Path of the last saved PNG. Each new save deletes the old file and replaces this path, and
     * uploadSignature reads it.
     */
    private String savedFilePath = null;
    private ImageView cameraButton;
    private ImageView photoButton;
    /**
     * Name of the last saved PNG; when it is set and the file still exists, save uploads that file
     * again instead of writing a new one.
     */
    private String fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwriting);
        // 注册eventBus
        if (!EventBus.getDefault().isRegistered(context)) {
            // Registration uses the context field; onDestroy unregisters the same object.
            EventBus.getDefault().register(context);
        }
        // Extras are read before initViews, which relies on penBlack to set up the back button.
        penBlack = getIntent().getBooleanExtra("isBlack", true);
        relBizNo = getIntent().getStringExtra("relBizNo");
        initViews();
        initState();
    }

    private void initState() {
        Intent intent = getIntent();
        // Both values come from the intent, falling back to 0 and -1.
        oldSignatureImage = intent.getIntExtra(KEY_OLD_SIGNATURE_IMAGE, 0);
        requestCode = intent.getIntExtra(KEY_REQUEST_CODE, -1);

        widthBar.setProgress(penWidth);
        // setPenColor runs before refreshToolState, so both the swatch state and the tool state
        // reach the view.
        setPenColor(penColor);
        handWritingView.setTipsView(findViewById(R.id.iv_tip));
        settingTool.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        eraserTool.setOnClickListener(this);
        pencilTool.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        blackColor.setOnClickListener(this);
        blueColor.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        refreshToolState();
    }

    /**
     * 显示或关闭imageview
     */
    private void setToolsVisible(boolean visible) {
        // Only the controls the server setting may hide; the pencil, black colour, clear and save
        // controls are not touched here.
        if (visible) {
            cameraButton.setVisibility(View.VISIBLE);
            photoButton.setVisibility(View.VISIBLE);
            settingTool.setVisibility(View.VISIBLE);
            eraserTool.setVisibility(View.VISIBLE);
            blueColor.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
            photoButton.setVisibility(View.GONE);
            settingTool.setVisibility(View.GONE);
            eraserTool.setVisibility(View.GONE);
            blueColor.setVisibility(View.GONE);
        }
    }

    /**
     * Marks only the current tool as selected. refreshToolPadding gives every tool 2 dp padding,
     * and the selected one is set back to zero so it fills its whole bounds.
     */
    private void refreshToolState() {
        settingTool.setSelected(toolType == TOOL_SETTING);
        eraserTool.setSelected(toolType == TOOL_ERASER);
        pencilTool.setSelected(toolType == TOOL_PENCIL);
        refreshToolPadding();
        if (toolType == TOOL_SETTING) {
            settingTool.setPadding(0, 0, 0, 0);
        }
        if (toolType == TOOL_ERASER) {
            eraserTool.setPadding(0, 0, 0, 0);
        }
        if (toolType == TOOL_PENCIL) {
            pencilTool.setPadding(0, 0, 0, 0);
        }
        //设置保存的线粗和颜色
        handWritingView.setAttr(penWidth, penColor, toolType);
    }

    /**
     * Selection and zero padding go to the swatch matching the colour. Any colour other than BLACK
     * or BLUE leaves both swatches unselected with 2 dp padding.
     */
    private void setPenColor(int penColor) {
        this.penColor = penColor;
        blackColor.setSelected(this.penColor == Color.BLACK);
        blueColor.setSelected(this.penColor == Color.BLUE);
        //设置保存的线粗和颜色
        handWritingView.setAttr(penWidth, penColor, toolType);
        refreshColorPadding();
        if (this.penColor == Color.BLACK) {
            blackColor.setPadding(0, 0, 0, 0);
        }
        if (this.penColor == Color.BLUE) {
            blueColor.setPadding(0, 0, 0, 0);
        }
    }

    private void refreshToolPadding() {
        // 2 dp converted to pixels for the current screen.
        int dp = ScreenUtils.dp2px(context, 2.0F);
        pencilTool.setPadding(dp, dp, dp, dp);
        settingTool.setPadding(dp, dp, dp, dp);
        eraserTool.setPadding(dp, dp, dp, dp);
    }

    private void refreshColorPadding() {
        int dp = ScreenUtils.dp2px(context, 2.0F);
        blackColor.setPadding(dp, dp, dp, dp);
        blueColor.setPadding(dp, dp, dp, dp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册eventBus
        if (EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().unregister(context);
        }
    }

    /**
     * Runs on the main thread; any WritingConfig event (a photo signature was uploaded) closes the
     * screen with RESULT_OK, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(WritingConfig config) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void initViews() {
        // With penBlack false, the back arrow is made invisible and gets no click listener; its
        // space is kept.
        if (!penBlack) {
            findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.iv_back).setOnClickListener(this);
        }
        handWritingView = (HandWritingView) findViewById(R.id.handwritingview);
        // A new stroke makes a PNG saved earlier stale, so the next save writes the drawing anew.
        handWritingView.setOnTouchListener((v, event) -> { fileName = null; return false; });
        signatureLayout = findViewById(R.id.signature_layout);
        bankView = findViewById(R.id.signature_bank);
        toolLayout = findViewById(R.id.signature_tool_layout);
        settingTool = findViewById(R.id.tool_setting);
        eraserTool = findViewById(R.id.signature_eraser);
        pencilTool = findViewById(R.id.maobi);
        clearAllButton = findViewById(R.id.signature_delall);
        linePreview = (ShowLineView) findViewById(R.id.line_preview);
        penGroup = (RadioGroup) findViewById(R.id.pen_raidogroup);
        widthBar = (SeekBar) findViewById(R.id.seek_bar);
        blackColor = findViewById(R.id.color_black);
        blueColor = findViewById(R.id.color_blue);
        saveButton = findViewById(R.id.signature_save);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        photoButton = (ImageView) findViewById(R.id.iv_photo);
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        // Shows the cached visibility first, hidden if nothing was stored; loadShowSetting then
        // updates it from the server.
        boolean visible = PreferencesHelper.getCommonBoolean(context, KEY_IS_SHOW, false);
        setToolsVisible(visible);
        loadShowSetting();
    }

    /**
     * Static with a weak reference, so the running task does not keep the activity alive; each
     * step is skipped if the activity has been collected.
     */
    private static class SaveSignatureTask extends AsyncTask<String, String, String> {

        private final WeakReference<HandwritingSignatureActivity> activityRef;

        public SaveSignatureTask(HandwritingSignatureActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            HandwritingSignatureActivity activity = activityRef.get();
            if (activity != null) {
                // Writes the PNG in the background; savedFilePath is set once the write succeeds.
                activity.captureCanvas();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            HandwritingSignatureActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.savedFilePath == null) {
                    activity.fileName = null;
                    activity.hideLoading();
                    activity.showMessage(activity, activity.getString(R.string.tip_hand_photo_create), activity.getString(R.string.button_ok));
                    return;
                }
                // The upload starts on the main thread once the file is written.
                activity.uploadSignature();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.showLoading(activity);
            }
        }
    }

    /*** 截取画布为bitmap*/
    public void captureCanvas() {
        // Works on the view's own bitmap, and that same bitmap is what gets saved to the file.
        Bitmap bitmap = handWritingView.getBitmap();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawARGB(0, 0, 0, 0);
        canvas.isOpaque();
        paint.setAlpha(255);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        saveBitmapToFile(bitmap);
    }

    public void saveBitmapToFile(Bitmap bitmap) {
        // Only one saved file is kept: the previous one is deleted first, and any failure to
        // delete is ignored.
        if (savedFilePath != null) {
            try {
                File tmpFile = new File(savedFilePath);
                tmpFile.delete();
            } catch (Exception e) {
            }
            savedFilePath = null;
        }
        // A millisecond timestamp name such as writing_<millis>.png, placed in the writing
        // subfolder from PathManager.
        fileName = "writing_" + System.currentTimeMillis() + ".png";
        File file = new File(PathManager.getInstance().getSubDir(this, "writing"), fileName);
        FileOutputStream outputStream = null;
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Set only after the PNG is written; on an exception the path stays null.
            savedFilePath = file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With penBlack false, the back key is ignored; the screen then closes through the other
        // finish calls in this class.
        if (!penBlack) {
            return;
        }
        // Reports cancellation with code -1 before closing.
        SdkManager.getInstance().onHandwritingResult(null, -1, "用户取消");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            SdkManager.getInstance().onHandwritingResult(null, -1, "用户取消");
            finish();
        } else if (v.getId() == R.id.signature_save) {
            // Request code 4 ties this check to onRequestPermissionsResult; without the
            // permission, nothing further happens on this tap.
            if (PermissionHelper.requestPermissions(this, 4, PermissionHelper.STORAGE_PERMISSIONS)){
                // Saving needs at least one stroke; otherwise the user is asked to sign first.
                if (handWritingView.hasMoved()) {
                    // Reuses the file from an earlier save when it still exists, skipping the
                    // background write.
                    if (!StringUtils.isEmpty(fileName)) {
                        File file = new File(PathManager.getInstance().getSubDir(this, "writing") + File.separator + fileName);
                        if (file.exists()) {
                            uploadSignature();
                            return;
                        }
                    }
                    new SaveSignatureTask(this).execute();
                } else {
                    showMessage(context, getString(R.string.tip_write_hand_sign), getString(R.string.button_ok));
                }
            }
        } else if (v.getId() == R.id.tool_setting) {
            toolType = TOOL_SETTING;
            refreshToolState();
        } else if (v.getId() == R.id.signature_eraser) {
            // Choosing the eraser resets the width to 15 before setAttr receives it.
            penWidth = 15;
            toolType = TOOL_ERASER;
            refreshToolState();
        } else if (v.getId() == R.id.maobi) {
            toolType = TOOL_PENCIL;
            refreshToolState();
        } else if (v.getId() == R.id.signature_delall) {
            handWritingView.clear();
            fileName = null;
        } else if (v.getId() == R.id.color_black) {
            setPenColor(Color.BLACK);
        } else if (v.getId() == R.id.color_blue) {
            setPenColor(Color.BLUE);
        } else if (v.getId() == R.id.iv_camera) {
            if (PermissionHelper.requestPermissions(this, 4, PermissionHelper.STORAGE_PERMISSIONS)){
                // The camera screen also needs storage permission; photo selection below starts
                // without a check.
                ZCameraActivity.start3(context, relBizNo);
            }
        } else if (v.getId() == R.id.iv_photo) {
            PhotoSelectActivity.start(this, relBizNo, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty grantResults, as for an interrupted request, counts as a denial.
        if (requestCode == 4) {
            boolean allGranted = grantResults.length > 0;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted) {
                // On denial, the dialog offers to open the app settings; cancel does nothing.
                showDialog(this, getString(R.string.dialog_title), getString(R.string.tip_handsign_permisson), getString(R.string.button_cancel), getString(R.string.button_ok), new SimpleCallbackAdapter() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        ActivityUtils.openAppSettings(context);
                    }
                });
            }
        }
    }

    public void uploadSignature() {
        try {
            // Reads the whole saved PNG as Base64 into signatureData, which is also what is
            // reported on success. Any exception here or while starting the request is shown as a
            // message.
            signatureData = Base64Utils.encodeFile(new File(savedFilePath));
            SignRequests.uploadAppearance(context, relBizNo, signatureData, new RequestCallBack() {
                // Loading is shown in onBefore and hidden in onAfter, around the whole request.
                @Override
                public void onAfter() {
                    hideLoading();
                }

                @Override
                public void onBefore() {
                    showLoading(context);
                }

                @Override
                public void onError(int requestCode, Call call, Exception exception) {
                    showMessage(context, exception.getMessage(), getString(R.string.button_ok));
                }

                @Override
                public void onFail(int requestCode, String message) {
                    showMessage(context, message, getString(R.string.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    // Only a successful response sets RESULT_OK, reports the data with code 0 and
                    // closes. A failed one shows the server message and keeps the screen open for
                    // another try.
                    if (response.isSuccess()) {
                        setResult(RESULT_OK);
                        SdkManager.getInstance().onHandwritingResult(signatureData, 0, "手写签名成功录入");
                        finish();
                    } else {
                        showMessage(context, response.getMessage(), getString(R.string.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean isTimeout, String message) {
                    // A timeout shows a fixed message dialog with only an OK button.
                    showDialog(context, null, getString(R.string.timeout_msg), null, getString(R.string.button_ok), null);
                }
            });
        } catch (Exception ex) {
            showMessage(context, ex.getMessage(), getString(R.string.button_ok));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result under request code 10004 or 10001 also closes this screen with RESULT_OK.
        if (requestCode == 10004 && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        if (requestCode == 10001 && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 加载查询配置信息
     */
    public void loadShowSetting() {
        SignRequests.queryAppearanceSetting(context, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseContent response) {
                if (response.isSuccess()) {
                    // Only the exact content "false" hides the controls; any other value, null
                    // included, shows them, and the result is cached for the next launch.
                    boolean visible = !"false".equals(response.getContent());
                    setToolsVisible(visible);
                    PreferencesHelper.saveCommonBoolean(context, KEY_IS_SHOW, visible);
                }
            }

            // Errors and failures are ignored, so the cached visibility applied in initViews
            // stays.
            @Override
            public void onError(int requestCode, Call call, Exception exception) {

            }

            @Override
            public void onFail(int requestCode, String message) {

            }
        });
    }

    public static void startWithColor(Context context, String relBizNo, boolean isBlack) {
        // context must be an Activity, since it is cast in order to start this screen for a result
        // with request code 10002.
        Intent intent = new Intent(context, HandwritingSignatureActivity.class)
                .putExtra("isBlack", isBlack)
                .putExtra("relBizNo", relBizNo);
        ((Activity) context).startActivityForResult(intent, 10002);
    }

    public static void start(Context context, String relBizNo) {
        // Leaves out isBlack, so onCreate reads its default of true and the back button works.
        Intent intent = new Intent(context, HandwritingSignatureActivity.class)
                .putExtra("relBizNo", relBizNo);
        ((Activity) context).startActivityForResult(intent, 10002);
    }
}
