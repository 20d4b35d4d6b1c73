// Stand-in for the SDK's backend server (sign-in, billing, config): plain, not the real one.
// Accounts, certifications, orders (unpaid until a test's own markPaid call) and reports live in memory;
// answers are computed from each request and that state. Listens on 127.0.0.1; main() takes the port from
// sp.server.port. The pay-order socket is served over TLS on a second port, with a certificate for 127.0.0.1
// that this JVM trusts through javax.net.ssl.trustStore (one certificate for the whole run).
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class SdkServer {
    /** MockWebServer logs every request at INFO: kept quiet (a strong reference keeps the level). */
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String SOCKET_PATH = "/pay/order/socket_connect";
    private static final int[] REWARD_LEVELS = {10, 30, 50};
    private static final String[] REWARD_MONEY = {"6", "30", "98"};
    /** Web pages the SDK opens: user centre, info list, account deletion, mall, protocols, box, QR scan, float menu. */
    private static final Pattern PAGES = Pattern.compile("/user/(personal_center|personal_information_list|log_off)|/mall/home"
            + "|/protocol/\\w+|/game/enter|/box/(home|message)|/user/qrcode_auth/scan"
            + "|/user/center/index|/kefu/kefu\\.html|/game_gift/card/list/game_id/\\w+");

    private static HeldCertificate certificate;
    private final MockWebServer server = new MockWebServer();
    private final MockWebServer socketServer = new MockWebServer();
    private final String key = System.getProperty("sp.server.key", "SpDemoClientKey2");
    private final String iv = System.getProperty("sp.server.iv", "1234567890123456");
    private final int downloadSize = Integer.getInteger("sp.server.downloadSize", 64 * 1024);
    private final Random random = new Random();
    private String base;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> channelAccounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> boxTokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Set<String> qrcodes = new HashSet<>();
    private final Set<String> activeDevices = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> notices = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final JsonObject configOverrides = new JsonObject();
    private int nextChannelUser = 100001;
    private int nextOrder = 1;

    static class Account {
        String username, password = "", phone = "", realName = "", idCard = "";
        int age = -1;
        long onlineSince, onlineSeconds;
        final Set<String> devices = new HashSet<>();
        final Map<String, Integer> roleLevels = new HashMap<>();
        final Set<String> roles = new HashSet<>();
    }

    static class Order {
        String id, username, product, extra;
        BigDecimal amount;
        boolean firstPay, paid, acked;
    }

    /** Starts on 127.0.0.1 at port (0: a free port). */
    public static SdkServer start(int port) throws Exception {
        QUIET.setLevel(java.util.logging.Level.WARNING);
        final SdkServer s = new SdkServer();
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        };
        s.server.setDispatcher(dispatcher);
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.socketServer.setDispatcher(dispatcher);
        s.socketServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(trustedCertificate()).build().sslSocketFactory(), false);
        s.socketServer.start(InetAddress.getByName("127.0.0.1"), 0);
        s.base = "http://127.0.0.1:" + s.server.getPort();
        return s;
    }

    public int port() {
        return server.getPort();
    }

    /** http://127.0.0.1:port + path (no trailing "/" for an empty path: the SDK's api_url form). */
    public String url(String path) {
        return base + (path.isEmpty() || path.startsWith("/") ? path : "/" + path);
    }

    /** A certificate for 127.0.0.1, made once a run and put in the trust store this JVM reads. */
    private static synchronized HeldCertificate trustedCertificate() throws Exception {
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("sdkserver", certificate.certificate());
            File file = File.createTempFile("sdkserver", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "sdkserver".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "sdkserver");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Robolectric puts Conscrypt first, and the JDK's TLS classes cannot set up their EC groups through it:
            // they are set up once here without it.
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            try {
                SSLContext.getDefault().createSSLEngine();
            } finally {
                if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
            }
        }
        return certificate;
    }

    public void shutdown() throws Exception {
        server.shutdown();
        socketServer.shutdown();
    }

    /** Marks an order paid (a payment the stand-in cannot take): the push-order list and the socket give it from now on. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** Overrides a field of the /sdk/config answer (login_swift, adult_verify, third_pay...). */
    public synchronized void setConfig(String name, Object value) {
        configOverrides.add(name, new com.google.gson.Gson().toJsonTree(value));
    }

    /** Publishes an announcement of a game (times in epoch seconds). */
    public synchronized void putNotice(String gameId, int type, String text, String link, long start, long end) {
        JsonObject n = new JsonObject();
        n.addProperty("status", 1);
        n.addProperty("type", type);
        n.addProperty("notice", text);
        n.addProperty("link", link == null ? "" : link);
        n.addProperty("start_time", start);
        n.addProperty("end_time", end);
        notices.computeIfAbsent(gameId, k -> new ArrayList<>()).add(n);
    }

    /** The last captcha "sent" to a phone (the stand-in has no SMS). */
    public synchronized String lastCaptcha(String phone) {
        return captchas.get(phone);
    }

    /** Requests received for a route or plain path: the gateway's data, or the form/query fields. */
    public synchronized List<JsonObject> received(String route) {
        List<JsonObject> list = received.get(norm(route));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static void main(String[] args) throws Exception {
        final SdkServer s = start(Integer.getInteger("sp.server.port", 18080));
        System.out.println("SDK server stand-in on " + s.url(""));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.shutdown();
            } catch (Exception ignored) {
            }
        }));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    MockResponse dispatch(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        String path = norm(url.encodedPath());
        try {
            Map<String, String> form = fields(req);
            if (path.equals(SOCKET_PATH)) {
                return socket(url.queryParameter("session_id"), req);
            }
            if (path.startsWith("/download/")) {
                return download(path.substring(path.lastIndexOf('/') + 1), req.getHeader("Range"));
            }
            synchronized (this) {
                record(path, form);
                if (path.equals("/sdk/gateway")) {
                    return gateway(req, form);
                }
                if (path.startsWith("/sdk/domain/")) {
                    JsonObject plain = new JsonObject();
                    plain.addProperty("api_url", base);
                    String ivNow = randomText(16);
                    JsonObject o = ok("ok");
                    o.addProperty("data", aes(Cipher.ENCRYPT_MODE, ivNow, plain.toString()));
                    o.addProperty("iv", ivNow);
                    return json(o);
                }
                Account acc = account(req, form, null, null);
                switch (path) {
                    case "/form/item/get/model/game_announcement":
                        return json(notice(form.get("game_id"), form.get("type")));
                    case "/user/voucher/is_had_available_voucher":
                        return json(acc == null ? fail(-1, "未登录") : ok("ok"));
                    case "/sdk/callback_pay_log":
                        return json(payLog(form.get("order_id"), form.get("username")));
                    case "/api/v1/login/sp_session": {
                        if (acc == null) return json(fail(-1, "session无效")).setResponseCode(401);
                        return json(boxToken(acc, null));
                    }
                    case "/api/v1/auth/refresh": {
                        String auth = req.getHeader("Authorization");
                        String old = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "");
                        String user = boxTokens.get(old);
                        if (user == null) return json(fail(-1, "token无效")).setResponseCode(401);
                        return json(boxToken(accounts.get(user), old));
                    }
                    default:
                        if ("GET".equals(req.getMethod()) && PAGES.matcher(path).matches()) {
                            return page(path, acc, url);
                        }
                        return json(fail(404, "unknown route")).setResponseCode(404);
                }
            }
        } catch (Exception e) {
            return json(fail(500, String.valueOf(e))).setResponseCode(500);
        }
    }

    private MockResponse gateway(RecordedRequest req, Map<String, String> form) {
        JsonObject data = parseObject(form.get("data"));
        if (data == null) return json(fail(400, "bad data"));
        String route = norm(str(data, "route"));
        JsonObject p = data.has("params") && data.get("params").isJsonObject() ? data.getAsJsonObject("params") : new JsonObject();
        received.computeIfAbsent(route, k -> new ArrayList<>()).add(data);
        Account acc = account(req, form, data, p);
        String gameId = str(data, "game_id");
        switch (route) {
            case "/sdk/config":
                return json(config(gameId, p));
            case "/advertise/config": {
                JsonObject ids = new JsonObject();
                ids.addProperty("banner", gameId + "001");
                ids.addProperty("reward_video", gameId + "002");
                JsonObject cfg = new JsonObject();
                cfg.add("configs", ids);
                JsonObject o = ok("ok");
                o.add("config", cfg);
                return json(o);
            }
            case "/sdk/device_active": {
                String device = first(str(data, "device_imei"), str(p, "device_imei"), str(data, "app_pack"));
                JsonObject o = ok("激活成功");
                o.addProperty("send", activeDevices.add(gameId + "|" + device));
                return json(o);
            }
            case "/register":
                return register(p);
            case "/login":
                return login(p);
            case "/login/openid/!/type/cellphone":
                return phoneLogin(p, data);
            case "/game/combine_sdk/login":
                return channelLogin(p, data, true);
            case "/user/center/edit_pass": {
                if (acc == null) return json(fail(-1, "未登录"));
                String old = plain(str(p, "old_password"));
                String psw = plain(str(p, "password"));
                if (!old.isEmpty() && !acc.password.isEmpty() && !old.equals(acc.password)) return json(fail(-2, "原密码错误"));
                if (psw.length() < 6 || psw.length() > 20) return json(fail(-3, "密码长度为6-20位"));
                acc.password = psw;
                return json(ok("修改成功"));
            }
            case "/user/center/get_pass":
                return recoverPassword(p);
            case "/user/center/cellphone":
            case "/user/phone/bind_cellphone":
            case "/user/phone/change_cellphone":
                return bindPhone(acc, p);
            case "/user/phone/send_bind_captcha":
            case "/user/phone/send_new_phone_captcha":
                if (acc == null) return json(fail(-1, "未登录"));
                return json(sendCaptcha(first(str(p, "phone"), str(p, "binding_phone"))));
            case "/user/phone/send_user_phone_captcha":
                if (acc == null) return json(fail(-1, "未登录"));
                if (acc.phone.isEmpty()) return json(fail(-2, "账号未绑定手机"));
                return json(sendCaptcha(acc.phone));
            case "/user/phone/check_user_phone_captcha":
                if (acc == null) return json(fail(-1, "未登录"));
                return json(checkCaptcha(acc.phone, first(str(p, "captcha"), str(p, "code"))) ? ok("验证通过") : fail(-4, "验证码错误"));
            case "/user/center/certification":
                return certify(acc, str(p, "name"), str(p, "id_card"));
            case "/user/center/anti_addiction":
                return json(antiAddiction(acc));
            case "/user/qrcode_auth/produce_qrcode": {
                String uid = UUID.randomUUID().toString().replace("-", "");
                qrcodes.add(uid);
                JsonObject d = new JsonObject();
                d.addProperty("qrcode_uid", uid);
                d.addProperty("qrcode_url", url("/user/qrcode_auth/scan?qrcode_uid=" + uid));
                d.addProperty("wss_host", "127.0.0.1");
                d.addProperty("wss_port", String.valueOf(socketServer.getPort()));
                JsonObject o = ok("ok");
                o.add("data", d);
                return json(o);
            }
            case "/user/qrcode_auth/verify_qrcode": {
                if (acc == null) return json(fail(-1, "未登录"));
                String uid = str(p, "qrcode_uid");
                if (!qrcodes.contains(uid)) return json(fail(-2, "二维码已失效"));
                boolean auth = p.has("is_auth") && p.get("is_auth").getAsBoolean();
                JsonObject d = new JsonObject();
                d.addProperty("qrcode_uid", uid);
                d.addProperty("username", acc.username);
                d.addProperty("state", auth ? "authorized" : "scanned");
                JsonObject o = ok(auth ? "授权登录成功" : "扫码成功");
                o.add("data", d);
                return json(o);
            }
            case "/user/behavior_record/login":
            case "/user/behavior_record/logout": {
                if (acc == null) return json(fail(-1, "未登录"));
                long t = p.has("behavior_time") ? p.get("behavior_time").getAsLong() : now();
                if (route.endsWith("login")) {
                    acc.onlineSince = t;
                } else if (acc.onlineSince > 0) {
                    acc.onlineSeconds += Math.max(0, t - acc.onlineSince);
                    acc.onlineSince = 0;
                }
                JsonObject o = ok("ok");
                o.addProperty("online_time", acc.onlineSeconds);
                return json(o);
            }
            case "/sdk/valid_user":
            case "/reward/reward/receive":
            case "/reward/reward/receive_detail":
                return json(acc == null ? fail(-1, "未登录") : ok("ok"));
            case "/reward/reward/create_role":
            case "/reward/reward/game_level": {
                if (acc == null) return json(fail(-1, "未登录"));
                String sid = str(p, "game_sid");
                int level = intOf(str(p, "level"), 0);
                acc.roleLevels.put(sid, Math.max(level, acc.roleLevels.getOrDefault(sid, 0)));
                return json(ok("ok"));
            }
            case "/sdk/enter_game": {
                if (acc == null) return json(fail(-1, "未登录"));
                String sid = str(p, "_sid");
                acc.roleLevels.put(sid, Math.max(intOf(str(p, "role_level"), 0), acc.roleLevels.getOrDefault(sid, 0)));
                JsonObject o = ok("ok");
                o.addProperty("send", acc.roles.add(sid + "|" + str(p, "role")));
                return json(o);
            }
            case "/reward/reward/config":
                return json(rewardConfig(acc, str(p, "game_sid")));
            case "/sdk/yapsw": {
                JsonObject o = ok("ok");
                o.addProperty("bool", config(gameId, p).getAsJsonObject("config").get("third_pay").getAsInt() == 1);
                return json(o);
            }
            case "/game/combine_sdk/pay":
                return json(createOrder(acc, p));
            case "/pay/order/submit":
                return payPage(acc, p);
            case "/pay/order/get_push_orders": {
                if (acc == null) return json(fail(-1, "未登录"));
                JsonArray list = new JsonArray();
                for (Order o : orders.values()) {
                    if (o.username.equals(acc.username) && o.paid && !o.acked) list.add(orderJson(o, false));
                }
                JsonObject o = ok("ok");
                o.add("data", list);
                return json(o);
            }
            case "/sdk/callback_pay_log":
                return json(payLog(str(p, "order_id"), str(p, "username")));
            case "/advertise/mkt_report":
                return json(ok("ok"));
            case "/WeCom/AcmePrivateSphere/customer_service_mini_program_url":
            case "/WeCom/AcmePrivateSphere/mini_program_url": {
                JsonObject d = new JsonObject();
                String q = "game_id=" + gameId + "&username=" + str(p, "username")
                        + (p.has("guide_key") ? "&guide_key=" + str(p, "guide_key") + "&sid=" + str(p, "_sid") + "&role_id=" + str(p, "role_id") : "");
                d.addProperty("openlink", "spdemo://open?" + q);
                JsonObject o = ok("ok");
                o.add("data", d);
                return json(o);
            }
            default:
                if (route.startsWith("/login/open_auth/!/platform/")) {
                    return channelLogin(p, data, false);
                }
                if (route.startsWith("/pay/open_auth/order/!/platform/")) {
                    return json(createOrder(acc, p));
                }
                return json(fail(404, "unknown route"));
        }
    }

    // ---------------------------------------------------------------- config

    private JsonObject config(String gameId, JsonObject p) {
        JsonObject c = new JsonObject();
        c.addProperty("agreement_confirmation_switch", 0);
        c.addProperty("enter_url", url("/game/enter?game_id=" + gameId));
        c.addProperty("qrcode_login", 1);
        c.addProperty("adult_verify", "0");
        c.addProperty("adult_verify_skip", 0);
        c.addProperty("anti_addiction", 0);
        c.addProperty("anti_addiction_report_mock", false);
        c.addProperty("login_verify_start", "20:00");
        c.addProperty("login_verify_end", "21:00");
        c.addProperty("buoy", "1");
        c.addProperty("native", "1");
        c.addProperty("channel_offline", 0);
        c.addProperty("login_swift", 1);
        c.addProperty("third_pay", 0);
        c.addProperty("update_switch", 0);
        c.addProperty("animation_switch", 0);
        c.addProperty("animation_landscape", url("/download/splash_land_" + gameId + ".png"));
        c.addProperty("animation_portrait", url("/download/splash_port_" + gameId + ".png"));
        c.addProperty("quit_copywriting", "确定退出游戏吗?");
        c.addProperty("log_off_user_url", url("/user/log_off"));
        c.addProperty("privacy_protocol_url", url("/protocol/privacy"));
        c.addProperty("user_protocol_url", url("/protocol/user"));
        c.addProperty("children_privacy_protocol_url", url("/protocol/children"));
        JsonArray main = new JsonArray();
        main.add(url("/sdk/domain/main"));
        JsonArray get = new JsonArray();
        get.add(url("/sdk/domain/get"));
        c.add("main_services", main);
        c.add("get_services", get);
        if ("1".equals(str(p, "sp_box"))) {
            JsonObject box = new JsonObject();
            box.addProperty("api_url", base);
            box.addProperty("home_url", url("/box/home"));
            box.addProperty("message_url", url("/box/message"));
            box.addProperty("android_download_link", url("/download/sp_box.apk"));
            c.add("sp_box", box);
        }
        if ("1".equals(str(p, "sp_mall"))) {
            JsonObject mall = new JsonObject();
            mall.addProperty("home_url", url("/mall/home"));
            c.add("sp_mall", mall);
        }
        for (Map.Entry<String, JsonElement> e : configOverrides.entrySet()) {
            c.add(e.getKey(), e.getValue());
        }
        String latest = c.has("latest_version") ? c.get("latest_version").getAsString() : "2";
        JsonObject version = new JsonObject();
        version.addProperty("latest_version", latest);
        version.addProperty("download_url", url("/download/game_" + gameId + "_v" + latest + ".apk"));
        version.addProperty("force_update", c.get("update_switch").getAsInt() == 1);
        c.add("version_control", version);
        c.addProperty("download_url", version.get("download_url").getAsString());
        JsonObject o = ok("ok");
        o.add("config", c);
        return o;
    }

    private JsonObject notice(String gameId, String type) {
        JsonObject found = null;
        for (JsonObject n : notices.getOrDefault(gameId == null ? "" : gameId, new ArrayList<>())) {
            int t = n.get("type").getAsInt();
            if ("3".equals(type) ? t == 3 : t != 3) found = n;
        }
        if (found == null) {
            found = new JsonObject();
            found.addProperty("status", 0);
        }
        JsonObject o = ok("ok");
        o.add("data", found);
        return o;
    }

    // ---------------------------------------------------------------- accounts

    private MockResponse register(JsonObject p) {
        String username = str(p, "username");
        String psw = plain(str(p, "password"));
        if (!username.matches("[A-Za-z0-9_]{4,20}")) return json(fail(-3, "用户名为4-20位字母、数字或下划线"));
        if (accounts.containsKey(username)) return json(fail(-2, "用户名已存在"));
        if (psw.length() < 6 || psw.length() > 20) return json(fail(-3, "密码长度为6-20位"));
        Account a = new Account();
        a.username = username;
        a.password = psw;
        accounts.put(username, a);
        return loginAnswer(a, true, "注册成功");
    }

    private MockResponse login(JsonObject p) {
        Account a = accounts.get(str(p, "username"));
        if (a == null) return json(fail(-3, "账号不存在"));
        String psw = plain(str(p, "password"));
        if (psw.isEmpty() || !(psw.equals(a.password) || a.devices.contains(psw))) {
            return json(fail(-2, "账号或密码错误"));
        }
        return loginAnswer(a, false, "登录成功");
    }

    private MockResponse phoneLogin(JsonObject p, JsonObject data) {
        String phone = str(p, "username");
        if (!phone.matches("1\\d{10}")) return json(fail(-6, "手机号格式错误"));
        if ("1".equals(str(p, "send_captcha"))) return json(sendCaptcha(phone));
        if (!checkCaptcha(phone, str(p, "captcha"))) return json(fail(-4, "验证码错误"));
        Account a = byPhone(phone);
        boolean created = a == null;
        if (created) {
            a = new Account();
            a.username = accounts.containsKey(phone) ? "m" + phone : phone;
            a.phone = phone;
            accounts.put(a.username, a);
        }
        String device = first(str(p, "device_imei"), str(data, "device_imei"));
        if (!device.isEmpty()) a.devices.add(device);
        return loginAnswer(a, created, "登录成功");
    }

    /** combine: the flat LoginResult answer; else the LoginUserInfo form. */
    private MockResponse channelLogin(JsonObject p, JsonObject data, boolean combine) {
        String cp = combine ? str(p, "cp") : str(data, "route").replaceFirst(".*/platform/", "");
        JsonObject cpData = p.has("data") && p.get("data").isJsonObject() ? p.getAsJsonObject("data") : p;
        String id = first(str(cpData, "uid"), str(cpData, "openid"), str(cpData, "user_id"),
                str(data, "device_imei"), str(data, "app_pack"));
        String key = cp + "|" + str(data, "game_id") + "|" + id;
        Account a = accounts.get(channelAccounts.get(key));
        boolean created = a == null;
        if (created) {
            a = new Account();
            a.username = cp + "_" + nextChannelUser++;
            accounts.put(a.username, a);
            channelAccounts.put(key, a.username);
        }
        if (!combine) return loginAnswer(a, created, "登录成功");
        String sid = newSession(a);
        JsonObject o = ok("登录成功");
        o.addProperty("username", a.username);
        o.addProperty("session_id", sid);
        o.addProperty("token", randomText(32));
        o.addProperty("timestamp", now());
        o.addProperty("money", 0);
        o.addProperty("real_auth", a.age >= 0);
        o.addProperty("code_login", false);
        o.addProperty("is_register", created);
        return json(o).addHeader("Set-Cookie", "session_id=" + sid + "; Path=/");
    }

    private MockResponse loginAnswer(Account a, boolean created, String msg) {
        String sid = newSession(a);
        JsonObject user = new JsonObject();
        user.addProperty("username", a.username);
        user.addProperty("token", randomText(32));
        user.addProperty("phone", a.phone);
        user.addProperty("id_card", a.age < 0 ? "" : a.idCard.substring(0, 3) + "***********" + a.idCard.substring(14));
        user.addProperty("wss_host", "127.0.0.1");
        user.addProperty("wss_port", String.valueOf(socketServer.getPort()));
        JsonObject o = ok(msg);
        o.addProperty("session_id", sid);
        o.addProperty("timestamp", now());
        o.addProperty("register_device", !a.password.isEmpty());
        o.add("user", user);
        o.addProperty("register", created);
        o.addProperty("is_register", created);
        o.addProperty("send", created);
        return json(o).addHeader("Set-Cookie", "session_id=" + sid + "; Path=/");
    }

    private MockResponse recoverPassword(JsonObject p) {
        String phone = str(p, "username");
        Account a = byPhone(phone);
        if (a == null) return json(fail(-3, "该手机号未绑定账号"));
        String code = first(str(p, "code"), str(p, "captcha"));
        String psw = plain(str(p, "password"));
        if (code.isEmpty()) return json(sendCaptcha(phone));
        if (psw.isEmpty()) {
            // step 0: the code is checked and stays valid for the reset step
            return json(code.equals(captchas.get(phone)) ? ok("验证通过") : fail(-4, "验证码错误"));
        }
        if (!checkCaptcha(phone, code)) return json(fail(-4, "验证码错误"));
        if (psw.length() < 6 || psw.length() > 20) return json(fail(-3, "密码长度为6-20位"));
        a.password = psw;
        JsonObject o = ok("密码已重置");
        o.addProperty("username", a.username);
        return json(o);
    }

    private MockResponse bindPhone(Account acc, JsonObject p) {
        if (acc == null) return json(fail(-1, "未登录"));
        String phone = first(str(p, "phone"), str(p, "binding_phone"));
        if (!phone.matches("1\\d{10}")) return json(fail(-6, "手机号格式错误"));
        Account owner = byPhone(phone);
        if (owner != null && owner != acc) return json(fail(-2, "该手机号已绑定其他账号"));
        String code = first(str(p, "captcha"), str(p, "code"), str(p, "binding_code"));
        if (code.isEmpty()) return json(sendCaptcha(phone));
        if (!checkCaptcha(phone, code)) return json(fail(-4, "验证码错误"));
        acc.phone = phone;
        JsonObject o = ok("绑定成功");
        o.addProperty("phone", phone);
        return json(o);
    }

    private JsonObject sendCaptcha(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail(-6, "手机号格式错误");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        System.out.println("[sdkserver] captcha for " + phone + ": " + code);
        JsonObject o = ok("验证码已发送");
        o.addProperty("expire", 300);
        return o;
    }

    private boolean checkCaptcha(String phone, String code) {
        boolean ok = code != null && !code.isEmpty() && code.equals(captchas.get(phone));
        if (ok) captchas.remove(phone);
        return ok;
    }

    private MockResponse certify(Account acc, String name, String idCard) {
        if (acc == null) return json(fail(-1, "未登录"));
        if (acc.age >= 0) return json(fail(-2, "该账号已实名认证"));
        if (name.trim().length() < 2) return json(fail(-3, "请输入真实姓名"));
        int age = ageOf(idCard.toUpperCase(Locale.US));
        if (age < 0) return json(fail(-3, "身份证号码有误"));
        acc.realName = name.trim();
        acc.idCard = idCard.toUpperCase(Locale.US);
        acc.age = age;
        JsonObject o = ok("认证成功");
        o.addProperty("code", 1);
        o.addProperty("age", age);
        o.addProperty("is_adult", age >= 18 ? 1 : 0);
        return json(o);
    }

    private JsonObject antiAddiction(Account acc) {
        if (acc == null) return fail(-1, "未登录");
        if (acc.age < 0) return fail(-1, "您还未实名认证,请先完成实名认证");
        Calendar cal = Calendar.getInstance(ZONE);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(ZONE);
        JsonObject o = ok(acc.age >= 18 ? "已实名成年人" : "已实名未成年人");
        o.addProperty("is_adult", acc.age >= 18 ? 1 : 0);
        o.addProperty("age", acc.age);
        o.addProperty("is_holiday", day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 1 : 0);
        o.addProperty("current_date", f.format(cal.getTime()));
        return o;
    }

    /** Age from the birth date in an 18-digit ID number, -1 when it has none. */
    static int ageOf(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return -1;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        f.setTimeZone(ZONE);
        Calendar birth = Calendar.getInstance(ZONE);
        try {
            birth.setTime(f.parse(id.substring(6, 14)));
        } catch (Exception e) {
            return -1;
        }
        Calendar today = Calendar.getInstance(ZONE);
        if (birth.after(today)) return -1;
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) age--;
        return age;
    }

    private JsonObject rewardConfig(Account acc, String sid) {
        if (acc == null) return fail(-1, "未登录");
        int level = acc.roleLevels.getOrDefault(sid, 0);
        JsonArray levels = new JsonArray();
        for (int l : REWARD_LEVELS) {
            JsonObject e = new JsonObject();
            e.addProperty("level", String.valueOf(l));
            e.addProperty("status", level >= l ? 1 : 0);
            levels.add(e);
        }
        JsonArray pays = new JsonArray();
        for (String m : REWARD_MONEY) {
            JsonObject e = new JsonObject();
            e.addProperty("money", m);
            e.addProperty("status", paidSum(acc).compareTo(new BigDecimal(m)) >= 0 ? 1 : 0);
            pays.add(e);
        }
        JsonObject o = ok("ok");
        o.addProperty("reward_status", 1);
        o.add("level_config", levels);
        o.add("pay_config", pays);
        return o;
    }

    // ---------------------------------------------------------------- billing (everything stays unpaid)

    private JsonObject createOrder(Account acc, JsonObject p) {
        if (acc == null) return fail(-1, "未登录");
        BigDecimal amount = money(str(p, "amount"));
        if (amount == null) return fail(-2, "金额错误");
        Order o = new Order();
        o.id = String.format(Locale.US, "SP%s%04d", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()), nextOrder++);
        o.username = acc.username;
        o.amount = amount;
        o.product = str(p, "product");
        o.extra = str(p, "extra");
        o.firstPay = true;
        for (Order other : orders.values()) {
            if (other.username.equals(acc.username)) o.firstPay = false;
        }
        orders.put(o.id, o);
        JsonObject r = ok("下单成功");
        r.addProperty("order_id", o.id);
        r.addProperty("amount", o.amount.doubleValue());
        r.addProperty("product", o.product);
        r.addProperty("extra", o.extra);
        r.addProperty("pay_status", "unpaid");
        return r;
    }

    private MockResponse payPage(Account acc, JsonObject p) {
        JsonObject r = createOrder(acc, p);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>");
        if (r.get("status").getAsInt() != 0) {
            b.append("<p id=\"error\">").append(esc(str(r, "msg"))).append("</p>");
        } else {
            b.append("<h3>订单 <span id=\"order_id\">").append(str(r, "order_id")).append("</span></h3>")
                    .append("<p>商品: ").append(esc(str(p, "product"))).append("</p>")
                    .append("<p>金额: <span id=\"amount\">").append(money(str(p, "amount")).toPlainString()).append("</span> 元</p>")
                    .append("<p>状态: <span id=\"pay_status\">未支付</span></p>");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(b.append("</body></html>").toString());
    }

    private JsonObject payLog(String orderId, String username) {
        Order o = orders.get(orderId);
        if (o == null) return fail(-2, "订单不存在");
        JsonObject r = ok("ok");
        r.addProperty("order_id", o.id);
        r.addProperty("username", username);
        r.addProperty("pay_status", o.paid ? "paid" : "unpaid");
        return r;
    }

    private JsonObject orderJson(Order o, boolean message) {
        JsonObject j = new JsonObject();
        if (message) {
            j.addProperty("status", 0);
            j.addProperty("ws_id", 2);
            j.addProperty("server_paysum", paidSum(accounts.get(o.username)).doubleValue());
        }
        j.addProperty("order_id", o.id);
        j.addProperty("amount", o.amount.toPlainString());
        j.addProperty("send", true);
        j.addProperty("first_pay", o.firstPay);
        j.addProperty("product", o.product);
        j.addProperty("pay_status", "paid");
        return j;
    }

    private BigDecimal paidSum(Account acc) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Order o : orders.values()) {
            if (o.paid && o.username.equals(acc.username)) sum = sum.add(o.amount);
        }
        return sum;
    }

    private JsonObject boxToken(Account acc, String old) {
        if (old != null) boxTokens.remove(old);
        String t = randomText(32);
        boxTokens.put(t, acc.username);
        JsonObject o = ok("ok");
        o.addProperty("access_token", t);
        o.addProperty("username", acc.username);
        return o;
    }

    // ---------------------------------------------------------------- socket, downloads, pages

    private MockResponse socket(final String sessionId, RecordedRequest req) {
        final String user;
        synchronized (this) {
            record(SOCKET_PATH, fields(req));
            user = sessions.get(sessionId);
        }
        if (user == null) return json(fail(-1, "未登录")).setResponseCode(401);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (SdkServer.this) {
                    JsonObject hello = ok("连接成功");
                    hello.addProperty("ws_id", 1);
                    ws.send(hello.toString());
                    for (Order o : orders.values()) {
                        if (o.username.equals(user) && o.paid && !o.acked) ws.send(orderJson(o, true).toString());
                    }
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (SdkServer.this) {
                    JsonObject m = parseObject(text);
                    String type = m == null ? "" : str(m, "type");
                    if (type.equals("ping")) {
                        ws.send(ok("pong").toString());
                    } else if (type.equals("callback")) {
                        Order o = orders.get(str(m, "order_id"));
                        if (o == null || !o.username.equals(user)) {
                            ws.send(fail(-2, "订单不存在").toString());
                            return;
                        }
                        o.acked = true;
                        JsonObject d = new JsonObject();
                        d.addProperty("order_id", o.id);
                        JsonObject r = ok("ok");
                        r.add("data", d);
                        ws.send(r.toString());
                    } else {
                        ws.send(fail(404, "unknown type").toString());
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
            }
        });
    }

    /** A generated payload per file name; "Range: bytes=N-" gives 206 from N on. */
    private MockResponse download(String name, String range) {
        byte[] body = new byte[downloadSize];
        new Random(name.hashCode()).nextBytes(body);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        MockResponse r = new MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) {
            return r.setBody(new Buffer().write(body));
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (start >= body.length || start > end) {
            return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + body.length);
        }
        return r.setResponseCode(206).setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                .setBody(new Buffer().write(body, (int) start, (int) (end - start + 1)));
    }

    private MockResponse page(String path, Account acc, HttpUrl url) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(path)).append("</title></head><body><h3>").append(esc(path)).append("</h3><p id=\"user\">")
                .append(acc == null ? "未登录" : esc(acc.username)).append("</p>");
        if (acc != null && path.equals("/user/personal_information_list")) {
            b.append("<p>手机: ").append(esc(acc.phone)).append("</p><p>实名: ").append(acc.age < 0 ? "未认证" : esc(acc.realName)).append("</p>");
        }
        for (String n : url.queryParameterNames()) {
            b.append("<p class=\"param\">").append(esc(n)).append('=').append(esc(url.queryParameter(n))).append("</p>");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(b.append("</body></html>").toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The session's account: from data/params/form/query session_id, then the session_id cookie. */
    private Account account(RecordedRequest req, Map<String, String> form, JsonObject data, JsonObject p) {
        List<String> ids = new ArrayList<>();
        if (data != null) ids.add(str(data, "session_id"));
        if (p != null) ids.add(str(p, "session_id"));
        ids.add(form.get("session_id"));
        ids.add(req.getRequestUrl().queryParameter("session_id"));
        String cookie = req.getHeader("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session_id")) ids.add(kv[1]);
            }
        }
        for (String id : ids) {
            String user = id == null ? null : sessions.get(id);
            if (user != null) return accounts.get(user);
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) return a;
        }
        return null;
    }

    private String newSession(Account a) {
        String sid = randomText(32);
        sessions.put(sid, a.username);
        return sid;
    }

    private void record(String path, Map<String, String> form) {
        if (path.equals("/sdk/gateway")) return;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : form.entrySet()) o.addProperty(e.getKey(), e.getValue());
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(o);
    }

    /** Form fields of the body, then the query (a WebView post may send the JSON unencoded). */
    private static Map<String, String> fields(RecordedRequest req) {
        Map<String, String> map = new LinkedHashMap<>();
        String body = req.getBody().clone().readUtf8();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] kv = pair.split("=", 2);
            String v = kv.length > 1 ? kv[1] : "";
            if (!(v.startsWith("{") && parseObject(v) != null)) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                }
            }
            map.put(kv[0], v);
        }
        HttpUrl url = req.getRequestUrl();
        for (String n : url.queryParameterNames()) {
            if (!map.containsKey(n)) map.put(n, url.queryParameter(n));
        }
        return map;
    }

    private static JsonObject parseObject(String s) {
        try {
            JsonElement e = s == null ? null : JsonParser.parseString(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A password as the SDK sends it (AESEncryptor output), decrypted; plain text when it is not. */
    private String plain(String s) {
        if (s.isEmpty()) return s;
        try {
            return aes(Cipher.DECRYPT_MODE, iv, s);
        } catch (Exception e) {
            return s;
        }
    }

    private String aes(int mode, String ivText, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(ivText.getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static BigDecimal money(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
            return a.signum() > 0 ? a : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String randomText(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static String norm(String path) {
        String p = ("/" + (path == null ? "" : path)).replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static MockResponse json(JsonObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }
}
