/*
 * Builds the profile screen: it fills name, department, phone and job numbers from the shared
 * CloudBizInfo and wires entries for certificate info, face settings, the signature screen, a
 * download page, feedback and sign-out. Face-swiping support is shown first from a flag cached by
 * CertTimeUtils and then refreshed by a network query. Every update writes the flag back, so the
 * next launch starts from the last known answer. Sign-out sends a logout request, then at once
 * clears local account data and moves to WelcomeActivity without waiting for the reply.
 */
package com.branerio.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.app.base.BaseActivity;
import com.branerio.sdk.facesign.AuthInfoCallback;
import com.branerio.sdk.facesign.GdcaCertResultListener;
import com.branerio.sdk.facesign.ResultCallback;
import com.branerio.sdk.facesign.MyCertDetailActivity;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.activate.FaceSettingActivity;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.model.AuthInfo;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.CloudCert;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.ApiUtils;
import com.branerio.sdk.facesign.utils.CertTimeUtils;
import com.branerio.sdk.facesign.utils.FeedbackUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 个人资料界面
 */

public class PersonActivity extends BaseActivity {

    /**
     * Filled once by fillInfo from CloudBizInfo; nothing on this screen refreshes them later.
     */
    private TextView nameView;
    private TextView phoneView;
    private TextView numberView;
    private TextView infoView;

