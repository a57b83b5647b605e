package com.branerio.sdk.facesign.utils;

/**
 * RSA 公钥加密，见 CryptoUtils.encrypt
 */
public final class RsaUtils {

    private RsaUtils() {
    }

    public static byte[] encrypt(byte[] data, byte[] publicKey) throws Exception {
        return CryptoUtils.encrypt(data, publicKey);
    }
}
