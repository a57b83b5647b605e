/*
 * Shows whether the current user's authorization is active and lets the user grant or cancel it,
 * keeping the view in step with the SDK. refreshState asks the SDK for auth info and switches
 * between the authorized and unauthorized layouts. The swipe layout's enabled flag doubles as the
 * stored authorized state that the button reads. While authorized, a minute-resolution countdown
 * shows the remaining time, posts SecretAuthorizationEvent updates and refreshes again when it
 * finishes; while unauthorized, a handler message re-polls after five minutes. Certificate checks
 * on startup and before authorizing lead, through dialogs, to checkEmpower and reissueCert.
 */
package com.branerio.app.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.branerio.hospital.R;

import com.branerio.app.PersonActivity;
import com.branerio.app.base.BaseFragment;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.sdk.facesign.AuthInfoCallback;
import com.branerio.sdk.facesign.GdcaResultListener;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.activate.FinishReCertActivity;
import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.model.AuthInfo;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.utils.ClickUtils;
import com.branerio.sdk.facesign.utils.CertTimeUtils;
import com.branerio.sdk.facesign.utils.CountDownHelper;
import com.branerio.sdk.facesign.utils.ScreenUtils;
import com.branerio.sdk.facesign.utils.DialogManager;
import com.branerio.sdk.facesign.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnRefreshListener so a pull-down restarts the refresh cycle; this is only possible
 * while authorized, because the swipe layout is disabled otherwise.
 */
public class AuthorizationFragment extends BaseFragment implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        SwipeRefreshLayout.OnRefreshListener {
    private TextView nameView, countView, timeView;
    private LinearLayout authLayout;
    private RelativeLayout messageLayout;
    private TextView authButton;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set once in initViews and read by the auth-button check and by checkEmpower; the other
     * methods fetch CloudBizInfo.getInstance afresh.
     */
    private CloudBizInfo bizInfo = null;

