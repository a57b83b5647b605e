/*
 * An OkHttp interceptor that builds a ";"-joined summary of each request, times the call, and
 * writes to LogUtil.logError only when something looks wrong. That covers a call that throws, a
 * response with no body or a binary one, a JSON body whose "code" is not "0", and a failure while
 * reading the response. The request summary is built before proceeding and handed to logResponse,
 * so each written entry starts with it. Text request bodies on three identification paths lose
 * their "noSignData" field before logging.
 */
package com.branerio.app.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okgo.utils.OkLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

/**
 * 实现Interceptor对Okhttp的请求和响应进行打印记录
 */
public class LogInterceptor implements Interceptor {
    /**
     * Used only for the Android log line written when the call throws.
     */
    private static final String TAG = "LogIntercept";


    /**
     * Matched as substrings of the full request URL; a match makes logRequest strip "noSignData"
     * from the JSON body.
     */
    private static final String OCR4_ID_PATH = "zyqService/api/v1/identification/ocr4ID";
    private static final String COMPARISON_ID_PATH = "zyqService/api/v1/identification/comparisonId";
    private static final String CHECK_PERSON_PATH = "zyqService/api/v1/identification/checkPerson";
    private static final Charset UTF8 = Charset.forName("UTF-8");


    /**
     * Writes the body into a buffer and decodes it with the body's charset. It returns the literal
     * "body == null" when there is no body, and the exception message if writing fails, so it
     * never throws.
     */
    private String readRequestBody(Request request) {

        try {
            RequestBody requestBody = request.newBuilder().build().body();
            if (requestBody == null) {
                return "body == null";
            }

            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String actualContent = buffer.readString(charsetOrDefault(requestBody.contentType()));
            return actualContent;
        } catch (Exception e) {
            OkLogger.printStackTrace(e);
            return e.getMessage();
        }
    }

    /**
     * Takes the Content-Type charset parameter, falling back to UTF-8 when the type is absent or
     * names none; "application/json" alone yields UTF-8.
     */
    private static Charset charsetOrDefault(MediaType contentType) {
        Charset charset = null;
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        if (charset == null) {
            charset = UTF8;
        }

        return charset;
    }

    /**
     * The top-level type must be exactly "text", or the lowercased subtype must mention form
     * encoding, json, xml or html. "application/json; charset=utf-8" passes; "image/png" and a
     * missing type do not.
     */
    private static boolean isTextBody(MediaType contentType) {
        if (contentType == null) return false;
        if (contentType.type() != null && contentType.type().equals("text")) {
            return true;
        }
        String subtype = contentType.subtype();
        if (subtype != null) {
            subtype = subtype.toLowerCase();
            if (subtype.contains("x-www-form-urlencoded") ||
                    subtype.contains("json") ||
                    subtype.contains("xml") ||
                    subtype.contains("html"))
                return true;
        }
        return false;
    }


