/*
 * Shows a dialog that loads an agreement page into a WebView. The page address is built from
 * ApiUtils.baseUrl, and the dialog has confirm, cancel and close controls. Clicks go through
 * onClick: cancel and close dismiss the dialog, and confirm only calls the registered
 * AgreementClickListener, which must dismiss or move on by itself. The listener should be set
 * before the user can click, because onClick ignores every click while it is null.
 */
package com.branerio.sdk.facesign.r;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branerio.sdk.facesign.ResourceIds;
import com.branerio.sdk.facesign.utils.ApiUtils;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    AgreementClickListener listener;
    private  WebView webView;

    public AgreementDialog(@NonNull Context context) {
        super(context, ResourceIds.StyleRes.CustomDialog);
    }

    @Override
    public void onClick(View v) {
        // While no listener is set, even cancel and close are ignored and the dialog stays open.
        if (listener == null) {
            return;
        }
        if (v.getId() == ResourceIds.IdRes.tv_cancel) {// 取消
            dismiss();
        } else if (v.getId() == ResourceIds.IdRes.tv_sure) {// 确定
            // Confirm does not dismiss the dialog, so closing it after agreement is left to the
            // listener.
            listener.onAgree();
        }else if (v.getId() == ResourceIds.IdRes.line_close) {// 关闭
            dismiss();
        }
    }

    public interface AgreementClickListener {
        void onAgree();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.dialog_face_swiping_agreement);
        webView = (WebView) findViewById(ResourceIds.IdRes.wv_content);
        // 设置WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadWithOverviewMode(true);  //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);   //设置此属性，可任意比例缩放
        webSettings.setDomStorageEnabled(true);
        // Both overloads load the target in this same WebView and return true, so followed links
        // stay inside the dialog. The WebResourceRequest variant is the one called from API 21 on.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        String url = ApiUtils.baseUrl;
        // Every "getway/" segment is removed before the page name is appended. For example, a base
        // of "host/getway/" becomes "host/face_aggrement.html", while a base without the segment
        // just gets the name appended.
        if(url.contains("getway/"))
        {
            url = url.replace("getway/","");
        }
        url += "face_aggrement.html";
        webView.loadUrl(url);
        // Handlers are attached only after setContentView, since findViewById finds these ids only
        // in the inflated layout.
        findViewById(ResourceIds.IdRes.tv_sure).setOnClickListener(this);
        findViewById(ResourceIds.IdRes.tv_cancel).setOnClickListener(this);
        findViewById(ResourceIds.IdRes.line_close).setOnClickListener(this);
    }

    public void setDialogClickListener(AgreementClickListener dialogClickListener) {
        listener = dialogClickListener;
    }

    @Override
    public void show() {
        super.show();
    }
}
