// Stand-in for com.tencent.youtulivecheck.YoutuLiveCheck, Tencent Youtu's native face / liveness engine bundled with the
// WeBank face SDK (no registry serves it). A plain engine whose answers follow from the NV21 frames it is given:
// - face: the bounding box of the pixels clearly brighter than the frame's mean luma (a lit face before a darker
//   background); none, or fewer than 1% of the pixels, means no face (null);
// - illumination_score: mean luma inside the box on a 0..100 scale; blur_score: mean horizontal luma step inside it;
//   yaw: brightness difference between the box's right and left halves;
// - eyes at 30% / 70% of the box width and 40% of its height; save_photo = 1 when the box lies inside the frame, is at
//   least 96 px each way and is lit (score >= 30); that frame becomes GetResultImage();
// - liveness against the previous frame: eye band (35-50% of the box height) or mouth band (65-90%) mean luma changed
//   by more than 10, or the box centre moved sideways by more than 8% of its width (head).
// init(.., rotate = 1, ..) reports coordinates for portrait, i.e. transposed from the landscape camera frame.
package com.tencent.youtulivecheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

public class YoutuLiveCheck {
    private static final YoutuLiveCheck INSTANCE = new YoutuLiveCheck();

    private boolean transpose;
    private int[] lastBox;
    private float lastEyeBand, lastMouthBand;
    private byte[] photoFrame, liveFrame, lastFrame;
    private int[] photoBox, liveBox, lastFrameBox;
    private int frameW, frameH;

    public static YoutuLiveCheck getInstance() {
        return INSTANCE;
    }

    /** 0 = licence accepted (any non-empty licence text). */
    public static int initLicenceStr(Context context, String licence) {
        return TextUtils.isEmpty(licence) ? -1 : 0;
    }

    public void init(Context context, String path, int rotate, boolean debug) {
        transpose = rotate == 1;
    }

    /** The model files are not needed by this engine; 0 when both were given. */
    public int Init(byte[] ufdmtcc, byte[] ufat) {
        return ufdmtcc != null && ufat != null ? 0 : -1;
    }

    public synchronized void DoDetectionInit() {
        lastBox = null;
        photoFrame = null;
        liveFrame = null;
        lastFrame = null;
    }

    public synchronized FaceStatus DoDetectionProcess(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        long sum = 0;
        for (int i = 0; i < width * height; i += 2) {
            sum += nv21[i] & 0xff;
        }
        int mean = (int) (sum / ((width * height + 1) / 2));
        int minX = width, minY = height, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                if ((nv21[y * width + x] & 0xff) > mean + 20) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (count * 4 < width * height / 100) {
            lastBox = null;
            return null;
        }
        int[] box = {minX, minY, maxX - minX + 2, maxY - minY + 2};
        FaceStatus status = new FaceStatus();
        status.illumination_score = average(nv21, width, box, 0f, 1f) * 100 / 255;
        status.blur_score = sharpness(nv21, width, box);
        int bx = box[0], by = box[1], bw = box[2], bh = box[3];
        status.yaw = (average(nv21, width, new int[]{bx + bw / 2, by, bw - bw / 2, bh}, 0f, 1f)
                - average(nv21, width, new int[]{bx, by, bw / 2, bh}, 0f, 1f)) / 4f;
        float eyeBand = average(nv21, width, box, 0.35f, 0.5f);
        float mouthBand = average(nv21, width, box, 0.65f, 0.9f);
        if (lastBox != null) {
            status.liveness_eye = Math.abs(eyeBand - lastEyeBand) > 10 ? 1 : 0;
            status.liveness_mouth = Math.abs(mouthBand - lastMouthBand) > 10 ? 1 : 0;
            float shift = Math.abs((bx + bw / 2f) - (lastBox[0] + lastBox[2] / 2f));
            status.liveness_head = shift > 0.08f * bw ? 1 : 0;
        }
        lastBox = box;
        lastEyeBand = eyeBand;
        lastMouthBand = mouthBand;
        frameW = width;
        frameH = height;
        lastFrame = nv21.clone();
        lastFrameBox = box;
        boolean inside = bx >= 0 && by >= 0 && bx + bw <= width && by + bh <= height;
        if (inside && bw >= 96 && bh >= 96 && status.illumination_score >= 30) {
            status.save_photo = 1;
            photoFrame = lastFrame;
            photoBox = box;
        }
        if (transpose) {
            status.x = by;
            status.y = bx;
            status.w = bh;
            status.h = bw;
            status.lefteye = new PointF(by + bh * 0.4f, bx + bw * 0.3f);
            status.righteye = new PointF(by + bh * 0.4f, bx + bw * 0.7f);
        } else {
            status.x = bx;
            status.y = by;
            status.w = bw;
            status.h = bh;
            status.lefteye = new PointF(bx + bw * 0.3f, by + bh * 0.4f);
            status.righteye = new PointF(bx + bw * 0.7f, by + bh * 0.4f);
        }
        return status;
    }

    /** Ends a liveness action: the last frame becomes the liveness result image. */
    public synchronized void EndLiveCheck() {
        liveFrame = lastFrame;
        liveBox = lastFrameBox;
    }

    public synchronized Bitmap GetResultImage() {
        return toBitmap(photoFrame, photoBox);
    }

    public synchronized Bitmap GetResultLiveCheckImage() {
        return toBitmap(liveFrame, liveBox);
    }

    private static float average(byte[] nv21, int width, int[] box, float from, float to) {
        long sum = 0;
        int n = 0;
        int y0 = box[1] + (int) (box[3] * from), y1 = box[1] + (int) (box[3] * to);
        for (int y = y0; y < y1; y++) {
            for (int x = box[0]; x < box[0] + box[2] && x < width; x++) {
                int i = y * width + x;
                if (i >= 0 && i < nv21.length) {
                    sum += nv21[i] & 0xff;
                    n++;
                }
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    private static float sharpness(byte[] nv21, int width, int[] box) {
        long sum = 0;
        int n = 0;
        for (int y = box[1]; y < box[1] + box[3]; y++) {
            for (int x = box[0]; x + 1 < box[0] + box[2] && x + 1 < width; x++) {
                int i = y * width + x;
                if (i + 1 < nv21.length) {
                    sum += Math.abs((nv21[i] & 0xff) - (nv21[i + 1] & 0xff));
                    n++;
                }
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    /** The face box of a frame as a grey bitmap (luma only). */
    private Bitmap toBitmap(byte[] nv21, int[] box) {
        if (nv21 == null || box == null) {
            return null;
        }
        int w = Math.min(box[2], frameW - box[0]), h = Math.min(box[3], frameH - box[1]);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = nv21[(box[1] + y) * frameW + box[0] + x] & 0xff;
                pixels[y * w + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class FaceStatus {
        public int x, y, w, h;
        public float pitch, yaw, roll;
        public float illumination_score;
        public float blur_score;
        public PointF lefteye, righteye;
        public int liveness_eye, liveness_mouth, liveness_head;
        public int save_photo;
    }
}
