/*
 * Runs the front-camera face capture screen: it opens the camera, shows a live preview, takes a
 * photo, fixes its orientation and compresses it, then uses it according to the static mode. In
 * mode 0 the finished file goes to FacePhotoCollectActivity. In mode 1 the server is first checked
 * for a stored standard image, and the photo is uploaded for comparison only if one exists. The
 * camera field is shared state: onResume opens it through requestCameraPermission, the surface
 * callbacks and onResume start the preview, and onPause, surfaceDestroyed and onDestroy release
 * it.
 */
package com.branerio.sdk.facesign.activate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.controls.dialog.DialogUtil;
import com.branerio.face.FileDirUtils;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.r.FaceSwipingDialog;
import com.branerio.sdk.facesign.model.FaceEventModel;
import com.branerio.sdk.facesign.model.FaceInfoModel;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.CameraSizeUtils;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.branerio.sdk.facesign.utils.FinalPermissionUtils;
import com.branerio.sdk.facesign.utils.ImageCompressor;
import com.branerio.sdk.facesign.utils.PreferencesHelper;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 人脸识别刷脸界面
 */
public class FaceSwipingActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "gdca/swipingActivity";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Null whenever no camera is open. releaseCamera and a failed openCamera reset it to null, and
     * onResume and the capture callback test it to decide between reopening the camera and only
     * restarting the preview.
     */
    private Camera camera;

    /**
     * 打开相机ID
     */
    int cameraId = -1;

    /**
     * 0表示拍生活照，1表示认证
     */
    private static int mode;

    /**
     * Intent extra key that start writes and that onCreate, initView and onNewIntent read back,
     * each with a default of 0.
     */
    private static String EXTRA_TYPE = "type";

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 释放相机
     */
    private void releaseCamera() {
        // Stops the preview and clears the preview callback before release, then nulls the field
        // so later null checks see that the camera is gone and a second call does nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void initView() {
        // Read from the intent again here, so a call through onNewIntent uses the new intent's
        // extra.
        mode = getIntent().getIntExtra(EXTRA_TYPE, 0);

        initToolbar();

        findViewById(ResourceIds.IdRes.btn_takePhoto).setOnClickListener(this);

        surfaceView = findViewById(ResourceIds.IdRes.mSurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // In mode 1 the stored-image check runs as soon as the view is set up, before any photo is
        // taken, so a missing image is reported at once.
        if (mode == 1) {
            queryFaceInfo();
        }

    }

    private void initToolbar() {
        findViewById(ResourceIds.IdRes.toolbar).setBackgroundColor(Color.WHITE);
        TextView mTitleView = findViewById(ResourceIds.IdRes.tv_title);
        mTitleView.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));

        // Any mode other than 0 gets the detection title, which matches the capture callback
        // treating only mode 1 as verification.
        if (mode == 0) {
            mTitleView.setText("采集生活照");
        } else {
            mTitleView.setText("人脸检测");
        }
        findViewById(ResourceIds.IdRes.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 启动刷脸界面
     *
     * @param activity Activity实例
     */
    public static void start(Activity activity, int mode) {
        // A null caller falls back to ActivityUtils.getTopActivity(), so the intent is still
        // started from some activity.
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
        Intent intent = new Intent(activity, FaceSwipingActivity.class);
        intent.putExtra(EXTRA_TYPE, mode);
        activity.startActivity(intent);
    }

    /**
     * 申请相机权限，并且打开相机
     */
    private void requestCameraPermission() {
        // Camera and storage permissions are joined, and the camera opens only when all of them
        // are held.
        String[] PERMISSIONS = FinalPermissionUtils.concatArrays(FinalPermissionUtils.CAMERA_PERMISSIONS, FinalPermissionUtils.STORAGE_PERMISSIONS);
        if (FinalPermissionUtils.hasAllPermissions(this, PERMISSIONS)) {
            openCamera();

        } else {
            // On denial only a toast is shown and camera stays null, so the next onResume asks for
            // the permissions again.
            FinalPermissionUtils.requestPermissions(this, PERMISSIONS, new FinalPermissionUtils.PermissionListener() {
                @Override
                public void onGranted() {
                    openCamera();
                }

                @Override
                public void onDenied() {
                    Toast.makeText(FaceSwipingActivity.this, "需要赋予相关权限才能使用", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 打开摄像头
     */
    private void openCamera() {
        // Only opens and configures the camera; the preview is started separately by startPreview
        // from the surface callbacks or onResume.
        try {
            releaseCamera();
            cameraId = -1;
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // The loop does not break, so when several front cameras exist the one with the
            // highest index is used.
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }

            // Without a front camera the screen closes, because this flow only uses the front
            // lens.
            if (cameraId == -1) {
                Toast.makeText(FaceSwipingActivity.this, "没有前置摄像头无法进行刷脸", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            camera = Camera.open(cameraId);
            // Orientation is set right after open, using the current display rotation.
            setCameraDisplayOrientation(this, cameraId, camera);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);

            //屏幕高宽比例
            float rate = (float) DialogUtil.getScreenHeight(this) / (float) DialogUtil.getScreenWidth(this);
            Camera.Size previewSize = CameraSizeUtils.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), 1000, rate);
            parameters.setPreviewSize(previewSize.width, previewSize.height);

            Camera.Size pictureSize = CameraSizeUtils.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), 1000, rate);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            // A rejected parameter set is only logged, and the camera stays open with the settings
            // it already had.
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any failure while opening leaves camera null, so onResume will try again and
            // startPreview will skip.
            camera = null;
            e.printStackTrace();
        }
    }

    /**
     * 保存照片，旋转并镜像后压缩保存
     *
     * @param data     照片数据
     * @param saveFile 保存到的文件
     */
    private void savePhoto(byte[] data, File saveFile) {
        // Decodes the JPEG, rotates it by -90 degrees and then mirrors it horizontally, so a
        // 1920×1080 capture becomes a 1080×1920 upright, mirrored bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        BufferedOutputStream bos = null;

        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            // Writes at JPEG quality 30, closes the stream, and only then recycles both bitmaps.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
            bos.flush();
            bos.close();
            bitmap.recycle();
            rotatedBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 旋转surfaceView
     *
     * @param activity Activity实例
     * @param cameraId 打开相机的ID
     * @param camera   Camera对象
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        // Maps the display rotation to degrees and combines it with the sensor orientation. For a
        // front camera with orientation 270 at ROTATION_0: (270+0)%360 = 270, then (360−270)%360 =
        // 90. For a back camera with orientation 90 at ROTATION_90: (90−90+360)%360 = 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        // The front camera takes the extra 360−x step to make up for its mirrored preview, while
        // the back camera subtracts the display rotation directly.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 显示设置相片弹窗
     *
     */
    private void showSetPhotoDialog() {
        // Confirming opens FaceSettingActivity with false, then dismisses the dialog and closes
        // this screen. The dialog offers no other exit that is wired here.
        final FaceSwipingDialog dialog = new FaceSwipingDialog(context);
        dialog.setDialogClickListener(new FaceSwipingDialog.SwipingClickListener() {

            @Override
            public void onConfirm() {
                FaceSettingActivity.start(FaceSwipingActivity.this, false);
                dialog.dismiss();
                FaceSwipingActivity.this.finish();
            }
        });
        dialog.show();

    }

    /**
     * 刷脸成功toast
     */
    @SuppressLint("InflateParams")
    private void showSuccessToast() {

        // The toast's own text is replaced by an inflated custom view, which is centred 50 px
        // above the middle of the screen.
        Toast mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        View toastRoot = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes.view_toast, null);
        ((TextView) toastRoot.findViewById(ResourceIds.IdRes.tv_msg)).setText("认证成功！");
        mToast.setView(toastRoot);
        mToast.setGravity(Gravity.CENTER, 0, -50);
        mToast.show();
    }

    /**
     * 开启预览
     */
    private void startPreview() {
        // Attaches the current holder every time it runs, so it works whether it is called before
        // or after the camera was reopened. It does nothing when camera is null.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        try {
            // Skips the capture entirely when ClickUtils.isFastClick() returns true, so no loading
            // indicator is shown.
            if (ClickUtils.isFastClick()) {
                return;
            }
            // The loading indicator stays visible until the mode 0 branch, the verify or upload
            // callbacks, or the catch below hide it. Any exception from the capture request,
            // including one when no camera is open, is caught below.
            showLoading(context);
            camera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // The preview stops after takePicture, so it is restarted here. If the camera
                    // was released in the meantime, it is reopened through the permission check
                    // instead.
                    if (camera == null) {
                        requestCameraPermission();

                    } else {
                        startPreview();
                    }


                    // 照片保存路径
                    String saveRootPath = FileDirUtils.getInstance().getExternalFilesRoot(context) + "/pic";
                    // Photos go to a "pic" folder under the external files root, which is created
                    // if it is missing.
                    FileDirUtils.ensureDirPath(saveRootPath);
                    // Two separate time-stamped names, "_old.jpg" for the intermediate file and
                    // ".jpg" for the result, keep the files apart even when both timestamps fall
                    // in the same millisecond.
                    File file = new File(saveRootPath, System.currentTimeMillis() + "_old.jpg");
                    savePhoto(data, file);
                    File newFile = new File(saveRootPath, System.currentTimeMillis() + ".jpg");

                    // Compresses the rotated file into newFile with a value of 500. Only newFile
                    // is passed on afterwards.
                    ImageCompressor.compress(context,
                            file.getAbsolutePath(),
                            newFile.getAbsolutePath(),
                            500);
                    //删除老的图片
                    try {
                        // The intermediate file is removed, and any failure to delete it is
                        // ignored.
                        file.delete();
                    } catch (Exception e) {
                    }
                    //mode == 1，验证人脸是否合法，mode == 0,人脸注册
                    if (mode == 1) {
                        verifyFace(newFile);
                    } else {
                        FacePhotoCollectActivity.start(FaceSwipingActivity.this, newFile.getAbsolutePath(), mode);
                        hideLoading();
                    }

                }
            });
        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
            Toast.makeText(FaceSwipingActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传人脸进行识别，识别是否为同一个人
     *
     * @param faceFile 人脸文件
     */
    public void uploadFaceImage(final File faceFile) {
        // The whole file is sent as Base64 in one request.
        String base64 = Base64Utils.encodeFile(faceFile);

        try {
            FaceApi.compareFace(context, base64, new RequestCallBack() {

                @Override
                public void onError(int id, Call request, Exception e) {
                    hideLoading();
                    showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String msg) {
                    hideLoading();
                    showMessage(context, msg, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    hideLoading();

                    // On a match, the key_is_face_compare_succeed flag is stored, a success toast
                    // is shown and a FaceEventModel is posted, then the screen closes after 2000
                    // ms.
                    if (content.isSuccess()) {
                        //设置人脸识校验通过
                        PreferencesHelper.saveCommonBoolean(context, "key_is_face_compare_succeed", true);
                        //显示认证成功
                        showSuccessToast();
                        EventBus.getDefault().post(new FaceEventModel());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);

                    } else {
                        // On a failed comparison the server message is shown; only the confirm
                        // button closes the screen, and cancel leaves it open for another try.
                        showDialog(context, "温馨提示", content.getMessage(), getString(ResourceIds.StringIds.button_cancel), getString(ResourceIds.StringIds.button_ok), new SimpleCallbackAdapter() {

                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onTimeout(boolean isConnectTimeout, String timeoutMsg) {
                    // Every error path hides the loading indicator before showing its message,
                    // because loading was started in takePhoto.
                    super.onTimeout(isConnectTimeout, timeoutMsg);
                    hideLoading();
                    showMessage(context, timeoutMsg, getString(ResourceIds.StringIds.button_ok));
                }
            });

        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    /**
     * 查询人脸信息，是否存入的有人脸头像
     */
    public void queryFaceInfo() {

        try {
            FaceApi.getFaceInfo(context, new RequestCallBack() {
                // The loading indicator is tied to the request through onBefore and onAfter, so
                // the other callbacks here only show messages.
                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onBefore() {
                    super.onBefore();
                    showLoading(context);
                }

                @Override
                public void onError(int id, Call request, Exception e) {
                    showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String msg) {
                    showMessage(context, msg, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        FaceInfoModel faceInfoModel = new Gson()
                                .fromJson(content.getContent(), FaceInfoModel.class);

                        // When no standard image is stored, the dialog sends the user to the
                        // photo-setting flow. Otherwise nothing happens and the user can take a
                        // photo.
                        if (!faceInfoModel.isStoredStandardImg()) {
                            showSetPhotoDialog();
                        }

                    } else {
                        showMessage(context, content.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean isConnectTimeout, String timeoutMsg) {
                    super.onTimeout(isConnectTimeout, timeoutMsg);
                    showMessage(context, timeoutMsg, getString(ResourceIds.StringIds.button_ok));
                }
            });

        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    /**
     * 验证是否设置过人脸头像，已设置则上传比对
     *
     * @param faceFile 人脸头像
     */
    public void verifyFace(final File faceFile) {
        // The indicator stays up through the chained upload, and only end-state branches hide it.
        showLoading(context);

        try {
            FaceApi.getFaceInfo(context, new RequestCallBack() {
                @Override
                public void onError(int id, Call request, Exception e) {
                    hideLoading();
                    showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onFail(int code, String msg) {
                    hideLoading();
                    showMessage(context, msg, getString(ResourceIds.StringIds.button_ok));
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    if (content.isSuccess()) {
                        FaceInfoModel faceInfoModel = new Gson()
                                .fromJson(content.getContent(), FaceInfoModel.class);

                        // A missing standard image stops the flow before the upload and leads to
                        // the same setting dialog as queryFaceInfo.
                        if (!faceInfoModel.isStoredStandardImg()) {
                            hideLoading();
                            showSetPhotoDialog();
                        } else {
                            // Does not hide loading; uploadFaceImage's callbacks do that.
                            uploadFaceImage(faceFile);
                        }

                    } else {
                        hideLoading();
                        showMessage(context, content.getMessage(), getString(ResourceIds.StringIds.button_ok));
                    }
                }

                @Override
                public void onTimeout(boolean isConnectTimeout, String timeoutMsg) {
                    super.onTimeout(isConnectTimeout, timeoutMsg);
                    hideLoading();
                    showMessage(context, timeoutMsg, getString(ResourceIds.StringIds.button_ok));
                }
            });

        } catch (JSONException e) {
            hideLoading();
            e.printStackTrace();
            showMessage(context, e.getMessage(), getString(ResourceIds.StringIds.button_ok));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes.btn_takePhoto) {
            takePhoto();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Mode is set before super.onCreate, so the value is already in place while the base
        // class's onCreate runs.
        mode = getIntent().getIntExtra(EXTRA_TYPE, 0);
        super.onCreate(savedInstanceState);
        // Checks for camera hardware before any layout is set, and finishes without building the
        // view when there is none.
        if (!hasCamera()) {
            Toast.makeText(FaceSwipingActivity.this, "此设备不支持拍照", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutRes.activity_face_swiping);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera again on destroy; releaseCamera does nothing if camera is already
        // null.
        releaseCamera();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent keeps the previous mode. initView then runs again, and in mode 1 it
        // queries the face info again.
        if (intent != null) {
            setIntent(intent);
            mode = intent.getIntExtra(EXTRA_TYPE, 0);
        }
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause, so camera is null after any pause and onResume
        // reopens it through the permission check.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the camera is reopened, the preview starts when the surface callbacks fire.
        if (camera == null) {
            requestCameraPermission();
        } else {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped and then restarted so that it uses the changed surface.
        if (camera != null) {
            camera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released when the surface goes away, so a preview is never bound to a
        // surface that no longer exists.
        releaseCamera();
    }
}
