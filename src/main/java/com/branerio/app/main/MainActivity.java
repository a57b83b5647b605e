/*
 * Hosts the main screen, a pager with home, list and authorization pages, and drives the
 * claim-signing flow started from other screens. Tab taps and bus events switch pages and refresh
 * the page being shown. When launched with identify extras, it queries claim info, builds a
 * colon-joined sign string and asks for a PIN. It then encrypts the PIN with a bundled public key
 * and submits it, together with the bind extras and the stored sign string and claim id. Other bus
 * events close the screen or, on a login-verify failure, clear stored login data and open the
 * welcome screen.
 */
package com.branerio.app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.branerio.hospital.R;

import com.branerio.app.FinishEvent;
import com.branerio.app.WelcomeActivity;
import com.branerio.app.base.BaseActivity;
import com.branerio.app.qrCode.CaptureActivity;
import com.branerio.app.sign.RefreshSignList;
import com.branerio.app.view.BaseViewPager;
import com.branerio.sdk.facesign.GdcaCertResultListener;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.AuthInfoCallback;
import com.branerio.sdk.facesign.callback.DialogCallback;
import com.branerio.sdk.facesign.easywebank.UploadVideoService;
import com.branerio.sdk.facesign.s.LoginVerifyFailEvent;
import com.branerio.sdk.facesign.api.EmpowerApi;
import com.branerio.sdk.facesign.api.FaceApi;
import com.branerio.sdk.facesign.model.AuthInfo;
import com.branerio.sdk.facesign.model.CaloginClaimInfo;
import com.branerio.sdk.facesign.model.CloudBizInfo;
import com.branerio.sdk.facesign.model.CloudCert;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinDialog;
import com.branerio.sdk.facesign.utils.CertTimeUtils;
import com.branerio.sdk.facesign.utils.CryptoUtils;
import com.branerio.sdk.facesign.utils.JsonUtils;
import com.branerio.sdk.facesign.utils.LoginUtils;
import com.branerio.sdk.facesign.utils.PermissionUtils;
import com.branerio.sdk.facesign.utils.ProgressManager;
import com.branerio.sdk.facesign.utils.StringUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Registers on the default EventBus in onCreate and unregisters in onDestroy, so its subscriber
 * methods only receive events while the activity exists.
 */
public class MainActivity extends BaseActivity {

    private ImageView ivTabHome;
    private ImageView ivTabList;
    private ImageView ivTabEmpower;

    private TextView tvTabHome;
    private TextView tvTabList;
    private TextView tvTabEmpower;

    private BaseViewPager viewPager;
    private FragmentMainAdapter pagerAdapter;

    /**
     * Launch extras copied once in onCreate; each is null when the start method used did not put
     * it. They are forwarded to both the claim query and the signature submission.
     */
    private String identifyUuid;
    private String identifyPrepareLoginUuid;
    private String appUuid;
    private String userId;
    private String bindUuid;
    private String bindId;

    /**
     * Set only in loadClaimInfo on a successful claim query and sent again with each later
     * submitSignature; both remain null until a claim has loaded.
     */
    private String signInfo;
    private String infoId;

