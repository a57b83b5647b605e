/*
 * Pure-Java path for the calls that com.branerio.cloudsign.utils.RSA hands to the native library
 * pkisdk, which the host cannot load. Same class name and the members its callers use: a 2048-bit
 * key pair, saved as the PKCS#8 private key encrypted under the password (PBKDF2 + AES-GCM) next
 * to the public key, loaded back (null on a wrong password or missing file), the public key in
 * X.509 DER, SHA256withRSA, and close(), which may be called more than once.
 */
package com.branerio.cloudsign.utils.jca;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class RSA {

    public class RSAException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private PrivateKey privateKey;
    private PublicKey publicKey;

    private RSA() {
    }

    public static RSA loadRSA(File filename, String password) throws RSAException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(filename))) {
            byte[] salt = read(in), iv = read(in), pub = read(in), enc = read(in);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(password, salt), new GCMParameterSpec(128, iv));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSA rsa = new RSA();
            rsa.privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(cipher.doFinal(enc)));
            rsa.publicKey = factory.generatePublic(new X509EncodedKeySpec(pub));
            return rsa;
        } catch (Exception e) {
            return null;
        }
    }

    public static RSA newRSA(int size) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(size);
            KeyPair pair = generator.generateKeyPair();
            RSA rsa = new RSA();
            rsa.privateKey = pair.getPrivate();
            rsa.publicKey = pair.getPublic();
            return rsa;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean save(File filename, String password) {
        if (privateKey == null || password == null) return false;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(filename))) {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16], iv = new byte[12];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey(password, salt), new GCMParameterSpec(128, iv));
            for (byte[] part : new byte[][]{salt, iv, publicKey.getEncoded(), cipher.doFinal(privateKey.getEncoded())}) {
                out.writeInt(part.length);
                out.write(part);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        privateKey = null;
    }

    public byte[] getPublicKey() {
        return publicKey == null ? null : publicKey.getEncoded();
    }

    public byte[] sha256withRSA(byte[] data) {
        return sign(privateKey, data);
    }

    public byte[] signBykey(Context context, byte[] data) {
        try (InputStream is = context.getAssets().open("RSA2048_signkey_DT.der")) {
            byte[] key = new byte[is.available()];
            new DataInputStream(is).readFully(key);
            return sign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)), data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] sign(PrivateKey key, byte[] data) {
        if (key == null || data == null) return null;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec passwordKey(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
    }

    private static byte[] read(DataInputStream in) throws Exception {
        byte[] part = new byte[in.readInt()];
        in.readFully(part);
        return part;
    }
}
