// Stand-in for OkGo 3's Request (not served): builds an OkHttp request and runs it; callbacks come on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    protected String url;
    protected Object tag;
    protected HttpHeaders headers = new HttpHeaders();
    protected HttpParams params = new HttpParams();
    protected okhttp3.Call rawCall;

    public Request(String url) {
        this.url = url;
        headers.put(OkGo.getInstance().getCommonHeaders());
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    protected abstract okhttp3.Request generateRequest();

    protected okhttp3.Request.Builder baseBuilder(String requestUrl) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(requestUrl);
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    protected String urlWithParams() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                builder.addQueryParameter(entry.getKey(), value);
            }
        }
        return builder.build().toString();
    }

    public okhttp3.Call getRawCall() {
        if (rawCall == null) {
            OkHttpClient client = OkGo.getInstance().getOkHttpClient();
            rawCall = client.newCall(generateRequest());
        }
        return rawCall;
    }

    /**
     * 同步执行
     */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /**
     * 异步执行：任何 HTTP 应答进入 onSuccess（isSuccessful 反映状态码），连接失败进入 onError
     */
    public void execute(final Callback<T> callback) {
        callback.onStart(this);
        final okhttp3.Call call;
        try {
            call = getRawCall();
        } catch (final Exception e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Response.<T>error(null, null, e));
                    callback.onFinish();
                }
            });
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(Response.<T>error(c, null, e));
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(final Call c, final okhttp3.Response rawResponse) {
                Response<T> result;
                try {
                    T body = callback.convertResponse(rawResponse);
                    result = Response.success(body, c, rawResponse);
                } catch (Throwable t) {
                    result = Response.error(c, rawResponse, t);
                }
                final Response<T> response = result;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getException() == null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private void deliver(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }
}
