/*
 * Runs a camera preview that scans QR codes and can also decode an image picked from the gallery.
 * onCreate builds the inactivity timer, beep and ambient-light helpers once; each onResume creates
 * a fresh CameraManager and opens the camera at once if the preview surface still exists, or later
 * from surfaceCreated, and onPause closes it again. Results end in handleScanResult, which stores
 * the text in QSManager and sets RESULT_OK. The gallery path runs picker, storage permission, path
 * lookup, background decode, then a message to resultHandler.
 */
package com.branerio.sdk.qs.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branerio.sdk.qs.QSManager;
import com.branerio.sdk.qs.R;
import com.branerio.sdk.qs.camera.CameraManager;
import com.branerio.sdk.qs.callback.DialogListener;
import com.branerio.sdk.facesign.utils.ActivityUtils;
import com.branerio.sdk.qs.util.DialogHelper;
import com.branerio.sdk.qs.util.ImagePathUtils;
import com.branerio.sdk.qs.util.PermissionUtils;
import com.branerio.sdk.qs.widget.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * This activity opens the camera and scans QR codes. It can also decode a
 * picture picked from the gallery.
 */
public final class CaptureActivity extends Activity
    implements SurfaceHolder.Callback {

  /**
   * Request code used by start(); PermisionActivity checks for it when the scan result comes back.
   */
  public static final int REQUEST_SCAN = 100;
  public static final String TAG_NUMBER = "51561";
  public static final String TAG_LETTERS = "ijhklk";
  private static final long DECODE_DELAY_MS = 1500L;
  private static final long RESTART_DELAY_MS = 1000L;
  private static final int DEFAULT_CODE = 0xBACC;
  /**
   * Request code for the gallery picker launched from localButton and matched in onActivityResult.
   */
  public static final int REQUEST_PICK_IMAGE = 0x2712;
  private static final String TAG = CaptureActivity.class.getSimpleName();
  private static final String[] SCAN_LINK_PREFIXES = new String[]{
      "http://zxing.appspot.com/scan", "zxing://scan/"};
  private static final Collection<ResultMetadataType> METADATA_TYPES =
      EnumSet.of(ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE,
          ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);

  private CameraManager cameraManager;
  private CaptureActivityHandler captureHandler;
  private Result pendingResult;
  private Result lastResult;
  private boolean hasSurface;
  private SourceMode sourceMode;
  private String sourceUrl;
  private Collection<BarcodeFormat> decodeFormats;
  private Map<DecodeHintType, ?> decodeHints;
  private String characterSet;
  private InactivityTimer inactivityTimer;
  private BeepManager beepManager;
  private AmbientLightManager ambientLightManager;
  private ViewfinderView viewfinderView;
  private ImageView returnButton;
  /**
   * Torch state shared by the light button and the volume-up key, so either one toggles from the
   * same value.
   */
  private Boolean torchOn = false;
  /**
   * Holds the picker result while a storage permission request is in flight;
   * onRequestPermissionsResult decodes from it once access is granted.
   */
  private Intent pendingIntent = null;
  private ImageView lightButton;
  private ImageView localButton;
  private RelativeLayout selectLayout;
  /**
   * Sound resource from the sound extra, 0 when absent, handed to BeepManager.
   */
  private int soundRes;

  Handler resultHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      handleScanResult((String) msg.obj);
    }
  };

  private void showCameraErrorDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    builder.setMessage(getString(R.string.msg_camera_framework_bug));
    builder.setPositiveButton(R.string.button_ok, new ErrorDialogListener(this));
    builder.setOnCancelListener(new ErrorDialogListener(this));
    builder.show();
  }

  /**
   * The isOpen check makes a second call a no-op, so onResume and surfaceCreated cannot open the
   * driver twice. Any IOException or RuntimeException while opening shows the error dialog and
   * leaves captureHandler null.
   */
  private void initCamera(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    if (cameraManager.isOpen()) {
      return;
    }
    try {
      cameraManager.openDriver(surfaceHolder);
      if (captureHandler == null) {
        captureHandler =
            new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
      }
    } catch (IOException ioe) {
      showCameraErrorDialog();
    } catch (RuntimeException e) {
      showCameraErrorDialog();
    }
  }

  /**
   * Pins selectLayout just below the framing rectangle by using its bottom as the top margin: a
   * rectangle ending at y 900 gives a margin of 900 pixels. With no rectangle the layout is
   * hidden; any exception, such as layout params of another type, leaves it unchanged.
   */
  private void updateSelectLayoutMargin() {
    try {
      Rect rl = cameraManager.getFramingRect();
      if (rl == null) {
        selectLayout.setVisibility(View.GONE);
        return;
      }
      RelativeLayout.LayoutParams sparams = (RelativeLayout.LayoutParams) selectLayout
          .getLayoutParams();
      sparams.setMargins(0, rl.bottom, 0, 0);
      selectLayout.setLayoutParams(sparams);
    } catch (Exception e) {

    }
  }

  /**
   * Launches the scanner for a result under REQUEST_SCAN, passing soundRes on as the sound extra.
   */
  public static void start(Activity context, int soundRes) {
    context.startActivityForResult(new Intent(context, CaptureActivity.class).putExtra("sound", soundRes),
        REQUEST_SCAN);
  }

  private void decodePicturePath(String imagePath) {
    // Decoding runs on an AsyncTask so the file read and QR decode stay off the main thread.
    new DecodeImageTask(this, imagePath).execute(imagePath);
  }

  private void resetLastResult() {
    lastResult = null;
  }

  CameraManager getCameraManager() {
    return cameraManager;
  }

  public Handler getCaptureHandler() {
    return captureHandler;
  }

  public void handlePickedImage(Intent data) {
    // data must be non-null here; the path arrives through a callback, and an empty path shows a
    // toast instead of decoding.
    ImagePathUtils.getImagePath(this, data.getData(), new ImagePathUtils.PathCallback() {
      @Override
      public void onPathResult(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
          Toast.makeText(CaptureActivity.this, getString(R.string.tip_get_pic_path_error),
              Toast.LENGTH_SHORT).show();
        } else {
          decodePicturePath(imagePath);
        }
      }
    });
  }

  /**
   * The text goes to QSManager rather than into the result Intent, so the caller reads it with
   * QSManager.getResult after RESULT_OK; the scanner then closes, which hands the result back.
   */
  public void handleScanResult(String result) {
    QSManager.setResult(result);
    setResult(RESULT_OK);
    inactivityTimer.onActivity();
    beepManager.playBeepSoundAndVibrate();
    finish();
  }

  public void handleScanResult(String result, byte[] thumbnailByte) {
    QSManager.setResult(result);
    setResult(RESULT_OK);
    inactivityTimer.onActivity();
    beepManager.playBeepSoundAndVibrate();
    finish();
  }

  /**
   * Hands the decoded text to the result handler, or shows a hint when nothing
   * was decoded.
   *
   * @param result The contents of the barcode.
   */
  public void postDecodedText(String result) {
    // An empty string, which DecodeImageTask sends when decoding failed, shows a hint toast
    // instead of a result.
    if (TextUtils.isEmpty(result)) {
      Toast.makeText(this, "请识别正确的二维码或直接扫码！", Toast.LENGTH_SHORT).show();
    } else {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = result;
      resultHandler.sendMessage(msg);
    }
  }

  public void onScanStart() {

  }

  public void onScanStop() {

  }

  public void onScanFailed() {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only successful picker results with an Intent are handled; a missing Uri shows a failure
    // toast.
    if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
      if (data.getData() == null) {
        Toast.makeText(
            CaptureActivity.this,
            "获取图片失败", Toast.LENGTH_SHORT).show();
      } else {
        pendingIntent = data;
        // true means storage is usable and decoding starts now; false means a permission dialog or
        // settings prompt is showing, and on M and later decoding continues in
        // onRequestPermissionsResult using pendingIntent.
        if (PermissionUtils.requestPermissions(CaptureActivity.this, PermissionUtils.REQUEST_STORAGE, PermissionUtils.STORAGE_PERMISSIONS)) {
          handlePickedImage(data);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.capture);

    hasSurface = false;

    soundRes = getIntent().getIntExtra("sound", 0);
    inactivityTimer = new InactivityTimer(this);
    beepManager = new BeepManager(this, soundRes);
    ambientLightManager = new AmbientLightManager(this);
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
  }

  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    switch (keyCode) {
      case KeyEvent.KEYCODE_FOCUS:
      case KeyEvent.KEYCODE_CAMERA:
        return true;
      // Volume keys drive the torch: up toggles torchOn, down switches the torch off.
      case KeyEvent.KEYCODE_VOLUME_UP:
        torchOn = !torchOn;
        cameraManager.setTorch(torchOn);
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        torchOn = false;
        cameraManager.setTorch(false);
        return true;
      // Back from a native intent cancels; in the other modes with a shown result it restarts the
      // preview at once instead of leaving, and otherwise falls through to the default handling.
      case KeyEvent.KEYCODE_BACK:
        if (sourceMode == SourceMode.NATIVE_APP_INTENT) {
          setResult(RESULT_CANCELED);
          finish();
          return true;
        }
        if ((sourceMode == SourceMode.NONE || sourceMode == SourceMode.ZXING_LINK)
            && lastResult != null) {
          restartPreviewAfterDelay(0L);
          return true;
        }
        break;
      default:
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    // The handler is quit and cleared first; onResume also expects it null so initCamera builds a
    // new one for the new CameraManager.
    if (captureHandler != null) {
      captureHandler.quitSynchronously();
      captureHandler = null;
    }
    inactivityTimer.onPause();
    ambientLightManager.stop();
    beepManager.close();
    cameraManager.closeDriver();

    // Without a surface the callback added in onResume is removed, so the next onResume does not
    // register it twice; with a surface it stays and surfaceDestroyed can still clear hasSurface.
    if (!hasSurface) {
      SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      surfaceHolder.removeCallback(this);
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Only storage requests are handled here. A result of 0 is PackageManager.PERMISSION_GRANTED
    // and any other value fails, and so does an empty grantResults array (an interrupted request);
    // otherwise handlePickedImage runs with pendingIntent.
    if (PermissionUtils.REQUEST_STORAGE == requestCode) {
      boolean isFail = grantResults.length == 0;
      for (int gr : grantResults) {
        if (gr != 0) {
          isFail = true;
          break;
        }
      }
      if (isFail) {
        DialogListener diaListener = new DialogListener() {
          @Override
          public void onConfirm() {
            ActivityUtils.openAppSettings(CaptureActivity.this);

          }

          @Override
          public void onCancel() {


          }
        };
        showConfirmDialog(CaptureActivity.this,
            getString(R.string.dialog_title),
            getString(R.string.tip_file_permisson), getString(R.string.button_cancel),
            getString(R.string.button_ok),
            diaListener);
      } else {

        handlePickedImage(pendingIntent);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    selectLayout = (RelativeLayout) findViewById(R.id.rl_select);
    // A new CameraManager each time, because onPause closed the old driver; the viewfinder and
    // ambient light manager are given this instance.
    cameraManager = new CameraManager(this);
    returnButton = (ImageView) findViewById(R.id.iv_return);
    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    viewfinderView.setCameraManager(cameraManager);
    lightButton = (ImageView) findViewById(R.id.iv_light);
    localButton = (ImageView) findViewById(R.id.iv_local);
    lightButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        torchOn = !torchOn;
        cameraManager.setTorch(torchOn);
      }
    });
    localButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setAction replaces ACTION_PICK, so the picker is launched as ACTION_GET_CONTENT with the
        // image type and Uri already set.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(openAlbumIntent, REQUEST_PICK_IMAGE);
      }
    });
    captureHandler = null;
    lastResult = null;
    resetLastResult();

    beepManager.updatePrefs();
    ambientLightManager.start(cameraManager);
    inactivityTimer.onResume();

    Intent intent = getIntent();

    // Every resume starts in SourceMode.NONE; characterSet comes from the CHARACTER_SET extra and
    // is null when that extra is missing.
    sourceMode = SourceMode.NONE;
    sourceUrl = null;
    decodeFormats = null;
    characterSet = null;

    characterSet = intent.getStringExtra("CHARACTER_SET");

    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    if (hasSurface) {
      // The activity was paused but not stopped, so the surface still
      // exists. Therefore
      // surfaceCreated() won't be called, so init the camera here.
      initCamera(surfaceHolder);

      updateSelectLayoutMargin();
    } else {

      // Install the callback and wait for surfaceCreated() to init the
      // camera.
      surfaceHolder.addCallback(this);
    }
    returnButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
      updateSelectLayoutMargin();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Cleared so the next onResume waits for surfaceCreated instead of opening on a destroyed
    // surface.
    hasSurface = false;
  }

  public void restartPreviewAfterDelay(long delayMS) {
    if (captureHandler != null) {
      captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }
    resetLastResult();
  }

  /**
   * Returns null for an empty path or when decoding throws, after logging the exception. The file
   * is read twice: bounds only, then a downsampled bitmap whose sample size is the height divided
   * by 200, truncated and at least 1; a 1000-pixel-tall image gives 5 and a 150-pixel one gives 1.
   */
  public Result decodeBarcode(String imgPath) {
    if (TextUtils.isEmpty(imgPath)) {
      return null;
    }
    Result result = null;
    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
    hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

    // TRY_HARDER makes ZXing search longer and PURE_BARCODE treats the image as holding only the
    // code.
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

    BitmapFactory.Options inOpts = new BitmapFactory.Options();
    inOpts.inJustDecodeBounds = true;
    Bitmap scanBitmap = BitmapFactory.decodeFile(imgPath, inOpts);
    inOpts.inJustDecodeBounds = false;

    int ratio = (int) (inOpts.outHeight / (float) 200);
    if (ratio <= 0)
      ratio = 1;
    inOpts.inSampleSize = ratio;
    scanBitmap = BitmapFactory.decodeFile(imgPath, inOpts);
    if (scanBitmap == null) {
      return null;
    }
    int width = scanBitmap.getWidth();
    int height = scanBitmap.getHeight();
    int[] pixels = new int[width * height];

    scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
    HybridBinarizer hb = new HybridBinarizer(source);
    BinaryBitmap bitmap1 = new BinaryBitmap(hb);
    QRCodeReader reader = new QRCodeReader();
    try {
      result = reader.decode(bitmap1, hints);

    } catch (Exception e) {
      Log.d("jdoe", "---scanningImage e=" + e.toString());
    }
    return result;
  }

  /**
   * The activity is held weakly so the task does not keep it alive; if it is gone by onPostExecute
   * the result is dropped. The execute arguments are ignored in favour of the imagePath field.
   */
  static class DecodeImageTask extends AsyncTask<String, Integer, Result> {
    private WeakReference<Activity> activityRef;
    private String imagePath;

    public DecodeImageTask(Activity activity, String imagePath) {
      this.activityRef = new WeakReference<Activity>(activity);
      this.imagePath = imagePath;
    }

    @Override
    protected Result doInBackground(String... params) {
      return QrImageDecoder.decode(imagePath);
    }

    @Override
    protected void onPostExecute(Result rawResult) {
      super.onPostExecute(rawResult);
      CaptureActivity captureActivity = (CaptureActivity) activityRef.get();
      if (null != captureActivity) {
        // A null result becomes an empty string, which postDecodedText turns into the hint toast.
        captureActivity.postDecodedText(rawResult != null ? rawResult.getText() : "");
      }
    }
  }

  public void showConfirmDialog(Context con, String title, String message, String nagat, String possit, final DialogListener listener) {
    DialogHelper.getInstance().showCommonDialog(con, title, message, nagat, possit, listener);
  }


}
