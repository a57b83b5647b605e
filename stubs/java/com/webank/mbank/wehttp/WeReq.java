// Stand-in for com.webank.mbank.wehttp.WeReq of the WeBank face SDK (no registry serves it).
// One POST: a JSON body (BaseParam.toJson) or a multipart body built from the parameter object's public fields
// (File fields become file parts). The reply is parsed with Gson into the given class. Callbacks run on the main
// looper, in the SDK's (shrunk) names: d = start, e = success, b = failure (type, code, text, exception), c = finish.
package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.webank.normal.net.BaseParam;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeReq {
    private static final int ERR_NETWORK = 1;
    private static final int ERR_SERVER = 2;
    private static final int ERR_LOCAL = 3;
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private final WeConfig config;
    private final String url;
    private RequestBody requestBody = RequestBody.create(null, new byte[0]);

    WeReq(WeConfig config, String url) {
        this.config = config;
        this.url = url;
    }

    public WeReq bodyJson(BaseParam param) {
        requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toJson());
        return this;
    }

    public WeReq body(Object param) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        for (Field field : param.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = field.get(param);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value instanceof File) {
                File file = (File) value;
                if (file.isFile()) {
                    builder.addFormDataPart(field.getName(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    parts++;
                }
            } else if (value != null) {
                builder.addFormDataPart(field.getName(), String.valueOf(value));
                parts++;
            }
        }
        if (parts > 0) {
            requestBody = builder.build();
        }
        return this;
    }

    public <T> void execute(final Class<T> type, final WeCallback<T> callback) {
        final WeReq self = this;
        UI.post(new Runnable() {
            @Override
            public void run() {
                callback.d(self);
            }
        });
        Request request;
        try {
            request = new Request.Builder().url(config.resolve(url)).post(requestBody).build();
        } catch (IllegalArgumentException e) {
            fail(callback, ERR_LOCAL, 0, e.getMessage(), new IOException(e));
            return;
        }
        config.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, ERR_NETWORK, 0, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                if (!response.isSuccessful()) {
                    fail(callback, ERR_SERVER, response.code(), "HTTP " + response.code() + " " + response.message(), null);
                    return;
                }
                final T result;
                try {
                    result = new Gson().fromJson(text, type);
                } catch (RuntimeException e) {
                    fail(callback, ERR_LOCAL, response.code(), "bad reply: " + e.getMessage(), new IOException(e));
                    return;
                }
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.e(self, result);
                        callback.c();
                    }
                });
            }
        });
    }

    private <T> void fail(final WeCallback<T> callback, final int type, final int code, final String msg, final IOException e) {
        final WeReq self = this;
        UI.post(new Runnable() {
            @Override
            public void run() {
                callback.b(self, type, code, msg, e);
                callback.c();
            }
        });
    }

    public interface WeCallback<T> {
        void d(WeReq req);

        void e(WeReq req, T result);

        void b(WeReq req, int errType, int errCode, String errMsg, IOException e);

        void c();
    }
}
