package com.qihoo360.accounts.api.http;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Stand-in for the account server (the sign-in service), answering in-process. It is not the
 * real service: it keeps its accounts in memory and builds each answer from the request's own
 * input. A qid comes from the account name, the Q/T cookie pair from the qid, an SMS, e-mail or
 * image code is accepted when it matches the one this server sent. Codes go to an outbox
 * (logged under the tag "AccountServer") instead of a phone or mailbox.
 */
public final class AccountServer {
    private static final String TAG = "AccountServer";

    /** One answer: a text body (or image bytes), the cookies set and the response headers. */
    public static final class Response {
        public final String body;
        public final byte[] bytes;
        public final Map<String, String> cookies;
        public final Map<String, String> headers;

        Response(String body, byte[] bytes, Map<String, String> cookies, Map<String, String> headers) {
            this.body = body;
            this.bytes = bytes;
            this.cookies = cookies;
            this.headers = headers;
        }
    }

    private static final class Account {
        String qid;
        String mobile = "";
        String email = "";
        String username = "";
        String nickname = "";
        String pwdMd5 = "";
        boolean active = true;
        boolean weakPwd;
        int failures;
        final Map<String, String> thirdParty = new HashMap<String, String>();
    }

    /** Thrown inside a handler: the server answers with this error number and message. */
    private static final class Refusal extends Exception {
        final int errno;
        final JSONObject detail;

        Refusal(int errno, String message) {
            this(errno, message, null);
        }

        Refusal(int errno, String message, JSONObject detail) {
            super(message);
            this.errno = errno;
            this.detail = detail;
        }
    }

    private static final int MAX_PASSWORD_TRIES = 5;
    private static final int TRIES_BEFORE_CAPTCHA = 2;
    private static final int FREE_SMS_SENDS = 2;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Set<String> sessions = new HashSet<String>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, Integer> smsSends = new HashMap<String, Integer>();
    private static final Map<String, String> smsTokens = new HashMap<String, String>();
    private static final Map<String, String> emailCodes = new HashMap<String, String>();
    private static final Map<String, String> captchas = new HashMap<String, String>();
    private static final Map<String, String> secWayTokens = new HashMap<String, String>();
    private static final List<String> outbox = new ArrayList<String>();
    private static int serial;
    private static String lastSc;

    private static KeyPair rsaKeys;

    private AccountServer() {
    }

    // ---------------------------------------------------------------- transport entry

    public static synchronized Response post(String uri, Map<String, String> params, Map<String, String> cookies)
            throws HttpRequestException {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        String method = params.get("method");
        Map<String, String> setCookies = new LinkedHashMap<String, String>();
        Map<String, String> headers = new LinkedHashMap<String, String>();
        if ("UserIntf.getCaptcha".equals(method)) {
            String sc = newToken("sc");
            String code = captchaText(sc);
            captchas.put(sc, code);
            lastSc = sc;
            send("Image code " + sc + ": " + code);
            headers.put("sc", sc);
            return new Response(null, captchaImage(code), setCookies, headers);
        }
        JSONObject answer = new JSONObject();
        try {
            try {
                answer.put("errno", 0);
                answer.put("errmsg", "");
                handle(method, params, cookies, answer, setCookies);
            } catch (Refusal r) {
                answer = new JSONObject();
                answer.put("errno", r.errno);
                answer.put("errmsg", r.getMessage());
                if (r.detail != null) {
                    answer.put("errdetail", r.detail);
                }
                setCookies.clear();
            }
        } catch (JSONException e) {
            throw new HttpRequestException(20001, e.getMessage());
        }
        return new Response(answer.toString(), null, setCookies, headers);
    }

