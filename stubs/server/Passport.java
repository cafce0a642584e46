/*
 * Part of the stand-in backend server (see StubServer): the passport host
 * (ck/usercenter/service/LoginService.kt, app/api3/LoginApi.kt). Answers LoginInfo
 * {id, type, mobile, message, token}: type "1" logged in, "2" fill in the store (register info),
 * "4" confirm (re-bind this device), then log in with the returned token.
 * SMS codes can't be sent: each code is printed on the console and kept; tests read it through
 * StubServer.lastSmsCode(user). A code is valid once, for 5 minutes of the server's clock.
 */
package server;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

import static server.StubServer.Access.PUBLIC;
import static server.Store.obj;

final class Passport {
    static final long ACCOUNT_UNKNOWN = 101001002L;
    static final long MOBILE_TAKEN = 101001003L;
    static final long DEVICE_UNBOUND = 101003018L;
    static final long CARRIER_UNAVAILABLE = 100002003L;
    static final long PENDING_INVALID = 100001003L;
    static final long WRONG_CODE = 100003001L;
    static final long WRONG_CAPTCHA = 100003003L;
    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    /** 5x7 dot patterns of the digits 0-9, one hex byte a row, for the image captcha. */
    private static final String DIGITS =
            "0E11131519110E" + "040C040404040E" + "0E11010204081F" + "1F02040201110E" + "02060A121F0202"
                    + "1F101E0101110E" + "0608101E11110E" + "1F010204080808" + "0E11110E11110E" + "0E11110F01020C";

    static void register(StubServer s) {
        s.on("POST", "v0/login/sendCode", PUBLIC, Passport::loginSendCode);
        s.on("POST", "v0/login/checkCode", PUBLIC, Passport::loginCheckCode);
        s.on("POST", "v0/login/device", PUBLIC, Passport::loginDevice);
        s.on("POST", "v0/login/confirm", PUBLIC, Passport::loginConfirm);
        s.on("POST", "v0/login/quick", PUBLIC, Passport::carrier);
        s.on("POST", "v0/register/quickConfirm", PUBLIC, Passport::carrier);
        s.on("GET", "v0/register/captcha", PUBLIC, Passport::captcha);
        s.on("POST", "v0/register/sendCode", PUBLIC, Passport::registerSendCode);
        s.on("POST", "v0/register/checkCode", PUBLIC, Passport::registerCheckCode);
        s.on("POST", "v0/register/company", PUBLIC, Passport::registerCompany);
        s.on("POST", "v0/logout", PUBLIC, Passport::logout);
        s.on("POST", "v0/auth/refresh", PUBLIC, Passport::refresh);
    }

    static JsonObject info(String type, long accountId, String mobile, String message, String token) {
        return obj("id", accountId == 0 ? "" : String.valueOf(accountId), "type", type,
                "mobile", mobile == null ? "" : mobile, "message", message, "token", token == null ? "" : token);
    }

    // ---- login ----

    private static Object loginSendCode(Req r) {
        String user = r.required("user", "手机号");
        if (UcenterSrv.findAccount(r.store, user) == null) {
            throw new StubServer.ApiError(ACCOUNT_UNKNOWN, "该账号未注册，请先注册");
        }
        sendSms(r, "login", user);
        return info("", 0, user, "验证码已发送", null);
    }

    private static Object loginCheckCode(Req r) {
        String user = r.required("user", "手机号");
        checkSms(r, "login", user, r.str("code"));
        JsonObject account = UcenterSrv.findAccount(r.store, user);
        if (account == null) throw new StubServer.ApiError(ACCOUNT_UNKNOWN, "该账号未注册，请先注册");
        return login(r, account, r.str("deviceCode"));
    }

    /** One-tap login on a device bound to an account. */
    private static Object loginDevice(Req r) {
        String device = r.str("deviceCode") != null ? r.str("deviceCode") : r.str("device_id");
        JsonObject account = device == null ? null
                : r.store.first("account", a -> Store.strings(a, "devices").contains(device));
        if (account == null) throw new StubServer.ApiError(DEVICE_UNBOUND, "本机未绑定账号，请用手机号登录");
        return login(r, account, null);
    }

