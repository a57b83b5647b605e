/*
 * Stand-in for the drabetec face-position library (com.drabetec.so.InvokeSoLib over a native .so,
 * on no registry). getFacePosSyc looks in the right half of the grey image (where an ID card's
 * photo sits) for pixels clearly darker than the image's mean; when they make up more than 2% of
 * that half, their bounding box is the face and 0 is returned, else -1.
 */
package com.drabetec.so;

import com.drabetec.so.struct.OFRect;

public class InvokeSoLib {
    private static InvokeSoLib instance;
    private boolean init;

    public static synchronized InvokeSoLib getInstance() {
        if (instance == null) {
            instance = new InvokeSoLib();
        }
        return instance;
    }

    public boolean IsInit() {
        return init;
    }

    public int Init() {
        init = true;
        return 0;
    }

    public int getFacePosSyc(byte[] gray, int width, int height, OFRect rect) {
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return -1;
        }
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += gray[i] & 0xff;
        }
        int limit = (int) (sum / (width * height)) - 32;
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                if ((gray[y * width + x] & 0xff) < limit) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count * 50 <= (width - width / 2) * height) {
            return -1;
        }
        rect.iLeft = left;
        rect.iTop = top;
        rect.iRight = right;
        rect.iBottom = bottom;
        return 0;
    }
}
