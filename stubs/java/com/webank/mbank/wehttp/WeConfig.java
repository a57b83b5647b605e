// Stand-in for com.webank.mbank.wehttp.WeConfig of the WeBank face SDK (no registry serves it).
// Holds the OkHttp 3 client (timeouts in seconds, log level, cookies shared with the WebView cookie store) and the base URL
// that relative request paths are appended to.
package com.webank.mbank.wehttp;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeConfig {
    private long connectTimeout = 10, readTimeout = 10, writeTimeout = 10;
    private WeLog.Level level = WeLog.Level.NONE;
    private CookieJar cookieJar = CookieJar.NO_COOKIES;
    private String baseUrl = "";
    private OkHttpClient client;

    public WeConfig timeout(long connect, long read, long write) {
        connectTimeout = connect;
        readTimeout = read;
        writeTimeout = write;
        client = null;
        return this;
    }

    public WeConfig log(WeLog.Level level) {
        this.level = level;
        client = null;
        return this;
    }

    public WeConfig cookieWebView(Context context) {
        cookieJar = new WebViewCookieJar();
        client = null;
        return this;
    }

    public WeConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    String resolve(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : baseUrl + url;
    }

    synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .cookieJar(cookieJar);
            if (level != WeLog.Level.NONE) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        Log.d("WeHttp", request.method() + " " + request.url() + " -> " + response.code());
                        return response;
                    }
                });
            }
            client = builder.build();
        }
        return client;
    }

    /** Keeps the server's cookies in the WebView cookie store, as the SDK's cookieWebView option does. */
    private static class WebViewCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieManager manager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                manager.setCookie(url.toString(), cookie.toString());
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            String header = CookieManager.getInstance().getCookie(url.toString());
            if (header != null) {
                for (String part : header.split(";")) {
                    Cookie cookie = Cookie.parse(url, part.trim());
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
            return cookies;
        }
    }
}
