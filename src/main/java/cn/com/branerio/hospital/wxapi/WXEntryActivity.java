/*
 * Receives callbacks that WeChat routes back to the app. It builds a WeChat API handle from the
 * shared app id and hands it the launching intent. Requests are ignored, and any response is
 * logged before the activity closes.
 */
package cn.com.branerio.hospital.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.branerio.hospital.R;

import com.branerio.app.WxConfig;
import com.branerio.app.base.App;
import com.branerio.app.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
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
        // Replaces the stored intent so that the getIntent call below hands the SDK the new
        // callback, not the intent that first created this activity.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("TAG", "onPayFinish, errCode = " + resp.errCode +
                " error string " + resp.errStr);
        finish();
    }
}
