/*
 * Stand-in for the native library pkisdk behind com.branerio.cloudsign.utils.RSA, which the host cannot
 * load: a Robolectric shadow of RSA's native methods, registered in robolectric.properties for the
 * program's run and the tests. It does the called work for real: a key pair, the PKCS#8 private key
 * saved encrypted under the password (PBKDF2 + AES-GCM) next to the public key and loaded back (false
 * on a wrong password or missing file), the public key in X.509 DER, SHA256withRSA; release may be
 * called more than once.
 */
package com.branerio.cloudsign.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RSA.class)
public class ShadowRSA {
    private PrivateKey privateKey;
    private PublicKey publicKey;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("pkisdk") is replaced by this shadow
    }

    @Implementation
    protected void native_setup(Object object) {
    }

    @Implementation
    protected void _release() {
        privateKey = null;
    }

    @Implementation
    protected void new_rsa(int size) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(size);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        publicKey = pair.getPublic();
    }

    @Implementation
    protected boolean load(String filename, String password) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(filename))) {
            byte[] salt = read(in), iv = read(in), pub = read(in), enc = read(in);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(password, salt), new GCMParameterSpec(128, iv));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(cipher.doFinal(enc)));
            publicKey = factory.generatePublic(new X509EncodedKeySpec(pub));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected boolean save(String filename, String password) {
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

    @Implementation
    protected byte[] get_public_key() {
        return publicKey == null ? null : publicKey.getEncoded();
    }

    @Implementation
    protected byte[] sha256withRSA(byte[] data) {
        return sign(privateKey, data);
    }

    @Implementation
    protected byte[] sha256withRSAByKey(byte[] data, byte[] key) throws Exception {
        return sign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)), data);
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