    /** Confirms a type "4" answer: binds this device instead of the old one, then logs in. */
    private static Object loginConfirm(Req r) {
        Store.Token pending = pending(r, Store.Token.CONFIRM);
        JsonObject account = r.store.get("account", pending.accountId);
        account.add("devices", Store.json(List.of(pending.deviceCode)));
        r.store.tokens.remove(pending.token);
        return login(r, account, pending.deviceCode);
    }

    /** Carrier one-tap login/registration: the carrier can't be reached from here. */
    private static Object carrier(Req r) {
        throw new StubServer.ApiError(CARRIER_UNAVAILABLE, "本机号码认证不可用，请使用手机验证码");
    }

    /**
     * Logs the account in to its last store: type "2" when it has no store yet, "4" when
     * deviceCode is new and the account is bound to another device, else "1" with a session token.
     */
    static JsonObject login(Req r, JsonObject account, String deviceCode) {
        long accountId = Store.num(account, "id");
        String mobile = Store.text(account, "mobile");
        long companyId = UcenterSrv.currentCompany(r.store, account);
        if (companyId == 0) {
            Store.Token t = r.store.issue(Store.Token.REGISTER, 0);
            t.accountId = accountId;
            t.mobile = mobile;
            return info("2", accountId, mobile, "请填写店铺信息", t.token);
        }
        if (deviceCode != null) {
            List<String> devices = Store.strings(account, "devices");
            if (!devices.isEmpty() && !devices.contains(deviceCode)) {
                Store.Token t = r.store.issue(Store.Token.CONFIRM, 0);
                t.accountId = accountId;
                t.deviceCode = deviceCode;
                return info("4", accountId, mobile, "该账号已绑定其他设备，确定改为绑定本机并登录？", t.token);
            }
            if (devices.isEmpty()) account.add("devices", Store.json(List.of(deviceCode)));
        }
        if (UcenterSrv.expired(r.server, companyId)) {
            throw new StubServer.ApiError(StubServer.LOGIN_EXPIRED, "您的账号已到期，请联系购买");
        }
        Store.Token t = r.store.issue(Store.Token.SESSION, r.store.newGroup());
        t.accountId = accountId;
        t.companyId = companyId;
        return info("1", accountId, mobile, "登录成功", t.token);
    }

    private static Object logout(Req r) {
        Store.Token t = r.store.tokens.get(r.bearer());
        if (t != null) r.store.tokens.values().removeIf(x -> x.group == t.group && x.kind.equals(Store.Token.SESSION));
        return info("", 0, null, "已退出登录", null);
    }

    /** A new token for the caller's login (same store); refused past the store's term. */
    private static Object refresh(Req r) {
        Store.Token old = r.store.tokens.get(r.bearer());
        if (old == null || !old.kind.equals(Store.Token.SESSION)) {
            throw new StubServer.ApiError(StubServer.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (UcenterSrv.expired(r.server, old.companyId)) {
            throw new StubServer.ApiError(StubServer.LOGIN_EXPIRED, "您的账号已到期，请联系购买");
        }
        Store.Token t = r.store.issue(Store.Token.SESSION, old.group);
        t.accountId = old.accountId;
        t.companyId = old.companyId;
        JsonObject account = r.store.get("account", old.accountId);
        return info("1", old.accountId, Store.text(account, "mobile"), "登录成功", t.token);
    }

    // ---- registration ----

    private static Object captcha(Req r) {
        String text = r.store.digits(4);
        String requestId = r.store.hex(16);
        r.store.captchas.put(requestId, text);
        return obj("requestId", requestId, "image", "data:image/png;base64," + png(text));
    }

    private static Object registerSendCode(Req r) {
        String user = r.required("user", "手机号");
        String requestId = r.str("requestId");
        String expected = requestId == null ? null : r.store.captchas.remove(requestId);
        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(r.str("captcha")))) {
            throw new StubServer.ApiError(WRONG_CAPTCHA, "图形验证码错误，请重新输入");
        }
        if (UcenterSrv.findAccount(r.store, user) != null) {
            throw new StubServer.ApiError(MOBILE_TAKEN, "该手机号已注册，请直接登录");
        }
        sendSms(r, "register", user);
        return info("", 0, user, "验证码已发送", null);
    }

