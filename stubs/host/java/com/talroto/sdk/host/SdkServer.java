// A plain stand-in for the SDK's sign-in, billing and configuration server, run on 127.0.0.1 for
// the host and the tests. It is not the real service: it answers each request from what the
// request holds, keeps accounts, tokens, verification codes and orders in memory, never marks an
// order paid, and writes what it sees to a log.
package com.talroto.sdk.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talroto.sdk.msdk.utils.SDKUtils;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class SdkServer {

    /** Every choice the policy, init and order answers carry; set before the app starts. */
    public static class Settings {
        public String appKey = "YOUR_APP_KEY";
        public int privacy = 1;            // policy notice.flag: 1 shows the privacy dialog
        public int policy = 0;             // policy flag: 0 asks for permissions, 1 does not
        public String cdata = "0";         // "1" own accounts, "0" channel login
        public String payFlag = "0";       // order cdata: "1" SDK pay page, "0" channel pay
        public String update = "0";        // "0" none, "1" normal, "2" forced
        public String version = "2.0.2";
        public String notice = "0";        // init notice (flag1)
        public String loginNotice = "0";   // login notice (flag2)
        public String popup = "0";
        public String giftCode = "TALROTO666";
        public boolean exitImg = true;     // off: exit img ""
        public String bind = "0";
        public String cert = "0";
        public int minors = 0;             // minors_login flag
        public String autoLogin = "1";
        public String floatView = "1";
        public String floatLogout = "1";
        public String h5Url = "";          // "" means this server's /h5/game
        public final Set<String> fail = new HashSet<>(); // paths answered with a server error

        /** Sets one choice by its option name; false when the name is unknown. */
        public boolean set(String key, String v) {
            switch (key.toLowerCase()) {
                case "appkey": appKey = v; break;
                case "privacy": privacy = Integer.parseInt(v); break;
                case "policy": policy = Integer.parseInt(v); break;
                case "cdata": cdata = v; break;
                case "payflag": payFlag = v; break;
                case "update": update = v; break;
                case "version": version = v; break;
                case "notice": notice = v; break;
                case "loginnotice": loginNotice = v; break;
                case "popup": popup = v; break;
                case "giftcode": giftCode = v; break;
                case "exitimg": exitImg = !"0".equals(v) && !"off".equals(v); break;
                case "bind": bind = v; break;
                case "cert": cert = v; break;
                case "minors": minors = Integer.parseInt(v); break;
                case "autologin": autoLogin = v; break;
                case "float": floatView = v; break;
                case "floatlogout": floatLogout = v; break;
                case "h5url": h5Url = v; break;
                default: return false;
            }
            return true;
        }
    }

    private static class Account {
        String uid, vname, uname, pwd = "", mobile = "", nick, utype = "1";
        boolean idcard, adult;
    }

    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("tm", "appid", "cchid",
            "app_cch_id", "mdid", "dev_id", "sdk_ver", "app_ver", "app_verno", "pkg_name", "oaid",
            "app_dev", "dev_brand", "dev_model", "net", "os", "os_ver", "wpi", "hpi", "az_imei", "mac",
            "az_advid", "az_id", "ios_idfa", "ios_idfv", "user_agent", "sign"));

    public final Settings settings = new Settings();
    private HttpServer http;
    private ExecutorService pool;
    private final List<String> log = new ArrayList<>();
    private int logRead = 0;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by vname
    private final Map<String, String> ownTokens = new HashMap<>();         // token -> vname
    private final Map<String, String> gameTokens = new HashMap<>();        // token -> uid
    private final Map<String, String> codes = new HashMap<>();             // mobile#type -> code
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Random random = new Random();
    private final AtomicInteger busy = new AtomicInteger();
    private final AtomicInteger handled = new AtomicInteger();
    private int nextUid = 10001;
    private int nextOrder = 1;

    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Requests being answered right now, and requests answered so far. */
    public int busy() {
        return busy.get();
    }

    public int handled() {
        return handled.get();
    }

    /** The log lines written since the last call. */
    public synchronized List<String> takeLog() {
        List<String> lines = new ArrayList<>(log.subList(logRead, log.size()));
        logRead = log.size();
        return lines;
    }

    /** The parameters of every request received on this path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : received.getOrDefault(path, new ArrayList<>())) {
            list.add(new LinkedHashMap<>(m));
        }
        return list;
    }

    /** The orders created so far (order id -> the order request's parameters and amount). */
    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<>(orders);
    }

    private synchronized void log(String line) {
        log.add(line);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            }
            byte[] out;
            String type;
            if (path.startsWith("/page/") || path.startsWith("/ball/") || path.startsWith("/h5/")
                    || path.startsWith("/file/") || path.equals("/pay/center")) {
                log("GET " + path + shortParams(params, null));
                if (path.startsWith("/file/")) {
                    type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                    out = path.endsWith(".png") ? picture() : apk(path);
                } else {
                    type = "text/html; charset=utf-8";
                    out = page(path, params).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                JSONObject answer;
                synchronized (this) {
                    int at = log.size();
                    String key = secretKey(params);
                    String sign = sign(params, key);
                    if (settings.fail.contains(path)) {
                        answer = err(500, "服务器繁忙");
                    } else if (!sign.equals(params.get("sign"))) {
                        answer = err(403, "签名错误");
                    } else {
                        try {
                            answer = answer(path, params, key);
                        } catch (Exception e) {
                            answer = err(400, "参数错误");
                        }
                    }
                    // the request line goes before the events its answer logged
                    log.add(at, ex.getRequestMethod() + " " + path + shortParams(params, key) + " -> "
                            + answer.optInt("code") + (answer.optInt("code") == 200 ? "" : " " + answer.optString("msg")));
                }
                type = "application/json; charset=utf-8";
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            log("server error: " + e);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer had already started
            }
            ex.close();
        } finally {
            handled.incrementAndGet();
            busy.decrementAndGet();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The request's parameters as a dev log shows them: common ones left out, secrets masked. */
    private String shortParams(Map<String, String> p, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (COMMON.contains(e.getKey())) continue;
            String v = e.getValue();
            if ("uinfo".equals(e.getKey()) && key != null) {
                try {
                    JSONObject u = new JSONObject(dec(v, key));
                    if (u.has("pwd")) u.put("pwd", "***");
                    v = u.toString();
                } catch (Exception ignored) {
                    // keep the raw value
                }
            } else if (e.getKey().contains("token") && v.length() > 10) {
                v = v.substring(0, 10) + "…";
            } else if ("cch_login_data".equals(e.getKey())) {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            }
            if (v.length() > 120) v = v.substring(0, 120) + "…";
            sb.append(' ').append(e.getKey()).append('=').append(v);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- protocol helpers

    private String secretKey(Map<String, String> p) {
        return SDKUtils.Md5(p.getOrDefault("cchid", "") + p.getOrDefault("appid", "") + settings.appKey).toLowerCase();
    }

    static String sign(Map<String, String> p, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            String v = e.getValue();
            if ("sign".equals(e.getKey()) || v == null || v.isEmpty()) continue;
            if ("cch_login_data".equals(e.getKey()) || "receipt_sign".equals(e.getKey())) {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            }
            sb.append(e.getKey()).append('=').append(v).append('&');
        }
        return SDKUtils.Md5(sb.append(key).toString()).toLowerCase();
    }

    private static String enc(String text, String key) {
        return new SDKUtils(null).encodeSpecial(text, key);
    }

    private static String dec(String text, String key) {
        return new SDKUtils(null).decodeSpecial(text, key);
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 200).put("msg", "成功").put("data", data == null ? "" : data);
    }

    private static JSONObject err(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private String token(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < 24; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    private Account newAccount(String vname, String pwd) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.vname = vname;
        a.uname = "u" + a.uid;
        a.nick = vname;
        a.pwd = pwd == null ? "" : pwd;
        accounts.put(vname, a);
        log("account " + vname + " created (uid " + a.uid + ")");
        return a;
    }

    /** A login answer of the own-account system; pwd is the password the app should save, or "". */
    private JSONObject ownLogin(Account a, String pwd, String key, String token) throws Exception {
        if (token == null) {
            token = token("wk_");
            ownTokens.put(token, a.vname);
        }
        Object bind = "";
        if (!a.mobile.isEmpty() || a.idcard) {
            JSONObject b = obj("idcard", a.idcard ? 1 : 0, "qq", "");
            if (!a.mobile.isEmpty()) b.put("mobile", a.mobile);
            bind = b;
        }
        JSONObject u = obj("uid", a.uid, "uname", a.uname, "vname", a.vname, "utype", a.utype,
                "bind_info", bind, "nick_name", a.nick, "pwd", pwd, "is_adult", a.adult ? 1 : 0);
        return ok(obj("access_token", token, "uinfo", enc(u.toString(), key)));
    }

    private boolean codeOk(String mobile, String type, String vcode) {
        String k = mobile + "#" + type;
        if (vcode != null && vcode.equals(codes.get(k))) {
            codes.remove(k);
            return true;
        }
        return false;
    }

    private static boolean validName(String s) {
        return s != null && s.matches("[A-Za-z0-9_]{4,20}");
    }

    private static boolean validPwd(String s) {
        return s != null && s.length() >= 6 && s.length() <= 20;
    }

    /** -1 for a number that is not a valid 18-digit ID, else 1 for an adult and 0 for a minor. */
    static int idAdult(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return -1;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            LocalDate now = LocalDate.now();
            if (birth.isAfter(now) || birth.getYear() < 1900) return -1;
            return birth.plusYears(18).isAfter(now) ? 0 : 1;
        } catch (Exception e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- answers

    private JSONObject answer(String path, Map<String, String> p, String key) throws Exception {
        String base = baseUrl();
        switch (path) {
            case "/sdk/policy": {
                JSONObject notice = obj("flag", settings.privacy,
                        "notice", "感谢您信任并使用本游戏！本游戏服务需联网，申请储存及电话状态权限用于管理用户账号和提供游戏道具购买等服务。点击“同意”即表示您同意上述内容及《隐私政策》与《用户服务协议》。",
                        "user_agreement", base + "/page/user", "privacy_policy", base + "/page/privacy");
                return ok(enc(obj("notice", notice, "flag", settings.policy).toString(), key));
            }
            case "/sdk/init": {
                JSONObject api = apis(base);
                api.put("logs", obj("dev_init", base + "/log/dev_init", "role_info", base + "/log/role_info",
                        "sdk_runlog", base + "/log/runlog", "sdk_errlog", base + "/log/errlog", "sdk_log", base + "/log/sdk_log"));
                api.getJSONObject("pay").put("order_center", base + "/pay/order");
                api.put("h5", obj("game_url", settings.h5Url.isEmpty() ? base + "/h5/game" : settings.h5Url));
                JSONObject info = commonInfo();
                info.put("update", obj("flag", settings.update, "apk_url", base + "/file/game_" + settings.version + ".apk",
                        "tips", "发现新版本 " + settings.version + "：修复已知问题，优化游戏体验。", "apk_ver", settings.version));
                info.put("exit", obj("flag", 1, "img", settings.exitImg ? base + "/file/exit.png" : "", "url", base + "/page/exit"));
                info.put("active", obj("flag1", settings.notice, "flag2", settings.loginNotice,
                        "url1", base + "/page/notice", "url2", base + "/page/login_notice"));
                info.put("popup_game", obj("flag", settings.popup, "url", base + "/page/popup", "giftCode", settings.giftCode));
                return ok(enc(obj("api", api, "info", info, "cdata", obj("flag", settings.cdata)).toString(), key));
            }
            case "/sdk/ml_init": {
                JSONObject info = commonInfo();
                info.put("minors_login", obj("flag", settings.minors));
                return ok(enc(obj("api", apis(base), "info", info).toString(), key));
            }
            case "/log/dev_init":
            case "/log/role_info":
            case "/log/runlog":
            case "/log/errlog":
            case "/log/sdk_log":
                return ok("");
            case "/user/channel_login":
                return channelLogin(p, key);
            case "/user/login": {
                JSONObject u = new JSONObject(dec(p.get("uinfo"), key));
                String name = u.optString("vname"), pwd = u.optString("pwd");
                Account a = accounts.get(name);
                if (a == null) a = byMobile(name);
                if (a == null || a.pwd.isEmpty() || !a.pwd.equals(pwd)) return err(401, "账号或密码错误");
                return ownLogin(a, pwd, key, null);
            }
            case "/user/token_login": {
                String name = new JSONObject(dec(p.get("uinfo"), key)).optString("vname");
                String token = p.getOrDefault("access_token", "");
                String owner = ownTokens.get(token);
                if (owner == null || !owner.equals(name)) {
                    return err(402, "登录已失效，请重新登录");
                }
                return ownLogin(accounts.get(owner), "", key, token);
            }
            case "/user/account_reg": {
                JSONObject u = new JSONObject(dec(p.get("uinfo"), key));
                String name = u.optString("vname"), pwd = u.optString("pwd");
                if (!validName(name)) return err(406, "账号需为4-20位字母、数字或下划线");
                if (!validPwd(pwd)) return err(406, "密码需为6-20位");
                if (accounts.containsKey(name)) return err(405, "账号已存在");
                return ownLogin(newAccount(name, pwd), pwd, key, null);
            }
            case "/user/create_account": {
                String name;
                do {
                    name = "wk" + (1000000 + random.nextInt(9000000));
                } while (accounts.containsKey(name));
                StringBuilder pwd = new StringBuilder();
                for (int i = 0; i < 8; i++) pwd.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
                log("account name " + name + " offered");
                return ok(obj("uinfo", enc(obj("vname", name, "pwd", pwd.toString()).toString(), key)));
            }
            case "/user/mobile_vcode":
                return sendCode(p);
            case "/user/mobile_login": {
                String phone = new JSONObject(dec(p.get("uinfo"), key)).optString("vname");
                if (!codeOk(phone, "6", p.get("vcode"))) return err(407, "验证码错误");
                Account a = byMobile(phone);
                if (a == null) {
                    a = accounts.containsKey(phone) ? accounts.get(phone) : newAccount(phone, "");
                    a.mobile = phone;
                }
                return ownLogin(a, "", key, null);
            }
            case "/user/mobile_reg": {
                JSONObject u = new JSONObject(dec(p.get("uinfo"), key));
                String phone = u.optString("vname"), pwd = u.optString("pwd");
                if (!validPwd(pwd)) return err(406, "密码需为6-20位");
                if (!codeOk(phone, "1", p.get("vcode"))) return err(407, "验证码错误");
                if (byMobile(phone) != null || accounts.containsKey(phone)) return err(408, "该手机号已注册");
                Account a = newAccount(phone, pwd);
                a.mobile = phone;
                return ownLogin(a, pwd, key, null);
            }
            case "/user/find_pwd": {
                JSONObject u = new JSONObject(dec(p.get("uinfo"), key));
                String phone = u.optString("vname"), pwd = u.optString("pwd");
                if (!validPwd(pwd)) return err(406, "密码需为6-20位");
                Account a = byMobile(phone);
                if (a == null) return err(408, "该手机号未注册");
                if (!codeOk(phone, "3", p.get("vcode"))) return err(407, "验证码错误");
                a.pwd = pwd;
                log("password of " + a.vname + " reset");
                return ok("");
            }
            case "/user/bind_mobile": {
                Account a = accounts.get(ownTokens.getOrDefault(p.getOrDefault("access_token", ""), ""));
                if (a == null) return err(402, "登录已失效，请重新登录");
                String phone = p.getOrDefault("mobile", "");
                Account other = byMobile(phone);
                if (other != null && other != a) return err(408, "该手机号已绑定其他账号");
                if (!codeOk(phone, "2", p.get("vcode"))) return err(407, "验证码错误");
                a.mobile = phone;
                log("account " + a.vname + " bound to " + phone);
                return ok("");
            }
            case "/user/certificate": {
                Account a = accounts.get(ownTokens.getOrDefault(p.getOrDefault("access_token", ""), ""));
                if (a == null) return err(402, "登录已失效，请重新登录");
                int adult = idAdult(p.get("id_num"));
                if (adult < 0) return err(409, "身份证号码不正确");
                if (p.getOrDefault("rname", "").trim().length() < 2) return err(409, "姓名不正确");
                a.idcard = true;
                a.adult = adult == 1;
                log("account " + a.vname + " verified, adult " + a.adult);
                return ok(obj("is_adult", adult));
            }
            case "/pay/order":
                return order(p, key);
            default:
                return err(404, "接口不存在");
        }
    }

    /** The api and info parts that the SDK init and the own-account init share. */
    private JSONObject apis(String base) throws Exception {
        String[] paths = {"login", "/user/login", "channel_login", "/user/channel_login",
                "acount_reg", "/user/account_reg", "mobile_reg", "/user/mobile_reg",
                "create_account", "/user/create_account", "mobile_vcode", "/user/mobile_vcode",
                "bind_mobile", "/user/bind_mobile", "find_pwd", "/user/find_pwd",
                "certificate", "/user/certificate", "mobile_verify_login", "/user/mobile_login",
                "token_login", "/user/token_login"};
        JSONObject user = new JSONObject();
        for (int i = 0; i < paths.length; i += 2) user.put(paths[i], base + paths[i + 1]);
        return obj("user", user,
                "pay", obj("pay_center", base + "/pay/center", "pay_referer", base),
                "ball", obj("gifts_center", base + "/ball/gift", "user_center", base + "/ball/user",
                        "service_center", base + "/ball/service", "more_info", base + "/ball/more"),
                "other", obj("user_agreement", base + "/page/agreement"));
    }

    private JSONObject commonInfo() throws Exception {
        return obj("bind_mobile", obj("flag", settings.bind), "certificate", obj("flag", settings.cert),
                "float_view", obj("flag", settings.floatView, "logout_flag", settings.floatLogout),
                "auto_login", obj("flag", settings.autoLogin),
                "kf_info", obj("desc", "客服工作时间 9:00-21:00", "qq", "800012345", "mobile", "400-012-3456"),
                "sdk_ui", obj("flag", "0"));
    }

    private JSONObject sendCode(Map<String, String> p) throws Exception {
        String phone = p.getOrDefault("mobile", "");
        String type = p.getOrDefault("vcode_type", "");
        if (!phone.matches("1\\d{10}")) return err(411, "手机号格式不正确");
        if (!Arrays.asList("1", "2", "3", "4", "6").contains(type)) return err(400, "验证码类型错误");
        if ("1".equals(type) && (byMobile(phone) != null || accounts.containsKey(phone))) return err(408, "该手机号已注册");
        if ("3".equals(type) && byMobile(phone) == null) return err(408, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, code);
        log("SMS to " + phone + ": 验证码 " + code + " (vcode_type " + type + ")");
        return new JSONObject().put("code", 200).put("msg", "验证码已发送").put("data", "");
    }

    private JSONObject channelLogin(Map<String, String> p, String key) throws Exception {
        JSONObject d = new JSONObject(URLDecoder.decode(p.getOrDefault("cch_login_data", ""), StandardCharsets.UTF_8));
        Account a;
        if (d.has("access_token")) {
            a = accounts.get(ownTokens.getOrDefault(d.optString("access_token"), ""));
            if (a == null) return err(402, "登录已失效，请重新登录");
        } else {
            String uid = d.optString("uid"), session = d.optString("session");
            if (uid.isEmpty() || session.isEmpty()) return err(402, "渠道登录校验失败");
            a = accounts.get("cch:" + uid);
            if (a == null) {
                a = newAccount("cch:" + uid, "");
                a.utype = "2";
                a.nick = "玩家" + uid;
            }
        }
        String token = token("gt_");
        gameTokens.put(token, a.uid);
        String vname = a.vname.startsWith("cch:") ? a.vname.substring(4) : a.vname;
        JSONObject u = obj("uid", a.uid, "uname", a.uname, "vname", vname, "utype", a.utype, "nick_name", a.nick);
        return ok(obj("access_token", token, "uinfo", enc(u.toString(), key)));
    }

    private JSONObject order(Map<String, String> p, String key) throws Exception {
        if (!gameTokens.containsKey(p.getOrDefault("access_token", ""))) return err(410, "请先登录");
        long fen;
        try {
            fen = Math.round(Double.parseDouble(p.getOrDefault("order_amt", "")) * 100);
        } catch (NumberFormatException e) {
            return err(412, "金额不正确");
        }
        if (fen <= 0) return err(412, "金额不正确");
        String id = "MO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        Map<String, String> o = new LinkedHashMap<>(p);
        o.put("m_order_no", id);
        o.put("amount_fen", String.valueOf(fen));
        o.put("status", "unpaid");
        orders.put(id, o);
        log("order " + id + " created: " + String.format("%.2f", fen / 100.0) + " 元, " + p.get("product_name")
                + ", role " + p.get("role_name") + ", unpaid, pay route " + ("1".equals(settings.payFlag) ? "SDK page" : "channel"));
        String cch = obj("cpOrderId", id, "amount", fen).toString();
        return ok(obj("m_order_no", id, "cch_data", cch, "cdata", enc(obj("flag", settings.payFlag).toString(), key)));
    }

    // ---------------------------------------------------------------- pages and files

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String button(String label, String js) {
        return "<p><button onclick=\"" + esc(js) + "\">" + esc(label) + "</button></p>\n";
    }

    private String page(String path, Map<String, String> q) {
        String title;
        StringBuilder body = new StringBuilder();
        switch (path) {
            case "/pay/center":
                title = "收银台";
                body.append("<p>订单号：").append(esc(q.get("m_order_no"))).append("</p><p>商品：")
                        .append(esc(q.get("product_name"))).append("</p><p>金额：").append(esc(q.get("order_amt")))
                        .append(" 元</p><p>本测试服务不收款，订单保持未支付。</p>")
                        .append(button("支付失败", "payUtils.payFail()")).append(button("关闭", "payUtils.payClose()"));
                break;
            case "/ball/user":
                title = "用户中心";
                body.append(button("切换账号", "androidUtils.changeAccountBtn()"));
                break;
            case "/ball/gift": title = "礼包中心"; break;
            case "/ball/service": title = "客服中心"; body.append("<p>QQ：800012345 电话：400-012-3456</p>"); break;
            case "/ball/more": title = "更多"; break;
            case "/page/notice":
                title = "游戏公告";
                body.append("<p>欢迎来到游戏，新服今日开启！</p>").append(button("知道了", "talrotoSDK.gameEvent('notice_read')"));
                break;
            case "/page/login_notice":
                title = "登录公告";
                body.append("<p>登录即送新手礼包。</p>").append(button("知道了", "talrotoSDK.gameEvent('login_notice_read')"));
                break;
            case "/page/popup":
                title = "活动";
                body.append("<p>礼包码：").append(esc(settings.giftCode)).append("</p>")
                        .append(button("复制礼包码", "talrotoSDK.exit()"));
                break;
            case "/page/user": title = "用户服务协议"; body.append("<p>用户服务协议正文。</p>"); break;
            case "/page/privacy": title = "隐私政策"; body.append("<p>隐私政策正文。</p>"); break;
            case "/page/agreement": title = "用户协议"; body.append("<p>用户协议正文。</p>"); break;
            case "/h5/game":
                title = "H5 游戏";
                body.append(button("登录", "talrotoSDK.login()"))
                        .append(button("创建角色", "talrotoSDK.createRoleInfo(JSON.stringify(role))"))
                        .append(button("进入游戏", "talrotoSDK.enterRoleInfo(JSON.stringify(role))"))
                        .append(button("角色升级", "talrotoSDK.updateRoleInfo(JSON.stringify(role))"))
                        .append(button("充值 6 元", "talrotoSDK.pay(JSON.stringify(pay))"))
                        .append(button("注销", "talrotoSDK.logout()"))
                        .append("<script>var role={roleId:'1001',roleName:'测试角色',roleLevel:1,serverId:'1',serverName:'一区'};"
                                + "var pay={dmoney:'6',doid:'cp'+Date.now(),drid:'1001',drname:'测试角色',drlevel:1,dsid:'1',"
                                + "dsname:'一区',productId:'p6',productName:'60钻石',productDesc:'60钻石'};</script>");
                break;
            default: title = "页面"; break;
        }
        StringBuilder table = new StringBuilder("<table>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            table.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(e.getValue())).append("</td></tr>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>\n" + body + table.append("</table>") + "</body></html>";
    }

    private static byte[] picture() throws IOException {
        BufferedImage img = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0xFF8A00), 480, 240, new Color(0xE52E71)));
        g.fillRect(0, 0, 480, 240);
        g.setColor(Color.WHITE);
        g.fillOval(190, 70, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] apk(String path) {
        byte[] b = new byte[64 * 1024];
        byte[] head = ("PK stand-in update file " + path).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }
}