    /**
     * 开启首页(首页)
     */
    public static void start(Context context) {
        // Launches with no extras, so the identify, bind and auto fields read in onCreate are all
        // left unset.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 开启首页(跳转页面识别)
     */
    public static void startForIdentify(Context context, String identifyUuid, String appUuid, String userId) {
        // With non-empty identifyUuid and appUuid, onCreate takes the first loadClaimInfo branch;
        // userId is forwarded to the claim query.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("identifyUuid", identifyUuid);
        intent.putExtra("appUuid", appUuid);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * 开启首页(跳转页面绑定)
     */
    public static void startForBind(Context context, String identifyUuid, String identifyPrepareLoginUuid, String bindUuid, String bindId) {
        // With non-empty identifyUuid and identifyPrepareLoginUuid, onCreate takes the second
        // loadClaimInfo branch; bindUuid and bindId go with both the claim query and the
        // submission.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("identifyUuid", identifyUuid);
        intent.putExtra("identifyPrepareLoginUuid", identifyPrepareLoginUuid);
        intent.putExtra("bindUuid", bindUuid);
        intent.putExtra("bindId", bindId);
        context.startActivity(intent);
    }

    /**
     * 开启首页(自动获取证书信息)
     */
    public static void startAuto(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Read in onCreate; true makes it look up certificate info for the stored business number.
        intent.putExtra("auto", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Extras must be copied before loadClaimInfo runs, because the query and submitSignature
        // read userId, bindUuid and bindId from these fields rather than from parameters.
        identifyUuid = getIntent().getStringExtra("identifyUuid");
        identifyPrepareLoginUuid = getIntent().getStringExtra("identifyPrepareLoginUuid");
        appUuid = getIntent().getStringExtra("appUuid");
        userId = getIntent().getStringExtra("userId");
        bindUuid = getIntent().getStringExtra("bindUuid");
        bindId = getIntent().getStringExtra("bindId");
        initView();

        // Only startAuto sets this flag; the lookup uses the relBizNo held by the stored
        // CloudBizInfo.
        boolean needAutoSubmitCertInfo = getIntent().getBooleanExtra("auto", false);
        if (needAutoSubmitCertInfo) {
            CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
            SdkManager.getInstance().getCertInfo(mContext, bizInfo.getRelBizNo(), new GdcaCertResultListener() {
                @Override
                public void onResultSuccess(CloudCert cert) {
                }

                @Override
                public void onResultError(int errCode, String errMsg) {
                }
            });
        }
        // The two branches are independent: an intent carrying appUuid and
        // identifyPrepareLoginUuid together would query twice, though neither start method sets
        // both. Each call passes "" in place of the id it does not use.
        if (!StringUtils.isEmpty(identifyUuid) && !StringUtils.isEmpty(appUuid)) {
            loadClaimInfo(MainActivity.this, identifyUuid, appUuid, "");
        }
        if (!StringUtils.isEmpty(identifyUuid) && !StringUtils.isEmpty(identifyPrepareLoginUuid)) {
            loadClaimInfo(MainActivity.this, identifyUuid, "", identifyPrepareLoginUuid);
        }
        // The upload job is enqueued on every creation of this activity, whatever mode started
        // it. It gets the SDK's store id and video path.
        UploadVideoService.enqueueUpload(SdkConfig.storeUuid, SdkConfig.videoPath);
        // Refreshes the saved face-swipe support flag on each creation of the activity.
        checkFaceSwipeSupport();
    }

    @Override
    public void initView() {
        // Offscreen limit 3 keeps up to three pages on each side alive, so getItem(0) and
        // getItem(2) used elsewhere refer to pages already built. With setNoScroll(true) set, page
        // changes come from the tab clicks and bus events.
        viewPager = (BaseViewPager) findViewById(R.id.vp_main);
        pagerAdapter = new FragmentMainAdapter(getSupportFragmentManager(), this);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);

        initTabs();

        // Tab styling follows the selected page through this listener, so any setCurrentItem call,
        // from a click or an event, is enough to restyle the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabs() {
        ivTabHome = (ImageView) findViewById(R.id.iv_tab_home);
        ivTabList = (ImageView) findViewById(R.id.iv_tab_list);
        ivTabEmpower = (ImageView) findViewById(R.id.iv_tab_empower);
        // Home is highlighted up front because the pager opens on page 0 and onPageSelected does
        // not fire for the initial page.
        ivTabHome.setImageResource(R.drawable.bar_home_press);
        tvTabHome = (TextView) findViewById(R.id.tv_tab_home);
        tvTabList = (TextView) findViewById(R.id.tv_tab_list);
        tvTabEmpower = (TextView) findViewById(R.id.tv_tab_empower);

        findViewById(R.id.prl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active tab does nothing; the refresh event is posted only on an
                // actual switch, after setCurrentItem.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    EventBus.getDefault().post(new RefreshHomeEvent());
                }
            }
        });

