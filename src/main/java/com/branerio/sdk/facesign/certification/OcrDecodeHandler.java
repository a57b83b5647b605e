/*
 * Runs on DecodeThread's Looper and checks preview frames one at a time for an ID card. For the
 * front, each frame is scaled down, a native face detector must place a face inside the expected
 * card area, and OCR must read both card number and name. For the back, OCR must read the
 * authority and period fields. handleDecodeResult counts consecutive matches: the first sends
 * ocr_decoding and the third returns the raw frame as ocr_decode_succeeded. Frames that don't
 * finish the process send either ocr_face_decode_failed for the next frame or, once failCount
 * reaches 30, ocr_hand.
 */
package com.branerio.sdk.facesign.certification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bitmap.BitmapUtils;
import app.bitmap.GrayRleBuffer;

import com.drabetec.bean.CheckOfRect;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.utils.StringUtils;
import com.ym.idcard.reg.bean.IDCard;
import com.ym.idcard.reg.engine.OcrEngine;

import java.io.ByteArrayOutputStream;

/**
 * Handles data from cameraManager.
 */
final class OcrDecodeHandler extends Handler {
    private final OcrCameraActivity activity;
    private boolean running = true;
    private GrayRleBuffer bitmapProcessor;
    private Bitmap lastBitmap;
    private int failCount, matchCount;
    private int idType;//类型 0:正面 ; 1:反面
    private IDCard idCard;
    private OcrEngine ocrEngine;


    OcrDecodeHandler(OcrCameraActivity activity, int idType) {
        this.bitmapProcessor = new GrayRleBuffer();
        this.lastBitmap = null;
        // 识别失败的次数
        this.failCount = 0;
        // 匹配的次数
        this.matchCount = 0;
        this.activity = activity;
        this.idType = idType;
        // The native library is set up only for the front side, where face detection is used, and
        // only if it is not yet initialised.
        if (idType == 0 && InvokeSoLib.getInstance() != null && !InvokeSoLib.getInstance().IsInit()) {
            InvokeSoLib.getInstance().Init();
        }
        ocrEngine = new OcrEngine();
        idCard = new IDCard();
    }

