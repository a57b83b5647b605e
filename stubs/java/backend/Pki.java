/*
 * Stand-in for the app's backend (the replacement server in stubs/): its crypto.
 * PIN decryption with the private key matching src/main/assets/public.key, a certificate
 * authority issuing X.509 certificates (BouncyCastle), signature checks, PKCS#7 (CMS) packaging,
 * and the AES/ECB channel secret.
 */
package backend;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Pki {

    static final SecureRandom RANDOM = new SecureRandom();
    private static final String KEY_FILE = "stubs/java/backend/server-private.key";

    private final PrivateKey pinKey;
    final KeyPair caKeys;
    final X509Certificate caCert;

    Pki() throws Exception {
        pinKey = loadPinKey();
        caKeys = newKeyPair();
        caCert = build(caKeys.getPublic(), new X500Name("CN=Branerio Test CA,O=Branerio,C=CN"),
                Pki.millis() - 86400000L, Pki.millis() + 3650L * 86400000L, true);
    }

    /** PKCS#8 Base64: system property server.privateKey, class path resource, or the file in stubs/. */
    private static PrivateKey loadPinKey() throws Exception {
        byte[] text = null;
        String prop = System.getProperty("server.privateKey");
        if (prop != null && new File(prop).isFile()) {
            text = Files.readAllBytes(new File(prop).toPath());
        }
        if (text == null) {
            InputStream in = Pki.class.getResourceAsStream("/backend/server-private.key");
            if (in != null) {
                text = Req.readAll(in);
                in.close();
            }
        }
        File dir = new File("").getAbsoluteFile();
        while (text == null && dir != null) {
            File f = new File(dir, KEY_FILE);
            if (f.isFile()) {
                text = Files.readAllBytes(f.toPath());
            }
            dir = dir.getParentFile();
        }
        if (text == null) {
            throw new IllegalStateException("server-private.key not found");
        }
        byte[] der = Base64.getMimeDecoder().decode(new String(text, StandardCharsets.US_ASCII).trim());
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** pinEnc = Base64(RSA/ECB/PKCS1(pin)) made with public.key; null when it does not decrypt. */
    String decryptPin(String pinEnc) {
        byte[] b = Req.b64(pinEnc);
        if (b == null || b.length == 0) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, pinKey);
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wall-clock time. Under Robolectric, System.currentTimeMillis() in loaded classes is the
     * paused test clock, while the app's Calendar/Date times are real; the server keeps real time.
     */
    static long millis() {
        return new Date().getTime();
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048, RANDOM);
        return g.generateKeyPair();
    }

    X509Certificate issue(PublicKey key, String name, String id, long notBefore, long notAfter) throws Exception {
        X500Name subject = new X500Name("CN=" + esc(name) + ",SERIALNUMBER=" + esc(id) + ",O=Branerio Hospital,C=CN");
        return build(key, subject, notBefore, notAfter, false);
    }

    private X509Certificate build(PublicKey key, X500Name subject, long notBefore, long notAfter, boolean ca) throws Exception {
        X500Name issuer = ca ? subject : X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
        BigInteger serial = new BigInteger(64, RANDOM).abs().add(BigInteger.ONE);
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, serial,
                new Date(notBefore), new Date(notAfter), subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        b.addExtension(Extension.keyUsage, true, ca ? new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign)
                : new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
        X509CertificateHolder h = b.build(signer);
        return new JcaX509CertificateConverter().getCertificate(h);
    }

    private static String esc(String s) {
        return (s == null || s.isEmpty() ? "-" : s).replace("\\", "\\\\").replace(",", "\\,").replace("+", "\\+")
                .replace("=", "\\=").replace("\"", "\\\"").replace("<", "\\<").replace(">", "\\>").replace(";", "\\;");
    }

    /** A public key sent as Base64 of X.509 SubjectPublicKeyInfo or of a PKCS#1 RSAPublicKey. */
    static PublicKey parsePublicKey(String b64) throws Exception {
        byte[] der = Req.b64(b64);
        if (der == null) {
            throw new IllegalArgumentException("publicKey is not Base64");
        }
        KeyFactory kf = KeyFactory.getInstance("RSA");
        try {
            return kf.generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            org.bouncycastle.asn1.pkcs.RSAPublicKey k = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(der);
            return kf.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        }
    }

    /**
     * SHA256withRSA over the Base64-decoded value (the hash sent for signing), or over its text.
     * Returns the bytes that were signed, or null when the signature does not verify.
     */
    static byte[] verified(PublicKey key, String value, String signatureB64) {
        byte[] sig = Req.b64(signatureB64);
        if (sig == null || sig.length == 0 || value == null) {
            return null;
        }
        byte[] decoded = Req.b64(value);
        byte[][] candidates = {decoded, value.getBytes(StandardCharsets.UTF_8)};
        for (byte[] data : candidates) {
            if (data == null) {
                continue;
            }
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initVerify(key);
                s.update(data);
                if (s.verify(sig)) {
                    return data;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** PKCS#7 SignedData (detached) around a signature made elsewhere over content. */
    static byte[] p7(X509Certificate cert, byte[] content, final byte[] signature) throws Exception {
        ContentSigner external = new ContentSigner() {
            private final ByteArrayOutputStream sink = new ByteArrayOutputStream();

            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
            }

            @Override
            public OutputStream getOutputStream() {
                return sink;
            }

            @Override
            public byte[] getSignature() {
                return signature;
            }
        };
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setDirectSignature(true).build(external, cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        return gen.generate(new CMSProcessableByteArray(content), false).getEncoded();
    }

    /** PKCS#7 SignedData (detached) signed here with a held key (PDF signatures). */
    static byte[] cmsSign(PrivateKey key, X509Certificate cert, byte[] content) throws Exception {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        return gen.generate(new CMSProcessableByteArray(content), false).getEncoded();
    }

    static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update(data);
        return s.sign();
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Base64(AES/ECB/PKCS5Padding(plain)) with the key bytes (padded/cut to 16). */
    static String aesEcb(String plain, String key) {
        try {
            byte[] k = new byte[16];
            byte[] kb = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
            if (kb.length == 24 || kb.length == 32) {
                k = kb;
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
