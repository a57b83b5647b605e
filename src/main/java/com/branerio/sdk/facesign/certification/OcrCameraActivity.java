/*
 * Camera screen that captures an ID card image and returns its file path to the calling activity.
 * For the front side (type 0), an OcrCameraHandler runs live recognition on preview frames, and a
 * recognised frame is converted, saved and compressed on a ClipThread. For any other type only the
 * preview runs, and the take button captures a photo that a SaveThread stores as an original plus
 * a compressed copy. Both threads report to resultHandler on the main thread, which on success
 * sets RESULT_OK with the path and type and then finishes. The camera opens in onResume once the
 * preview surface exists and is released in onPause.
 */
package com.branerio.sdk.facesign.certification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import thirdparty.capture.client.android.camera.CameraLifecycleHelper;
import com.branerio.sdk.qs.camera.CameraManager;
import thirdparty.capture.client.android.camera.CameraPreviewHelper;
import app.bitmap.BitmapUtils;
import thirdparty.imaging.tools.compress.CompressLoader;

import com.branerio.face.FileDirUtils;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.utils.Base64Utils;
import com.branerio.sdk.facesign.utils.ImageCompressor;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.branerio.sdk.facesign.view.ZCameraMaskView;
import com.branerio.sdk.facesign.view.OcrCameraFaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 身份证拍照识别页面
 */
