/*
 * Shows the service agreement in a WebView and reports the user's choice to PinManager. At start
 * it fetches a Protocol with CertApi, loads its content URL, and arms a 20 s load timeout for each
 * page start. The agree and disagree buttons work only after a page has finished loading. The jump
 * extra decides whether agreeing also posts a JumpSignEvent and whether leaving reports anything.
 */
package com.branerio.sdk.facesign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.branerio.sdk.facesign.api.CertApi;
import com.branerio.sdk.facesign.base.BaseActivity;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.model.JumpSignEvent;
import com.branerio.sdk.facesign.model.Protocol;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.branerio.sdk.facesign.pin.PinManager;
import com.branerio.sdk.facesign.utils.DialogHelper;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class AgreementActivity extends BaseActivity
{

    private WebView webView;
    /**
     * 20 * 1000 = 20000 ms allowed from page start until the page counts as failed.
     */
    private long timeoutMillis = 20 * 1000;

    private Timer timeoutTimer;
    /**
     * Created on the main thread, so message 1 from the timer is handled there. It hides the
     * spinner and shows the tap-to-retry error view.
     */
    private Handler timeoutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (errorView != null) {
                        hideLoading();
                        errorView.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    };

    private TextView errorView;
    /**
     * Becomes true only in onPageFinished, which can only follow loadWebPage. That means protocol
     * is already set whenever this is true.
     */
    private boolean pageLoaded = false;
    private boolean pageFailed = false;
    Protocol protocol;

    /**
     * The callbacks show and hide the spinner around the request. Errors and failures reveal the
     * retry view. Only a successful response with isSuccess parses the content into a Protocol and
     * loads its page.
     */
    private void requestAgreement(){
        try
        {
            CertApi.getProtocol(context, new RequestCallBack()
            {
                @Override
                public void onAfter()
                {
                    hideLoading();
                }

                @Override
                public void onBefore()
                {
                    showLoading(context);
                }

                @Override
                public void onError(int error, Call call, Exception e)
                {
                    errorView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onFail(int errorCode, String errorMsg)
                {
                    errorView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ResponseContent responseContent) throws JSONException
                {
                    if (responseContent.isSuccess()){
                        Gson gson = new Gson();
                        protocol = gson.fromJson(responseContent.getContent(), Protocol.class);
                        loadWebPage(protocol.getContentUrl());
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTimeout(final boolean retry, String msg)
                {
                    try
                    {
                        DialogHelper.showDefaultDialog(null,
                                context.getResources().getString(R2.string.timeout_msg),
                                context.getResources().getString(R2.string.button_cancel),
                                context.getResources().getString(R2.string.retry), new SimpleCallbackAdapter()
                                {

                                    @Override
                                    public void onConfirm()
                                    {
                                        // The dialog always offers retry, but confirming repeats
                                        // the request only when the API said the call is
                                        // retryable.
                                        if (retry){
                                           requestAgreement();
                                        }
                                    }

                                    @Override
                                    public void onCancel()
                                    {

                                    }
                                });
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    private void setupToolbar()
    {
        try
        {

            // The colours come from SdkManager as colour strings. A value that fails to parse is
            // caught, and the back button below is still wired.
            findViewById(R2.id.toolbar).setBackgroundColor(Color.parseColor(SdkManager.navBarColor));

            TextView toolbarTextView = (TextView) findViewById(R2.id.tv_title);

            toolbarTextView.setTextColor(Color.parseColor(SdkManager.navBarTitleColor));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Leaving without the jump extra reports code 10003 with no answer and id 0 before
        // closing.
        findViewById(R2.id.rl_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!getIntent().getBooleanExtra("jump",false)){
                    PinManager.getInstance().onAgreementResult(10003, null, 0);
                }
                finish();
            }
        });
    }

    private void loadWebPage(String URL)
    {

        webView.setInitialScale(100);

        final WebSettings webSettings = webView.getSettings();
        //启用javascript
        webSettings.setJavaScriptEnabled(true);
        //设置页面支持缩放
        webSettings.setBuiltInZoomControls(true);
        //设置页面可被自由缩放
        webSettings.setUseWideViewPort(true);
        //设置页面自适应
        webSettings.setLoadWithOverviewMode(true);
        //启用支持缩放
        webSettings.setSupportZoom(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用AppCache
        webSettings.setAppCacheEnabled(true);
        //设置AppCache路径
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
        //设置AppCache大小
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);

        // API 11 and above can hide the zoom buttons through settings. Older versions use the
        // field replacement in disableZoomControls.
        if (Build.VERSION.SDK_INT >= 11)
        {
            webSettings.setDisplayZoomControls(false);
        }else{
            disableZoomControls(webView);
        }

        webView.loadUrl(URL);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                hideLoading();
                // The page finished, so the pending timeout is cancelled before it can show the
                // error view.
                if (timeoutTimer != null)
                {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }

                if (!pageFailed) {
                    if (errorView != null) errorView.setVisibility(View.INVISIBLE);
                    pageLoaded = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                showLoading(context);

                // Each page start gets a new Timer. The task first runs after 20000 ms and then
                // repeats every 1 ms until one of the cancel calls stops it.
                pageFailed = false;
                if (timeoutTimer != null)
                {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }
                timeoutTimer = new Timer();
                TimerTask task = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The error is raised only if the page is still under 100 % when
                                // the timer fires. Example: at 20 s with progress 60 the error
                                // view appears and the timer stops.
                                if (webView.getProgress() < 100)
                                {
                                    Message message = new Message();
                                    message.what = 1;
                                    timeoutHandler.sendMessage(message);
                                    timeoutTimer.cancel();
                                    timeoutTimer.purge();
                                }
                            }
                        });

                    }
                };
                timeoutTimer.schedule(task, timeoutMillis, 1);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) pageFailed = true;
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this same WebView and not handed to another app.
                view.loadUrl(url);
                return true;
            }
        });

            // The button listeners are attached here, so they exist only after a protocol has been
            // fetched. They are replaced each time a new protocol page is loaded.
            findViewById(R2.id.bt_agree).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    if (!pageLoaded){
                        showMessage(context,"协议正在加载中",getString(R2.string.button_ok));
                        return;
                    }
                    // With the jump extra, agreeing also posts a JumpSignEvent before the answer
                    // is reported.
                    if (getIntent().getBooleanExtra("jump",false)){
                        EventBus.getDefault().post(new JumpSignEvent());
                    }
                    finishWithAnswer(1);
                }
            });

        findViewById(R2.id.bt_disagree).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                if (!pageLoaded){
                    showMessage(context,"协议正在加载中",getString(R2.string.button_ok));
                    return;
                }
                // With the jump extra, disagreeing just closes and reports nothing. Otherwise it
                // reports answer 2.
                if (getIntent().getBooleanExtra("jump",false)){
                    finish();
                }else{
                    finishWithAnswer(2);
                }
            }
        });

    }

    public static void start(Context context){
        Intent intent = new Intent(context,AgreementActivity.class);
        context.startActivity(intent);
    }

    public static void startWithJump(Context context){
        Intent intent = new Intent(context,AgreementActivity.class).putExtra("jump",true);
        context.startActivity(intent);
    }

    /**
     * Reports code 1 with the answer as a string ("1" agree, "2" disagree) and the protocol id.
     * The pageLoaded guard in the callers ensures protocol is set.
     */
    private void finishWithAnswer(final int isAgree)
    {
        PinManager.getInstance().onAgreementResult(1, "" + isAgree,
                protocol.getId());
        finish();
    }

    /**
     * Puts a ZoomButtonsController with hidden controls into the WebView's private field. If the
     * field is missing or not accessible, the exception is printed and the zoom buttons stay as
     * they are.
     */
    private void disableZoomControls(View webView) {

        try {
            Field field_mZoomButtonsController =
                    WebView.class.getDeclaredField("mZoomButtonsController");
            field_mZoomButtonsController.setAccessible(true);

            ZoomButtonsController store =
                    new ZoomButtonsController(webView);
            // hide the zoom controls instead of removing the view
            store.getZoomControls().setVisibility(View.GONE);
            try {
                field_mZoomButtonsController.set(webView, store);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

  /**
   * Tapping the error view retries at the right level: it reloads the page if a protocol is
   * already known, and fetches the protocol again otherwise.
   */
  @Override public void initView() {
    setupToolbar();
    webView = (WebView) findViewById(R2.id.web);
    errorView = (TextView) findViewById(R2.id.tv_error);
    errorView.setVisibility(View.INVISIBLE);
    errorView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        errorView.setVisibility(View.INVISIBLE);

        try
        {
          // Cleared first so the buttons stay blocked until the retried page finishes.
          pageLoaded = false;
          if (protocol != null){
            if (webView != null){
              webView.loadUrl(protocol.getContentUrl());
            }
          }else{
            requestAgreement();
          }
        }
        catch (Exception e)
        {

        }
      }
    });
    requestAgreement();
  }

  /**
   * The system back key follows the same rule as the toolbar back button.
   */
  @Override
    public void onBackPressed()
    {
        if (!getIntent().getBooleanExtra("jump",false)){
            PinManager.getInstance().onAgreementResult(10003, null, 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R2.layout.cert_activity_agreement);
        initView();

    }

    @Override
    protected void onDestroy()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        super.onDestroy();
    }

}
