// Stand-in for the vendor's MuPDF engine (com.artifex.mupdfdemo.MuPDFCore, native, not served).
// The work is handed to PDFBox: open (with password), page count and size, rendering a page or an area
// of it into a Bitmap; and to PDFBox + BouncyCastle for reading and verifying a signature into a CertInfo.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.branerio.pdf.bean.CertInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MuPDFCore {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final String path;
    private PDDocument document;
    private PDFRenderer renderer;
    private boolean needsPassword;

    public MuPDFCore(Context context, String filename) throws Exception {
        path = filename;
        try {
            setDocument(Loader.loadPDF(new File(filename)));
        } catch (InvalidPasswordException e) {
            needsPassword = true;
        }
    }

    private void setDocument(PDDocument doc) {
        document = doc;
        renderer = new PDFRenderer(doc);
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public synchronized boolean authenticatePassword(String password) {
        if (!needsPassword) return true;
        try {
            setDocument(Loader.loadPDF(new File(path), password == null ? "" : password));
            needsPassword = false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int countPages() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Page size in points (1/72 inch), as MuPDF gives it. */
    public synchronized PointF getPageSize(int page) {
        PDRectangle box = document.getPage(page).getCropBox();
        PDPage p = document.getPage(page);
        boolean turned = p.getRotation() % 180 != 0;
        return turned ? new PointF(box.getHeight(), box.getWidth()) : new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the page scaled to pageW x pageH and copies the patch (patchX, patchY, patchW, patchH)
     * of it into the top left of bm.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        try {
            PointF size = getPageSize(page);
            float scale = Math.min(pageW / size.x, pageH / size.y);
            BufferedImage image = renderer.renderImage(page, scale, ImageType.RGB);
            int w = Math.min(Math.min(patchW, bm.getWidth()), image.getWidth() - patchX);
            int h = Math.min(Math.min(patchH, bm.getHeight()), image.getHeight() - patchY);
            if (w <= 0 || h <= 0) return;
            int[] pixels = image.getRGB(patchX, patchY, w, h, null, 0, w);
            bm.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills info from the signature whose field lies on info's page and holds its point; with no
     * such field, from the signature at info's index. Checks the signature over the signed bytes.
     */
    public synchronized boolean getSignatureInformationByCoordinate(CertInfo info) {
        try {
            List<PDSignatureField> fields = document.getSignatureFields();
            PDSignatureField chosen = null;
            for (PDSignatureField field : fields) {
                for (PDAnnotationWidget widget : field.getWidgets()) {
                    PDRectangle rect = widget.getRectangle();
                    int page = document.getPages().indexOf(widget.getPage());
                    if (rect != null && page == info.getPage() && rect.contains(info.getX(), info.getY())) {
                        chosen = field;
                    }
                }
            }
            if (chosen == null && info.getIndex() >= 0 && info.getIndex() < fields.size()) {
                chosen = fields.get(info.getIndex());
            }
            if (chosen == null || chosen.getSignature() == null) return false;
            fill(info, chosen.getSignature());
            return true;
        } catch (Exception e) {
            info.setCheck(true);
            info.setSignatureValid(false);
            return false;
        }
    }

    private void fill(CertInfo info, PDSignature signature) throws Exception {
        byte[] signedContent = signature.getSignedContent(Files.readAllBytes(new File(path).toPath()));
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signedContent), new ByteArrayInputStream(signature.getContents()));
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        @SuppressWarnings("unchecked")
        X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
        boolean valid;
        try {
            valid = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
        } catch (Exception e) {
            valid = false;
        }
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd : HH:mm:ss", Locale.US);
        info.setCheck(true);
        info.setSignatureValid(valid);
        info.setSigner(commonName(holder.getSubject()));
        if (signature.getSignDate() != null) {
            info.setSignTime("D:" + stamp.format(signature.getSignDate().getTime()));
        }
        info.setSubject(holder.getSubject().toString());
        info.setIssuer(holder.getIssuer().toString());
        info.setSerial(cert.getSerialNumber().toString(16).toUpperCase(Locale.US));
        info.setStartTime(day.format(cert.getNotBefore()));
        info.setEndTime(day.format(cert.getNotAfter()));
        info.setAlg(cert.getSigAlgName());
    }

    private static String commonName(X500Name name) {
        RDN[] cn = name.getRDNs(BCStyle.CN);
        return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : name.toString();
    }

    public synchronized void onDestroy() {
        try {
            if (document != null) document.close();
        } catch (Exception ignored) {
        }
        document = null;
    }
}
