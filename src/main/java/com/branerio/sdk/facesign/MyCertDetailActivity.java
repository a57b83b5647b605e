/*
 * Shows a certificate's owner, issuer, ID number, serial, validity range and key algorithm, and
 * offers PIN change and PIN reset actions. The details come from a CloudCert passed in the
 * launching Intent or, when none is passed, from a server fetch by the business number. The
 * edit-PIN row calls SdkManager.changePin directly. The forgotten-code row first asks
 * checkAuthorized, then resets either straight away or after a confirmation dialog. The
 * relBizNo extra read in onCreate is shared by the fetch and both PIN calls, and initViews must
 * bind the text views before either path fills them.
 */
package com.branerio.sdk.facesign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.CloudCert;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.DialogManager;
import com.branerio.sdk.facesign.utils.JsonUtils;

import okhttp3.Call;

import org.json.JSONException;

/**
 * 我的证书详情
 * 显示传入的实体类CloudCert的以下属性值
 * certNo：证书序列号
 * owner：证书所属用户姓名
 * idCard：证书所属用户身份证号
 * issuer：证书签发方
 * nbf：证书有效期
 * naf：证书有效期
 * algType：密钥算法类型
 */
public class MyCertDetailActivity extends BaseActivity {
    /**
     * Certificate from the "model" extra; when it is null, onCreate fetches the details instead of
     * reading them from here.
     */
    private CloudCert cert;
    /**
     * Business number used by getCertDetail, changePin and resetPin; it is null if the launcher
     * passed none.
     */
    private String relBizNo;

    private boolean detailLoaded = false;

    /**
     * The extra keys "model" and "relBizNo" must match those read in onCreate; cert may be null,
     * which makes the screen load details from the server.
     */
    public static void start(Context context, CloudCert cert, String relBizNo){
        context.startActivity(new Intent(context, MyCertDetailActivity.class)
                .putExtra("model",cert)
                .putExtra("relBizNo",relBizNo));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because findViewById searches it; without
        // it every view field would be null.
        setContentView(R.layout.activity_mycert_detail);
        // Views are bound before either branch below writes to them, otherwise setText would throw
        // NullPointerException.
        initViews();
        cert= (CloudCert) getIntent().getSerializableExtra("model");
        relBizNo = getIntent().getStringExtra("relBizNo");
        if(cert!=null){
            nameView.setText(cert.getOwner());
            issuerView.setText(cert.getIssuer());
            idCardView.setText(cert.getIdCard());
            serialView.setText(cert.getCertNo());
            // Joins the not-before and not-after values into one range with the "至" separator,
            // e.g. "A 至 B".
            validTimeView.setText(cert.getNbf()+" 至 "+cert.getNaf());
            algTypeView.setText(cert.getAlgType());
        }else{
            // No certificate was passed, so the same fields are filled asynchronously from the
            // server response.
            loadCertDetail();
        }
    }

    private TextView nameView;
    private TextView issuerView;
    private TextView idCardView;
    private TextView serialView;
    private TextView validTimeView;
    private TextView algTypeView;

    @Override
    public void initViews() {
        super.initViews();
        initToolbar();
        nameView = (TextView) findViewById(R.id.tv_name);
        issuerView = (TextView) findViewById(R.id.tv_author);
        idCardView = (TextView) findViewById(R.id.tv_idcard);
        serialView = (TextView) findViewById(R.id.tv_serial);
        validTimeView = (TextView) findViewById(R.id.tv_time);
        algTypeView = (TextView) findViewById(R.id.tv_signAlgorithm);
        // Editing the PIN goes straight to changePin, with no empowerment check.
        findViewById(R.id.rl_edit_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePin2();
            }
        });
        // The forgotten-code path checks empowerment first, and that check decides whether a
        // confirmation precedes the reset.
        findViewById(R.id.rl_forget_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmpowerment();
            }
        });
    }

    /**
     * Resets the PIN for the Intent's relBizNo and shows a toast only on success.
     */
    private void resetPin2() {
        SdkManager.getInstance().resetPin(context, relBizNo, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String result) {
                Toast.makeText(context, "重置pin码成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResultError(int code, String msg) {

            }
        });
    }

    private void changePin2(){
        SdkManager.getInstance().changePin(context,relBizNo,new GdcaResultListener(){
            @Override
            public void onResultSuccess(String result) {
                Toast.makeText(context, "修改pin码成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResultError(int code, String msg) {

            }
        });
    }

    /**
     * 初始化标题
     */
    private void initToolbar() {
        // Colours come from SdkManager's static strings; Color.parseColor throws
        // IllegalArgumentException if a string is not a valid colour.
        findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));
        ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.parseColor(SdkManager.navBarTitleColor));
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCertDetailActivity.this.finish();
            }
        });
    }

    /**
     * 获取证书详细信息
     */
    private void loadCertDetail() {
        // Catches exceptions thrown while the request is being built or sent, as opposed to
        // failures reported later through the callbacks.
        try {
            EmpowerApi.getCertDetail(context,relBizNo,new RequestCallBack() {
                @Override
                public void onSuccess(ResponseContent rc) throws JSONException {
                    // isSuccess separates a server-side rejection, shown with the server's
                    // message, from transport failures handled in onFail and onError.
                    if (rc.isSuccess()) {
                        // The parsed certificate is held in a local variable, so the cert field
                        // keeps its null value after loading.
                        CloudCert cert = JsonUtils.getInstance().fromJson(rc.getContent(), CloudCert.class);
                        nameView.setText(cert.getOwner());
                        issuerView.setText(cert.getIssuer());
                        idCardView.setText(cert.getIdCard());
                        serialView.setText(cert.getCertNo());
                        validTimeView.setText(cert.getNbf() + " 至 " + cert.getNaf());
                        algTypeView.setText(cert.getAlgType());
                    } else {
                        showMessageDialog(context, rc.getMessage(), getString(R.string.button_ok));
                    }
                }

                // The loading indicator shown here is hidden in onAfter, which brackets the whole
                // request.
                @Override
                public void onBefore() {
                    super.onBefore();
                    showLoading(context);
                }

                @Override
                public void onFail(int code, String msg) {
                    showMessageDialog(context, msg, getString(R.string.button_ok));
                }

                @Override
                public void onError(int id, Call call, Exception e) {
                    showMessageDialog(context, e.getMessage(), getString(R.string.button_ok));
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }
            });
        } catch (Exception e) {
            showMessageDialog(context, e.getMessage(), getString(R.string.button_ok));
        }
    }

    /**
     * Queries empowerment using the business number stored in CloudBizInfo, not the one from the
     * Intent. A result of exactly "true" leads to a confirmation dialog, and any other result
     * resets the PIN immediately.
     */
    private void checkEmpowerment() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(this);
        SdkManager.getInstance().checkAuthorized(this, bizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String result) {
               if ("true".equals(result)) {
                   showEmpowerDialog();
               } else {
                   resetPin2();
               }
            }

            @Override
            public void onResultError(int code, String msg) {

            }
        });
    }

    /**
     * Only the OK button goes on to resetPin2; cancelling or dismissing the dialog does nothing.
     */
    private void showEmpowerDialog() {
        DialogManager.getInstance().showConfirmDialog(this, getResources().getString(R.string.text_empower_isauthorized), "取消", getResources().getString(R.string.text_sure), new DialogCallback() {
            @Override
            public void ok() {
                resetPin2();
            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }
}