    public static AuthorizationFragment newInstance() {
        AuthorizationFragment fragment = new AuthorizationFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorization, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_name);
        messageLayout = (RelativeLayout) view.findViewById(R.id.rl_message);
        authLayout = (LinearLayout) view.findViewById(R.id.ll_auth);
        countView = (TextView) view.findViewById(R.id.tv_count);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        authButton = (TextView) view.findViewById(R.id.tv_auth);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_loadding);
        bindClicks(view);

        // 获取用户名称
        bizInfo = CloudBizInfo.getInstance(getContext());
        nameView.setText(bizInfo.getIgnoreName());

        // 检查证书状态
        SdkManager.getInstance().updateCertType(getContext(), bizInfo.getRelBizNo(), 1, new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
            }

            @Override
            public void onResultError(int errCode, String errMsg) {

                // On startup 10003 leads to the single-button overdue dialog, and 10009 or 1 lead
                // to the two-button expiry dialog. Success and any other code change nothing here.
                if (10003 == errCode) {
                    showOverdueDialog();
                } else if ((10009 == errCode) || (1 == errCode)) {//证书即将过期（或）证书已过期
                    String nowtime = CertTimeUtils.formatTime(System.currentTimeMillis());//得到当前时间
                    String savetime = CertTimeUtils.getSavedTime(getContext());//得到保存的时间

                    // showExpireDialog saves the formatted time when it opens, so a matching saved
                    // value means the dialog was already shown for the same formatted time and is
                    // skipped.
                    if (nowtime.equals(savetime)) {
                        return;
                    } else {
                        showExpireDialog();
                    }
                }
            }
        });
    }

    private void bindClicks(View rootView) {
        rootView.findViewById(R.id.rl_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonActivity.start(getContext());
            }
        });

        rootView.findViewById(R.id.nav_saoma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.checkPermissions(AuthorizationFragment.this,
                        1,
                        PermissionUtils.CAMERA_PERMISSIONS)) {
                    CaptureActivity.start(getContext());
                }
            }
        });
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    // Only showAuthorizedState enables the swipe layout, so its enabled flag is
                    // read here as the current state: enabled cancels, while disabled first checks
                    // the certificate and then authorizes.
                    if (refreshLayout.isEnabled()) {//already authed
                        cancelAuth();
                    } else {
                        SdkManager.getInstance().updateCertType(getContext(), bizInfo.getRelBizNo(), 1, new GdcaResultListener() {
                            @Override
                            public void onResultSuccess(String data) {
                                startAuth();//授权
                            }

                            @Override
                            public void onResultError(int errCode, String errMsg) {

                                // Unlike the startup check, success here authorizes. A 10009 or 1
                                // still authorizes once the expiry dialog has already been shown
                                // for the current formatted time; otherwise the dialog is shown
                                // instead and no authorization starts. Any other error is shown as
                                // an alert.
                                if (10003 == errCode) {
                                    showOverdueDialog();
                                } else if ((10009 == errCode) || (1 == errCode)) {//证书即将过期（或）证书已过期
                                    String savetime = "";
                                    String nowtime = CertTimeUtils.formatTime(System.currentTimeMillis());//得到当前时间

                                    savetime = CertTimeUtils.getSavedTime(getContext());//得到保存的时间

                                    Log.d("AuthTrace", "---!nowtime.equals(savetime)= " + !nowtime.equals(savetime));
                                    if (!nowtime.equals(savetime)) {
                                        showExpireDialog();
                                    } else {
                                        startAuth();//授权
                                    }

                                } else {
                                    // The alert is skipped when isActivityNoAlive reports the host
                                    // is gone, since a dialog needs a live window.
                                    if (isActivityNoAlive()) return;
                                    showAlertDialog(getContext(), errMsg, getString(R.string.button_ok));
                                }
                            }
                        });

                    }
                }
            }
        });
        // Starts disabled to match the unauthorized layout until refreshState learns otherwise.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.toolbar_default_color);
        refreshLayout.setOnRefreshListener(this);
    }


    /**
     * Asks the SDK to revoke authorization. On success the countdown is cancelled and nulled
     * before refreshState repaints the unauthorized state, so the cleared field stays consistent
     * with onPause and onRefresh.
     */
    private void cancelAuth() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(getContext());//得到 用户biz值
        SdkManager.getInstance().cancelAuthorization(getContext(), bizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(final String data) {
                if (null != countDownTimer) { //取消计时
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                refreshState();
            }

            @Override
            public void onResultError(int errCode, final String errMsg) {
                dismiss();
                if (isActivityNoAlive()) return;
                showAlertDialog(getContext(), errMsg, getString(R.string.button_ok));
            }
        });

    }

    /**
     * Grants authorization through the SDK. Success does not touch the views directly; it reruns
     * refreshState, which reads back the new state and starts the countdown.
     */
    private void startAuth() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(getContext());//得到 用户biz值
        SdkManager.getInstance().authorize(getContext(), bizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {

                refreshState();
            }

            @Override
            public void onResultError(int errCode, final String errMsg) {
                if (isActivityNoAlive()) return;
                showAlertDialog(getContext(), errMsg, getString(R.string.button_ok));
            }
        });

    }

    /**
     * The two state painters keep the swipe layout's enabled flag, the visible panel and the
     * button face in step, and the auth button handler relies on that flag.
     */
    private void showUnauthorizedState() {
        refreshLayout.setEnabled(false);
        messageLayout.setVisibility(View.VISIBLE);
        authLayout.setVisibility(View.GONE);
        authButton.setBackgroundResource(R.drawable.saomiaoshouquan);
        authButton.setText(getString(R.string.text_auth));
    }

    private void showAuthorizedState() {
        refreshLayout.setEnabled(true);
        authLayout.setVisibility(View.VISIBLE);
        messageLayout.setVisibility(View.GONE);
        authButton.setBackgroundResource(R.drawable.quxiaoshouqu);
        authButton.setText(getString(R.string.text_cancel_auth));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-reads the state, which restarts the countdown or the five-minute poll
        // that onPause stopped.
        refreshState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both refresh sources, the countdown and the pending handler message, so neither
        // fires while the fragment is paused.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        handler.removeMessages(0);
    }

    /**
     * Entry point for every state update. It returns early without a context, and the callback
     * checks again because the fragment may detach while the SDK request is pending.
     */
    public void refreshState() {
        if (getContext() == null)
            return;
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(getContext());//得到 用户biz值
        SdkManager.getInstance().getAuthInfo(getContext(), bizInfo.getRelBizNo(), new AuthInfoCallback() {
            @Override
            public void onResult(boolean isAuth, AuthInfo data) {
                if (getContext() == null)
                    return;
                if (isAuth) {
                    showAuthorizedState();
                    countView.setText(data.getSignCount() + "");
                    // Whole minutes from getAvailabelTime divided by 60, floored, with 0 raised to
                    // 1 so the view never shows 0 min: 600 gives 10, 90 gives 1 and 30 gives 1.
                    int minutes = data.getAvailabelTime() / 60;
                    if (minutes == 0) {
                        minutes = 1;
                    }
                    SpannableString ss = new SpannableString(minutes + " min");
                    // Only the last three characters, the unit, get the accent colour and an 11dp
                    // size; for "10 min" the spans cover indices 3 to 6, leaving the number and
                    // the space plain.
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                            R.color.text_login_forgetpassword)), ss.length() - 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(getContext(), 11)),
                            ss.length() - 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    timeView.setText(ss);
                    // Each authorized refresh starts a new countdown, replacing any still running.
                    startCountDown(minutes);
                } else {
                    showUnauthorizedState();
                    // A message with what 0, delayed by 300000 ms, makes the handler call
                    // refreshState again, so the state is polled while unauthorized; onRefresh and
                    // onPause remove it.
                    handler.sendEmptyMessageDelayed(0, 1000 * 60 * 5);//5分钟刷新一次
                    EventBus.getDefault().post(new SecretAuthorizationEvent(false));
                }
            }

            @Override
            public void onError(final int errCode, final String errMsg) {
                if (isActivityNoAlive()) return;
                if (errCode == 1001) {
                    // do not process
                } else {
                    showAlertDialog(getContext(), errMsg, getString(R.string.button_ok));
                }
            }
        });
        // Clears the pull-to-refresh spinner as soon as the request is sent, without waiting for
        // the callback.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The countdown in use, or null. cancelAuth, onPause and onRefresh cancel and null it, and
     * startCountDown cancels and replaces it.
     */
    private CountDownHelper countDownTimer;

    private void startCountDown(int minutes) {
        // A countdown still running is cancelled first, so only one timer is active.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // Runs one minute longer than the shown minutes and ticks every minute: for minutes 10 the
        // total is 660000 ms. Each tick floors millisUntilFinished to whole minutes, so 599999 ms
        // shows as 9 min.
        countDownTimer = new CountDownHelper((minutes + 1) * 60 * 1000, 1000 * 60);
        countDownTimer.setListener(new CountDownHelper.CountDownListener() {
            @Override
            public void onTick2(long millisUntilFinished) {
                if (getContext() == null)
                    return;
                SpannableString ss = new SpannableString(millisUntilFinished / 1000 / 60 + " min");
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                        R.color.text_login_forgetpassword)), ss.length() - 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2px(getContext(), 11)),
                        ss.length() - 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeView.setText(ss);
                // Each tick re-posts SecretAuthorizationEvent(true), so subscribers keep hearing
                // the authorized state while time remains.
                EventBus.getDefault().post(new SecretAuthorizationEvent(true));
            }

            @Override
            public void onFinish() {
                // On finish, subscribers first learn that authorization ended; refreshState then
                // asks the SDK for the real state, which may start a new countdown or the
                // five-minute poll.
                EventBus.getDefault().post(new SecretAuthorizationEvent(false));
                refreshState();
            }
        });
        if (null != countDownTimer) {
            countDownTimer.start();
        }
    }


    @Override
    public void onRefresh() {
        // Clears the pending poll and the countdown before re-reading, so a manual refresh leaves
        // no duplicate poll or second timer behind.
        handler.removeMessages(0);
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        refreshState();
    }

    /**
     * Any message triggers refreshState on the looper of the thread that created the fragment;
     * only what 0 is sent, from the unauthorized branch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshState();
        }
    };

    /**
     * Resets the certificate through the SDK. Success shows a toast and opens
     * FinishReCertActivity; on failure the error is shown if the host is still alive.
     */
    private void reissueCert() {
        CloudBizInfo bizInfo = CloudBizInfo.getInstance(getContext());//得到 用户biz值
        SdkManager.getInstance().resetCert(getContext(), bizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
                Toast.makeText(getContext(), "证书重置成功", Toast.LENGTH_SHORT).show();
                //跳转完成页
                FinishReCertActivity.start(getContext());
            }

            @Override
            public void onResultError(int errCode, String errMsg) {
                if (isActivityNoAlive()) return;
                showAlertDialog(getContext(), errMsg, getString(R.string.button_ok));
            }
        });
    }

    /**
     * Single-button dialog for code 10003, whose button leads to checkEmpower. Unlike
     * showExpireDialog it saves no time, so it appears on every check that returns 10003.
     */
    private void showOverdueDialog() {
        DialogManager.getInstance().showSingleButtonDialog(getContext(),
                getContext().getString(R.string.text_cert_already_overdue),
                "更新证书",
                new DialogCallback() {
                    @Override
                    public void ok() {
                        checkEmpower();
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void dismiss() {

                    }
                });
    }

    private void showExpireDialog() {
        DialogManager.getInstance().showTwoButtonDialog(getContext(),
                getContext().getString(R.string.text_cert_overdue),
                "取消", "更新证书",
                new DialogCallback() {
                    @Override
                    public void ok() {
                        //证书即将过期，更新证书
                        checkEmpower();
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void dismiss() {

                    }
                });
        // Records the formatted time at which the expiry dialog was shown; both certificate checks
        // compare the current formatted time to it to avoid repeating the dialog.
        CertTimeUtils.saveTime(getContext());//保存时间
    }

    /**
     * Checks authorization before resetting the certificate: data "true" first shows a
     * confirmation dialog whose button calls reissueCert, and any other data resets at once.
     * Errors are ignored, so the flow stops there. Uses the bizInfo field set in initViews.
     */
    private void checkEmpower() {

        SdkManager.getInstance().checkAuthorized(getContext(), bizInfo.getRelBizNo(), new GdcaResultListener() {
            @Override
            public void onResultSuccess(String data) {
                if ("true".equals(data)) {
                    showAuthorizedDialog();
                } else {
                    reissueCert();
                }
            }

            @Override
            public void onResultError(int errCode, String errMsg) {

            }
        });
    }

    private void showAuthorizedDialog() {
        DialogManager.getInstance().showSingleButtonDialog(getContext(),
                getContext().getString(R.string.text_empower_isauthorized),
                getContext().getString(R.string.text_sure),
                new DialogCallback() {
                    @Override
                    public void ok() {
                        reissueCert();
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
