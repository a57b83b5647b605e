/*
 * Stand-in for the app's backend: the replacement server in stubs/. The real backend cannot be
 * had, so this small server (JDK com.sun.net.httpserver, 127.0.0.1 only, data in memory) answers
 * the endpoints the app and its SDK call, doing the work: PINs decrypted and compared, X.509
 * certificates issued for the keys, signatures verified, PKCS#7 built, sign tasks, empowerments
 * and login tasks whose lists, counts and states follow what was done, SMS codes made at random
 * and written to the log. Replies are {code, message, content}; code 0 = success.
 * Routes match on the path suffix, so /getway/<path>, /api/v1/hospConfig/... and
 * /cloudsign-service/api/v1/channel/... all work. Request signatures are not checked.
 */
package backend;

import backend.Model.Auth;
import backend.Model.CaTask;
import backend.Model.Cert;
import backend.Model.LoginTask;
import backend.Model.Serial;
import backend.Model.Sub;
import backend.Model.Task;
import backend.Model.User;
import backend.Model.Vivo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A reply other than the plain success: a code and message, or a raw JSON body. */
    static class Reply {
        final int code;
        final String message;
        final Object content;
        final JsonObject raw;

        Reply(int code, String message, Object content, JsonObject raw) {
            this.code = code;
            this.message = message;
            this.content = content;
            this.raw = raw;
        }
    }

    private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();
    private static volatile BackendServer current;
    /** Key of the channel secrets (AES/ECB), the app's SdkConfig.APP_SECRET. */
    public static volatile String appSecret = System.getProperty("server.appSecret", "YOUR_APP_SECRET1");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Pki pki;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new LinkedHashMap<>();
    private final Map<String, String> vouchers = new LinkedHashMap<>();
    private final Map<String, Cert> certs = new LinkedHashMap<>();
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Auth> auths = new LinkedHashMap<>();
    private final Map<String, LoginTask> logins = new LinkedHashMap<>();
    private final Map<String, Serial> serials = new LinkedHashMap<>();
    private final Map<String, CaTask> caTasks = new LinkedHashMap<>();
    private final Map<String, Vivo> vivos = new LinkedHashMap<>();
    private final Map<String, String> storeUuids = new LinkedHashMap<>();
    private final Map<String, String> protocolHashes = new LinkedHashMap<>();
    private final List<String> errorLog = new ArrayList<>();
    private final String[][] hospitals = {
            {"hosp-0001", "第一人民医院", "APP0001", "secret0001"},
            {"hosp-0002", "中心医院", "APP0002", "secret0002"},
            {"hosp-0003", "妇幼保健院", "APP0003", "secret0003"}};
    private final String[][] channels = {
            {"第一人民医院", "hospital", "CH0001", "chsecret0001"},
            {"中心医院", "hospital", "CH0002", "chsecret0002"},
            {"社区诊所", "clinic", "CH0003", "chsecret0003"}};

    private boolean rememberPin = true;
    private boolean controlPin = true;
    private boolean maskCompare = true;
    private boolean extSetting = true;
    private long authSeconds = 2 * 3600;

    private BackendServer(int port) throws Exception {
        pki = new Pki();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        routes();
        addUser("张三", "13800000001", "1001", 1, 3);
        addUser("李四", "13800000002", "1002", 1, 3);
        addUser("王五", "13800000003", "1003", 0, 0);
        users.get(addUser("赵六", "13800000004", "1004", 1, 3)).status = 0;
    }

    // ------------------------------------------------------------------ life cycle and test API

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            current = s;
            System.out.println("[server] listening on " + s.base());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("server start failed: " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public static BackendServer current() {
        return current;
    }

    public static void main(String[] args) {
        start(Integer.parseInt(System.getProperty("server.port", "18080")));
    }

    /** The last SMS code sent to a phone number, a relBizNo or an SMS uuid. */
    public static String lastSmsCode(String phoneOrRelBizNoOrUuid) {
        return LAST_SMS.get(phoneOrRelBizNoOrUuid);
    }

    /** A bound account; type 0 needs real-name certification unless realNameState is 3. Returns relBizNo. */
    public synchronized String addUser(String name, String phoneNo, String bizNum, int type, int realNameState) {
        User u = new User();
        u.id = ids.incrementAndGet();
        u.relBizNo = "RBN" + u.id;
        u.uuid = uuid();
        u.name = name == null ? "" : name;
        u.phoneNo = phoneNo == null ? "" : phoneNo;
        u.bizNums.add(bizNum == null ? "" : bizNum);
        u.type = type;
        u.realNameState = realNameState;
        u.createTime = now();
        users.put(u.relBizNo, u);
        return u.relBizNo;
    }

    /** A task the account must sign, sent by another account. Returns its wfsMainProcId. */
    public long addSignTask(String relBizNo, String title) {
        String sponsor = null;
        synchronized (this) {
            for (User u : users.values()) {
                if (!u.relBizNo.equals(relBizNo)) {
                    sponsor = u.relBizNo;
                    break;
                }
            }
        }
        return addSignTask(sponsor, title, relBizNo);
    }

    /** A task sent by sponsor to the signers, who sign in order. Returns its wfsMainProcId. */
    public synchronized long addSignTask(String sponsorRelBizNo, String title, String... signerRelBizNos) {
        Task t = new Task();
        t.id = ids.incrementAndGet();
        t.mainProcUuid = uuid();
        t.signedUuid = uuid();
        t.title = title;
        t.sponsor = sponsorRelBizNo;
        t.startTime = now();
        t.endTime = fmt(Pki.millis() + 7 * 86400000L);
        for (String s : signerRelBizNos) {
            Sub sub = new Sub();
            sub.subId = ids.incrementAndGet();
            sub.subProcUuid = uuid();
            sub.relBizNo = s;
            t.subs.add(sub);
        }
        try {
            t.pdf = Media.newPdf(t.id, title, name(sponsorRelBizNo));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tasks.put(t.id, t);
        return t.id;
    }

    /** A PC/scan login request waiting for the account; consumed once. Returns its identifyUuid. */
    public synchronized String addLoginTask(String relBizNo) {
        LoginTask l = new LoginTask();
        l.id = ids.incrementAndGet();
        l.identifyUuid = uuid();
        l.taskUuid = uuid();
        l.appUuid = uuid();
        l.identifyLoginUuid = uuid();
        l.relBizNo = relBizNo;
        logins.put(l.identifyUuid, l);
        return l.identifyUuid;
    }

    /** new, shown, claimed, approved or refused; null when unknown. */
    public synchronized String loginState(String identifyUuid) {
        LoginTask l = logins.get(identifyUuid);
        return l == null ? null : l.state;
    }

    /** Whether the latest deep-liveness order of this person was cancelled (vivoCancel). */
    public synchronized boolean vivoCancelled(String name) {
        boolean cancelled = false;
        for (Vivo v : vivos.values()) {
            cancelled = v.name.equals(name) ? v.cancelled : cancelled;
        }
        return cancelled;
    }

    /** A file-sign serial for the account of a voucherId or relBizNo, one file per Base64 hash. */
    public synchronized String addSignSerial(String voucherIdOrRelBizNo, String title, String... hashesBase64) {
        Serial s = new Serial();
        s.serial = "SS" + ids.incrementAndGet();
        s.relBizNo = vouchers.containsKey(voucherIdOrRelBizNo) ? vouchers.get(voucherIdOrRelBizNo) : voucherIdOrRelBizNo;
        s.title = title;
        for (String h : hashesBase64) {
            s.files.add(new String[]{String.valueOf(ids.incrementAndGet()), h});
        }
        serials.put(s.serial, s);
        return s.serial;
    }

    /** A CA-login sign task (QR type caSdkLogin) for the account. Returns its claimTaskId. */
    public synchronized String addCaLoginTask(String voucherIdOrRelBizNo, String title) {
        CaTask c = new CaTask();
        c.id = ids.incrementAndGet();
        c.uuid = uuid();
        c.relBizNo = vouchers.containsKey(voucherIdOrRelBizNo) ? vouchers.get(voucherIdOrRelBizNo) : voucherIdOrRelBizNo;
        c.title = title;
        c.confirmMsg = "确认登录 " + title;
        c.signHash = Pki.b64(Pki.sha256((c.uuid + title).getBytes(StandardCharsets.UTF_8)));
        caTasks.put(c.uuid, c);
        return c.uuid;
    }

    /** State of a file-sign serial: waiting, signed or refused; null when unknown. */
    public synchronized String serialState(String serial) {
        Serial s = serials.get(serial);
        return s == null ? null : s.state;
    }

    /** Status of a CA-login task: 0 waiting, 1 signed, 2 refused; -1 when unknown. */
    public synchronized int caTaskStatus(String claimTaskId) {
        CaTask c = caTask(claimTaskId);
        return c == null ? -1 : c.signStatus;
    }

    /** Re-issues the account's deposit certificate (same key) with these dates, e.g. to expire it. */
    public synchronized void setCertValidity(String relBizNo, long notBefore, long notAfter) throws Exception {
        User u = users.get(relBizNo);
        if (u == null || u.deposit == null) {
            throw new IllegalStateException("no certificate for " + relBizNo);
        }
        u.deposit.x509 = pki.issue(u.deposit.x509.getPublicKey(), u.name, u.relBizNo, notBefore, notAfter);
    }

    public synchronized void setPinSettings(boolean rememberPin, boolean controlPin) {
        this.rememberPin = rememberPin;
        this.controlPin = controlPin;
    }

    /** Off: maskCompare/standarImg/info answers 999999 (feature off). */
    public synchronized void setMaskCompareEnabled(boolean enabled) {
        this.maskCompare = enabled;
    }

    /** Off: custSignAppearanceService/extSetting answers "false" (the handwriting screen hides its extra tools). */
    public synchronized void setExtSetting(boolean enabled) {
        this.extSetting = enabled;
    }

    /** Length of a password-free signing authorisation (sign/signAuth). */
    public synchronized void setAuthSeconds(long seconds) {
        this.authSeconds = seconds;
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = Req.readAll(ex.getRequestBody());
            System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + body.length + " bytes)");
            if ("GET".equals(ex.getRequestMethod()) && (path.endsWith(".html") || path.endsWith(".pdf"))) {
                servePage(ex, path);
                return;
            }
            Req r = new Req(path, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            Handler h = null;
            int best = -1;
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String k = e.getKey();
                if ((path.endsWith("/" + k) || path.equals(k)) && k.length() > best) {
                    h = e.getValue();
                    best = k.length();
                }
            }
            JsonObject out;
            if (h == null) {
                out = envelope(404, "no such endpoint: " + path, null);
                send(ex, 404, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            try {
                synchronized (this) {
                    result = h.handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = fail(1, "服务器处理失败: " + e.getMessage());
            }
            if (result instanceof Reply && ((Reply) result).raw != null) {
                out = ((Reply) result).raw;
            } else if (result instanceof Reply) {
                Reply rep = (Reply) result;
                out = envelope(rep.code, rep.message, rep.content);
            } else {
                out = envelope(0, "操作成功", result);
            }
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void servePage(HttpExchange ex, String path) throws IOException {
        if (path.endsWith(".pdf")) {
            String id = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            byte[] pdf = null;
            synchronized (this) {
                for (Task t : tasks.values()) {
                    if (t.signedUuid.equals(id)) {
                        pdf = t.pdf;
                    }
                }
            }
            if (pdf == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/pdf", pdf);
            }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                + name + "</h3><p>" + (path.contains("protocol") ? protocolText(name) : "Branerio test server page.")
                + "</p></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private JsonObject envelope(int code, String message, Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("content", json(content));
        return o;
    }

    private JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return gson.toJsonTree(v);
    }

    /** A JSON object from key/value pairs. */
    private JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, message, null, null);
    }

    private static Reply reply(int code, String message, Object content) {
        return new Reply(code, message, content, null);
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String now() {
        return fmt(Pki.millis());
    }

    private static long parseTime(String s) {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                return new SimpleDateFormat(p).parse(s.trim()).getTime();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    private String name(String relBizNo) {
        User u = relBizNo == null ? null : users.get(relBizNo);
        return u == null ? "" : u.name;
    }

    private void log(User u, String title, String fileName) {
        u.history.add(0, new String[]{title, now(), fileName});
    }

    // ------------------------------------------------------------------ shared checks

    private User user(Req r) {
        User u = users.get(r.s("relBizNo"));
        if (u == null && vouchers.containsKey(r.s("voucherId"))) {
            u = users.get(vouchers.get(r.s("voucherId")));
        }
        // the SDK's SMS screen sends its voucherId as relBizNo
        if (u == null && vouchers.containsKey(r.s("relBizNo"))) {
            u = users.get(vouchers.get(r.s("relBizNo")));
        }
        return u;
    }

    private static String pinHash(User u, String pin) {
        return Pki.hex(Pki.sha256((u.relBizNo + ":" + pin).getBytes(StandardCharsets.UTF_8)));
    }

    /** null when the encrypted PIN is the account's PIN, else the failure reply. */
    private Reply checkPin(User u, String pinEnc) {
        if (u == null) {
            return fail(1, "用户不存在");
        }
        if (u.pinHash == null) {
            return fail(1, "尚未设置PIN码");
        }
        String pin = pki.decryptPin(pinEnc);
        if (pin == null) {
            return fail(1, "PIN码解密失败");
        }
        if (!pinHash(u, pin).equals(u.pinHash)) {
            return fail(1, "PIN码错误");
        }
        return null;
    }

    private Cert newCert(User u, PublicKey key, java.security.PrivateKey held) throws Exception {
        Cert c = new Cert();
        c.uuid = uuid();
        c.id = ids.incrementAndGet();
        c.relBizNo = u.relBizNo;
        c.key = held;
        long t = Pki.millis();
        c.x509 = pki.issue(key, u.name, u.relBizNo, t - 60000L, t + 365L * 86400000L);
        certs.put(c.uuid, c);
        return c;
    }

    private Cert certOf(Req r, String key) {
        Cert c = certs.get(r.s(key));
        if (c == null) {
            User u = user(r);
            if (u != null) {
                c = u.partner != null ? u.partner : u.deposit;
            }
        }
        return c;
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // hospital configuration and channels
        routes.put("hospConfig/queryHospConfigAll", this::hospitals);
        routes.put("hospConfig/getHospConfigByUuid", this::hospital);
        routes.put("channel/channelType", r -> {
            List<Object> l = new ArrayList<>();
            l.add(o("channelTypeCode", "hospital", "channelTypeName", "医院", "isDefault", 1));
            l.add(o("channelTypeCode", "clinic", "channelTypeName", "诊所", "isDefault", 0));
            return l;
        });
        routes.put("channel/query", this::channels);
        // accounts, SMS, PIN, deposit certificate
        routes.put("custBind/prepareWithPhoneNo", r -> prepare(r, "phone"));
        routes.put("custBind/prepareWithBizNum", r -> prepare(r, "biz"));
        routes.put("custBind/getLoginBy", r -> o("loginBy", "phoneNo,bizNum"));
        routes.put("custBind/queryPage", this::queryPage);
        routes.put("sysSms/sendSmsNew", this::sendSms);
        routes.put("sysSms/veriSmsNew", this::verifySms);
        routes.put("pin/getPinSettings", r -> o("rememberPin", rememberPin, "controlPin", controlPin));
        routes.put("deposit/cert/issueNew", r -> issueDeposit(r, false));
        routes.put("deposit/cert/reissueNew", r -> issueDeposit(r, true));
        routes.put("deposit/cert/info", this::depositInfo);
        routes.put("deposit/cert/overdueQueryNew", this::overdue);
        routes.put("deposit/cert/overdueQuery", this::overdue);
        routes.put("deposit/pin/verify", r -> {
            Reply bad = checkPin(user(r), r.s("pinEnc"));
            return bad != null ? bad : reply(0, "验证成功", null);
        });
        routes.put("deposit/pin/update", this::updatePin);
        // password-free signing and empowerment
        routes.put("sign/signAuth", this::signAuth);
        routes.put("sign/signAuth/remove", r -> {
            User u = user(r);
            if (u == null) {
                return fail(1, "用户不存在");
            }
            u.authUntil = 0;
            return reply(0, "已取消免密签名", null);
        });
        routes.put("auth/getAuthEabTimeAndCountNew", this::authTime);
        routes.put("authorize/isAuthorized", r -> {
            for (Auth a : auths.values()) {
                if (a.origin.equals(r.s("relBizNo")) && (status(a) == 0 || status(a) == 1)) {
                    return "true";
                }
            }
            return "false";
        });
        routes.put("authorize/authAllCount", this::authCount);
        routes.put("authorize/authCreate", this::authCreate);
        routes.put("authorize/authDetail", r -> {
            Auth a = auths.get(r.s("authorizationUuid"));
            return a == null ? fail(1, "授权不存在") : authJson(a);
        });
        routes.put("authorize/authCancel", r -> authChange(r, -1));
        routes.put("authorize/authPause", r -> authChange(r, 1));
        routes.put("authorize/authContinue", r -> authChange(r, 0));
        routes.put("authorize/authorizedQuery", r -> authList(r, false));
        routes.put("authorize/originQueryNew", r -> authList(r, true));
        routes.put("sign/signLogPager", this::signLog);
        // sign tasks
        routes.put("participant/base/pendingHandleList", r -> taskList(r, 0));
        routes.put("sponsor/base/list", r -> taskList(r, 1));
        routes.put("participant/base/list", r -> taskList(r, 2));
        routes.put("sponsor/base/detail", this::taskDetail);
        routes.put("participantOrderSign/base/isPinAuth", r -> {
            User u = user(r);
            return u != null && u.authUntil > Pki.millis() ? "true" : "false";
        });
        routes.put("participantOrderSign/base/executeSign", r -> execute(r, false));
        routes.put("participantOrderSign/base/executeOnceSign", r -> execute(r, true));
        routes.put("sponsorOrderSign/base/executeRevoke", this::revoke);
        routes.put("participant/base/countPending", r -> o("penndingCount", pending(r.s("relBizNo")).size()));
        routes.put("supportOrderSign/downloadOrderSignedFile", this::download);
        // signature appearance
        routes.put("custSignAppearanceService/addOfUpdate", r -> {
            User u = user(r);
            if (u == null || r.file(0) == null) {
                return fail(1, u == null ? "用户不存在" : "缺少签名图片");
            }
            u.stamp = Pki.b64(r.file(0));
            return reply(0, "保存成功", null);
        });
        routes.put("custSignAppearanceService/getMyAppearanceOne", r -> {
            User u = user(r);
            return u == null || u.stamp == null ? fail(1, "未设置签名") : o("fileBase64Data", u.stamp);
        });
        routes.put("custSignAppearanceService/extSetting", r -> extSetting ? "true" : "false");
        // PC login, scan login, push
        routes.put("jpush/register", r -> {
            User u = user(r);
            if (u == null) {
                return fail(610001, "用户不存在");
            }
            u.jpushRegistered = true;
            u.jpushUuid = r.s("jpushUuid").isEmpty() ? u.jpushUuid : r.s("jpushUuid");
            return reply(0, "注册成功", null);
        });
        routes.put("jpush/cancel", r -> {
            User u = user(r);
            if (u != null) {
                u.jpushRegistered = false;
            }
            return reply(0, "已注销", null);
        });
        routes.put("jpush/query", r -> {
            User u = user(r);
            return u != null && u.jpushRegistered && r.s("jpushUuid").equals(u.jpushUuid) ? "true" : "false";
        });
        routes.put("pclogin/authInfo", this::pcAuthInfo);
        routes.put("pclogin/check", r -> loginCheck(r, false));
        routes.put("appPushLogin/check", r -> loginCheck(r, false));
        routes.put("calogin/claim", r -> loginClaim(r, false));
        routes.put("appScanLogin/claim", r -> loginClaim(r, false));
        routes.put("authorizeScanLogin/claim", r -> loginClaim(r, true));
        routes.put("calogin/signAuth", r -> loginCheck(r, false));
        routes.put("appScanLogin/check", r -> loginCheck(r, false));
        routes.put("authorizeScanLogin/check", r -> loginCheck(r, true));
        routes.put("sysErrorLog/pushErroLog", r -> {
            errorLog.add(r.s("typeCode") + " " + r.s("voucherId") + " " + r.s("msg"));
            return reply(0, "已记录", null);
        });
        // SDK: voucher, partner certificate, protocol
        routes.put("cert/prepareWithBizNo", this::prepareVoucher);
        routes.put("cert/appendPhoneNo", r -> {
            User u = user(r);
            if (u == null) {
                return fail(1, "凭证无效");
            }
            u.phoneNo = r.s("phoneNo");
            return reply(0, "操作成功", null);
        });
        routes.put("cert/getCertInfo", this::partnerInfo);
        routes.put("cert/issueCertPartner", this::issuePartner);
        routes.put("protocol/getProtocol", r -> o("id", 1, "protocolType", "free_PIN_code_signing", "name", "免密签署协议",
                "contentUrl", base() + "/protocol/free_PIN_code_signing.html"));
        routes.put("protocol/getSignHash", this::protocolHash);
        routes.put("protocol/protocolSign", this::protocolSign);
        // SDK: file, hash and CA-login signing
        routes.put("filesign/checkPerson", r -> {
            Serial s = serials.get(r.s("signSerial"));
            User u = user(r);
            if (s == null) {
                return fail(1, "签名流水号不存在");
            }
            return u != null && u.relBizNo.equals(s.relBizNo) ? reply(0, "验证通过", null) : fail(1, "签署人不匹配");
        });
        routes.put("filesign/checkSignSerial", this::checkSerial);
        routes.put("filesign/signFiles", r -> signSerial(r, "fileHashList"));
        routes.put("gwManyFileSign/claim", this::claimSerial);
        routes.put("gwManyFileSign/approve", r -> signSerial(r, "signValueInfos"));
        routes.put("p7/getPkcs7data", this::p7One);
        routes.put("p7/packagePkcs7datas", this::p7Many);
        routes.put("caSdkLogin/claimRmTask", this::caClaim);
        routes.put("caSdkLogin/signRmCheck", this::caCheck);
        // face and identity
        routes.put("face/info", r -> {
            User u = user(r);
            if (u == null) {
                return fail(1, "用户不存在");
            }
            return o("storedStandardImg", u.face != null, "standardImgBase64", u.face == null ? "" : Pki.b64(u.face));
        });
        routes.put("face/compare", this::faceCompare);
        routes.put("face/saveOrUpdate", r -> {
            User u = user(r);
            if (u == null || r.file(0) == null) {
                return fail(1, u == null ? "用户不存在" : "缺少人脸照片");
            }
            u.face = r.file(0);
            return reply(0, "人脸照片已保存", null);
        });
        routes.put("maskCompare/standarImg/info", r -> {
            User u = user(r);
            if (!maskCompare) {
                return fail(999999, "功能未开启");
            }
            if (u == null) {
                return fail(1, "用户不存在");
            }
            return o("storedStandardImg", u.standardImg != null, "standardImgBase64", u.standardImg == null ? "" : Pki.b64(u.standardImg));
        });
        routes.put("maskCompare/standarImg/addOrModify", r -> {
            User u = user(r);
            Reply bad = checkPin(u, r.s("pinEnc"));
            if (bad != null) {
                return bad;
            }
            if (r.file(0) == null) {
                return fail(1, "缺少标准照");
            }
            u.standardImg = r.file(0);
            return reply(0, "标准照已保存", null);
        });
        routes.put("faceplus/livingDetect", this::livingDetect);
        routes.put("identification/ocr4ID", r -> ocr(r, true));
        routes.put("identify/ocr4ID", r -> ocr(r, false));
        routes.put("identification/comparisonId", r -> compareId(r, true));
        routes.put("identify/comparisonID", r -> compareId(r, false));
        routes.put("identification/checkPerson", this::checkPerson);
        routes.put("identification/storeVideo", r -> {
            String owner = storeUuids.get(r.s("storeUuid"));
            if (owner == null) {
                return fail(1, "storeUuid无效");
            }
            if (r.file(0) == null) {
                return fail(1, "缺少视频文件");
            }
            storeUuids.put(r.s("storeUuid"), owner + ":video=" + r.file(0).length);
            return reply(0, "视频已保存", null);
        });
        // WeBank deep liveness: this server's vivodetection side and the face server
        routes.put("vivodetection/prepare4VivoDetection", this::vivoPrepare);
        routes.put("vivodetection/loginSign", this::vivoLoginSign);
        routes.put("webankpartner/loginSign", this::vivoLoginSign);
        routes.put("sdkvivo/loginSignbyvoucherId", this::vivoLoginSign);
        routes.put("vivodetection/checkSign", this::vivoCheckSign);
        routes.put("webankpartner/checkSign", this::vivoCheckSign);
        routes.put("sdkvivo/checkSign", this::vivoCheckSign);
        routes.put("vivodetection/vivoCancel", this::vivoCancel);
        routes.put("sdkvivo/vivoCancel", this::vivoCancel);
        routes.put("api/idap/v2/ssoLogin", this::wbLogin);
        routes.put("api/senior/getlips4", this::wbLips);
        routes.put("api/middle/getactivetype", r -> wb(r, o("activeType", "1")));
        routes.put("api/senior/facecompareFour", this::wbCompare);
        routes.put("api/middle/facecompare", this::wbCompare);
    }

    // ------------------------------------------------------------------ hospitals and channels

    private Object hospitals(Req r) {
        List<Object> l = new ArrayList<>();
        for (String[] h : hospitals) {
            if (h[1].contains(r.s("name"))) {
                l.add(o("uuid", h[0], "name", h[1]));
            }
        }
        return o("recordList", l, "totalCount", l.size());
    }

    private Object hospital(Req r) {
        for (String[] h : hospitals) {
            if (h[0].equals(r.s("uuid"))) {
                return o("uuid", h[0], "name", h[1], "url", base(), "channelCode", h[2], "channelSecret", h[3]);
            }
        }
        return fail(1, "医院配置不存在");
    }

    private Object channels(Req r) {
        List<Object> l = new ArrayList<>();
        for (String[] c : channels) {
            if (c[0].contains(r.s("channelName")) && (r.s("channelType").isEmpty() || r.s("channelType").equals(c[1]))) {
                l.add(o("channelName", c[0], "channelType", c[1], "gatewayUrl", base(), "appId", c[2],
                        "channelSecret", Pki.aesEcb(c[3], appSecret), "h5ModeEnabled", 1,
                        "h5Url", base() + "/h5/login.html", "type", 1));
            }
        }
        int size = Math.max(1, r.i("numPerPage", 10));
        int page = Math.max(1, r.i("pageNum", 1));
        int pages = (l.size() + size - 1) / size;
        List<Object> part = new ArrayList<>(l.subList(Math.min(l.size(), (page - 1) * size), Math.min(l.size(), page * size)));
        return o("records", part, "current", page, "pages", pages, "total", l.size(), "size", size);
    }

    // ------------------------------------------------------------------ accounts, SMS, PIN, deposit certificate

    private JsonObject bizInfo(User u) {
        return o("relBizNo", u.relBizNo, "bizInfo", String.join(",", u.bizNums), "phoneNo", u.phoneNo, "type", u.type,
                "status", u.status, "realNameState", u.realNameState, "certStatus", u.deposit != null ? 1 : 0,
                "stampStatus", u.stamp != null ? 1 : 0, "id", u.id, "uuid", u.uuid, "name", u.name, "idcard", u.idcard,
                "jpushUuid", u.jpushUuid, "department", u.department, "channelName", "第一人民医院", "channelId", "CH0001",
                "createTime", u.createTime, "updateTime", now(), "smsStatus", 1, "version", 1);
    }

    private Object prepare(Req r, String by) {
        String key = by.equals("phone") ? r.s("phoneNo") : r.s("bizNum");
        for (User u : users.values()) {
            if (by.equals("phone") ? u.phoneNo.equals(key) : u.bizNums.contains(key)) {
                return bizInfo(u);
            }
        }
        return fail(1, by.equals("phone") ? "该手机号未绑定账号" : "该工号未绑定账号");
    }

    private Object queryPage(Req r) {
        List<Object> l = new ArrayList<>();
        for (User u : users.values()) {
            boolean biz = r.s("bizNum").isEmpty();
            for (String b : u.bizNums) {
                biz |= b.contains(r.s("bizNum"));
            }
            if (u.status == 1 && u.name.contains(r.s("name")) && u.phoneNo.contains(r.s("phoneNo")) && biz) {
                List<Object> nums = new ArrayList<>();
                for (String b : u.bizNums) {
                    nums.add(o("bizNum", b));
                }
                l.add(o("name", u.name, "phoneNo", u.phoneNo, "relBizNo", u.relBizNo, "id", u.id, "custNumDTOs", nums));
            }
        }
        return page(l, r.i("pageNum", 1), r.i("numPerPage", 10));
    }

    private JsonObject page(List<Object> l, int page, int size) {
        page = Math.max(1, page);
        size = Math.max(1, size);
        int from = Math.min(l.size(), (page - 1) * size);
        List<Object> part = new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
        int pages = (l.size() + size - 1) / size;
        return o("totalCount", l.size(), "recordList", part, "pageNum", page, "currentPage", page, "numPerPage", size,
                "pageCount", pages, "beginPageIndex", 1, "endPageIndex", Math.max(1, pages));
    }

    private Object sendSms(Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        String code = String.format("%06d", Pki.RANDOM.nextInt(1000000));
        String id = uuid();
        sms.put(id, new String[]{u.relBizNo, code, String.valueOf(Pki.millis() + 5 * 60000L), ""});
        LAST_SMS.put(id, code);
        LAST_SMS.put(u.relBizNo, code);
        LAST_SMS.put(u.phoneNo, code);
        System.out.println("[server] SMS to " + u.phoneNo + " (" + u.relBizNo + ", type " + r.s("smsType") + "): code " + code + " uuid " + id);
        return reply(0, "验证码已发送", id);
    }

    private Object verifySms(Req r) {
        String[] s = sms.get(r.s("uuid"));
        if (s == null) {
            return fail(1, "验证码无效，请重新获取");
        }
        if (Long.parseLong(s[2]) < Pki.millis()) {
            return fail(1, "验证码已过期");
        }
        if (!s[1].equals(r.s("veriCode").trim())) {
            return fail(1, "验证码错误");
        }
        s[3] = "verified";
        User u = users.get(s[0]);
        if (u.jpushUuid == null) {
            u.jpushUuid = uuid();
        }
        return o("jpushUuid", u.jpushUuid, "uuid", r.s("uuid"));
    }

    private Object issueDeposit(Req r, boolean reissue) throws Exception {
        User u = user(r);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        if (!reissue && u.deposit != null) {
            return fail(1, "证书已存在");
        }
        String pin = pki.decryptPin(r.s("pinEnc"));
        if (pin == null || pin.isEmpty()) {
            return fail(1, "PIN码解密失败");
        }
        KeyPair kp = Pki.newKeyPair();
        u.deposit = newCert(u, kp.getPublic(), kp.getPrivate());
        u.pinHash = pinHash(u, pin);
        u.authUntil = 0;
        if (reissue) {
            for (Auth a : auths.values()) {
                if (a.origin.equals(u.relBizNo) && a.status >= 0) {
                    a.status = -1;
                }
            }
        }
        return reply(0, reissue ? "证书已重新签发" : "证书已签发", o("certUuid", u.deposit.uuid, "certNo", serial(u.deposit.x509)));
    }

    private static String serial(X509Certificate c) {
        return c.getSerialNumber().toString(16).toUpperCase();
    }

    private static String cn(String dn) {
        for (String p : dn.split("(?<!\\\\),")) {
            if (p.trim().startsWith("CN=")) {
                return p.trim().substring(3).replace("\\", "");
            }
        }
        return dn;
    }

    private Object depositInfo(Req r) {
        User u = user(r);
        if (u == null || u.deposit == null) {
            return fail(200005, "证书不存在");
        }
        X509Certificate c = u.deposit.x509;
        return o("owner", u.name, "issuer", cn(c.getIssuerX500Principal().getName()), "idCard", u.idcard,
                "certNo", serial(c), "nbf", fmt(c.getNotBefore().getTime()), "naf", fmt(c.getNotAfter().getTime()),
                "algType", "RSA2048 " + c.getSigAlgName(), "certUuid", u.deposit.uuid);
    }

    private Object overdue(Req r) {
        User u = user(r);
        Cert c = u == null ? null : (u.deposit != null ? u.deposit : u.partner);
        if (c == null) {
            return fail(200005, "证书不存在");
        }
        long naf = c.x509.getNotAfter().getTime();
        long left = naf - Pki.millis();
        JsonObject info = o("naf", fmt(naf), "days", left / 86400000L, "certType", r.s("certType"));
        if (left <= 0) {
            return reply(10003, "证书已过期，请重新申请", info);
        }
        if (left < 30L * 86400000L) {
            return reply(10009, "证书将于" + fmt(naf) + "过期", info);
        }
        return info;
    }

    private Object updatePin(Req r) {
        User u = user(r);
        Reply bad = checkPin(u, r.s("oldPinEnc"));
        if (bad != null) {
            return bad;
        }
        String pin = pki.decryptPin(r.s("newPinEnc"));
        if (pin == null || pin.isEmpty()) {
            return fail(1, "新PIN码解密失败");
        }
        u.pinHash = pinHash(u, pin);
        return reply(0, "PIN码修改成功", null);
    }

    // ------------------------------------------------------------------ password-free signing, empowerment

    private Object signAuth(Req r) {
        User u = user(r);
        Reply bad = checkPin(u, r.s("pinEnc"));
        if (bad != null) {
            return bad;
        }
        if (u.deposit == null) {
            return fail(200005, "证书不存在");
        }
        u.authUntil = Pki.millis() + authSeconds * 1000L;
        u.authSignCount = 0;
        return reply(0, "免密签名已开启", o("availabelTime", authSeconds));
    }

    private Object authTime(Req r) {
        User u = user(r);
        long left = u == null ? 0 : u.authUntil - Pki.millis();
        if (left <= 0) {
            return fail(1, "未开启免密签名");
        }
        return o("availabelTime", left / 1000, "unitTime", "s", "signCount", u.authSignCount);
    }

    private static int status(Auth a) {
        if (a.status >= 0 && parseTime(a.end) > 0 && parseTime(a.end) < Pki.millis()) {
            return 2;
        }
        return a.status;
    }

    private JsonObject authJson(Auth a) {
        User o = users.get(a.origin);
        User t = users.get(a.authorized);
        return o("authorizationUuid", a.uuid, "authorStartTime", a.start, "authorEndTime", a.end,
                "authorTime", a.created, "originRelbizno", a.origin, "originPersonName", o.name, "originBizNumList", o.bizNums,
                "authorizedRelbizno", a.authorized, "authorizedPersonName", t.name, "authorizedBizNumList", t.bizNums,
                "status", status(a));
    }

    private Object authCount(Req r) {
        int authorized = 0;
        int origin = 0;
        for (Auth a : auths.values()) {
            int s = status(a);
            if (s == 0 || s == 1) {
                authorized += a.authorized.equals(r.s("relBizNo")) ? 1 : 0;
                origin += a.origin.equals(r.s("relBizNo")) ? 1 : 0;
            }
        }
        return o("authorizedCount", authorized, "originCount", origin);
    }

    private Object authCreate(Req r) {
        User u = user(r);
        User to = users.get(r.s("authorizedRelBizNo"));
        Reply bad = checkPin(u, r.s("pinEnc"));
        if (bad != null) {
            return bad;
        }
        if (to == null || to == u) {
            return fail(1, "被授权人无效");
        }
        long start = parseTime(r.s("authorizeStartTime"));
        long end = parseTime(r.s("authorizeEndTime"));
        if (start < 0 || end < 0 || end <= start) {
            return fail(1, "授权时间无效");
        }
        if (end <= Pki.millis()) {
            return fail(1, "结束时间已过");
        }
        Auth a = new Auth();
        a.uuid = uuid();
        a.origin = u.relBizNo;
        a.authorized = to.relBizNo;
        a.start = fmt(start);
        a.end = fmt(end);
        a.created = now();
        auths.put(a.uuid, a);
        return reply(0, "授权成功", a.uuid);
    }

    private Object authChange(Req r, int to) {
        Auth a = auths.get(r.s("authorizationUuid"));
        if (a == null) {
            return fail(1, "授权不存在");
        }
        User u = user(r);
        Reply bad = checkPin(u, r.s("pinEnc"));
        if (bad != null) {
            return bad;
        }
        if (!a.origin.equals(u.relBizNo)) {
            return fail(1, "只有授权人可以修改授权");
        }
        int s = status(a);
        if ((to == -1 && (s == 0 || s == 1)) || (to == 1 && s == 0) || (to == 0 && s == 1)) {
            a.status = to;
            return reply(0, to == -1 ? "授权已取消" : to == 1 ? "授权已冻结" : "授权已解冻", authJson(a));
        }
        return fail(1, "当前状态不能执行此操作");
    }

    private Object authList(Req r, boolean mine) {
        List<Object> l = new ArrayList<>();
        List<Auth> all = new ArrayList<>(auths.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Auth a = all.get(i);
            if ((mine ? a.origin : a.authorized).equals(r.s("relBizNo"))) {
                l.add(authJson(a));
            }
        }
        return page(l, r.i("pageNum", 1), r.i("numPerPage", 10));
    }

    private Object signLog(Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        List<Object> l = new ArrayList<>();
        for (String[] h : u.history) {
            if (h[0].contains(r.s("title"))) {
                l.add(o("title", h[0], "signTime", h[1], "fileName", h[2]));
            }
        }
        return page(l, r.i("pageNum", 1), r.i("numPerPage", 10));
    }

    // ------------------------------------------------------------------ sign tasks

    private static boolean ended(Task t) {
        return !"sponsor".equals(t.status);
    }

    private static Sub subOf(Task t, String relBizNo) {
        for (Sub s : t.subs) {
            if (s.relBizNo.equals(relBizNo)) {
                return s;
            }
        }
        return null;
    }

    /** The signer's turn: the task runs, the signer waits and everyone before has signed. */
    private static boolean turn(Task t, Sub s) {
        if (ended(t) || s == null || !"waiting".equals(s.status)) {
            return false;
        }
        for (Sub x : t.subs) {
            if (x == s) {
                return true;
            }
            if (!"signed".equals(x.status)) {
                return false;
            }
        }
        return false;
    }

    private List<Task> pending(String relBizNo) {
        List<Task> l = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (turn(t, subOf(t, relBizNo))) {
                l.add(t);
            }
        }
        return l;
    }

    private Object taskList(Req r, int type) {
        String me = r.s("relBizNo");
        List<Task> all = new ArrayList<>(tasks.values());
        List<Object> l = new ArrayList<>();
        long from = r.s("startTime").isEmpty() ? -1 : parseTime(r.s("startTime"));
        long to = r.s("order").isEmpty() ? -1 : parseTime(r.s("order"));
        if (to < 0 && from > 0 && !r.s("startTime").contains(":")) {
            to = from + 86400000L - 1;
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            Task t = all.get(i);
            Sub mine = subOf(t, me);
            String status;
            if (type == 0) {
                if (!turn(t, mine)) {
                    continue;
                }
                status = "waiting";
            } else if (type == 1) {
                if (!me.equals(t.sponsor)) {
                    continue;
                }
                status = t.status;
            } else {
                if (mine == null || (!ended(t) && "waiting".equals(mine.status))) {
                    continue;
                }
                status = ended(t) ? t.status : mine.status;
            }
            long start = parseTime(t.startTime);
            if (!t.title.contains(r.s("title")) || (from > 0 && start < from) || (to > 0 && start > to)
                    || (!r.s("mainProcId").isEmpty() && !r.s("mainProcId").equals(String.valueOf(t.id)))) {
                continue;
            }
            List<String> signers = new ArrayList<>();
            for (Sub s : t.subs) {
                signers.add(name(s.relBizNo));
            }
            l.add(o("wfsMainProcId", t.id, "mainProcUuid", t.mainProcUuid, "subProcUuid", mine == null ? "" : mine.subProcUuid,
                    "title", t.title, "startTime", t.startTime, "endTime", t.endTime, "startBindName", name(t.sponsor),
                    "signBindName", type == 1 ? String.join(",", signers) : name(me), "status", status));
        }
        return page(l, r.i("pageNum", 1), r.i("numPerPage", 10));
    }

    private Object taskDetail(Req r) {
        Task t = tasks.get((long) r.i("mainProcId", -1));
        if (t == null) {
            return fail(1, "签署任务不存在");
        }
        String me = r.s("relBizNo");
        Sub mine = subOf(t, me);
        List<Object> subs = new ArrayList<>();
        for (Sub s : t.subs) {
            User u = users.get(s.relBizNo);
            subs.add(o("subId", s.subId, "subProcUuid", s.subProcUuid, "signedTime", s.signedTime, "status", s.status,
                    "signBindName", u == null ? "" : u.name, "phoneNo", u == null ? "" : u.phoneNo));
        }
        User sp = users.get(t.sponsor);
        return o("subExeId", mine == null ? 0 : mine.subId, "signedUuid", t.signedUuid, "title", t.title,
                "startTime", t.startTime, "endTime", t.endTime, "startBindName", sp == null ? "" : sp.name,
                "startPhone", sp == null ? "" : sp.phoneNo, "status", t.status, "canSignedByMe", turn(t, mine),
                "canRejectedByMe", turn(t, mine), "canRevokeByMe", me.equals(t.sponsor) && !ended(t),
                "subDetailDtoList", subs);
    }

    private Object execute(Req r, boolean withPin) throws Exception {
        User u = user(r);
        Task t = null;
        Sub sub = null;
        for (Task x : tasks.values()) {
            for (Sub s : x.subs) {
                if (s.subProcUuid.equals(r.s("subProcUuid"))) {
                    t = x;
                    sub = s;
                }
            }
        }
        if (u == null || t == null) {
            return fail(1, "签署任务不存在");
        }
        if (!sub.relBizNo.equals(u.relBizNo)) {
            return fail(1, "不是您的签署任务");
        }
        if (!turn(t, sub)) {
            return fail(1, "当前不能处理该任务");
        }
        if ("reject".equals(r.s("executeStatus"))) {
            sub.status = "reject";
            sub.signedTime = now();
            t.status = "reject";
            return reply(0, "已拒签", null);
        }
        if (withPin) {
            Reply bad = checkPin(u, r.s("pinEncBase64"));
            if (bad != null) {
                return bad;
            }
        } else if (u.authUntil <= Pki.millis()) {
            return fail(1, "未开启免密签名，请输入PIN码签署");
        }
        if (u.deposit == null) {
            return fail(200005, "证书不存在");
        }
        t.pdf = Media.signPdf(t.pdf, u.deposit.key, u.deposit.x509, u.relBizNo, "sign task " + t.id);
        sub.status = "signed";
        sub.signedTime = now();
        if (!withPin) {
            u.authSignCount++;
        }
        boolean all = true;
        for (Sub s : t.subs) {
            all &= "signed".equals(s.status);
        }
        if (all) {
            t.status = "complete";
        }
        log(u, t.title, t.title + ".pdf");
        return reply(0, "签署成功", null);
    }

    private Object revoke(Req r) {
        for (Task t : tasks.values()) {
            if (t.mainProcUuid.equals(r.s("mainProcUuid"))) {
                if (!r.s("relBizNo").equals(t.sponsor)) {
                    return fail(1, "只有发起人可以撤回");
                }
                if (ended(t)) {
                    return fail(1, "任务已结束，不能撤回");
                }
                t.status = "revoke";
                return reply(0, "已撤回", null);
            }
        }
        return fail(1, "签署任务不存在");
    }

    private Object download(Req r) {
        for (Task t : tasks.values()) {
            if (t.signedUuid.equals(r.s("signedUuid"))) {
                return o("fileContentBase64", Pki.b64(t.pdf), "fileName", t.title + ".pdf");
            }
        }
        return fail(1, "文件不存在");
    }

    // ------------------------------------------------------------------ PC and scan login

    private Object pcAuthInfo(Req r) {
        for (LoginTask l : logins.values()) {
            if (l.relBizNo != null && l.relBizNo.equals(r.s("relBizNo")) && "new".equals(l.state)) {
                l.state = "shown";
                return o("identifyUuid", l.identifyUuid, "taskUuid", l.taskUuid, "appUuid", l.appUuid);
            }
        }
        return fail(1, "暂无登录请求");
    }

    private Object loginClaim(Req r, boolean forOrigin) {
        LoginTask l = logins.get(r.s("identifyUuid"));
        if (l == null || "approved".equals(l.state) || "refused".equals(l.state)) {
            return fail(1, "二维码已失效");
        }
        String who = forOrigin ? r.s("originRelBizNo") : l.relBizNo;
        if (forOrigin && !empowered(who, r.s("relBizNo"))) {
            return fail(1, "没有有效的授权");
        }
        User u = users.get(who);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        l.state = "claimed";
        return o("bizNums", String.join(",", u.bizNums), "identifyLoginUuid", l.identifyLoginUuid, "id", l.id);
    }

    private boolean empowered(String origin, String authorized) {
        long now = Pki.millis();
        for (Auth a : auths.values()) {
            if (a.origin.equals(origin) && a.authorized.equals(authorized) && status(a) == 0 && parseTime(a.start) <= now) {
                return true;
            }
        }
        return false;
    }

    private Object loginCheck(Req r, boolean forOrigin) {
        LoginTask l = logins.get(r.s("identifyUuid"));
        if (l == null || "approved".equals(l.state) || "refused".equals(l.state)) {
            return fail(1, "登录请求已失效");
        }
        if (!"1".equals(r.s("resStatus"))) {
            l.state = "refused";
            return reply(0, "已拒绝登录", null);
        }
        String who = forOrigin ? r.s("relBizNo") : (l.relBizNo != null ? l.relBizNo : r.s("relBizNo"));
        if (forOrigin && !empowered(r.s("originRelBizNo"), who)) {
            return fail(1, "没有有效的授权");
        }
        Reply bad = checkPin(users.get(who), r.s("pinEnc"));
        if (bad != null) {
            return bad;
        }
        l.state = "approved";
        return reply(0, "登录成功", null);
    }

    // ------------------------------------------------------------------ SDK: voucher, partner certificate, protocol

    private Object prepareVoucher(Req r) {
        User found = null;
        for (User u : users.values()) {
            if (u.bizNums.contains(r.s("bizNo")) || (!r.s("phoneNo").isEmpty() && u.phoneNo.equals(r.s("phoneNo")))) {
                found = u;
                break;
            }
        }
        if (found == null) {
            if (r.s("bizNo").isEmpty()) {
                return fail(1, "bizNo不能为空");
            }
            found = users.get(addUser(r.s("bizNo"), r.s("phoneNo"), r.s("bizNo"), 1, 0));
        }
        String v = "VCH" + uuid();
        vouchers.put(v, found.relBizNo);
        return o("voucherId", v);
    }

    private JsonObject certModel(User u, Cert c) {
        X509Certificate x = c.x509;
        try {
            return o("uuid", c.uuid, "id", c.id, "certNo", serial(x), "certSerialNumber", serial(x),
                    "certNotBefore", fmt(x.getNotBefore().getTime()), "certNotAfter", fmt(x.getNotAfter().getTime()),
                    "startDate", fmt(x.getNotBefore().getTime()), "endDate", fmt(x.getNotAfter().getTime()),
                    "signCert", Pki.b64(x.getEncoded()), "publicKey", Pki.b64(x.getPublicKey().getEncoded()),
                    "certStatus", 1, "certIssuerName", x.getIssuerX500Principal().getName(),
                    "certSubjectName", x.getSubjectX500Principal().getName(), "certSigAlgName", x.getSigAlgName(),
                    "certName", u.name, "personName", u.name, "personId", u.id, "creditNumber", u.idcard,
                    "mobileName", u.phoneNo, "keytype", "RSA", "certType", "RSA", "certVerson", "V" + x.getVersion());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object partnerInfo(Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "凭证无效");
        }
        if (u.partner != null) {
            return certModel(u, u.partner);
        }
        if (r.i("checkPinProtocol", 0) > 0 && !u.freePinAgreed) {
            return fail(710002, "请先签署免密协议");
        }
        return fail(200005, "证书不存在");
    }

    private Object issuePartner(Req r) throws Exception {
        User u = user(r);
        if (u == null) {
            return fail(1, "凭证无效");
        }
        String smsUuid = r.s("smsCodeValidUuid");
        if (!smsUuid.isEmpty() && !"null".equals(smsUuid)) {
            String[] s = sms.get(smsUuid);
            if (s == null || !"verified".equals(s[3]) || !s[0].equals(u.relBizNo)) {
                return fail(1, "短信验证无效");
            }
        }
        PublicKey key;
        try {
            key = Pki.parsePublicKey(r.s("publicKey"));
        } catch (Exception e) {
            return fail(1, "公钥格式错误");
        }
        u.partner = newCert(u, key, null);
        return certModel(u, u.partner);
    }

    private String protocolText(String name) {
        return "免密签署协议 (" + name + "): 同意后，本机在协议有效期内可免输入PIN码完成签署。";
    }

    private Object protocolHash(Req r) {
        User u = user(r);
        if (u == null || u.partner == null) {
            return fail(200005, "证书不存在");
        }
        String id = uuid();
        String hash = Pki.b64(Pki.sha256((protocolText("free_PIN_code_signing") + id).getBytes(StandardCharsets.UTF_8)));
        protocolHashes.put(id, hash);
        return o("uuid", id, "certId", u.partner.id, "certUuid", u.partner.uuid, "fileid", "protocol-" + r.s("protocolId"), "signHash", hash);
    }

    private Object protocolSign(Req r) {
        User u = user(r);
        String hash = protocolHashes.get(r.s("uuid"));
        if (u == null || hash == null) {
            return fail(1, "协议签署任务不存在");
        }
        // result is the PIN mode chosen on the agreement: 2 = free-PIN (device PIN) agreed, 1 = typed PIN
        if (r.i("result", 0) != 2) {
            u.freePinAgreed = false;
            return reply(0, "已拒绝协议", null);
        }
        if (u.partner == null || Pki.verified(u.partner.x509.getPublicKey(), hash, r.s("signature")) == null) {
            return fail(1, "签名验证失败");
        }
        u.freePinAgreed = true;
        protocolHashes.remove(r.s("uuid"));
        return reply(0, "协议签署成功", null);
    }

    // ------------------------------------------------------------------ SDK: file, hash and CA-login signing

    private Object checkSerial(Req r) {
        Serial s = serials.get(r.s("signSerial"));
        if (s == null) {
            return fail(1, "签名流水号不存在");
        }
        User u = users.get(s.relBizNo);
        if (u == null || u.partner == null) {
            return fail(200005, "证书不存在");
        }
        List<Object> files = new ArrayList<>();
        for (String[] f : s.files) {
            files.add(o("id", Long.parseLong(f[0]), "hash", f[1]));
        }
        return o("result", 1, "certType", "RSA", "docVersion", s.docVersion, "signCertUuid", u.partner.uuid,
                "signCertId", u.partner.id, "protocolStatus", u.freePinAgreed ? 2 : 1, "signTitle", s.title,
                "fileSignHashTransferList", files);
    }

    private Object claimSerial(Req r) {
        Serial s = serials.get(r.s("signSerial"));
        User u = user(r);
        if (s == null) {
            return fail(1, "签名流水号不存在");
        }
        if (u == null || !u.relBizNo.equals(s.relBizNo)) {
            return fail(1, "签署人不匹配");
        }
        if (u.partner == null) {
            return fail(200005, "证书不存在");
        }
        List<Object> files = new ArrayList<>();
        for (String[] f : s.files) {
            files.add(o("id", Long.parseLong(f[0]), "signHash", f[1], "fileName", "file" + f[0] + ".pdf", "fileTitle", s.title));
        }
        JsonObject content = o("protocolStatus", u.freePinAgreed ? 2 : 1, "manyFileSignInfo",
                o("signCertUuid", u.partner.uuid, "signCertId", u.partner.id, "signTitle", s.title, "uuid", s.serial,
                        "sender", "Branerio", "fileDetailTransfers", files));
        boolean again = s.claimed;
        s.claimed = true;
        return again ? reply(41031, "任务已认领", content) : content;
    }

    private static String field(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                return o.get(k).getAsString();
            }
        }
        return null;
    }

    private Object signSerial(Req r, String listKey) {
        Serial s = serials.get(r.s("signSerial"));
        if (s == null) {
            return fail(1, "签名流水号不存在");
        }
        if (!"waiting".equals(s.state)) {
            return fail(1, "该任务已处理");
        }
        User u = users.get(s.relBizNo);
        if (r.f.has("result") && r.i("result", 1) != 1) {
            s.state = "refused";
            return reply(0, "已拒绝签署", null);
        }
        if (u == null || u.partner == null) {
            return fail(200005, "证书不存在");
        }
        JsonArray list = r.list(listKey);
        for (String[] f : s.files) {
            boolean ok = false;
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                String sig = field(o, "signature", "signValue", "sign", "signValueBase64", "signData");
                if (f[0].equals(field(o, "id", "fileId")) && Pki.verified(u.partner.x509.getPublicKey(), f[1], sig) != null) {
                    ok = true;
                }
            }
            if (!ok) {
                return fail(1, "文件" + f[0] + "签名验证失败");
            }
        }
        s.state = "signed";
        log(u, s.title, s.serial);
        return reply(0, "签署成功", null);
    }

    private JsonObject p7(Cert c, String id, String summary, String signature) throws Exception {
        byte[] content = Pki.verified(c.x509.getPublicKey(), summary, signature);
        if (content == null) {
            return null;
        }
        return o("p7", Pki.b64(Pki.p7(c.x509, content, Req.b64(signature))), "signNo", id);
    }

    private Object p7One(Req r) throws Exception {
        Cert c = certOf(r, "certuuid");
        if (c == null) {
            return fail(200005, "证书不存在");
        }
        JsonObject p = p7(c, uuid(), r.s("summary"), r.s("signature"));
        if (p == null) {
            return fail(1, "签名验证失败");
        }
        List<Object> l = new ArrayList<>();
        l.add(p);
        return l;
    }

    private Object p7Many(Req r) throws Exception {
        Cert c = certOf(r, "certuuid");
        if (c == null) {
            return fail(200005, "证书不存在");
        }
        List<Object> l = new ArrayList<>();
        for (JsonElement e : r.list("signDataList")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject p = p7(c, field(o, "id"), field(o, "summary"), field(o, "signature"));
            if (p == null) {
                return fail(1, "第" + field(o, "id") + "项签名验证失败");
            }
            l.add(p);
        }
        return l;
    }

    private JsonObject caJson(CaTask c, Cert cert) {
        User u = users.get(c.relBizNo);
        return o("type", "caSdkLogin", "confirmMsg", c.confirmMsg, "busAccountName", u == null ? "" : u.name,
                "userName", u == null ? "" : u.name, "phone", u == null ? "" : u.phoneNo,
                "signInfo", o("id", c.id, "uuid", c.uuid, "signTitle", c.title, "signHash", c.signHash,
                        "signCertUuid", cert == null ? "" : cert.uuid, "signCertId", cert == null ? 0 : cert.id,
                        "signStatus", c.signStatus, "signResult", c.signStatus, "taskSignStatus", c.signStatus,
                        "taskSignResult", c.signStatus, "sender", "Branerio", "doer", u == null ? "" : u.name,
                        "createTime", Pki.millis(), "signType", 1, "channelStr", "SDK"));
    }

    private CaTask caTask(String id) {
        for (CaTask c : caTasks.values()) {
            if (c.uuid.equals(id) || String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Object caClaim(Req r) {
        CaTask c = caTask(r.s("claimTaskId"));
        User u = user(r);
        if (c == null || c.signStatus != 0) {
            return fail(1, "登录任务不存在或已处理");
        }
        if (u == null || !u.relBizNo.equals(c.relBizNo)) {
            return fail(1, "签署人不匹配");
        }
        if (u.partner == null) {
            return fail(200005, "证书不存在");
        }
        return caJson(c, u.partner);
    }

    private Object caCheck(Req r) {
        CaTask c = caTask(r.s("signTaskId"));
        User u = user(r);
        if (c == null || c.signStatus != 0) {
            return fail(1, "登录任务不存在或已处理");
        }
        if (u == null || u.partner == null || !u.relBizNo.equals(c.relBizNo)) {
            return fail(1, "签署人不匹配");
        }
        if (r.i("result", 1) != 1) {
            c.signStatus = 2;
            return caJson(c, u.partner);
        }
        if (Pki.verified(u.partner.x509.getPublicKey(), c.signHash, r.s("signValueBase64")) == null) {
            return fail(1, "签名验证失败");
        }
        c.signStatus = 1;
        log(u, c.title, "");
        return caJson(c, u.partner);
    }

    // ------------------------------------------------------------------ face and identity

    private Object faceCompare(Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        if (u.face == null) {
            return fail(1, "未设置人脸照片");
        }
        if (r.file(0) == null) {
            return fail(1, "缺少人脸照片");
        }
        return Media.sameFace(u.face, r.file(0)) ? reply(0, "人脸比对成功", o("matchResult", 1)) : fail(1, "人脸比对失败");
    }

    private String newStore(String owner) {
        String id = uuid();
        storeUuids.put(id, owner);
        return id;
    }

    private Object livingDetect(Req r) {
        User u = user(r);
        byte[] a = r.file(0);
        byte[] b = r.file(1);
        if (a == null || b == null) {
            return fail(1, "缺少照片");
        }
        boolean identity = u == null || ((u.idcard.isEmpty() || u.idcard.equalsIgnoreCase(r.s("certId")))
                && (r.s("name").isEmpty() || u.name.equals(r.s("name"))));
        boolean same = Media.sameFace(a, b) || (u != null && u.face != null && Media.sameFace(u.face, a));
        int match = identity && same ? 1 : 0;
        return o("matchResult", match, "msg", match == 1 ? "比对通过" : identity ? "人脸比对不通过" : "身份信息不一致",
                "storeUuid", newStore(u == null ? r.s("voucherId") : u.relBizNo), "procType", 1);
    }

    private Object ocr(Req r, boolean account) {
        User u = user(r);
        if (account && u == null) {
            return fail(1, "用户不存在");
        }
        int type = r.i("type", 0);
        String text = Media.readQr(r.file(0));
        JsonElement e = Req.parseJson(text);
        JsonObject card = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        boolean front = card.has("name") && card.has("certid");
        boolean back = card.has("issue_authority") || card.has("vaild_priod");
        if (type == 0 && !front) {
            return fail(1, "身份证人像面解析失败，请确认上传的是人像面");
        }
        if (type == 1 && !back) {
            return fail(1, "身份证国徽面解析失败，请确认上传的是国徽面");
        }
        String identyId = !r.s("identyId").isEmpty() ? r.s("identyId") : (u != null && u.identyId != null && type == 1 ? u.identyId : uuid());
        if (u != null) {
            u.identyId = identyId;
            if (type == 0) {
                u.ocrName = field(card, "name");
                u.ocrCertId = field(card, "certid");
            }
        }
        JsonObject out = o("identyId", identyId, "type", type);
        String[] keys = type == 0 ? new String[]{"name", "sex", "certid", "address", "birthday", "fork"}
                : new String[]{"issue_authority", "vaild_priod"};
        for (String k : keys) {
            out.addProperty(k, card.has(k) ? card.get(k).getAsString() : "");
        }
        return out;
    }

    private Object compareId(Req r, boolean account) {
        User u = user(r);
        String name = r.s("name").trim();
        String certId = r.s("certId").trim();
        if (account) {
            if (u == null) {
                return fail(1, "用户不存在");
            }
            if (!u.name.equals(name)) {
                return fail(1, "姓名与绑定账号不一致");
            }
            if (u.ocrCertId != null && !u.ocrCertId.equalsIgnoreCase(certId)) {
                return fail(1, "身份证号与证件照不一致");
            }
            if (u.realNameState == 3 && u.idcard.equalsIgnoreCase(certId)) {
                return reply(207101, "已完成实名认证", o("verifyResult", "1"));
            }
            u.idcard = certId;
            return o("verifyResult", "1");
        }
        JsonElement e = Req.parseJson(Media.readQr(r.file(0)));
        if (e != null && e.isJsonObject()) {
            JsonObject card = e.getAsJsonObject();
            if (!name.equals(field(card, "name")) || !certId.equalsIgnoreCase(field(card, "certid"))) {
                return fail(1, "姓名与身份证号不一致");
            }
        }
        for (User x : users.values()) {
            if (x.idcard.equalsIgnoreCase(certId) && !x.idcard.isEmpty() && !x.name.equals(name)) {
                return fail(1, "姓名与身份证号不一致");
            }
        }
        return o("verifyResult", "1");
    }

    private Object checkPerson(Req r) {
        User u = user(r);
        if (u == null) {
            return fail(1, "用户不存在");
        }
        byte[] photo = r.file(0);
        boolean live = "1".equals(r.s("checkStatus")) && Media.image(photo) != null;
        boolean same = u.face == null || Media.sameFace(u.face, photo);
        int match = live && same ? 1 : 0;
        if (match == 1) {
            u.realNameState = 3;
            if (u.face == null) {
                u.face = photo;
            }
        }
        return o("matchResult", match, "msg", match == 1 ? "认证通过" : live ? "人脸比对不通过" : "活体检测未通过",
                "storeUuid", newStore(u.relBizNo), "procType", r.s("procType"));
    }

    // ------------------------------------------------------------------ WeBank deep liveness

    private Vivo vivo(Req r) {
        for (Vivo v : vivos.values()) {
            if (v.vdUuid.equals(r.s("vdUuid")) || v.uuid.equals(r.s("uuid")) || (v.orderNo != null && v.orderNo.equals(r.s("orderNo")))
                    || (v.csrfToken != null && v.csrfToken.equals(r.s("csrfToken")))) {
                return v;
            }
        }
        return null;
    }

    private Object vivoPrepare(Req r) {
        Vivo v = new Vivo();
        v.vdUuid = uuid();
        v.uuid = uuid();
        v.name = r.s("name");
        v.idNo = r.s("idNo");
        User u = user(r);
        for (User x : users.values()) {
            if (x.bizNums.contains(r.s("bizNo")) || (!v.idNo.isEmpty() && x.idcard.equalsIgnoreCase(v.idNo))) {
                u = x;
            }
        }
        v.relBizNo = u == null ? null : u.relBizNo;
        if (v.name.isEmpty() || v.idNo.isEmpty()) {
            return fail(1, "姓名和身份证号不能为空");
        }
        vivos.put(v.vdUuid, v);
        return o("vdUuid", v.vdUuid);
    }

    private Object vivoLoginSign(Req r) {
        Vivo v = vivo(r);
        if (v == null && !r.s("voucherId").isEmpty()) {
            User u = user(r);
            if (u == null) {
                return fail(1, "凭证无效");
            }
            v = new Vivo();
            v.vdUuid = uuid();
            v.uuid = uuid();
            v.name = u.name;
            v.idNo = u.idcard;
            v.relBizNo = u.relBizNo;
            vivos.put(v.vdUuid, v);
        }
        if (v == null || v.cancelled) {
            return fail(1, "核验任务不存在");
        }
        v.orderNo = "WB" + Pki.millis() + Pki.RANDOM.nextInt(1000);
        v.nonce = uuid();
        v.faceCode = null;
        v.lips = null;
        String sign = Pki.hex(Pki.sha256(("TESTAPPID" + v.orderNo + v.nonce + v.idNo).getBytes(StandardCharsets.UTF_8)));
        return o("orderNo", v.orderNo, "name", v.name, "idNo", v.idNo, "appId", "TESTAPPID", "version", "1.0.0",
                "nonceStr", v.nonce, "userId", v.relBizNo == null ? v.vdUuid : v.relBizNo, "sign", sign, "uuid", v.uuid,
                "voucherId", r.s("voucherId"));
    }

    private Object vivoCheckSign(Req r) {
        Vivo v = vivo(r);
        if (v == null) {
            return fail(1, "核验任务不存在");
        }
        boolean ok = !v.cancelled && "0".equals(v.faceCode) && v.resultSign != null && v.resultSign.equals(r.s("sign"));
        if (ok && v.relBizNo != null) {
            users.get(v.relBizNo).realNameState = 3;
        }
        return o("checkResult", ok ? "0" : "1", "orderNo", v.orderNo);
    }

    private Object vivoCancel(Req r) {
        Vivo v = vivo(r);
        if (v != null) {
            v.cancelled = true;
        }
        return reply(0, "已取消", null);
    }

    private Reply wb(Req r, JsonObject result) {
        JsonObject o = o("code", "0", "msg", "success", "bizSeqNo", uuid(), "transactionTime", now());
        o.add("result", result);
        return new Reply(0, null, null, o);
    }

    private Reply wbFail(String code, String msg) {
        return new Reply(0, null, null, o("code", code, "msg", msg));
    }

    private Object wbLogin(Req r) {
        Vivo v = vivo(r);
        if (v == null || v.cancelled) {
            return wbFail("66660002", "订单号不存在");
        }
        v.csrfToken = uuid();
        v.bizSeqNo = uuid();
        Reply rep = wb(r, o("activeType", "seniorFour", "bizSeqNo", v.bizSeqNo, "transactionTime", now()));
        rep.raw.addProperty("csrfToken", v.csrfToken);
        rep.raw.addProperty("bizSeqNo", v.bizSeqNo);
        return rep;
    }

    private Object wbLips(Req r) {
        Vivo v = vivo(r);
        if (v == null || v.csrfToken == null) {
            return wbFail("66660001", "csrfToken无效");
        }
        v.lips = String.format("%04d", Pki.RANDOM.nextInt(10000));
        return wb(r, o("lips", v.lips, "bizSeqNo", v.bizSeqNo));
    }

    private Object wbCompare(Req r) {
        Vivo v = vivo(r);
        if (v == null || v.csrfToken == null) {
            return wbFail("66660001", "csrfToken无效");
        }
        boolean video = r.file(0) != null && r.file(0).length > 0;
        User u = v.relBizNo == null ? null : users.get(v.relBizNo);
        byte[] src = Req.b64(r.s("sourcePhotoStr"));
        boolean same = u == null || u.face == null || src == null || src.length == 0 || Media.sameFace(u.face, src);
        // the person on record (bizNo or ID number) must carry the name sent to prepare
        boolean person = u == null || u.name.equals(v.name);
        boolean ok = video && v.lips != null && same && person && v.idNo.equalsIgnoreCase(r.s("idNo").isEmpty() ? v.idNo : r.s("idNo"));
        v.faceCode = ok ? "0" : "66660004";
        v.resultSign = Pki.hex(Pki.sha256((v.orderNo + v.faceCode + v.nonce).getBytes(StandardCharsets.UTF_8)));
        String msg = ok ? "比对成功" : !video ? "视频为空" : v.lips == null ? "未获取唇语" : !person ? "姓名与身份信息不符" : "人脸比对不通过";
        Reply rep = wb(r, o("faceCode", v.faceCode, "faceMsg", msg,
                "retry", ok ? "0" : "1", "sign", v.resultSign, "orderNo", v.orderNo, "bizSeqNo", v.bizSeqNo));
        // the SDK reads the compare result from the top-level code and msg
        rep.raw.addProperty("code", v.faceCode);
        rep.raw.addProperty("msg", msg);
        return rep;
    }
}
