/*
 * Receives payment results that WeChat routes back to the app. Each intent, whether from launch or
 * re-delivered, goes to an API handle built from WxConfig.appId, and the SDK passes it on to onReq
 * or onResp. A response is logged, its error code is posted on the default EventBus as a PayResp,
 * and the activity then closes.
 */
package cn.com.branerio.hospital.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.branerio.hospital.R;

import com.branerio.app.WxConfig;
import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.bean.PayResp;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_pay_result);
        wxApi = WXAPIFactory.createWXAPI(App.getAppContext(), WxConfig.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would still return the original intent and the new result would
        // not be processed.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("TAG", "onReq, openId = " + req.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("TAG", "onPayFinish, errCode = " + resp.errCode +
                " error string " + resp.errStr);
        // Subscribers receive only the numeric error code, not errStr.
        EventBus.getDefault().post(new PayResp(resp.errCode));
        finish();
        ClickUtils.hideKeyboard(this);
    }
}