    /**
     * Any exception is recorded in the summary instead of thrown, and the finally block appends
     * the END marker on every path.
     */
    private String logRequest(Request request, Connection connection) throws IOException {


        Request original = request;
        RequestBody requestBody = request.body();
        boolean hasBody = requestBody != null;
        // The chain has no connection in an application-level interceptor, so HTTP/1.1 is assumed
        // for the start line.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        StringBuffer sb = new StringBuffer();
        try {
            String requestStartMessage = "--> " + request.method() + ' ' + request.url() + ' ' + protocol;
            sb.append(requestStartMessage).append(";");
            if (hasBody) {
                if (requestBody.contentType() != null) {
                    sb.append("Content-Type: ").append(requestBody.contentType()).append(";");
                }
                if (requestBody.contentLength() != -1) {
                    sb.append("Content-Length: ").append(requestBody.contentLength()).append(";");
                }
            }
            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // header values are not logged
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                }
            }
            if (hasBody) {
                if (isTextBody(requestBody.contentType())) {
                    String body = readRequestBody(request);
                    try {
                        String url = request.url().toString();
                        // A body that is not valid JSON, or not an object, makes the parse or the
                        // cast throw. The catch below then logs the raw body, so "noSignData" is
                        // only removed from JSON objects.
                        if (url.contains(OCR4_ID_PATH) || url.contains(COMPARISON_ID_PATH) || url.contains(CHECK_PERSON_PATH)) {
                            JSONObject json = (JSONObject) JSON.parse(body);
                            json.remove("noSignData");
                            sb.append("request body: ").append(json.toJSONString()).append(";");
                        } else {
                            sb.append("request body: ").append(body).append(";");
                        }

                    } catch (Exception e) {
                        sb.append("request body: ").append(body).append(";");
                    }
                } else {
                    sb.append("body: maybe [binary body], omitted!").append(";");
                }
            }

        } catch (Exception e) {
            OkLogger.printStackTrace(e);
            sb.append("<-- logForRequest ERROR: ").append(e.getMessage());
        } finally {
            sb.append("--> END " + original.method());
        }

        return sb.toString();
    }

    /**
     * Decides whether the exchange is written and returns the response the caller must use, which
     * is a rebuilt one once the body has been read. writeLog drives the finally block. It stays
     * false on the null-body path, on a "0" code (so a normal success writes nothing) and on any
     * other code. That last path has already written its own entry, before the END marker is
     * appended.
     */
    private Response logResponse(Response response, long tookMs, String request) {
        // Starts as the untouched response, so a failure before the body is re-wrapped returns the
        // original.
        Response originResponse = response;
        Response copy = response.newBuilder().build();
        ResponseBody responseBody = copy.body();
        StringBuffer requestLog = new StringBuffer();
        // set on the paths whose collected log still has to be written at the end
        boolean writeLog = false;
        try {
            requestLog.append(request).append(";");
            String responseStartMessage =
                    "<-- " + copy.code() + " " + copy.message() + " " + copy.request().url() + " (" + tookMs + "ms）";
            requestLog.append(responseStartMessage).append(";");
            Headers headers = copy.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
            }

            // Decided by OkHttp's HttpHeaders.hasBody from the request method, status and headers;
            // such responses are logged without a body section.
            if (!HttpHeaders.hasBody(copy)) {
                writeLog = true;
                return response;
            } else if (responseBody == null) {

                return response;
            } else if (!isTextBody(responseBody.contentType())) {
                requestLog.append("body: maybe [binary body], omitted!").append(";");
                writeLog = true;
                return response;
            } else {
                byte[] rawBody;
                // Reading the stream uses up the original body. The bytes are wrapped again right
                // away, or the caller would receive an empty body.
                rawBody = IOUtils.toByteArray(responseBody.byteStream());
                ResponseBody rawobj = ResponseBody.create(responseBody.contentType(), rawBody);
                originResponse = response.newBuilder().body(rawobj).build();
                MediaType mediaType = responseBody.contentType();
                String actualContent = new String(rawBody, charsetOrDefault(mediaType));
                JSONObject jsonObject = (JSONObject) JSON.parse(actualContent);
                // A body that is not a JSON object, or that has no "code", throws here, so it is
                // logged through the error path and the response with the re-wrapped body is
                // returned.
                if (!jsonObject.getString("code").equals("0")) {
                    requestLog.append("response body:").append(actualContent).append(";");
                    LogUtil.logError(requestLog.toString(), false);
                }

                return originResponse;
            }
        } catch (Exception e) {
            OkLogger.printStackTrace(e);
            requestLog.append("<-- logForResponse ERROR: ").append(e.getMessage()).append(";");
            writeLog = true;
            return originResponse;
        } finally {
            requestLog.append("<-- END HTTP").append(";");
            if (writeLog) {
                LogUtil.logError(requestLog.toString(), false);
            }
        }

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestJson = logRequest(request, chain.connection());
        // The timer starts after the request summary is built, so tookMs excludes logging time.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The request summary is written with the error, and the exception is rethrown
            // unchanged so callers still see it.
            LogUtil.logError(requestJson + ";request Error" + "<-- HTTP FAILED: " + e.getMessage(), false);
            Log.e(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }


        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        return logResponse(response, tookMs, requestJson);
    }


}