    private TextView versionView;
    /**
     * Face-settings entry; its visibility is the only thing on this screen that face-swiping
     * support changes.
     */
    private RelativeLayout faceLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        // initView must run first, because it looks up faceLayout, which updateFaceEntry and the
        // query callback both use.
        initView();
        // 查询刷脸授权状态
        queryAuthState();
        // The cached flag decides the initial visibility until the query answers; it defaults to
        // false, so on first launch the entry starts hidden.
        boolean isFaceSwipingSupport = CertTimeUtils.getBoolean(mContext, "key_is_support_face_swiping", false);
        updateFaceEntry(isFaceSwipingSupport);
        checkAuthInfo();
    }

    @Override
    public void initView() {
        super.initView();
        initToolbar();

        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        infoView = (TextView) findViewById(R.id.tv_info);
        numberView = (TextView) findViewById(R.id.tv_number);

        versionView = (TextView) findViewById(R.id.tv_version);

        findViewById(R.id.rl_cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
                // Fetches certificate information for the current relBizNo and opens its detail;
                // an error is shown in an alert dialog.
                SdkManager.getInstance().getCertInfo(mContext,
                        bizInfo.getRelBizNo(), new GdcaCertResultListener() {
                            @Override
                            public void onResultSuccess(CloudCert certInfo) {
                                MyCertDetailActivity.start(mContext, certInfo, bizInfo.getRelBizNo());
                            }

                            @Override
                            public void onResultError(int errorCode, String message) {
                                showAlertDialog(mContext, message,
                                        getString(R.string.button_ok));
                            }
                        });

            }
        });

        faceLayout = (RelativeLayout) findViewById(R.id.rl_face);
        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceSettingActivity.start(PersonActivity.this, false);
            }
        });

        findViewById(R.id.rl_handsign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the signature screen, which loads the signature itself when it resumes.
                MySignActivity.start(mContext);
            }
        });

        findViewById(R.id.rl_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url;
                // The download page variant depends on which gateway ApiUtils.baseUrl points to:
                // one fixed address picks the dev page, and any other value picks the public page.
                if (ApiUtils.baseUrl.equals("http://203.0.113.10:8081/getway/")) {
                    content_url = Uri.parse("https://download.example/app/h5/download.html?type=app_" + "dev");
                } else {
                    content_url = Uri.parse("https://download.example/app/h5/download.html?type=app_" + "public");
                }
                intent.setData(content_url);
                // The page opens through an ACTION_VIEW intent, so whatever app handles the URL,
                // usually a browser, shows it.
                mContext.startActivity(intent);
            }
        });

        findViewById(R.id.rl_feedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackUtils.openFeedback((Context) mContext);
            }
        });

        findViewById(R.id.bt_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relBizNo and the push id are read as arguments before CloudBizInfo.clean runs
                // below, so the request still carries the current account. The request is
                // asynchronous, and its result only produces a toast.
                SdkManager.getInstance().cancelJpush(PersonActivity.this.mContext,
                        CloudBizInfo.getInstance(mContext).getRelBizNo(),
                        CloudBizInfo.getInstance(mContext).getJpushUuid(), new ResultCallback<ResponseContent>() {
                            @Override
                            public void onSuccess(ResponseContent response) {
                                Toast.makeText(mContext, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                // A FinishEvent is handed to the default EventBus before the account data is
                // cleared and this screen finishes.
                EventBus.getDefault().post(new FinishEvent());
                // 清除账号信息
                CloudBizInfo.clean(mContext);

                WelcomeActivity.start(mContext);
                finish();

                // Local login, user and session data and both face-result flags are cleared even
                // if the logout request later fails.
                CertTimeUtils.clearLoginData(mContext);
                CertTimeUtils.clearUserData(mContext);
                CertTimeUtils.clearSessionData(mContext);
                CertTimeUtils.putBoolean(mContext, "key_is_face_swiping_succeed", false);
                CertTimeUtils.putBoolean(mContext, "key_is_face_compare_succeed", false);
            }
        });

        fillInfo();
    }

    private void fillInfo() {
        versionView.setText("v3.0.12");

        CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
        // Prefixing with "" turns every value into a String for setText, so a null field shows as
        // the text null.
        nameView.setText("" + bizInfo.getIgnoreName());
        infoView.setText("" + bizInfo.getDepartment());
        phoneView.setText("" + bizInfo.getIgnorePhone());

        // The comma-separated job numbers become numbered lines: "A1,B2" becomes "工号1（A1)" and
        // "工号2（B2)" joined by one newline, with no trailing newline after the last. An empty value
        // leaves numberView untouched.
        if (!TextUtils.isEmpty(bizInfo.getBizInfo())) {
            StringBuilder builder = new StringBuilder();
            String[] jobNumbers = bizInfo.getBizInfo().split(",");
            for (int i = 0; i < jobNumbers.length; i++) {
                builder.append("工号" + (i + 1) + "（" + jobNumbers[i] + ")");

                if (i < jobNumbers.length - 1) {
                    builder.append("\n");
                }
            }
            numberView.setText(builder.toString());
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Empty title; the navigation icon closes this screen.
        toolbar.setTitle("");

        toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 查询刷脸授权状态
     */
    public void queryAuthState() {
        try {
            // A successful response's isSuccess value is taken as whether face swiping is
            // supported; timeouts, errors, failures and a JSONException change nothing, so the
            // cached state stays.
            FaceApi.getFaceInfo(mContext, new RequestCallBack() {
                @Override
                public void onTimeout(boolean isTimeout, String message) {
                    super.onTimeout(isTimeout, message);
                }

                @Override
                public void onSuccess(ResponseContent content) {
                    updateFaceEntry(content.isSuccess());
                }

                @Override
                public void onError(int errorCode, Call call, Exception e) {
                }

                @Override
                public void onFail(int errorCode, String message) {
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Applies the support flag to the entry and stores it under key_is_support_face_swiping, the
     * same key onCreate reads.
     */
    private void updateFaceEntry(boolean isSupportFaceSwiping) {
        if (isSupportFaceSwiping) {
            faceLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the entry but keeps its space, so the rows below don't shift.
            faceLayout.setVisibility(View.INVISIBLE);
        }
        CertTimeUtils.putBoolean(mContext, "key_is_support_face_swiping", isSupportFaceSwiping);
    }

    /**
     * 检查刷脸授权结果
     */
    private void checkAuthInfo() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
        SdkManager.getInstance().getAuthInfo(mContext, bizInfo.getRelBizNo(), new AuthInfoCallback() {
            @Override
            public void onResult(boolean isAuth, AuthInfo info) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }
}
