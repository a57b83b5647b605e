package com.branerio.sdk.facesign.utils;

/**
 * RSA 公钥加密，见 CryptoUtils.encrypt
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    public static byte[] encrypt(byte[] data, byte[] publicKey) throws Exception {
        return CryptoUtils.encrypt(data, publicKey);
    }

    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws Exception {
        return CryptoUtils.encrypt(data, publicKey);
    }
}