    /**
     * 识别一帧预览数据。
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        // result stays -1 when no detection ran; handleDecodeResult then counts only a failure,
        // with no match and no move tip.
        int result = -1;
        boolean isContinue = false;

        try {
            // If conversion throws, lastBitmap keeps the previous frame's bitmap, which is null on
            // the first frame.
            lastBitmap = BitmapUtils.yuvToBitmap(data, width, height);
            // Scale to small bitmap
            lastBitmap = BitmapUtils.scaleToMax(lastBitmap, 640, false);

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (idType == 0) {
            if (lastBitmap != null) {
                // Convert bitmap to byte array
                bitmapProcessor.setBitmap(lastBitmap);
                OFRect ofRect = new OFRect();
                try {
                    if (InvokeSoLib.getInstance() != null) {

                        result = InvokeSoLib.getInstance().getFacePosSyc(bitmapProcessor.getGrayData(), bitmapProcessor.getAlignedWidth(), bitmapProcessor.getHeight(), ofRect);

                        if (result == 0) {
                            // The face rectangle must lie inside the card bounds that CheckOfRect
                            // computes from the aligned width and height.
                            CheckOfRect checkRect = new CheckOfRect(bitmapProcessor.getAlignedWidth(), bitmapProcessor.getHeight());
                            // 检测人脸坐标
                            if (!(ofRect.iTop < checkRect.getIdTop() || ofRect.iRight > checkRect.getIdRight() ||
                                    ofRect.iLeft < checkRect.getIdleft() || ofRect.iBottom > checkRect.getIdBottom())) {
                                // When failCount reaches 10, OCR is skipped and the previous
                                // idCard is reused.
                                if (failCount < 10) {
                                    Bitmap watermark = BitmapUtils.cropPreset(lastBitmap);
                                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                    watermark.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    idCard = ocrEngine.recognize(activity, 2,
                                            outputStream.toByteArray(), null);
                                }
                                // When failCount is above 10, a face inside the area is enough to
                                // count as a match, even without OCR text.
                                isContinue = (!StringUtils.isEmpty(idCard.getCardNo()) && !StringUtils.isEmpty(idCard.getName())) || failCount > 10;

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception shows the take button, but the frame still goes through
                    // handleDecodeResult below.
                    if (activity.getOcrHandler() != null) {
                        activity.getOcrHandler().sendEmptyMessage(ResourceIds.IdRes.ocr_hand);
                    }

                }
            }
        } else if (idType == 1) {
            try {
                Bitmap watermark = BitmapUtils.cropPreset(lastBitmap);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                watermark.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                idCard = ocrEngine.recognize(activity, 2,
                        outputStream.toByteArray(), null);

                // On the back side, result is 0 whenever OCR returns without throwing; only the
                // two text fields decide whether it counts as a match.
                result = 0;
                isContinue = !StringUtils.isEmpty(idCard.getAuthority()) && !StringUtils.isEmpty(idCard.getPeriod());
            } catch (Exception e) {
                e.printStackTrace();
                if (activity.getOcrHandler() != null) {
                    activity.getOcrHandler().sendEmptyMessage(ResourceIds.IdRes.ocr_hand);
                }
                isContinue = false;
            }
        }

        if (!handleDecodeResult(result, isContinue, data, width, height)) {
            if (activity.getOcrHandler() != null) {
                // At 30 or more failures, ocr_hand is sent instead of a frame request. No new
                // frame is asked for, so live recognition stops until the handler is built again.
                if (failCount >= 30) {
                    activity.getOcrHandler().sendEmptyMessage(ResourceIds.IdRes.ocr_hand);
                } else {
                    activity.getOcrHandler().sendEmptyMessage(ResourceIds.IdRes.ocr_face_decode_failed);
                }
            }
        }
    }

    /**
     * 处理结果
     */
    public boolean handleDecodeResult(int result, boolean isContinue, byte[] data, int w, int h) {
        // A negative result skips match tracking and only counts a failure.
        if (result >= 0) {
            if (result == 0 && isContinue && activity.getOcrHandler() != null) {
                failCount = 0;
                matchCount++;
                // A streak must be unbroken: match 1 shows the tip, match 2 sends nothing, and
                // match 3 sends the frame. For example, match, match, miss resets the count to 0
                // and sends a move tip.
                if (matchCount == 1) {
                    // 已经识别到身份证
                    activity.getOcrHandler().sendEmptyMessage(ResourceIds.IdRes.ocr_decoding);
                } else if (matchCount == 3) {
                    // 连续识别成功，发送识别结果
                    Bundle bundle = new Bundle();
                    bundle.putInt("width", w);
                    bundle.putInt("height", h);
                    // The original full-size frame bytes are sent, not the scaled bitmap, with the
                    // width and height in the data bundle.
                    Message message = Message.obtain(activity.getOcrHandler(), ResourceIds.IdRes.ocr_decode_succeeded, data);
                    message.setData(bundle);
                    message.sendToTarget();
                    return true;
                }
            } else {
                // The move tip is sent only when a streak of at least one match breaks.
                if (matchCount > 0 && activity.getOcrHandler() != null) {
                    activity.getOcrHandler().sendEmptyMessage(ResourceIds.IdRes.ocr_face_decode_move);
                }
                matchCount = 0;
            }
        }
        // Every path reaches this except the third match. After the reset above, matches 1 and 2
        // therefore leave failCount at 1, not 0.
        failCount++;
        return false;
    }

    @Override
    public void handleMessage(Message message) {
        // Once quit has run, any queued decode messages are ignored.
        if (!running) {
            return;
        }
        if (message.what == ResourceIds.IdRes.ocr_decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == ResourceIds.IdRes.ocr_quit) {
            running = false;
            // myLooper here is DecodeThread's Looper; quitting it ends run(), so the join in
            // quitSynchronously can return.
            Looper.myLooper().quit();
        }
    }

}
