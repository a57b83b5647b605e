/*
 * Stand-in for the ym ID-card OCR engine (com.ym.idcard.reg.engine.OcrEngine, native, on no
 * registry). It reads a card picture by the rule the replacement server uses too: the picture
 * carries a QR code (decoded with ZXing core) whose text is the JSON of the side's fields (front:
 * name, certid ...; back: issue_authority, vaild_priod). A picture without such a code reads as an
 * empty card.
 */
package com.ym.idcard.reg.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ym.idcard.reg.bean.IDCard;

import org.json.JSONObject;

public class OcrEngine {

    public IDCard recognize(Context context, int type, byte[] image, String path) {
        IDCard card = new IDCard();
        try {
            Bitmap bitmap = image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return card;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
            JSONObject json = new JSONObject(text);
            card.setName(json.optString("name", null));
            card.setCardNo(json.optString("certid", null));
            card.setAuthority(json.optString("issue_authority", null));
            card.setPeriod(json.optString("vaild_priod", null));
        } catch (Exception e) {
            // no code in the picture: nothing read
        }
        return card;
    }
}
