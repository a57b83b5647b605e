/*
 * Turns identity request callbacks into the two methods of each listener interface. The static
 * compareIdentity and recognizeIdentity keep no state: error, failure and timeout all become an
 * error call with a code and message, and a success response is parsed from its JSON content. The
 * OCR page flow instead uses the singleton: startOcr stores one listener and launches
 * PermisionActivity, and the notify methods forward results to it. A null listener makes every
 * callback a no-op.
 */
package com.branerio.sdk.facesign.identity;

import android.content.Context;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.api.IdentifyRequests;
import com.branerio.sdk.facesign.model.IdentityInfo;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.google.gson.Gson;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： 身份证识别及身份证比对
 */
@SuppressWarnings("unused")
public class IdentityManager {
    /**
     * volatile lets the double-checked locking publish a fully built instance to other threads.
     */
    private static volatile IdentityManager instance;
    private GdcaIdentityOcrListener ocrListener;

    /**
     * The outer check skips the lock once the instance exists; the inner one, under the class
     * lock, keeps two threads that both saw null from building two instances.
     */
    public static IdentityManager getInstance() {
        if (instance == null) {
            synchronized (IdentityManager.class) {
                if (instance == null) {
                    instance = new IdentityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 身份证比对
     *
     * @param context         上下文
     * @param name            姓名
     * @param idNumber        身份证号
     * @param headImageBase64 头像信息base64数据
     * @param listener        身份证比对结果回调监听
     */
    public static void compareIdentity(Context context, String name, String idNumber, String headImageBase64, final GdcaIdentityCompareListener listener) {
        try {
            IdentifyRequests.compareIdentity(context, name, idNumber, headImageBase64, new RequestCallBack() {
                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (listener != null) {
                        // requestId is passed on as the error code, and the exception message may
                        // be null.
                        listener.onIdentityCompareError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int failCode, String failMessage) {
                    if (listener != null) {
                        listener.onIdentityCompareError(failCode, failMessage);
                    }
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    // Code 207101 goes to the success branch even though isSuccess is false, so
                    // its content is parsed and reported as a success; any other unsuccessful code
                    // c becomes onIdentityCompareError(c, message).
                    if (!response.isSuccess() && response.getCode() != 207101) {
                        if (listener != null) {
                            listener.onIdentityCompareError(response.getCode(), response.getMessage());
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getContent());
                            // optString gives a default instead of throwing when verifyResult is
                            // absent, so such a response still counts as success.
                            String verifyResult = jsonObject.optString("verifyResult");
                            if (listener != null) {
                                listener.onIdentityCompareSuccess(verifyResult);
                            }
                        } catch (Exception e) {
                            // Content that is not a JSON object makes the constructor throw, and
                            // that is reported here as OTHER_ERROR.
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onIdentityCompareError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onTimeout(boolean result, String message) {
                    if (listener != null) {
                        listener.onIdentityCompareError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), message);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while issuing the request is only printed, and the listener gets
            // no call.
            e.printStackTrace();
        }
    }

    /**
     * 身份证识别
     *
     * @param context         上下文
     * @param identity_type   识别类型
     * @param headImageBase64 身份证图片base64数据
     * @param callBack        身份证识别结果回调监听
     */
    public static void recognizeIdentity(final Context context, final int identity_type, final String headImageBase64,
                                         final GdcaIdentityOcrListener callBack) {
        try {
            IdentifyRequests.ocrIdentity(context, identity_type, headImageBase64, new RequestCallBack() {
                @Override
                public void onError(int requestId, Call call, Exception e) {
                    if (callBack != null) {
                        callBack.onIdentityOcrError(requestId, e.getMessage());
                    }
                }

                @Override
                public void onFail(int failCode, String failMessage) {
                    if (callBack != null) {
                        callBack.onIdentityOcrError(failCode, failMessage);
                    }
                }

                @Override
                public void onSuccess(ResponseContent response) {
                    // Unlike compareIdentity, no unsuccessful code is let through here; only
                    // isSuccess true reaches the Gson parse.
                    if (response.isSuccess()) {
                        try {
                            IdentityInfo identityInfo = new Gson().fromJson(response.getContent(), IdentityInfo.class);
                            if (callBack != null && identityInfo == null) {
                                callBack.onIdentityOcrError(CaErrorCode.OTHER_ERROR.getErrorCode(), "获取信息为空");
                            } else if (callBack != null) {
                                callBack.onIdentityOcrSuccess(identityInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onIdentityOcrError(CaErrorCode.OTHER_ERROR.getErrorCode(), e.getMessage());
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onIdentityOcrError(response.getCode(), response.getMessage());
                        }
                    }
                }

                @Override
                public void onTimeout(boolean result, String message) {
                    if (callBack != null) {
                        callBack.onIdentityOcrError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), message);
                    }
                }
            });
        } catch (JSONException e) {
            // Only JSONException is caught, and it is only printed; other exceptions propagate to
            // the caller, and the listener is not told either way.
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the listener from the last startOcr; if none was stored, the result is dropped.
     */
    public void notifyOcrSuccess(IdentityInfo info) {
        if (ocrListener != null) {
            ocrListener.onIdentityOcrSuccess(info);
        }
    }

    public void notifyOcrError(int errorCode, String failMessage) {
        if (ocrListener != null) {
            ocrListener.onIdentityOcrError(errorCode, failMessage);
        }
    }

    public void startOcr(Context context, String uniqueId, GdcaIdentityOcrListener ocrListener) {
        // Replaces any earlier listener, so only the latest OCR flow gets results; the listener
        // stays stored after it has been called.
        this.ocrListener = ocrListener;
        PermisionActivity.launch(context, uniqueId);
    }
}
