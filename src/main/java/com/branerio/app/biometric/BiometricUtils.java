/*
 * Static checks that decide whether biometric login can be offered and which method applies.
 * isBiometricAvailable tries vendor face enrollment first. It then falls back to fingerprint
 * checks up to API 28, or to the platform BiometricManager from API 29. verifyFingerprint
 * separately checks that a cipher can be initialised after a key is created. The vendor face
 * manager is cached in a static field after the first non-null lookup.
 */
package com.branerio.app.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.blankj.utilcode.util.DeviceUtils;
import com.branerio.app.utils.HonorUtils;
import com.hihonor.android.security.identity.FaceRecognition;
import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

import javax.crypto.Cipher;

public class BiometricUtils {
    private static FaceManager faceManager;

    @RequiresApi(Build.VERSION_CODES.M)
    public static boolean verifyFingerprint(Context context) {
        //仅在 Android 9.0 及以下校验指纹
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return false;
        if(hasFingerprintFeature(context)){
            // The cipher is created before the key, and the result is whatever initCipher returns
            // for it.
            Cipher cipher = CipherHelper.getInstance().createCipher();
            CipherHelper.getInstance().createKey(context, false);
            return CipherHelper.getInstance().initCipher(cipher);
        }
        return false;
    }


    /**
     * 检查是否以前注册过指纹
     */
    public static boolean hasEnrolledFingerprints2(final Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * 检查是否存在指纹硬件
     */
    public static boolean isFingerprintHardwareDetected(final Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * 检查系统是否采用面容识别功能
     */
    public static boolean hasFaceFeature(final Context context){
        return context.getPackageManager().hasSystemFeature("android.hardware.biometrics.face");
    }

    /**
     * 检查是否已注册华为面容识别
     */
    public static boolean hasEnrolledHuaweiFace(final Context context){
        String brand = DeviceUtils.getManufacturer();
        // Only devices whose manufacturer string matches one of the two brands go on to the vendor
        // SDK; the second brand also needs the utility's OS check to pass. All other devices
        // return false without touching the SDK.
        boolean flag = brand.equalsIgnoreCase("HUAWEI") || (brand.equalsIgnoreCase("HONOR") && HonorUtils.isHarmonyOs());
        if(!flag) return false;
        try {
            if (faceManager == null) {
                faceManager = HwFaceManagerFactory.getFaceManager(context);
            }
            if(faceManager == null) return false;
            boolean isHardwareDetected = false;
            boolean hasEnrolledTemplates = false;
            // Newer vendor SDKs expose a capability object. Where that method is missing at
            // runtime, the NoSuchMethodError is caught and the older separate hardware and
            // enrollment calls are used instead.
            try {
                FaceManager.FaceRecognitionCapability capability = faceManager.getFaceRecognitionCapability();
                if (capability == null) {
                    return false;
                }
                isHardwareDetected = capability.isSupport;
                hasEnrolledTemplates = capability.isEnrolled;
            } catch (NoSuchMethodError e) {
                isHardwareDetected = faceManager.isHardwareDetected();
                hasEnrolledTemplates = faceManager.hasEnrolledTemplates();
            }
            // Returns true only when hardware is present and templates are enrolled. Any exception
            // from the vendor SDK is swallowed and counts as not enrolled.
            if (isHardwareDetected) {
                if (hasEnrolledTemplates) {
                    return true;
                } else {
                    return false;
                }
            }
        }catch (Exception e) {

        }

        return false;
    }

    /**
     * 检查是否已注册荣耀面容识别
     */
    public static boolean hasEnrolledHonorFace(final Context context){
        // Below vendor SDK level 35 the face check is skipped and false is returned.
        if (HonorUtils.getHonorSdkInt() >= 35) {
            return FaceRecognition.getFaceRecognition(context).hasEnrolledTemplates();
        }
        return false;
    }


    /**
     * 检查是否存在指纹功能才能才用验证
     */
    public static boolean hasFingerprintFeature(final Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.fingerprint");
    }

    /**
     * 检查是否开启了屏幕锁
     */

    public static boolean isKeyguardSecure2(final Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return  keyguardManager.isKeyguardSecure();
    }
    /**
     * 生物识别是否可用
     * 检测系统提供的生物识别功能 是否可用
     */
    public static boolean isBiometricAvailable(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        //荣耀手机特殊处理
        if (hasEnrolledHonorFace(context)) {
            return true;
        }
        //华为手机特殊处理
        if (hasEnrolledHuaweiFace(context)) {
            return true;
        }
        boolean isAvailable = false;
        // Up to API 28, all three must hold: the fingerprint feature, enrolled fingerprints and a
        // secure lock screen. From API 29, the result is whether canAuthenticate returns
        // BIOMETRIC_SUCCESS. The two ranges together cover every level from 23 up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            isAvailable = hasFingerprintFeature(context) && hasEnrolledFingerprints2(context) && isKeyguardSecure2(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager bm = ((BiometricManager) context.getSystemService(Context.BIOMETRIC_SERVICE));
            isAvailable = bm.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        return isAvailable;
    }


}
