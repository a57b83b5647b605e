/*
 * Shows the home page: the user's name, a pending-sign count, an authorized count and an
 * own-authorization count. The counts reload on resume, on pull-to-refresh, on a RefreshHomeEvent,
 * or when the hosting activity calls refreshData after a signature. Buttons either post bus events
 * that MainActivity turns into page switches, or open the profile, scanner, signature and
 * certificate screens. Registration on the default EventBus spans onCreate to onDestroy, so events
 * can arrive while no views exist; views are null-checked before use.
 */
package com.branerio.app.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.alibaba.fastjson.JSONObject;
import com.branerio.app.MySignActivity;
import com.branerio.app.PersonActivity;
import com.branerio.app.base.BaseFragment;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.sdk.facesign.GdcaCertResultListener;
import com.branerio.sdk.facesign.MyCertDetailActivity;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.SignImageCallback;
import com.branerio.sdk.facesign.ResponseCallback;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.CloudCert;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    private TextView tvName;
    private TextView tvAvoidSecretAuth;

    /**
     * 待签署
     */
    private TextView tvSignNumber;

    /**
     * 已授权
     */
    private TextView tvAuthorizedNumber;

    /**
     * 我的授权
     */
    private TextView tvMyAuthorization;

    /**
     * Read once in initViews for the name; the click handlers each fetch their own CloudBizInfo
     * instance.
     */
    private CloudBizInfo bizInfo = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so events can reach the fragment before
        // its views are inflated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_loadding);
        bindClickListeners(view);

        bizInfo = CloudBizInfo.getInstance(getContext());
        tvName = (TextView) view.findViewById(R.id.tv_name);
        // The name is set only when the view is built; later changes to the stored info show after
        // the view is recreated.
        tvName.setText(bizInfo.getIgnoreName());

        tvAvoidSecretAuth = (TextView) view.findViewById(R.id.tv_avoid_secret_authorization);
        tvSignNumber = (TextView) view.findViewById(R.id.tv_sign_number);
        tvAuthorizedNumber = (TextView) view.findViewById(R.id.tv_authorized_number);
        tvMyAuthorization = (TextView) view.findViewById(R.id.tv_my_authorization);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(SecretAuthorizationEvent event) {
        // An event arriving before onCreateView leaves the button in its layout state. Enabled
        // shows a cancel label, disabled an enable label, each with its own background.
        if (tvAvoidSecretAuth == null) return;
        if (event.enabled) {
            tvAvoidSecretAuth.setText("取消");
            tvAvoidSecretAuth.setBackgroundResource(R.drawable.bg_ff6010_ff892c_25dp);
        } else {
            tvAvoidSecretAuth.setText("开启");
            tvAvoidSecretAuth.setBackgroundResource(R.drawable.bg_e83535_f56565_25dp);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RefreshHomeEvent event) {
        // Takes the same path as a pull-to-refresh, including dropping any queued handler refresh.
        onRefresh();
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.rl_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(getContext());
            }
        });
        view.findViewById(R.id.nav_saoma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 with this fragment as the requester; the scanner opens only when
                // the check returns true.
                if (PermissionUtils.checkPermission(MainFragment.this, 1, PermissionUtils.CAMERA_PERMISSIONS)) {
                    CaptureActivity.start(getContext());
                }
            }
        });

        // Static handlers only post bus events: the list page, ShowAuthorizationEvent with (1, 0)
        // or (1, 1), or with (0) for the avoid-secret entry; MainActivity switches pages on these.
        view.findViewById(R.id.btn_sign).setOnClickListener(MainFragment::onSignClick);
        view.findViewById(R.id.ll_my_authorization).setOnClickListener(MainFragment::onMyAuthorizationClick);
        view.findViewById(R.id.ll_authorized).setOnClickListener(MainFragment::onAuthorizedClick);
        view.findViewById(R.id.ll_avoid_secret_authorization).setOnClickListener(MainFragment::onAvoidSecretClick);

        // These handlers use mContext, so they are bound to this instance by method reference.
        view.findViewById(R.id.ll_create_sign).setOnClickListener(this::onCreateSignClick);
        view.findViewById(R.id.ll_my_sign).setOnClickListener(this::onMySignClick);
        view.findViewById(R.id.ll_my_cert).setOnClickListener(this::onMyCertClick);

        // This fragment is the refresh listener, so a pull calls onRefresh and reloads both
        // counts.
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeResources(R.color.toolbar_default_color);
        refreshLayout.setOnRefreshListener(this);
    }

    private static void onSignClick(View v) {
        EventBus.getDefault().post(new ShowListEvent());
    }

    private static void onMyAuthorizationClick(View v) {
        EventBus.getDefault().post(new ShowAuthorizationEvent(1, 0));
    }

    private static void onAuthorizedClick(View v) {
        EventBus.getDefault().post(new ShowAuthorizationEvent(1, 1));
    }

    private static void onAvoidSecretClick(View v) {
        EventBus.getDefault().post(new ShowAuthorizationEvent(0));
    }

    private void onCreateSignClick(View v) {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
        // The signature screen opens only after the SDK returns a signature image.
        SdkManager.getInstance().getSignImage(mContext, bizInfo.getRelBizNo(), new SignImageCallback() {
            @Override
            public void onSuccess(String signImage) {
                MySignActivity.start(mContext);
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });
    }

    private void onMySignClick(View v) {
        MySignActivity.start(mContext);
    }

    private void onMyCertClick(View v) {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
        // Success opens the certificate detail; an error is shown to the user.
        SdkManager.getInstance().getCertInfo(mContext, bizInfo.getRelBizNo(), new GdcaCertResultListener() {
            @Override
            public void onResultSuccess(CloudCert cert) {
                // Uses the local bizInfo from this handler, not the field.
                MyCertDetailActivity.start(mContext, cert, bizInfo.getRelBizNo());
            }

            @Override
            public void onResultError(int errCode, String errMsg) {
                showAlertDialog(mContext, errMsg, getString(R.string.button_ok));
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Counts reload each time the page resumes, including on return from screens opened here.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued refresh messages with what 0 are dropped while the page is paused.
        refreshHandler.removeMessages(0);
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Returns early when detached, since both requests need a context. The spinner is stopped
        // before the requests start, not when they finish.
        if (getContext() == null) return;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        loadPendingCount();
        loadAuthorizationCounts();
    }

    @Override
    public void onRefresh() {
        // Drops a queued handler refresh so it does not repeat this one.
        refreshHandler.removeMessages(0);
        refreshData();
    }

    /**
     * 加载待处理的数据量
     */
    private void loadPendingCount() {
        // Writes penndingCount to the sign badge; getIntValue gives 0 for a missing key, and a
        // failed request leaves the old value shown.
        EmpowerApi.queryPendingCount(mContext, new ResponseCallback() {

            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {//请求成功
                    JSONObject json = JSONObject.parseObject(responseContent.getContent());
                    int penndingCount = json.getIntValue("penndingCount");
                    if (tvSignNumber != null) {
                        tvSignNumber.setText(String.valueOf(penndingCount));
                    }
                }
            }

            @Override
            public void onFail(int errId, String errMsg) {

            }
        });
    }

    /**
     * 加载授权数量统计
     */
    private void loadAuthorizationCounts() {
        EmpowerApi.queryAuthorizedCount(mContext, new ResponseCallback() {
            @Override
            public void onSuccess(ResponseContent responseContent) {
                if (responseContent.isSuccess()) {//请求成功

                    // Returns before touching any view when they were never created;
                    // tvMyAuthorization is set in the same initViews call, so it is present
                    // whenever this check passes.
                    if (tvAuthorizedNumber == null) return;
                    JSONObject json = JSONObject.parseObject(responseContent.getContent());
                    int authorizedCount = json.getIntValue("authorizedCount");
                    tvAuthorizedNumber.setText(String.valueOf(authorizedCount));

                    int originCount = json.getIntValue("originCount");
                    // Zero shows a white "+" on a red round badge; for example originCount 4 shows
                    // red text "4" with the background removed.
                    if (originCount == 0) {
                        tvMyAuthorization.setText("+");
                        tvMyAuthorization.setTextColor(Color.parseColor("#ffffff"));
                        tvMyAuthorization.setBackgroundResource(R.drawable.bg_e83535_round);
                    } else {
                        tvMyAuthorization.setText(String.valueOf(originCount));
                        tvMyAuthorization.setTextColor(Color.parseColor("#e83535"));
                        tvMyAuthorization.setBackground(null);
                    }
                }
            }

            @Override
            public void onFail(int errId, String errMsg) {

            }

        });
    }

    /**
     * Each message, whatever its what value, triggers refreshData; removeMessages(0) in onPause
     * and onRefresh cancels queued ones. The no-argument Handler binds to the looper of the thread
     * that creates the fragment.
     */
    Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshData();
        }
    };
}
