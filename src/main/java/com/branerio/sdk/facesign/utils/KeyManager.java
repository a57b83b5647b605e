/*
 * Keeps per-user RSA key files in the app's files directory and runs key and signing work on
 * background threads, passing results back through a Handler to a KeyListener. Key files live at
 * keyDir/voucherId/relNo.key, with voucherId read from SdkManager. initKeyDir must run first, or
 * every path starts with "null". Each PIN is joined with DeviceInfoUtils.getDeviceId2 before it
 * opens or saves a key. generateKey writes temp.key, and renameTempKey moves it to the relNo name
 * that hasKeyFile, updateKey, checkPin and signWithStoredKey look up.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.branerio.cloudsign.utils.RSA;
import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.SdkManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

public class KeyManager {

    /**
     * Static, so all instances share it; it is set only by initKeyDir.
     */
    private static String keyDir;

    /**
     * 生成公钥
     */
    private final int MSG_KEY_RESULT = 1;

    /**
     * 根据证书生成签名
     */
    private final int MSG_SIGN_RESULT = 2;

    /**
     * 预留
     */
    private final int MSG_RESERVED = 3;


    private KeyListener listener;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the KeyManager, and listener callbacks run on that thread. MSG_KEY_RESULT goes to
     * onKeyResult and MSG_SIGN_RESULT to onSignResult. MSG_RESERVED is received but does nothing.
     * Results are dropped while the listener is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (MSG_KEY_RESULT == what) {
                if (listener != null) {
                    listener.onKeyResult((String) msg.obj);
                }
            } else if (MSG_SIGN_RESULT == what) {
                if (listener != null) {
                    listener.onSignResult((String) msg.obj);
                }

            } else if (MSG_RESERVED == what) {
                if (listener != null) {

                }

            }
        }
    };

    public KeyManager() {
    }

    public KeyManager(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * 是否已经有该用户的私钥文件
     *
     * @param context 上下文
     * @param relNo   关联号码
     * @return 是否有私钥文件
     */
    public static boolean hasKeyFile(Context context, String relNo) {

        if (StringUtils.isEmpty(relNo)) {
            return false;
        }
        // For voucherId V and relNo 123 this checks keyDir/V/123.key. Only whether the file exists
        // is tested, not whether any PIN opens it.
        String keyFilePath = keyDir + "/" + SdkManager.getInstance().voucherId + "/" + relNo + ".key";

        File keyFile = new File(keyFilePath);
        if (keyFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * 删除文件
     *
     * @param file
     */
    private void deleteFile(File file) {
        try {
            // File.delete returns false rather than throwing when the file is missing, so a first
            // generateKey with no temp.key carries on normally.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加设备的识别码
     *
     * @param pin     密码
     * @param context 上下
     * @return
     */
    private String appendDeviceSuffix(String pin, Context context) {
        if (!StringUtils.isEmpty(pin)) {
            // For example, PIN 123456 and device id D give 123456D. A null or empty PIN returns
            // null, and every caller treats null as failure.
            return pin + DeviceInfoUtils.getDeviceId2(context);
        } else {
            return null;
        }

    }

    /**
     * 应用初始化时，初始化存放私钥的目录
     *
     * @param context 上下文
     */
    public static void initKeyDir(Context context) {
        // All key paths are built from this value, so it must be set before any other method is
        // used.
        keyDir = context.getFilesDir().getAbsolutePath() + "/key";
    }

    /**
     * 根据关联号码，给私钥文件重命名
     *
     * @param context
     * @param relNo
     */
    public static boolean renameTempKey(Context context, String relNo) {

        // Returns false when there is no temp.key, for example on a second call after a successful
        // rename, or when renameTo fails.
        String tempKeyFilePath = keyDir + "/" + SdkManager.getInstance().voucherId + "/" + "temp.key";
        File tempKeyFile = new File(tempKeyFilePath);
        if (tempKeyFile.exists()) {
            String targetPath = keyDir + "/" + SdkManager.getInstance().voucherId + "/" + relNo + ".key";
            return tempKeyFile.renameTo(new File(targetPath));
        }

        return false;
    }


    /**
     * 私钥重新设置pin 码
     *
     * @param context
     * @param relNo
     * @param oldPin
     * @param resetPin
     */
    public void updateKey(final Context context, final String relNo, final String oldPin, final String resetPin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One message serves every exit path. obj stays null unless the re-save succeeds,
                // so onKeyResult(null) means failure.
                Message msg = Message.obtain();
                msg.what = MSG_KEY_RESULT;

                try {
                    String keyFilePath = keyDir + "/" + SdkManager.getInstance().voucherId + "/" + relNo + ".key";
                    String actualOldPin = appendDeviceSuffix(oldPin, context);
                    String actualResetPin = appendDeviceSuffix(resetPin, context);
                    // Only the old PIN is checked here; the reset secret, null for an empty reset
                    // PIN, is passed on to rsa.save as it is.
                    if (null == actualOldPin) {
                        msg.obj = null;
                        handler.sendMessage(msg);
                        return;
                    }

                    File keyFile = new File(keyFilePath);
                    // The key is opened with the old secret and saved back to the same file under
                    // the new one. The caller then gets the public key as Base64 with no line
                    // breaks.
                    RSA rsa = RSA.loadRSA(keyFile, actualOldPin);
                    if (null != rsa) {
                        boolean ret = rsa.save(keyFile, actualResetPin);
                        if (ret) {
                            String publicKey = Base64.encodeToString(rsa.getPublicKey(), Base64.NO_WRAP);
                            rsa.close();
                            msg.obj = publicKey;
                            handler.sendMessage(msg);
                        } else {
                            rsa.close();
                            msg.obj = null;
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg.obj = null;
                        handler.sendMessage(msg);
                    }
                } catch (RSA.RSAException e) {
                    e.printStackTrace();
                    msg.obj = null;
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }


    /**
     * 验证密码
     *
     * @param context
     * @param relNo
     * @param pin
     * @return
     */
    public boolean checkPin(final Context context, String relNo, final String pin) {
        // Runs on the caller's thread, not a worker. It returns true only when the relNo file
        // opens with the PIN plus device id, and it closes the key at once.
        try {
            String keyFilePath = keyDir + "/" + SdkManager.getInstance().voucherId + "/" + relNo + ".key";
            String actualPin = appendDeviceSuffix(pin, context);
            if (null == actualPin) {
                return false;
            }

            File keyFile = new File(keyFilePath);
            RSA rsa = RSA.loadRSA(keyFile, actualPin);
            if (null != rsa) {
                rsa.close();
                return true;
            }
        }catch (RSA.RSAException e){
            return false;
        }

        return false;
    }


    /**
     * 随机生成一对私钥，并获取公钥字符串
     *
     * @param context
     */
    public void generateKey(final Context context, final String pin) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new 2048-bit pair is created before the PIN is checked, so the pair is closed
                // on the null-PIN path too.
                RSA rsa = RSA.newRSA(2048);
                // 证书保存时是以relNo为文件名，所以这里要先用一个临时文件名保存，之后需要调用renameTempKey()来统一文件名
                String keyFileDir = keyDir + "/" + SdkManager.getInstance().voucherId;
                File dir = new File(keyFileDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String keyFilePath = dir.getAbsolutePath() + "/temp.key";
                File keyFile = new File(keyFilePath);

                // Any earlier temp.key is removed first, so the save starts from no file.
                deleteFile(keyFile);

                Message message = Message.obtain();
                message.what = MSG_KEY_RESULT;
                String actualPin = appendDeviceSuffix(pin, context);
                if (null == actualPin) {
                    message.obj = null;
                    handler.sendMessage(message);
                    rsa.close();
                    return;
                }
                // On success the Base64 public key goes to onKeyResult. The caller must then call
                // renameTempKey with the relNo, or hasKeyFile and the relNo-based methods cannot
                // find the key.
                boolean ret = rsa.save(keyFile, actualPin);
                if (ret) {
                    String publicKey = Base64.encodeToString(rsa.getPublicKey(), Base64.NO_WRAP);
                    rsa.close();
                    message.obj = publicKey;
                    handler.sendMessage(message);
                } else {
                    message.obj = null;
                    handler.sendMessage(message);
                }

                rsa.close();
            }
        }).start();

    }

    public KeyListener getListener() {
        return listener;
    }

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * 对需要签名的信息进行签名，通过回调返回签名
     *
     * @param context
     */
    public void signWithKey(final String dataEnc, final Context context, final View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Signing uses a newly created RSA object and rsa.signBykey with the context; no
                // key file, relNo or PIN is involved. dataEnc is Base64 text and is decoded before
                // signing.
                RSA rsa = RSA.newRSA(2048);

                byte[] dest = Base64.decode(dataEnc, Base64.NO_WRAP);
                // On a null signature a toast is shown and MSG_SIGN_RESULT is sent with null.
                byte[] signBytes = rsa.signBykey(context, dest);
                if (null == signBytes) {
                    // Toast 只能在主线程显示
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(ResourceIds.StringIds.tips_wrong_pin), Toast.LENGTH_SHORT).show();
                        }
                    });
                    rsa.close();
                    Message failMsg = Message.obtain();
                    failMsg.what = MSG_SIGN_RESULT;
                    failMsg.obj = null;
                    handler.sendMessage(failMsg);
                    return;
                }
                rsa.close();
                // The signature is Base64-encoded with no line breaks and delivered to
                // onSignResult.
                String signature = Base64.encodeToString(signBytes, Base64.NO_WRAP);
                Message msg = Message.obtain();
                msg.what = MSG_SIGN_RESULT;
                msg.obj = signature;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 当需要用填入pin，并生成签名
     *
     * @param context
     * @param relNo
     * @param pin
     * @param dataEnc
     */
    public void signWithStoredKey(final Context context, final String relNo,
                                  final String pin, final String dataEnc, final View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // rsa and signature start as null. A null PIN, a file that will not open, an
                // RSAException or a null signature therefore all fall through to a single
                // onSignResult(null) after the try.
                RSA rsa = null;
                String signature = null;
                try {
                    String keyFilePath = keyDir + "/" + SdkManager.getInstance().voucherId + "/" + relNo + ".key";
                    String actualPin = appendDeviceSuffix(pin, context);
                    if (null != actualPin) {
                        File keyFile = new File(keyFilePath);
                        rsa = RSA.loadRSA(keyFile, actualPin);
                        if (rsa != null) {
                            // dataEnc is Base64-decoded and signed with SHA256withRSA. A null
                            // result shows the wrong-PIN toast and leaves signature null.
                            byte[] fdBytes = rsa.sha256withRSA(Base64.decode(dataEnc, Base64.NO_WRAP));
                            if (fdBytes == null) {
                                // Toast 只能在主线程显示
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,context.getString(ResourceIds.StringIds.tips_wrong_pin),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                signature = Base64.encodeToString(fdBytes, Base64.NO_WRAP);
                            }
                        }
                    }
                } catch (RSA.RSAException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    if (rsa != null) {
                        rsa.close();
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_SIGN_RESULT;
                    msg.obj = null;
                    handler.sendMessage(msg);
                    throw t;
                }

                if (rsa != null) {
                    rsa.close();
                }

                Message msg = Message.obtain();
                msg.what = MSG_SIGN_RESULT;
                msg.obj = signature;
                handler.sendMessage(msg);


            }
        }).start();

    }

    /**
     * 用公钥对一些少量信息进行加密
     *
     * @param dataEnc
     * @param context
     */
    public void encryptWithPublicKey(final String dataEnc, final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager am = context.getAssets();
                    // The key buffer is sized by available(), which assumes the whole asset is
                    // reported at once.
                    InputStream in = am.open("public.key");
                    int length = in.available();
                    byte[] keyBytes = new byte[length];
                    new DataInputStream(in).readFully(keyBytes);
                    in.close();
                    byte[] data = dataEnc.getBytes();
                    // The plaintext bytes of dataEnc are encrypted with the bundled public.key
                    // asset through CryptoUtils.encrypt and Base64-encoded with no line breaks.
                    byte[] encryptedBytes = CryptoUtils.encrypt(data, keyBytes);
                    String encrypted = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

                    Message msg = Message.obtain();
                    // The ciphertext is reported through onSignResult. If anything fails, null
                    // is reported instead.
                    msg.what = MSG_SIGN_RESULT;
                    msg.obj = encrypted;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = MSG_SIGN_RESULT;
                    msg.obj = null;
                    handler.sendMessage(msg);
                }

            }
        }).start();

    }


    /**
     * Callbacks run on the thread that owns the handler; a null argument means the operation
     * failed.
     */
    public interface KeyListener {
        /**
         * 生成私钥后，回调给使用者的公钥数据
         *
         * @param keyString
         */
        void onKeyResult(String keyString);

        /**
         * 使用私钥签名后，回调给使用者的数据
         *
         * @param signature
         */
        void onSignResult(String signature);
    }
}