public class OcrCameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private CameraManager cameraManager;
    /**
     * Read from the "type" extra with a default of 0; 0 selects front-side live recognition, and
     * every other value takes the back-side path.
     */
    private int cardType;//身份证类型：1-背面，0-正面。并没有做合法性校验。传过来的是什么type就是什么处理方式
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Despite its name this is a CameraLifecycleHelper, resumed and paused with the activity and
     * shut down in onDestroy.
     */
    private CameraLifecycleHelper decodeThread;
    private ImageView backButton;
    /**
     * Exists only for the front side while the camera is open: it is created in initCamera2 and
     * quit and cleared in onPause, so getOcrHandler can return null.
     */
    private OcrCameraHandler ocrHandler;
    private ZCameraMaskView maskView;
    private CameraPreviewHelper sensorHelper;
    private OcrCameraFaceView faceView;

    /**
     * Uses startActivityForResult so the caller gets the photo, check and type extras set in
     * resultHandler; the type extra becomes cardType.
     */
    public static void start2(Activity activity, int type) {
        Intent intent = new Intent(activity, OcrCameraActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 10003);
    }

    @Override
    public void initView() {
        super.initView();
        this.backButton = findViewById(ResourceIds.IdRes.iv_back);
        backButton.setOnClickListener(this);
        findViewById(ResourceIds.IdRes.iv_take).setOnClickListener(this);
        this.maskView =  findViewById(ResourceIds.IdRes.mask_view);
        this.faceView =  findViewById(ResourceIds.IdRes.mask_face_view);
        // Both branches show the take button; the back side also hides the face outline view.
        if (cardType == 0) {//默认为正面
            maskView.setTipText(getString(ResourceIds.StringIds.tack_picture_tip_front));
            findViewById(ResourceIds.IdRes.iv_take).setVisibility(View.VISIBLE);
        } else {
            faceView.setVisibility(View.GONE);
            maskView.setTipText(getString(ResourceIds.StringIds.tack_picture_tip_back));
            findViewById(ResourceIds.IdRes.iv_take).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示拍照按钮
     */
    public void showTakePictureButton() {
        findViewById(ResourceIds.IdRes.iv_take).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes.iv_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes.iv_take) {
            takePicture();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen on while the user lines up the card.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceIds.LayoutRes.certification_activity_camera);
        // cardType must be read before initView, which branches on it.
        cardType = getIntent().getIntExtra("type", 0);
        hasSurface = false;
        this.decodeThread = new CameraLifecycleHelper(this);
        this.sensorHelper = new CameraPreviewHelper(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        decodeThread.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys switch the torch off and on; cameraManager is created in onResume, so it
        // exists while the activity takes key input.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The recognition handler is quit first, so the decode thread stops asking for frames
        // before the helpers pause and the driver closes.
        if (ocrHandler != null) {
            ocrHandler.quitSynchronously();
            ocrHandler = null;
        }
        cameraManager.stopPreview();
        decodeThread.pause();
        sensorHelper.stop();
        cameraManager.closeDriver();
        // If no surface was ever created, the callback added in onResume is still registered;
        // removing it stops a late surfaceCreated from opening the camera while paused.
        if (!hasSurface) {
            SurfaceView surfaceView = findViewById(ResourceIds.IdRes.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 摄像头初始化
        cameraManager = new CameraManager(getApplication());
        // cameraManager was just created anew because onPause closed the previous driver; the
        // preview helper is started against this new instance.
        sensorHelper.start(cameraManager);
        decodeThread.resume();
        SurfaceView surfaceView = findViewById(ResourceIds.IdRes.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it.
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    CameraManager getCameraManager() {
        return cameraManager;
    }

    public OcrCameraHandler getOcrHandler() {
        return ocrHandler;
    }

    public void showFaceDecodeMoveTip() {
        if (cardType == 0) {//默认为正面
            maskView.setTipText(getString(ResourceIds.StringIds.tack_picture_tip_front));
        } else {
            maskView.setTipText(getString(ResourceIds.StringIds.tack_picture_tip_back));
        }
        maskView.setTextBackColor(getResources().getColor(ResourceIds.ColorRes.toolbar_default_color));
        maskView.setBorderColor(getResources().getColor(ResourceIds.ColorRes.idcard_normal_color));
    }

    public void showVerifySuccessTip() {
        maskView.setTextBackColor(getResources().getColor(ResourceIds.ColorRes.idcard_vertify_success));
        maskView.setTipText(getString(ResourceIds.StringIds.tip_place_idcard));
        maskView.setBorderColor(getResources().getColor(ResourceIds.ColorRes.idcard_vertify_success));
    }

    /**
     * 打开相机并开始预览
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Guards against opening the camera twice when onResume and surfaceCreated both get here.
        if (cameraManager.isOpen()) {
            System.out.println("initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // For the front side, the handler's constructor starts the preview and the frame
            // decoding; the back side only starts the preview and waits for a manual capture.
            if (cardType == 0)  {
                if (ocrHandler == null) {
                    ocrHandler = new OcrCameraHandler(this, cameraManager, cardType);
                }
            } else {
                cameraManager.startPreview();
            }
            // The picture callback is set on both paths, so the take button works for either side.
            cameraManager.setPictureCallback(pictureCallback);
        } catch (IOException ioe) {
            System.out.println(ioe);
            showCameraError();
        } catch (RuntimeException re) {
            System.out.println("Unexpected error initializing camera" + re);
            showCameraError();
        }
    }

    private void showCameraError() {
        showMessage(context, "", "");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            System.out.println("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first surfaceCreated opens the camera; surfaceDestroyed resets the flag for the
        // next one.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Called on the main thread with the full-size preview frame. The path is a timestamp-named
     * base in the external "ocr" directory, and ClipThread adds the file suffix.
     */
    public void onDecodeSucceeded(byte[] data, int w, int h) {
        String path = FileDirUtils.getInstance().getExternalFilesDir(this, "ocr") + File.separator + System.currentTimeMillis();
        new ClipThread(data, w, h, path).start();
    }

    /**
     * Built with no Looper argument, so it binds to the main thread that creates the activity, and
     * setResult and finish run there.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            // With what 0 (failure), the handler only hides loading and the screen stays open;
            // with what 1 and an empty path, it finishes without setting a result.
            if (msg.what == 1) {
                String photoPath = (String) msg.obj;
                if (!StringUtils.isEmpty(photoPath)) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", photoPath);
                    intent.putExtra("check", true);
                    intent.putExtra("type", cardType);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        }
    };

    private class ClipThread extends Thread {

        private int width;
        private int height;
        private byte[] data;
        private String path;

        ClipThread(byte[] data, int w, int h, String path) {
            this.data = data;
            this.path = path;
            this.width = w;
            this.height = h;
        }

        /**
         * 将预览帧转换并保存为裁剪图片
         */
        private String clipImage(byte[] data, String path) {
            try {
                // Converts the frame at its given size and writes the bytes to path + "_clip.png".
                // If compression then throws, the uncompressed path is returned; if conversion or
                // saving throws, null is returned.
                Bitmap bitmap = BitmapUtils.yuvToBitmap(data, width, height);
                byte[] clip = Base64Utils.bitmapToBytes(bitmap);
                Base64Utils.saveToFile(clip, path + "_clip.png", 80);
                try {
                    // Only the first file from the compression result is used.
                    File imageFile = (File) CompressLoader.with(OcrCameraActivity.this).load(path + "_clip.png").get().get(0);
                    return imageFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return path + "_clip.png";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void run() {
            super.run();
            // The message comes from resultHandler, so sending it delivers to the main thread; a
            // null photo becomes what 0.
            Message msg = resultHandler.obtainMessage();
            String photo = clipImage(data, path);
            if (photo != null) {
                msg.obj = photo;
                msg.what = 1;
            } else {
                msg.what = 0;
            }
            resultHandler.sendMessage(msg);
        }
    }

    private class SaveThread extends Thread {

        private byte[] data;
        private String path;

        SaveThread(byte[] data, String path) {
            this.data = data;
            this.path = path;
        }

        private void saveFile(byte[] data, String path) {
            File file = new File(path);
            OutputStream output = null;
            try {
                output = new FileOutputStream(file);
                output.write(data);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write deletes the partial file, so no broken image is left behind.
                file.delete();
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 保存原图和裁剪图
         */
        private String saveOriginalAndClip(byte[] data, String path) {
            saveFile(data, path + "_original.png");
            // The original capture is kept as "_original.png", and a compressed copy is written to
            // "_clip.png". Null is returned when compression did not produce the file.
            if (!ImageCompressor.compress(OcrCameraActivity.this, path + "_original.png", path + "_clip.png", 580)) {
                return null;
            }
            return path + "_clip.png";
        }

        @Override
        public void run() {
            super.run();
            Message msg = resultHandler.obtainMessage();
            String photo = saveOriginalAndClip(data, path);
            if (photo != null) {
                msg.obj = photo;
                msg.what = 1;
            } else {
                msg.what = 0;
            }
            resultHandler.sendMessage(msg);
        }
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // Saving and compression move to SaveThread, so this callback only builds the
            // timestamp-based path.
            String path = FileDirUtils.getInstance().getExternalFilesDir(OcrCameraActivity.this, "ocr") + File.separator + System.currentTimeMillis();
            new SaveThread(data, path).start();
        }
    };

    /**
     * 相机拍照
     */
    public void takePicture() {
        // The image arrives in pictureCallback, which initCamera2 registered.
        cameraManager.takePicture();
    }
}