    /** A checked phone number gets a register token (type "2"); the store is filled in next. */
    private static Object registerCheckCode(Req r) {
        String user = r.required("user", "手机号");
        checkSms(r, "register", user, r.str("code"));
        if (UcenterSrv.findAccount(r.store, user) != null) {
            throw new StubServer.ApiError(MOBILE_TAKEN, "该手机号已注册，请直接登录");
        }
        Store.Token t = r.store.issue(Store.Token.REGISTER, 0);
        t.mobile = user;
        return info("2", 0, user, "请填写店铺信息", t.token);
    }

    /** RegisterInfoReq with "Authorization: Bearer <register token>": creates account and store. */
    private static Object registerCompany(Req r) {
        Store.Token pending = pending(r, Store.Token.REGISTER);
        String companyName = r.required("companyName", "店铺名称");
        JsonObject account;
        if (pending.accountId != 0) {
            account = r.store.get("account", pending.accountId);
        } else {
            if (UcenterSrv.findAccount(r.store, pending.mobile) != null) {
                throw new StubServer.ApiError(MOBILE_TAKEN, "该手机号已注册，请直接登录");
            }
            account = UcenterSrv.createAccount(r.store, pending.mobile, r.str("contact"));
            if (r.lng("referrerUid") != null) account.addProperty("referrerUid", r.lng("referrerUid"));
        }
        JsonObject info = r.body().deepCopy();
        info.addProperty("companyName", companyName);
        UcenterSrv.createCompany(r.server, account, info);
        r.store.tokens.remove(pending.token);
        return login(r, account, null);
    }

    // ---- helpers ----

    /** The pending token of this kind from the body's "token" or the Bearer header. */
    private static Store.Token pending(Req r, String kind) {
        Store.Token t = r.store.tokens.get(r.str("token"));
        if (t == null || !t.kind.equals(kind)) t = r.store.tokens.get(r.bearer());
        if (t == null || !t.kind.equals(kind)) {
            throw new StubServer.ApiError(PENDING_INVALID, "验证已失效，请重新获取验证码");
        }
        return t;
    }

    static void sendSms(Req r, String purpose, String user) {
        String code = r.store.digits(4);
        r.store.smsCodes.put(purpose + ":" + user, new String[]{code, String.valueOf(r.server.now() + CODE_TTL_MS)});
        r.store.lastSms.put(user, code);
        System.out.println("[stub-server] SMS (" + purpose + ") to " + user + ": " + code);
    }

    static void checkSms(Req r, String purpose, String user, String code) {
        String[] sent = r.store.smsCodes.get(purpose + ":" + user);
        if (sent == null || code == null || !sent[0].equals(code) || r.server.now() > Long.parseLong(sent[1])) {
            throw new StubServer.ApiError(WRONG_CODE, "验证码错误或已过期");
        }
        r.store.smsCodes.remove(purpose + ":" + user);
    }

    /** The captcha drawn as a PNG (digits scaled from the 5x7 patterns), base64. */
    private static String png(String text) {
        int scale = 4, w = (text.length() * 7 + 3) * scale, h = 11 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, 0xF2F2F2);
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(DIGITS.substring(d * 14 + row * 2, d * 14 + row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) == 0) continue;
                    int x0 = (3 + i * 7 + col) * scale, y0 = (2 + row) * scale;
                    for (int dx = 0; dx < scale; dx++) for (int dy = 0; dy < scale; dy++) img.setRGB(x0 + dx, y0 + dy, 0x2E5DDF);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