        findViewById(R.id.prl_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                    EventBus.getDefault().post(new RefreshSignList());
                }
            }
        });

        findViewById(R.id.prl_empower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                    // The cast requires the adapter to return an AuthorizationHomeFragment at
                    // index 2; submitSignature likewise requires a MainFragment at index 0.
                    AuthorizationHomeFragment authorizationHomeFragment = (AuthorizationHomeFragment) pagerAdapter.getItem(2);
                    authorizationHomeFragment.refreshCurrentPage();
                }
            }
        });

        findViewById(R.id.prl_sao_ma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1; the scanner opens only when the camera permission check returns
                // true.
                if (PermissionUtils.checkPermission(MainActivity.this, 1, PermissionUtils.CAMERA_PERMISSIONS)) {
                    CaptureActivity.start(mContext);
                }
            }
        });
    }

    /**
     * Highlights the tab for the given position and dims the other two; any position other than 0
     * or 1 is styled as the authorization page. Selecting page 0 or 1 also calls checkAuthInfo,
     * page 2 does not.
     */
    private void updateTabs(int position) {
        if (position == 0) {
            ivTabHome.setImageResource(R.drawable.bar_home_press);
            tvTabHome.setTextColor(getResources().getColor(R.color.color_343434));

            ivTabList.setImageResource(R.drawable.bar_list_normal);
            tvTabList.setTextColor(getResources().getColor(R.color.color_80343434));

            ivTabEmpower.setImageResource(R.drawable.bar_empower_normal);
            tvTabEmpower.setTextColor(getResources().getColor(R.color.color_80343434));
            checkAuthInfo();
        } else if (position == 1) {
            ivTabHome.setImageResource(R.drawable.bar_home_normal);
            tvTabHome.setTextColor(getResources().getColor(R.color.color_80343434));

            ivTabList.setImageResource(R.drawable.bar_list_press);
            tvTabList.setTextColor(getResources().getColor(R.color.color_343434));

            ivTabEmpower.setImageResource(R.drawable.bar_empower_normal);
            tvTabEmpower.setTextColor(getResources().getColor(R.color.color_80343434));
            checkAuthInfo();
        } else {
            ivTabHome.setImageResource(R.drawable.bar_home_normal);
            tvTabHome.setTextColor(getResources().getColor(R.color.color_80343434));

            ivTabList.setImageResource(R.drawable.bar_list_normal);
            tvTabList.setTextColor(getResources().getColor(R.color.color_80343434));

            ivTabEmpower.setImageResource(R.drawable.bar_empower_press);
            tvTabEmpower.setTextColor(getResources().getColor(R.color.color_343434));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering events to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(FinishEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginVerifyFailEvent(LoginVerifyFailEvent loginFailEvent) {
        try {
            CloudBizInfo.clean(this);
            LoginUtils.clear();
            startActivity(new Intent(mContext, WelcomeActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShowListEvent event) {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ShowAuthorizationEvent event) {
        if (viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2);
            AuthorizationHomeFragment authorizationHomeFragment = (AuthorizationHomeFragment) pagerAdapter.getItem(2);
            authorizationHomeFragment.refreshCurrentPage();
        }
    }

    /**
     * 页面识别
     *
     * @param context
     * @param identifyUuid
     * @param appUuid
     * @param identifyPrepareLoginUuid
     */
    public void loadClaimInfo(final Context context, final String identifyUuid, String appUuid, final String identifyPrepareLoginUuid) {
        // On a successful response, builds signInfo as
        // certNumber:bizNums:identifyLoginUuid:millis, for example "C:2:L:1000", stores it and the
        // claim id in the fields, and opens a PIN dialog with operation "1". A failed, timed-out
        // or erroring request, or an unsuccessful response, shows its message in an alert. The
        // catch handles a JSONException thrown by queryClaim itself.
        try {
            EmpowerApi.queryClaim(context, identifyUuid, appUuid, userId, identifyPrepareLoginUuid, bindUuid, bindId, new RequestCallBack() {
                @Override
                public void onFail(int errId, String errMsg) {
                    showMessage(errMsg);
                }

                @Override
                public void onTimeout(boolean timeoutFromServer, String errMsg) {
                    super.onTimeout(timeoutFromServer, errMsg);
                    showMessage(errMsg);
                }

                @Override
                public void onError(int errId, Call call, Exception e) {
                    showMessage(e.getMessage());
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    if (responseContent.isSuccess()) {
                        CaloginClaimInfo claimInfo = JsonUtils.getInstance().fromJson(responseContent.getContent(), CaloginClaimInfo.class);
                        String bizNums = claimInfo.getBizNums();
                        String identifyLoginUuid = claimInfo.getIdentifyLoginUuid();
                        long time = System.currentTimeMillis();
                        // Only the first entry of the certificate numbers is used, as the leading
                        // part of the sign string.
                        String abstracl = CertTimeUtils.getCertNumbers(context)[0];
                        String signInfo = abstracl + ":" + bizNums + ":" + identifyLoginUuid + ":" + time;
                        // Kept on the activity because submitSignature sends the stored sign
                        // string and claim id in addition to the values passed to it.
                        MainActivity.this.signInfo = signInfo;
                        MainActivity.this.infoId = claimInfo.getId();
                        showPinDialog(context, identifyUuid, signInfo, "1", false);
                    } else {
                        showMessage(responseContent.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(e.getMessage());
        }
    }

    /**
     * 显示pin码对话框
     *
     * @param context
     * @param identifyUuid
     * @param decodeSignInfo
     * @param operation
     */
    public void showPinDialog(final Context context, final String identifyUuid, final String decodeSignInfo, final String operation, final boolean isSetPinPassword) {
        // Confirm encrypts the entered PIN and submits with the given operation. Cancel submits
        // operation "0" with an empty PIN, so closing the dialog that way still reports a
        // cancellation to the server.
        PinDialog dialog = new PinDialog(context, isSetPinPassword);
        dialog.setPinCallback(new PinDialog.PinCallback() {
            @Override
            public void onClickSure(final Dialog dialog, StringBuilder sbPin) {
                encryptAndSubmit(context, identifyUuid, decodeSignInfo, operation, sbPin.toString(), dialog);
            }

            @Override
            public void onClickCancel(final Dialog dialog) {
                submitSignature(context, identifyUuid, decodeSignInfo, "0", "", dialog);
            }
        });
        dialog.show();
    }

    /**
     * 加密并提交签名
     *
     * @param context
     * @param identifyUuid
     * @param decodeSignInfo
     * @param operation
     * @param pin
     * @param dialog
     */
    public void encryptAndSubmit(final Context context, final String identifyUuid, final String decodeSignInfo, final String operation, String pin, final Dialog dialog) {
        try {
            // Reads the whole public.key asset, with the buffer sized by available(), encrypts the
            // PIN bytes with it, and passes the result Base64-encoded without line breaks.
            InputStream instr = context.getAssets().open("public.key");
            byte[] publicKey = new byte[instr.available()];
            new DataInputStream(instr).readFully(publicKey);
            instr.close();
            byte[] pts = pin.getBytes();
            byte[] encryptValue = CryptoUtils.encrypt(pts, publicKey);
            submitSignature(context, identifyUuid, decodeSignInfo, operation, Base64.encodeToString(encryptValue, Base64.NO_WRAP), dialog);
        } catch (Exception ignored) {
        }
    }

    /**
     * 提交签名
     *
     * @param context
     * @param identifyUuid
     * @param decodedSignInfo
     * @param operation       1.授权 0.取消
     */
    public void submitSignature(final Context context, String identifyUuid, String decodedSignInfo, final String operation, String encryptPin, final Dialog dialog) {
        try {
            // Sends the operation, the encrypted PIN and the bind ids together with the stored
            // signInfo and infoId. On a successful response with operation "1", the home page
            // counts are reloaded; with any other operation a cancel-success message is shown.
            // Each callback dismisses the dialog when one was passed.
            EmpowerApi.submitSign(context, identifyUuid, decodedSignInfo, operation, encryptPin, bindUuid, bindId, signInfo, infoId, new RequestCallBack() {

                @Override
                public void onFail(int errId, String errMsg) {
                    showMessage(errMsg);
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onTimeout(boolean timeoutFromServer, String errMsg) {
                    super.onTimeout(timeoutFromServer, errMsg);
                    showMessage(errMsg);
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onError(int errId, Call call, Exception e) {
                    showMessage(e.getMessage());
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException {
                    // The shared progress indicator is dismissed only on this success path.
                    ProgressManager.getInstance().dismiss();
                    if (responseContent.isSuccess()) {
                        if ("1".equals(operation)) {
                            MainFragment mianFragment = (MainFragment) pagerAdapter.getItem(0);
                            mianFragment.refreshData();
                        } else {
                            showMessage("取消成功");
                        }
                    } else {
                        showMessage(responseContent.getMessage());
                    }
                    if (dialog != null) dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            showMessage(e.getMessage());
        }
    }

    /**
     * Alert with a single OK button whose callback does nothing; every request error and
     * unsuccessful response in this class is shown through it.
     */
    private void showMessage(String message) {
        DialogCallback callback = new DialogCallback() {
            @Override
            public void ok() {

            }
        };
        showAlertDialog(mContext, message, getString(R.string.button_ok), callback);
    }

    /**
     * 请求是否开启刷脸功能
     */
    public void checkFaceSwipeSupport() {
        // Saves, under key_is_support_face_swiping, whether the face-info response succeeded.
        // Timeouts, errors and failures leave the saved value as it was.
        try {
            FaceApi.getFaceInfo(mContext, new RequestCallBack() {

                @Override
                public void onTimeout(boolean timeoutFromServer, String errMsg) {
                    super.onTimeout(timeoutFromServer, errMsg);
                }

                @Override
                public void onError(int errId, Call call, Exception e) {
                }

                @Override
                public void onFail(int errId, String errMsg) {
                }

                @Override
                public void onSuccess(ResponseContent responseContent) {
                    CertTimeUtils.saveBoolean(mContext, "key_is_support_face_swiping", responseContent.isSuccess());
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Requests auth info for the stored business number each time page 0 or 1 is selected.
     */
    private void checkAuthInfo() {
        final CloudBizInfo bizInfo = CloudBizInfo.getInstance(mContext);
        SdkManager.getInstance().getAuthInfo(mContext, bizInfo.getRelBizNo(), new AuthInfoCallback() {
            @Override
            public void onResult(boolean isSetAuth, AuthInfo authInfo) {

            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }
}
