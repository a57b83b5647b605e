package com.branerio.sdk.facesign;

import android.content.Context;

import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.pin.PinProtocolType;
import com.branerio.sdk.facesign.utils.LoadingDialogHelper;

/**
 * 协议页面的结果：同意免PIN签名（"1"）用自动PIN，否则用手动PIN，然后申请证书并签署协议
 */
class PinLoginCallback implements PinManager.ProtocolListener {

    private final SdkManager sdk;
    private final Context context;
    private final GdcaResultListener callBack;

    PinLoginCallback(SdkManager sdk, Context context, GdcaResultListener callBack) {
        this.sdk = sdk;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public void onResult(int resultCode, String answer, long protocolId) {
        if (resultCode == PinManager.RESULT_SUCCESS) {
            sdk.pinType = "1".equals(answer) ? PinProtocolType.AUTO_PIN.getType() : PinProtocolType.HAND_PIN.getType();
            sdk.signInternal(false, sdk.pinType, protocolId, true, context, "", callBack);
        } else {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (callBack != null) {
                callBack.onResultError(CaErrorCode.USER_CANCEL_CODE.getErrorCode(), CaErrorCode.USER_CANCEL_CODE.getMsg());
            }
        }
    }
}
