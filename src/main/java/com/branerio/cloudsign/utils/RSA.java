/*
 * Java wrapper around an RSA key object held in the native pkisdk library. The only ways to get an
 * instance are the factories: loadRSA reads a password-protected key file, and newRSA generates a
 * new key (2048 by default). Each constructor call first passes native_setup a weak reference to
 * the new object. Signing, verification, encryption and decryption then delegate to native
 * methods. close() calls _release to free the native state, so the usual order is factory, then
 * use, then close.
 */
package com.branerio.cloudsign.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class RSA {

    public  class RSAException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    static {
        System.loadLibrary("pkisdk");
    }

    private int mNativeContext;


    /**
     * The constructor is private, so objects come only from loadRSA or newRSA. Using a
     * WeakReference keeps the native side from holding a strong reference to this object.
     */
    private RSA() {
        native_setup(new WeakReference<RSA>(this));
    }

    private final native void native_setup(Object object);

    private final native void _release();

    private native void new_rsa(int size);

    private native boolean load(String filename, String password);

    private native boolean save(String filename, String password);

    /**
     * On a failed load, the native state is released at once and null is returned. Callers must
     * check the result for null.
     */
    public static RSA loadRSA(File filename, String password) throws RSAException {
        RSA rsa = new RSA();
        if(rsa.load(filename.getAbsolutePath(), password)){
            return rsa;
        }
        rsa._release();
        return null;
    }

    /**
     * Generates a new key of the given size. The no-argument overload below does the same with
     * 2048.
     */
    public static RSA newRSA(int size) {
        RSA rsa = new RSA();
        rsa.new_rsa(size);
        return rsa;
    }

    public static RSA newRSA() {
        RSA rsa = new RSA();
        rsa.new_rsa(2048);
        return rsa;
    }

    public boolean save(File filename, String password) {
        return save(filename.getAbsolutePath(), password);
    }

    /**
     * Frees the native state through _release, the same call loadRSA makes when a load fails.
     */
    public void close() {
         _release();
    }

    public native byte[] encryptWithPrivateKey(byte[] data);

    /**
     * encryptByPrivateKey, decryptByPublicKey, getPublicKey and the sign and verify wrappers below
     * simply forward to their native counterparts.
     */
    public byte[] encryptByPrivateKey(byte[]data){
        return this.encryptWithPrivateKey(data);
    }

    public native byte[] decryptWithPublicKey(byte[] data);
    public byte[] decryptByPublicKey(byte[]data){
        return this.decryptWithPublicKey(data);
    }

    private native byte[] get_public_key();

    public byte[] getPublicKey(){
        return get_public_key();
    }

    private native byte[] sha1_sign(byte[]data);

    private native boolean verify_sign(byte[] data, byte[] sign);

    public byte[] sha1Sign(byte[] data){
        return sha1_sign(data);
    }

    public boolean verifySign(byte[] data, byte[] sign){
        return verify_sign(data,sign);
    }

    private native byte[] sha256_sign(byte[]data);
    private native byte[] pkcs7_sign_by_sha256(String certFile, byte[]data);
    private native byte[] pkcs7_sign_by_sha1(String certFile, byte[]data);
    public native byte[] sha256withRSA(byte[]data);

    public native byte[] sha256withRSAByKey(byte[]data, byte[]key);

    /**
     * Reads a DER key from the app's assets and signs data with it through sha256withRSAByKey. Any
     * exception, including a missing asset, is printed and turned into a null return.
     */
    public  byte[] signBykey(Context context,byte[]data){
        byte[] buffer= null;

        try {
            InputStream is = context.getAssets().open("RSA2048_signkey_DT.der");
            // available() is taken as the whole asset length.
            buffer = new byte[is.available()];
            // readFully either fills the whole buffer or throws, so a short read cannot pass
            // unnoticed.
            new DataInputStream(is).readFully(buffer);
            is.close();
            return sha256withRSAByKey(data,buffer);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }



    }
    public byte[] sha256Sign(byte[] data){
        return sha256_sign(data);
    }

    /**
     * signCert is passed unchanged as the native certFile argument.
     */
    public byte[] pkcs7SignBySha256(String signCert, byte[] data){
        return pkcs7_sign_by_sha256(signCert,data);
    }

    public byte[] pkcs7Sha1Sign(String signCert, byte[] data){
        return pkcs7_sign_by_sha1(signCert,data);
    }


    private native boolean verify_sha256sign(byte[] data, byte[] sign);
    public boolean verifySha256sign(byte[] data, byte[] sign){
        return verify_sha256sign(data,sign);
    }

    private static native boolean pkcs7_verify_sign(byte[] sign);

    /**
     * This method is static, so a PKCS#7 signature can be checked without creating an RSA
     * instance.
     */
    public static boolean pkcs7Sha1Verify(byte[] sign){

        return pkcs7_verify_sign(sign);
    }

    public native byte[] decrypt(byte[] data);



}
