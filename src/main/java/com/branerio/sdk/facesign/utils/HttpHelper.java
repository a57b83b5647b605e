/*
 * Sends signed HTTP requests through OkGo and turns their results into RequestCallBack or
 * RequestH5CallBack calls. For the SDK's own calls, the JSONObject is first turned into nested
 * maps. buildGsonBody passes those maps, with any base64 attachments, to RequestSigner and writes
 * the result as JSON with Gson. doPostString then adds per-request headers, posts that string and
 * hands a 2xx body to handleResponse, which fills a ResponseContent and takes over two business
 * codes with dialogs. The H5 methods send no signature: they copy the caller's map into headers
 * and parse the body with fastjson into the callback's generic type. One shared instance is
 * created lazily.
 */
package com.branerio.sdk.facesign.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.branerio.sdk.facesign.CaErrorCode;
import com.branerio.sdk.facesign.SdkConfig;
import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.u.SimpleCallbackAdapter;
import com.branerio.sdk.facesign.s.LoginVerifyFailEvent;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.RequestH5CallBack;
import com.branerio.sdk.facesign.model.ResponseContent;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Declared volatile so the double-checked locking in getInstance lets other threads see the
     * instance only after it is fully built.
     */
    private static volatile HttpHelper instance;

    /**
     * Builds a flat JSON body with its own signature: the bussNo field is a fresh random UUID
     * rather than the argument, and signInfo is the hash of
     * "app_id=A&bussNo=U&data=D&timestamp=T&app_secret=S". For example, with data "{}", signData
     * true and timestamp 1700, the hashed text is
     * "app_id=A&bussNo=U&data={}&timestamp=1700&app_secret=S". The data part is left out when
     * dataStr is empty or signData is false.
     */
    private String buildSignedJson(Context context,String bussNo, String dataStr, boolean signData,String... params) throws JSONException {

        String u = UUID.randomUUID() + "";

        JSONObject parameter = new JSONObject();
        long signTimestamp = System.currentTimeMillis();
        String signTime = String.valueOf(signTimestamp);
        parameter.put("timestamp", signTime);
        parameter.put("bussNo", u);
        parameter.put("app_id", SdkManager.app_id);
        parameter.put("data", dataStr);
        // The attachment is added only when every element is non-empty: exactly one element gives
        // {"photo":...} and exactly two give {"p1":...,"p2":...}. Any other count adds no
        // attachment field.
        if (params != null){
            if (params.length == 1&&params[0]!= null && params[0].length() > 0){
                JSONObject attachment = new JSONObject();
                attachment.put("photo",params[0]);
                parameter.put("attachment",attachment.toString());
            }
            if (params.length == 2&&params[0]!= null && params[0].length() > 0&&params[1]!= null && params[1].length() > 0){
                JSONObject attachment = new JSONObject();
                attachment.put("p1",params[0]);
                attachment.put("p2",params[1]);
                parameter.put("attachment",attachment.toString());
            }
        }

        StringBuilder signSb = new StringBuilder();
        signSb.append("app_id=");
        signSb.append(SdkManager.app_id);
        if (u != null && u.length() > 0) {
            signSb.append("&bussNo=");
            signSb.append(u);
        }
        if (dataStr != null && dataStr.length() > 0 && signData) {

            signSb.append("&data=");
            signSb.append(dataStr);
        }
        signSb.append("&timestamp=");
        signSb.append(signTime);
        signSb.append("&app_secret=");
        signSb.append(SdkManager.app_secret);

        String targetStr = signSb.toString();

        // The secret takes part only in the digest; the JSON carries signInfo but never app_secret
        // itself.
        targetStr = CryptoUtils.hash(targetStr.getBytes());

        parameter.put("signInfo", targetStr);

        return parameter.toString();
    }

    /**
     * The mchNo and signData arguments are not used; signing of the body is done entirely by the
     * RequestSigner from app_id, app_secret, the data map and the file list.
     */
    private String buildGsonBody(Context context,String mchNo, JSONObject data, boolean signData,String... params) throws JSONException {

        // Each non-null element becomes its own {"fileBase64Data": value} map, in argument order.
        // Null elements are skipped, so the one-element {null} array sent by postJson yields an
        // empty list.
        List<Map<String, Object>> fileList = new ArrayList<>();
        if (params!=null&&params.length>0){
            for (int i = 0;i<params.length;i++){
                if (params[i] != null){
                    Map<String, Object> attachment = new HashMap<>();
                    attachment.put("fileBase64Data",params[i]);
                    fileList.add(attachment);
                }
            }
        }

        // An empty file list is passed as null, so requests without attachments give the signer no
        // file argument. The data is converted first by toMap, so nested objects and arrays reach
        // the signer as Maps and Lists.
        Map<String, Object> authmap = RequestSigner.sign(SdkManager.app_id,SdkManager.app_secret,toMap(data), fileList.size() > 0 ? fileList : null);

        // enableComplexMapKeySerialization affects only maps whose keys are not strings or
        // primitives; for string keys the output is a normal JSON object.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        return gson.toJson(authmap);
    }

    /**
     * Same instance as getInstance; the two names are interchangeable.
     */
    public static HttpHelper getDefault() {

        return getInstance();
    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Every non-null entry of paramArray becomes a separate file entry in the signed body.
     */
    public void postJsonWithAttachments(Context context, boolean reTry, String url, String bussNo, JSONObject data,String[] paramArray, RequestCallBack callback) throws JSONException {
        doPostString( context,url, buildGsonBody(context,bussNo, data, true,paramArray), reTry, callback);
    }

    /**
     * Always requests with reTry true. The null attachment arrives in buildGsonBody as a
     * one-element array holding null.
     */
    public void postJson(final Context context, String url, String bussNo, JSONObject data, final RequestCallBack callback) throws JSONException {
        postJsonWithAttachment(context,true, url, bussNo, data, null, callback);
    }

    /**
     * postDataString is both hashed into sign-value and sent as the body, so the two always
     * describe the same bytes; changing the body after this point would break the signature check.
     */
    public void doPostString(final Context context,final String url, final String postDataString, final boolean reTry, final RequestCallBack callback) {

        // The token uuid is read from preferences with "" as the default. With no stored token,
        // verifyInfo is the hash of the random number alone.
        String tokenUuid = (String) PreferencesHelper.getInstance(AppContext.getInstance().getApplicationContext()).getValue("sp_tokenUuid", "");

        // A new random number is drawn for each request, so randomNum and verifyInfo differ on
        // every call.
        String randomNum = RandomUtils.nextInt(100000)+"";
        String verifyInfo = CryptoUtils.hash((randomNum + tokenUuid).getBytes());

        // Keyed hash of the exact body bytes, with SdkConfig.APP_ID as key, lower-cased before it
        // is sent.
        String signDataStr = CryptoUtils.hashWithKey(postDataString.getBytes(),SdkConfig.APP_ID.getBytes()).toLowerCase() ;

        // The app-id header carries SdkConfig.SERVICE_NAME, not the APP_ID used as the signing
        // key.
        OkGo.<String>post(url)
                .headers("randomNum",randomNum)
                .headers("verifyInfo",verifyInfo)
                .headers("app-id", SdkConfig.SERVICE_NAME)
                .headers("sign-value", signDataStr)
                .upJson( postDataString )
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        if (callback != null) {
                            callback.onBefore();
                        }
                    }

                    // A 2xx response goes to handleResponse for business decoding. Any other
                    // status is reported through onFail with a short text.
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // HTTP 请求成功时交给业务处理，否则按状态码给出提示
                            if (response.isSuccessful()) {
                                String responseContent = response.body();
                                handleResponse(context,url, null, responseContent, callback);
                            } else {
                                if (callback != null) {
                                    StringBuilder responseMsg = new StringBuilder();
                                    String msg = "";
                                    // Only 404, 500 and 400 map to a text. Any other status, such
                                    // as 502, calls onFail with that code and an empty message.
                                    switch (response.code()) {
                                        case 404:
                                            msg = "服务器找不到给定的资源";
                                            break;
                                        case 500:
                                            msg = "服务器不能完成请求";
                                            break;
                                        case 400:
                                            msg = "请求中有语法问题，或不能满足请求";
                                            break;
                                    }
                                    responseMsg.append(msg);
                                    callback.onFail(response.code(), responseMsg.toString());
                                    CrashLogger.log("OkHttpUtils_doPostString_请求服务器失败_code:" + response.code() + ",msg:" + responseMsg.toString() + ",url:" + url);

                                }
                            }
                        } catch (Exception e) {
                            // Runtime exceptions thrown from handleResponse or from the caller's
                            // own onSuccess/onFail land here and are reported as OTHER_ERROR.
                            // handleResponse reports its JSONException itself.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), null, e);
                                CrashLogger.log("OkHttpUtils_doPostString_请求服务器失败异常_url:" + url + ",e:" + e.getMessage());
                            }
                        }
                    }

                    // The checks run in order. A missing network connection wins over the
                    // exception type. A SocketException is reported as NETWORK_TIMEOUT_ERROR. A
                    // SocketTimeoutException goes to onTimeout together with the reTry flag, so
                    // the caller can decide whether to resend. Anything else reports the HTTP code
                    // with the response message.
                    @Override
                    public void onError(Response<String> response) {
                        if (callback != null) {
                            if (!ApiUtils.isNetworkConnected(context == null ? ContextUtils.getContext() : context)) {
                                Exception networkError = new Exception("您的手机没有联网");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else if (response.getException() instanceof SocketException) {
                                Exception networkError = new Exception("网络异常");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else if (response.getException() instanceof SocketTimeoutException) {
                                String timeoutMsg = "服务器超时";
                                callback.onTimeout(reTry, timeoutMsg);
                            } else {
                                if (StringUtils.isEmpty(response.getException().getMessage())) {

                                }
                                // If building the exception from response.message() throws, a
                                // fixed server-error text is used instead.
                                Exception networkError;
                                try {
                                    networkError = new Exception(response.message());
                                } catch (Exception e) {
                                    networkError = new Exception("服务器异常");
                                }

                                callback.onError(response.code(), null, networkError);
                            }
                            if (response != null && response.getException() != null) {
                                CrashLogger.log("OkHttpUtils_doPostString_请求服务器错误_url:" + url + ",e:" + response.getException().getMessage());
                            }

                            callback.onAfter();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onAfter();
                        }
                    }
                });

    }

    /**
     * Walks the array recursively: nested arrays become Lists and nested objects become Maps.
     * Other values, including the JSONObject.NULL sentinel, are kept as they are. For example,
     * [1,{"a":[2]}] becomes [1, {a=[2]}].
     */
    private List<Object> jsonArrayToList(JSONArray array) throws JSONException{
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    /**
     * Converts each key recursively into a HashMap. The key order of the JSON text is not kept, so
     * the signer receives an unordered map.
     */
    private Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonObjectToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
    /**
     * 处理响应
     */
    private void handleResponse(Context context,final String url, Call response, String content, final RequestCallBack callback) {
        try {
            if (context == null) {
                context = ContextUtils.getContext();
            }
            JSONObject jsonObject = new JSONObject(content);
            ResponseContent responseContent = new ResponseContent();
            // A missing code becomes 1.
            responseContent.setCode(jsonObject.optInt("code", 1));
            responseContent.setContent("");
            // Both content and data are read, and data is read second, so it wins when both are
            // present. For example, {"code":0,"content":"a","data":{"x":1}} gives the content
            // {"x":1}. An explicit JSON null prints as "null", so it counts as absent, and so does
            // the literal string "null".
            if (jsonObject.opt("content") != null && !jsonObject.opt("content").toString().equals("null")) {
                responseContent.setContent(jsonObject.opt("content").toString());
            }
            if (jsonObject.has("data") && !jsonObject.opt("data").toString().equals("null")) {
                responseContent.setContent(jsonObject.opt("data").toString());
            }
            responseContent.setMessage(jsonObject.optString("message", ""));

            // A non-success code is only logged here; the caller still gets onSuccess unless one
            // of the codes below applies.
            if (!responseContent.isSuccess()) {
                CrashLogger.log("OkHttpUtils_sendSuccessResultCallback_请求服务器_业务_失败_code:" + responseContent.getCode() + ",msg:" + responseContent.getMessage() + ",url:" + url);
            }
            // 750001：提示后通过事件总线发出通知，不再回调
            if (responseContent.getCode() == 750001){
                // This branch runs even when callback is null.
                DialogHelper.getInstance().showTitledDialog(context, null, responseContent.getMessage(), "", "确定", new SimpleCallbackAdapter() {
                    @Override
                    public void onConfirm() {
                        EventBus.getDefault().post(new LoginVerifyFailEvent());
                    }
                });
            }else if (callback != null) {
                // 990003：提示后用 data 中的地址打开浏览器
                if (responseContent.getCode() == 990003){
                    // The dialog is attached to the current top activity, not to the context
                    // passed in.
                    DialogHelper.getInstance().showTitledDialog(ActivityUtils.getTopActivity(), null, responseContent.getMessage(), "", "确定", new SimpleCallbackAdapter() {
                        @Override
                        public void onConfirm() {
                            // This local url hides the method's url parameter. It is the raw
                            // "data" string of the response, and an empty value closes the dialog
                            // without opening anything.
                            String url = jsonObject.optString("data", "");
                            if(StringUtils.isEmpty(url)) return;
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            ActivityUtils.startActivity(intent);
                        }
                    });
                }else {
                    callback.onSuccess(responseContent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), response, e);
            }

            CrashLogger.log("OkHttpUtils_sendSuccessResultCallback_JSONException_请求服务器_业务_处理JSON数据异常_e:" + e.getMessage() + ",url:" + url);
        }

    }

    /**
     * Only the JSONObject.NULL sentinel gives an empty map; every other object is converted
     * recursively by jsonObjectToMap.
     */
    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        if (object == JSONObject.NULL) {
            return map;
        } else {
            return jsonObjectToMap(object);
        }

    }

    /**
     * Same as postJson, but the caller chooses the reTry flag that is later passed to onTimeout.
     */
    public void postJsonWithRetry(final Context context, boolean reTry, String url, String bussNo, JSONObject data, final RequestCallBack callback) throws JSONException {
        postJsonWithAttachment(context,reTry, url, bussNo, data, null, callback);
    }

    /**
     * A non-null attachmentBase64 becomes a one-element file list in the signed body; a null one
     * adds no file.
     */
    public void postJsonWithAttachment(final Context context,final boolean reTry, String url, String bussNo, JSONObject data, String attachmentBase64,final RequestCallBack callback) throws JSONException {
        doPostString( context,url, buildGsonBody(context,bussNo, data, true,attachmentBase64), reTry, callback);
    }

    /**
     * Every entry of paramsMap is sent as an HTTP header, not as a query parameter. The request is
     * tagged with the context, so it can be found or cancelled by that tag through OkGo.
     */
    public void postH5Get (final Context context, HashMap<String,String> paramsMap, final String url, final RequestH5CallBack callback){

        HttpHeaders params = new HttpHeaders();

        if (paramsMap != null) {
            for(String key : paramsMap.keySet()){
                params.put(key, paramsMap.get(key));
            }
        }

        OkGo.<String>get(url)
                .tag(context)
                .headers(params)
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        if (callback != null) {
                            callback.onBefore();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                try {
                                    // 解析类型取自回调类的泛型父类
                                    Type type = ((ParameterizedType)(callback.getClass().getGenericSuperclass())).getActualTypeArguments()[0];
                                    String responseContent = response.body();
                                    if (callback != null) {
                                        callback.onSuccess(JSON.parseObject(responseContent,type));
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onFail(CaErrorCode.JSON_ERROR.getErrorCode(), CaErrorCode.JSON_ERROR.getMsg());
                                    }
                                }
                            }else {
                                if (callback != null) {
                                    StringBuilder responseMsg = new StringBuilder();
                                    String msg = "";
                                    switch (response.code()) {
                                        case 404:
                                            msg = "服务器找不到给定的资源";
                                            break;
                                        case 500:
                                            msg = "服务器不能完成请求";
                                            break;
                                        case 400:
                                            msg = "请求中有语法问题，或不能满足请求";
                                            break;
                                    }
                                    responseMsg.append(msg);
                                    callback.onFail(response.code(), responseMsg.toString());
                                    CrashLogger.log("OkHttpUtils_doPostString_请求服务器失败_code:" + response.code() + ",msg:" + responseMsg.toString() + ",url:" + url);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), null, e);
                                CrashLogger.log("OkHttpUtils_doPostString_请求服务器失败异常_url:" + url + ",e:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (callback != null) {
                            if (!ApiUtils.isNetworkConnected(context == null ? ContextUtils.getContext() : context)) {
                                Exception networkError = new Exception("您的手机没有联网");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else if (response.getException() instanceof SocketException) {
                                Exception networkError = new Exception("网络异常");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else if (response.getException() instanceof SocketTimeoutException) {
                                Exception networkError = new Exception("服务器超时");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else {
                                if (StringUtils.isEmpty(response.getException().getMessage())) {
                                }
                                Exception networkError;
                                try {
                                    networkError = new Exception(response.message());
                                } catch (Exception e) {
                                    networkError = new Exception("服务器异常");
                                }

                                callback.onError(response.code(), null, networkError);
                            }
                            if (response != null && response.getException() != null) {
                                CrashLogger.log("OkHttpUtils_doPostString_请求服务器错误_url:" + url + ",e:" + response.getException().getMessage());
                            }

                            callback.onAfter();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onAfter();
                        }
                    }
                });
    }

    /**
     * Works like postH5Get, but POSTs jsonObject as a fastjson-serialised body. The object is
     * serialised while the request is being built, so a null jsonObject throws in the caller
     * before any callback runs.
     */
    public void postH5Json (final Context context, HashMap<String,String> paramsMap, final String url, com.alibaba.fastjson.JSONObject jsonObject, final RequestH5CallBack callback){
        HttpHeaders params = new HttpHeaders();

        if (paramsMap != null) {
            for(String key : paramsMap.keySet()){
                params.put(key, paramsMap.get(key));
            }
        }

        OkGo.<String>post(url)
                .tag(context)
                .headers(params)
                .upJson( jsonObject.toJSONString() )
                .execute(new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        if (callback != null) {
                            callback.onBefore();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                try {
                                    // 解析类型取自回调类的泛型父类
                                    Type type = ((ParameterizedType)(callback.getClass().getGenericSuperclass())).getActualTypeArguments()[0];
                                    String responseContent = response.body();
                                    if (callback != null) {
                                        callback.onSuccess(JSON.parseObject(responseContent,type));
                                    }
                                } catch (Exception e) {
                                    if (callback != null) {
                                        callback.onFail(CaErrorCode.JSON_ERROR.getErrorCode(), CaErrorCode.JSON_ERROR.getMsg());
                                    }
                                }
                            }else {
                                if (callback != null) {
                                    StringBuilder responseMsg = new StringBuilder();
                                    String msg = "";
                                    switch (response.code()) {
                                        case 404:
                                            msg = "服务器找不到给定的资源";
                                            break;
                                        case 500:
                                            msg = "服务器不能完成请求";
                                            break;
                                        case 400:
                                            msg = "请求中有语法问题，或不能满足请求";
                                            break;
                                    }
                                    responseMsg.append(msg);
                                    callback.onFail(response.code(), responseMsg.toString());
                                    CrashLogger.log("OkHttpUtils_doPostString_请求服务器失败_code:" + response.code() + ",msg:" + responseMsg.toString() + ",url:" + url);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(CaErrorCode.OTHER_ERROR.getErrorCode(), null, e);
                                CrashLogger.log("OkHttpUtils_doPostString_请求服务器失败异常_url:" + url + ",e:" + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (callback != null) {
                            if (!ApiUtils.isNetworkConnected(context == null ? ContextUtils.getContext() : context)) {
                                Exception networkError = new Exception("您的手机没有联网");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else if (response.getException() instanceof SocketException) {
                                Exception networkError = new Exception("网络异常");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else if (response.getException() instanceof SocketTimeoutException) {
                                Exception networkError = new Exception("服务器超时");
                                callback.onError(CaErrorCode.NETWORK_TIMEOUT_ERROR.getErrorCode(), null, networkError);
                            } else {
                                if (StringUtils.isEmpty(response.getException().getMessage())) {

                                }
                                Exception networkError;
                                try {
                                    networkError = new Exception(response.message());
                                } catch (Exception e) {
                                    networkError = new Exception("服务器异常");
                                }

                                callback.onError(response.code(), null, networkError);
                            }
                            if (response != null && response.getException() != null) {
                                CrashLogger.log("OkHttpUtils_doPostString_请求服务器错误_url:" + url + ",e:" + response.getException().getMessage());
                            }

                            callback.onAfter();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onAfter();
                        }
                    }
                });

    }

    /**
     * 构建上传请求：有文件时以 multipart 提交参数和第一个文件，否则提交 JSON
     *
     * @param url          上传URL
     * @param bussNo       业务编码
     * @param data         JSON Object
     * @param attachment   附件base64
     * @param fileEntities 文件数组
     * @return
     */
    public PostRequest<String> buildUploadRequest(final Context context, final boolean reTry, String url, String bussNo, JSONObject data, String attachment, List<File> fileEntities, final boolean strictCheck) throws JSONException {

        // The signed Gson body is parsed back so that each top-level field can also be sent as a
        // form parameter. getString turns nested objects or arrays into their JSON text.
        String signedString = buildGsonBody( context,bussNo, data, true,attachment);

        JSONObject rejson = new JSONObject(signedString);

        Iterator<String> iter = rejson.keys();
        HttpParams params = new HttpParams();

        while (iter.hasNext()) {
            String key = iter.next();
            String value = rejson.getString(key);
            params.put(key,value);
        }

        PostRequest<String> request = null;
        // Only the first file is attached, under the "file" part, together with the signed fields.
        // No randomNum, verifyInfo or sign-value headers are added, and the caller must execute
        // the returned request.
        if ((fileEntities != null) && (fileEntities.size() > 0)) {
            request = OkGo.<String>post(url).tag(context).isMultipart(true).params(params).params("file", fileEntities.get(0));
        } else {
            // Without files, the same signed JSON string is sent as the body, as in doPostString.
            request = OkGo.<String>post(url).tag(context).upJson( signedString );
        }
        return request;


    }

}