    public static Map<String, String> parseCookieHeader(String header) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(header)) {
            return map;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- what the server sent out

    /** The last SMS code sent to this number ("+86..." as the app sends it), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The last code mailed to this address, or null. */
    public static synchronized String lastEmailCode(String email) {
        return emailCodes.get(email.toLowerCase(Locale.ROOT));
    }

    /** The text drawn on the last captcha image handed out. */
    public static synchronized String lastCaptchaCode() {
        return lastSc == null ? null : captchas.get(lastSc);
    }

    /** Every SMS, e-mail and image code the server has sent, oldest first. */
    public static synchronized List<String> outbox() {
        return new ArrayList<String>(outbox);
    }

    /** The user follows the link of the activation mail sent to this address. */
    public static synchronized boolean activateEmail(String email) {
        Account a = find(email);
        if (a == null) {
            return false;
        }
        a.active = true;
        return true;
    }

    /** An account that exists on the server already (mobile "+86...", e-mail or user name). */
    public static synchronized String addAccount(String name, String password) {
        Account a = create(name);
        a.pwdMd5 = md5(password);
        a.weakPwd = isWeak(name, password);
        return a.qid;
    }

    /** Forgets every account, session and code. */
    public static synchronized void reset() {
        accounts.clear();
        sessions.clear();
        smsCodes.clear();
        smsSends.clear();
        smsTokens.clear();
        emailCodes.clear();
        captchas.clear();
        secWayTokens.clear();
        outbox.clear();
        lastSc = null;
    }

    /** The server's RSA public key (X.509, Base64), which the client encrypts passwords with. */
    public static synchronized String rsaPublicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(String method, Map<String, String> p, Map<String, String> cookies, JSONObject out,
                               Map<String, String> setCookies) throws Refusal, JSONException {
        if (method == null) {
            throw new Refusal(1000, "缺少method参数");
        }
        switch (method) {
            case "CommonAccount.checkPhone":
                checkPhone(p);
                break;
            case "CommonAccount.sendSmsCodeNew":
                out.put("vt", sendSmsCode(p, cookies));
                break;
            case "UserIntf.login":
                login(p, out, setCookies);
                break;
            case "UserIntf.checkAccount":
                if (find(p.get("account")) == null) {
                    throw new Refusal(1105, "账号不存在");
                }
                break;
            case "CommonAccount.checkWeakPwd":
                checkWeakPwd(p);
                break;
            case "CommonAccount.register":
                register(p, out, setCookies);
                break;
            case "UserIntf.sendActiveEmail":
                sendActiveEmail(p);
                break;
            case "CommonAccount.findAccountPwd":
                findAccountPwd(p, cookies, out, setCookies);
                break;
            case "CommonAccount.getSortStateList":
                out.put("data", countries());
                break;
            case "CommonAccount.oauthLogin":
                oauthLogin(p, out, setCookies);
                break;
            case "UserInfo.bindThird":
                bindThird(p, cookies);
                break;
            case "UserInfo.get":
                userInfo(p, cookies, out, setCookies);
                break;
            case "AccountToken.getSecWays":
                secWays(cookies, out);
                break;
            case "CommonAccount.sendEmsCode":
                sendEmailCode(p, cookies);
                break;
            case "AccountToken.checkSecWay":
                out.put("vt", checkSecWay(p, cookies));
                break;
            case "CommonAccount.bindMobileCheck":
                out.put("status", bindMobileCheck(p, cookies));
                break;
            case "CommonAccount.bindMobile":
                bindMobile(p, cookies, out, setCookies);
                break;
            case "UserIntf.logout":
                session(cookies);
                sessions.remove(cookies.get("Q"));
                out.put("data", true);
                break;
            case "CommonAccount.checkMobileApp":
                // No app is on the server's list of trusted account services.
                out.put("data", new JSONObject());
                break;
            case "UserIntf.reportLog":
                break;
            default:
                throw new Refusal(1000, "不支持的接口 " + method);
        }
    }

    // ---------------------------------------------------------------- handlers

    private static void checkPhone(Map<String, String> p) throws Refusal {
        String account = p.get("account");
        if (TextUtils.isEmpty(account) || !account.matches("\\+?[0-9]{5,18}")) {
            throw new Refusal(1100, "手机号格式错误");
        }
    }

    private static String sendSmsCode(Map<String, String> p, Map<String, String> cookies) throws Refusal {
        String mobile = p.get("account");
        if (TextUtils.isEmpty(mobile) && cookies.containsKey("Q")) {
            // Sent to the signed-in user's own number.
            mobile = session(cookies).mobile;
        }
        if (TextUtils.isEmpty(mobile)) {
            throw new Refusal(1100, "手机号不能为空");
        }
        String condition = p.get("condition");
        boolean exists = find(mobile) != null;
        if ("1".equals(condition) && !exists) {
            throw new Refusal(1105, "该手机号尚未注册");
        }
        if ("2".equals(condition) && exists) {
            throw new Refusal(1106, "该手机号已注册");
        }
        String vt = p.get("vt");
        boolean trusted = vt != null && mobile.equals(smsTokens.get(vt));
        if (!trusted) {
            String sc = p.get("sc");
            if (!TextUtils.isEmpty(sc)) {
                checkCaptcha(sc, p.get("uc"));
                smsSends.put(mobile, 0);
            }
            int sends = smsSends.containsKey(mobile) ? smsSends.get(mobile) : 0;
            if (sends >= FREE_SMS_SENDS) {
                throw new Refusal(5010, "请输入图形验证码");
            }
            smsSends.put(mobile, sends + 1);
        }
        String code = digits(mobile + "/" + (++serial), 6);
        smsCodes.put(mobile, code);
        send("SMS to " + mobile + ": 验证码 " + code);
        String token = trusted ? vt : newToken("vt");
        smsTokens.put(token, mobile);
        return token;
    }

    private static void login(Map<String, String> p, JSONObject out, Map<String, String> setCookies)
            throws Refusal, JSONException {
        String name = p.get("username");
        String smsCode = p.get("smscode");
        if (!TextUtils.isEmpty(smsCode)) {
            checkSmsCode(name, smsCode);
            Account a = find(name);
            if (a == null) {
                a = create(name);
            }
            signIn(a, out, setCookies);
            return;
        }
        Account a = find(name);
        if (a == null) {
            throw new Refusal(1036, "账号不存在");
        }
        if (a.failures >= TRIES_BEFORE_CAPTCHA && !"1".equals(p.get("ignore_captcha"))) {
            if (TextUtils.isEmpty(p.get("sc"))) {
                throw new Refusal(5010, "请输入验证码");
            }
            checkCaptcha(p.get("sc"), p.get("uc"));
        }
        if (a.failures >= MAX_PASSWORD_TRIES) {
            throw new Refusal(5009, "密码错误次数过多，请找回密码", new JSONObject().put("restTimes", "0"));
        }
        if (!a.pwdMd5.equals(p.get("password"))) {
            a.failures++;
            throw new Refusal(5009, "密码错误", new JSONObject().put("restTimes",
                    String.valueOf(MAX_PASSWORD_TRIES - a.failures)));
        }
        a.failures = 0;
        if (!a.active) {
            throw new Refusal(20000, "邮箱未激活", new JSONObject().put("loginEmail", a.email)
                    .put("mailHostUrl", mailHost(a.email)));
        }
        signIn(a, out, setCookies);
    }

    private static void checkWeakPwd(Map<String, String> p) throws Refusal {
        String password;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            password = new String(cipher.doFinal(Base64.decode(p.get("pwd"), Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new Refusal(1102, "密码数据无法解析");
        }
        if (isWeak(p.get("account"), password)) {
            throw new Refusal(1104, "密码过于简单，请更换");
        }
    }

    private static void register(Map<String, String> p, JSONObject out, Map<String, String> setCookies)
            throws Refusal, JSONException {
        String name = p.get("account");
        if (find(name) != null) {
            throw new Refusal("1".equals(p.get("type")) ? 1037 : 1106, "该账号已注册");
        }
        if ("2".equals(p.get("type"))) {
            checkSmsCode(name, p.get("smscode"));
        } else if (!TextUtils.isEmpty(p.get("sc"))) {
            checkCaptcha(p.get("sc"), p.get("uc"));
        }
        Account a = create(name);
        a.pwdMd5 = p.get("password");
        if ("1".equals(p.get("is_need_active"))) {
            a.active = false;
            out.put("mailHostUrl", mailHost(a.email));
            mailActivation(a);
            return;
        }
        signIn(a, out, setCookies);
    }

    private static void sendActiveEmail(Map<String, String> p) throws Refusal {
        Account a = find(p.get("account"));
        if (a == null || TextUtils.isEmpty(a.email)) {
            throw new Refusal(1105, "账号不存在");
        }
        if (a.active) {
            throw new Refusal(1020802, "邮箱已激活");
        }
        mailActivation(a);
    }

    private static void findAccountPwd(Map<String, String> p, Map<String, String> cookies, JSONObject out,
                                       Map<String, String> setCookies) throws Refusal, JSONException {
        Account a;
        if (!TextUtils.isEmpty(p.get("account"))) {
            a = find(p.get("account"));
            if (a == null) {
                throw new Refusal(1105, "账号不存在");
            }
        } else {
            a = session(cookies);
        }
        checkSmsCode(a.mobile, p.get("smscode"));
        a.pwdMd5 = p.get("newpwd");
        a.failures = 0;
        a.weakPwd = false;
        dropSessions(a);
        if ("1".equals(p.get("autoLogin"))) {
            signIn(a, out, setCookies);
        }
    }

    private static void oauthLogin(Map<String, String> p, JSONObject out, Map<String, String> setCookies)
            throws Refusal, JSONException {
        String platform = p.get("platform");
        String openId = p.get("openid");
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(p.get("access_token"))) {
            throw new Refusal(1401, "授权信息无效");
        }
        Account bound = boundTo(platform, openId);
        if (bound != null) {
            signIn(bound, out, setCookies);
            return;
        }
        String mobile = p.get("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            checkSmsCode(mobile, p.get("smscode"));
            Account a = find(mobile);
            if (a == null) {
                a = create(mobile);
            }
            a.thirdParty.put(platform, openId);
            signIn(a, out, setCookies);
            return;
        }
        if ("1".equals(p.get("skip_fill"))) {
            Account a = create(platform + "_" + openId.substring(0, Math.min(8, openId.length())));
            a.thirdParty.put(platform, openId);
            signIn(a, out, setCookies);
            return;
        }
        out.put("token_info", new JSONObject().put("access_token", p.get("access_token")).put("openid", openId));
        out.put("must", !"1".equals(p.get("skip_fill")));
    }

    private static void bindThird(Map<String, String> p, Map<String, String> cookies) throws Refusal, JSONException {
        Account a = session(cookies);
        String platform = p.get("platform");
        String openId = p.get("openid");
        Account other = boundTo(platform, openId);
        if (other != null && other != a) {
            throw new Refusal(5049, "该第三方账号已绑定其他账号", new JSONObject()
                    .put("nickname", other.nickname).put("mobile", mask(other.mobile))
                    .put("binduid", openId).put("bindqid", other.qid));
        }
        a.thirdParty.put(platform, openId);
    }

    private static void userInfo(Map<String, String> p, Map<String, String> cookies, JSONObject out,
                                 Map<String, String> setCookies) throws Refusal, JSONException {
        Account a = session(cookies);
        out.put("user", userJson(a));
        setCookies.putAll(cookies);
    }

    private static void secWays(Map<String, String> cookies, JSONObject out) throws Refusal, JSONException {
        Account a = session(cookies);
        JSONObject ways = new JSONObject();
        ways.put("loginEmail", a.email);
        ways.put("secEmail", "");
        if (!TextUtils.isEmpty(a.mobile)) {
            String zone = zoneOf(a.mobile);
            ways.put("secMobile", new JSONObject().put("zone", zone).put("number", a.mobile.substring(zone.length())));
        }
        out.put("secways", ways);
        String vt = newToken("svt");
        secWayTokens.put(vt, a.qid);
        out.put("vt", vt);
    }

    private static void sendEmailCode(Map<String, String> p, Map<String, String> cookies) throws Refusal {
        Account a = session(cookies);
        String email = p.get("email");
        if (TextUtils.isEmpty(email) || !email.equalsIgnoreCase(a.email)) {
            throw new Refusal(1110, "邮箱与账号不符");
        }
        String code = digits(email + "/" + (++serial), 6);
        emailCodes.put(email.toLowerCase(Locale.ROOT), code);
        send("Mail to " + email + ": 验证码 " + code);
    }

    private static String checkSecWay(Map<String, String> p, Map<String, String> cookies) throws Refusal {
        Account a = session(cookies);
        String code = emailCodes.get(a.email.toLowerCase(Locale.ROOT));
        if (code == null || !code.equals(p.get("vc"))) {
            throw new Refusal(1351, "验证码错误");
        }
        emailCodes.remove(a.email.toLowerCase(Locale.ROOT));
        String vt = newToken("svt");
        secWayTokens.put(vt, a.qid);
        return vt;
    }

    /** 0: the number is free (or the account's own); 2: another account has it and may give it up. */
    private static int bindMobileCheck(Map<String, String> p, Map<String, String> cookies) throws Refusal {
        Account a = session(cookies);
        Account other = find(p.get("mobile"));
        return other != null && other != a ? 2 : 0;
    }

    private static void bindMobile(Map<String, String> p, Map<String, String> cookies, JSONObject out,
                                   Map<String, String> setCookies) throws Refusal, JSONException {
        Account a = session(cookies);
        String mobile = p.get("mobile");
        checkSmsCode(mobile, p.get("smscode"));
        Account other = find(mobile);
        if (other != null && other != a) {
            if (!"1".equals(p.get("force_bind"))) {
                throw new Refusal(1106, "该手机号已被其他账号使用");
            }
            other.mobile = "";
        }
        a.mobile = mobile;
        out.put("user", userJson(a));
        setCookies.putAll(cookies);
    }

    // ---------------------------------------------------------------- rules

    private static void signIn(Account a, JSONObject out, Map<String, String> setCookies) throws JSONException {
        String q = "Q" + a.qid + "." + (++serial);
        sessions.add(q);
        setCookies.put("Q", q);
        setCookies.put("T", md5(q + "/" + a.pwdMd5));
        out.put("user", userJson(a));
    }

    private static Account session(Map<String, String> cookies) throws Refusal {
        String q = cookies.get("Q");
        String t = cookies.get("T");
        if (q == null || t == null || !sessions.contains(q)) {
            throw new Refusal(5016, "登录状态已失效，请重新登录");
        }
        Account a = accounts.get(q.substring(1, q.indexOf('.')));
        if (a == null || !t.equals(md5(q + "/" + a.pwdMd5))) {
            throw new Refusal(5016, "登录状态已失效，请重新登录");
        }
        return a;
    }

    private static void dropSessions(Account a) {
        String prefix = "Q" + a.qid + ".";
        for (String q : new ArrayList<String>(sessions)) {
            if (q.startsWith(prefix)) {
                sessions.remove(q);
            }
        }
    }

    private static void checkSmsCode(String mobile, String code) throws Refusal {
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal(1351, "短信验证码错误");
        }
        smsCodes.remove(mobile);
        smsSends.remove(mobile);
    }

    private static void checkCaptcha(String sc, String uc) throws Refusal {
        String code = sc == null ? null : captchas.remove(sc);
        if (code == null || uc == null || !code.equalsIgnoreCase(uc.trim())) {
            throw new Refusal(5011, "验证码错误");
        }
    }

    private static boolean isWeak(String account, String password) {
        if (password == null || password.length() < 6) {
            return true;
        }
        String lower = password.toLowerCase(Locale.ROOT);
        if (account != null && account.replace("+86", "").toLowerCase(Locale.ROOT).equals(lower)) {
            return true;
        }
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < lower.length(); i++) {
            int d = lower.charAt(i) - lower.charAt(i - 1);
            same &= d == 0;
            up &= d == 1;
            down &= d == -1;
        }
        return same || up || down || "password".equals(lower) || "qwerty".equals(lower) || "abc123".equals(lower);
    }

    private static Account find(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String n = name.trim();
        if (n.matches("1[0-9]{10}")) {
            n = "+86" + n;
        }
        for (Account a : accounts.values()) {
            if (n.equals(a.mobile) || n.equalsIgnoreCase(a.email) || n.equals(a.username)) {
                return a;
            }
        }
        return null;
    }

    private static Account boundTo(String platform, String openId) {
        for (Account a : accounts.values()) {
            if (openId != null && openId.equals(a.thirdParty.get(platform))) {
                return a;
            }
        }
        return null;
    }

    private static Account create(String name) {
        Account a = new Account();
        long h = Long.parseLong(md5(name).substring(0, 8), 16);
        long qid = 100000000L + h % 900000000L;
        while (accounts.containsKey(String.valueOf(qid))) {
            qid++;
        }
        a.qid = String.valueOf(qid);
        String n = name.trim();
        if (n.matches("1[0-9]{10}")) {
            n = "+86" + n;
        }
        if (n.contains("@")) {
            a.email = n;
            a.username = n.substring(0, n.indexOf('@'));
        } else if (n.matches("\\+[0-9]{5,18}")) {
            a.mobile = n;
            a.username = "360U" + a.qid;
        } else {
            a.username = n;
        }
        a.nickname = a.username;
        accounts.put(a.qid, a);
        return a;
    }

    private static JSONObject userJson(Account a) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("qid", a.qid);
        u.put("username", a.username);
        u.put("nickname", a.nickname);
        u.put("loginemail", a.email);
        u.put("head_pic", "");
        u.put("mobile", a.mobile);
        u.put("weak_pwd", a.weakPwd);
        u.put("notice_weak", a.weakPwd);
        u.put("leak_pwd", false);
        u.put("notice_leak", false);
        u.put("limit_leak", false);
        return u;
    }

    private static void mailActivation(Account a) {
        send("Mail to " + a.email + ": 请点击链接激活您的360账号 https://i.accounts.example/active?qid=" + a.qid);
    }

    private static String mailHost(String email) {
        return "http://mail." + email.substring(email.indexOf('@') + 1);
    }

    private static String zoneOf(String mobile) {
        for (String zone : new String[]{"+86", "+852", "+853", "+886", "+1", "+44", "+81", "+82"}) {
            if (mobile.startsWith(zone)) {
                return zone;
            }
        }
        return mobile.substring(0, Math.min(3, mobile.length()));
    }

    private static String mask(String mobile) {
        if (mobile == null || mobile.length() < 8) {
            return mobile;
        }
        return mobile.substring(0, mobile.length() - 8) + "****" + mobile.substring(mobile.length() - 4);
    }

    private static void send(String message) {
        outbox.add(message);
        Log.i(TAG, message);
    }

    private static String newToken(String prefix) {
        return prefix + md5(prefix + "/" + (++serial) + "/" + System.nanoTime()).substring(0, 16);
    }

    private static String captchaText(String sc) {
        String hash = md5("captcha/" + sc);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CAPTCHA_CHARS.charAt(Integer.parseInt(hash.substring(i * 2, i * 2 + 2), 16) % CAPTCHA_CHARS.length()));
        }
        return sb.toString();
    }

    private static byte[] captchaImage(String code) {
        Bitmap bitmap = Bitmap.createBitmap(120, 44, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x30, 0x30, 0x80));
        paint.setTextSize(30);
        canvas.drawText(code, 14, 33, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String digits(String seed, int n) {
        String hash = md5(seed);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < n; i++) {
            sb.append(Integer.parseInt(hash.substring(i * 2, i * 2 + 2), 16) % 10);
        }
        return sb.toString();
    }

    private static KeyPair keys() {
        if (rsaKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                rsaKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return rsaKeys;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- country list

    private static final String[][] COUNTRY_GROUPS = {
            {"常用", "中国:+86:\\s*[0-9]{11}", "中国香港:+852:\\s*[0-9]{8}", "中国澳门:+853:\\s*[0-9]{8}",
                    "中国台湾:+886:\\s*[0-9]{9,10}", "美国:+1:\\s*[0-9]{10}"},
            {"A", "澳大利亚:+61:\\s*[0-9]{9}"},
            {"B", "巴西:+55:\\s*[0-9]{10,11}"},
            {"D", "德国:+49:\\s*[0-9]{10,11}"},
            {"E", "俄罗斯:+7:\\s*[0-9]{10}"},
            {"F", "法国:+33:\\s*[0-9]{9}"},
            {"H", "韩国:+82:\\s*[0-9]{9,10}"},
            {"J", "加拿大:+1:\\s*[0-9]{10}"},
            {"M", "马来西亚:+60:\\s*[0-9]{9,10}", "美国:+1:\\s*[0-9]{10}"},
            {"R", "日本:+81:\\s*[0-9]{10}"},
            {"T", "泰国:+66:\\s*[0-9]{9}"},
            {"X", "新加坡:+65:\\s*[0-9]{8}", "新西兰:+64:\\s*[0-9]{8,9}"},
            {"Y", "英国:+44:\\s*[0-9]{10}", "意大利:+39:\\s*[0-9]{9,10}", "印度:+91:\\s*[0-9]{10}"},
            {"Z", "中国:+86:\\s*[0-9]{11}"},
    };

    private static JSONArray countries() throws JSONException {
        JSONArray groups = new JSONArray();
        for (String[] group : COUNTRY_GROUPS) {
            JSONArray datas = new JSONArray();
            for (int i = 1; i < group.length; i++) {
                String[] f = group[i].split(":", 3);
                datas.put(new JSONObject().put("state", f[0]).put("zone", f[1]).put("pattern", f[2]));
            }
            groups.put(new JSONObject().put("key", group[0]).put("datas", datas));
        }
        return groups;
    }
}
