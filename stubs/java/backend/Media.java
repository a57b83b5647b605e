/*
 * Stand-in for the app's backend (the replacement server in stubs/): its documents and images.
 * Sign-task PDFs made and signed (incremental PKCS#7 signatures) with PDFBox + BouncyCastle;
 * face pictures compared by an average hash of their pixels; ID-card pictures "read" by the
 * stated OCR rule: the card picture carries a QR code (ZXing) whose text is the JSON of the side's
 * fields (front: name, sex, certid, address, birthday, fork; back: issue_authority, vaild_priod).
 */
package backend;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

class Media {

    /** A two-page PDF naming the task, its second page for the signatures (standard fonts: non-ASCII characters become '?'). */
    static byte[] newPdf(long id, String title, String sponsor) throws Exception {
        PDDocument doc = new PDDocument();
        try {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 18);
            cs.newLineAtOffset(60, 760);
            cs.showText("Sign task " + id + ": " + ascii(title));
            cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
            cs.newLineAtOffset(0, -30);
            cs.showText("Sponsor: " + ascii(sponsor));
            cs.endText();
            cs.close();
            PDPage second = new PDPage(PDRectangle.A4);
            doc.addPage(second);
            cs = new PDPageContentStream(doc, second);
            cs.beginText();
            cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
            cs.newLineAtOffset(60, 760);
            cs.showText("Signatures of task " + id);
            cs.endText();
            cs.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } finally {
            doc.close();
        }
    }

    /** Adds one PKCS#7 detached signature of the signer as an incremental update. */
    static byte[] signPdf(byte[] pdf, final PrivateKey key, final X509Certificate cert, String name, String reason) throws Exception {
        PDDocument doc = Loader.loadPDF(pdf);
        try {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            sig.setName(ascii(name));
            sig.setReason(ascii(reason));
            sig.setSignDate(Calendar.getInstance());
            doc.addSignature(sig, new SignatureInterface() {
                @Override
                public byte[] sign(java.io.InputStream content) throws java.io.IOException {
                    try {
                        return Pki.cmsSign(key, cert, Req.readAll(content));
                    } catch (java.io.IOException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new java.io.IOException(e);
                    }
                }
            });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.saveIncremental(out);
            return out.toByteArray();
        } finally {
            doc.close();
        }
    }

    static int signatureCount(byte[] pdf) throws Exception {
        PDDocument doc = Loader.loadPDF(pdf);
        try {
            return doc.getSignatureDictionaries().size();
        } finally {
            doc.close();
        }
    }

    private static String ascii(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(c >= 32 && c < 127 ? c : '?');
        }
        return sb.toString();
    }

    static BufferedImage image(byte[] b) {
        if (b == null) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(b));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same face: the 8x8 average hashes of the two pictures differ in at most 10 of 64 bits;
     * pictures that do not decode match only when their bytes are equal.
     */
    static boolean sameFace(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return false;
        }
        BufferedImage ia = image(a);
        BufferedImage ib = image(b);
        if (ia == null || ib == null) {
            return Arrays.equals(a, b);
        }
        return Long.bitCount(aHash(ia) ^ aHash(ib)) <= 10;
    }

    private static long aHash(BufferedImage img) {
        int[] g = new int[64];
        int sum = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int rgb = img.getRGB(x * img.getWidth() / 8 + img.getWidth() / 16, y * img.getHeight() / 8 + img.getHeight() / 16);
                int v = (((rgb >> 16) & 255) * 30 + ((rgb >> 8) & 255) * 59 + (rgb & 255) * 11) / 100;
                g[y * 8 + x] = v;
                sum += v;
            }
        }
        int avg = sum / 64;
        long h = 0;
        for (int i = 0; i < 64; i++) {
            if (g[i] > avg) {
                h |= 1L << i;
            }
        }
        return h;
    }

    /** The text of the QR code in the picture, or null. */
    static String readQr(byte[] b) {
        BufferedImage img = image(b);
        if (img == null) {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
