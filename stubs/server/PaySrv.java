/*
 * Part of the stand-in backend server (see StubServer): web/manager-srv's online-payment account
 * (account/apply, applyStatus, bindCard, confirmBindCard, cashUrl), its reference lists
 * (tools/getBankList, getProvince, getCity), the help desk (helper/csr, helper/contact) and the IM
 * user sign of web/im-srv.
 *
 * The payment provider is a plain stand-in: it never reviews an application or verifies a card by
 * itself. An application stays "under review" (applyStatus 20) until a test changes it; binding a card
 * sends an SMS code to the bank phone (printed on the console, StubServer.lastSmsCode) and a confirmed
 * code moves the application to "binding" (50), never to "open" (70). accountStatus 10 (account open)
 * is never reported, so a scan-code payment (of an order, a quick or batch receipt) stays unpaid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static server.StubServer.Access.COMPANY;
import static server.StubServer.Access.TOKEN;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class PaySrv {
    static final long REVIEWING = 20, BINDING = 50, BIND_FAILED = 60;
    static final int VERIFY_TRIES = 3;
    private static final String M = "web/manager-srv/v0/";
    private static final String[][] BANKS = {{"ICBC", "中国工商银行"}, {"ABC", "中国农业银行"}, {"BOC", "中国银行"},
            {"CCB", "中国建设银行"}, {"BCM", "交通银行"}, {"CMB", "招商银行"}, {"PSBC", "中国邮政储蓄银行"}};
    private static final String[][] PROVINCES = {{"11", "北京市"}, {"31", "上海市"}, {"44", "广东省"}, {"33", "浙江省"}};
    private static final String[][] CITIES = {{"11", "1101", "北京市"}, {"31", "3101", "上海市"},
            {"44", "4401", "广州市"}, {"44", "4403", "深圳市"}, {"33", "3301", "杭州市"}, {"33", "3302", "宁波市"}};

    static void register(StubServer s) {
        s.on("GET", M + "account/applyStatus", COMPANY, PaySrv::applyStatus);
        s.on("GET", M + "account/apply", COMPANY, r -> applyBean(latest(r)));
        s.on("POST", M + "account/apply", COMPANY, PaySrv::apply);
        // the app reads an application with PUT (VerifiedRepository.getOpenAccountResult): nothing changes
        s.on("PUT", M + "account/apply/{applyId}", COMPANY, r -> applyBean(application(r, r.lng("applyId"))));
        s.on("GET", M + "account/bindCard", COMPANY, PaySrv::boundCard);
        s.on("POST", M + "account/bindCard", COMPANY, PaySrv::bindCard);
        s.on("POST", M + "account/confirmBindCard", COMPANY, PaySrv::confirmBindCard);
        s.on("GET", M + "account/cashUrl", COMPANY, PaySrv::cashUrl);
        s.on("GET", M + "tools/getBankList", COMPANY, r -> rows(BANKS, "bankCode", "bankName"));
        s.on("GET", M + "tools/getProvince", COMPANY, r -> rows(PROVINCES, "id", "name"));
        s.on("GET", M + "tools/getCity/{parentId}", COMPANY, PaySrv::cities);
        // the help desk answers any signed-in user: the account-expired dialog sends an expired store here to buy
        s.on("GET", M + "helper/csr", TOKEN, PaySrv::csr);
        s.on("POST", M + "helper/contact", TOKEN, PaySrv::contact);
        s.on("POST", "web/im-srv/v0/user/sign", COMPANY, PaySrv::imSign);
        s.on("POST", "web/im-srv/v0/user/help", COMPANY, PaySrv::imSign);
    }

    /**
     * A scan-code (online) payment (the customer's payment code, scanPaymentCode) would be taken by the provider
     * into the store's account; no account is ever opened here, so it stays unpaid.
     */
    static boolean scanCode(Req r) {
        return r.str("scanPaymentCode") != null;
    }

    /** The answer to a scan-code payment, as the app reads a failed one: nothing received. */
    static JsonObject unpaid(JsonObject answer) {
        answer.addProperty("realPayStatus", "UNPAY");
        answer.add("payStatus", obj("detail", "在线收款账户未开通，扫码收款未到账", "success", false, "errCode", 0));
        return answer;
    }

    private static JsonObject latest(Req r) {
        JsonObject last = null;
        for (JsonObject a : r.store.ofCompany("payApply", r.companyId())) last = a;
        return last;
    }

    private static JsonObject application(Req r, Long id) {
        JsonObject a = id == null ? null : r.store.get("payApply", id);
        if (a == null || num(a, "companyId") != r.companyId()) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "开户申请不存在");
        }
        return a;
    }

    /** OpenAccountResponse; an empty one when the store has not applied yet. */
    private static JsonObject applyBean(JsonObject a) {
        if (a == null) return new JsonObject();
        JsonObject b = obj("applyId", num(a, "id"), "applyStatus", num(a, "applyStatus"), "submited", true,
                "userType", a.has("userType") ? num(a, "userType") : 3, "createdAt", text(a, "createdAt"));
        if (a.has("retailer")) b.add("retailer", a.get("retailer"));
        if (a.has("attr")) b.add("attr", a.get("attr"));
        return b;
    }

    /** ApplyStatus: accountStatus 0 = not open; cardStatus 0 none, 1 binding; openStatus = applyStatus or 0. */
    private static Object applyStatus(Req r) {
        JsonObject a = latest(r);
        JsonObject card = a == null ? null : card(r, num(a, "id"));
        return obj("accountStatus", 0, "cardStatus", card != null && card.get("confirmed").getAsBoolean() ? 1 : 0,
                "openStatus", a == null ? 0 : num(a, "applyStatus"));
    }

    private static JsonObject retailer(Req r) {
        JsonObject body = r.body();
        if (!body.has("retailer") || !body.get("retailer").isJsonObject()) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请填写商户信息");
        }
        return body.getAsJsonObject("retailer");
    }

    private static Object apply(Req r) {
        JsonObject retailer = retailer(r);
        JsonObject a = r.store.insert("payApply", obj("companyId", r.companyId(), "applyStatus", REVIEWING,
                "userType", r.lng("userType") == null ? 3 : r.lng("userType"),
                "createdAt", StubServer.format("yyyy-MM-dd HH:mm:ss", r.server.now())));
        a.add("retailer", retailer);
        if (r.body().has("attr")) a.add("attr", r.body().get("attr"));
        return applyBean(a);
    }

    private static JsonObject card(Req r, long applyId) {
        return r.store.first("payCard", c -> num(c, "applyId") == applyId);
    }

    /** BindCardInfoResponse of the application's card; empty when none was bound. */
    private static Object boundCard(Req r) {
        JsonObject a = latest(r);
        JsonObject c = a == null ? null : card(r, num(a, "id"));
        if (c == null) return new JsonObject();
        String no = text(c, "bankAccountNumber");
        return obj("accountID", num(a, "id"), "bankCode", text(c, "bankCode"), "bankName", bankName(text(c, "bankCode")),
                "bankAddress", text(c, "branchName"), "bindID", String.valueOf(num(c, "id")),
                "cardNo", no.length() > 4 ? "**** " + no.substring(no.length() - 4) : no, "cardName", text(c, "bankAccountName"),
                "fullCardNo", no);
    }

    private static String bankName(String code) {
        for (String[] b : BANKS) if (b[0].equals(code)) return b[1];
        return null;
    }

    /** Starts a binding: keeps the card and sends a verification code to the bank phone. */
    private static Object bindCard(Req r) {
        JsonObject a = application(r, r.lng("applyId"));
        String bankCode = r.required("bankCode", "开户银行");
        if (bankName(bankCode) == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "不支持的银行");
        String name = r.required("bankAccountName", "户名");
        String number = r.required("bankAccountNumber", "银行卡号");
        if (!number.matches("\\d{12,19}")) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "银行卡号格式不正确");
        String phone = r.required("bankPhoneNumber", "银行预留手机号");
        JsonObject old = card(r, num(a, "id"));
        if (old != null) r.store.table("payCard").remove(num(old, "id"));
        JsonObject c = r.store.insert("payCard", obj("companyId", r.companyId(), "applyId", num(a, "id"),
                "bankCode", bankCode, "bankAccountName", name, "bankAccountNumber", number, "bankPhoneNumber", phone,
                "branchName", r.str("branchName"), "confirmed", false, "triesLeft", VERIFY_TRIES));
        String code = r.store.digits(6);
        c.addProperty("smsCode", code);
        r.store.lastSms.put(phone, code);
        System.out.println("[stub-server] SMS (bind card) to " + phone + ": " + code);
        return obj("bindId", num(c, "id"), "status", "verifying", "availableVeriCount", VERIFY_TRIES);
    }

    /** The right code confirms the card (the application then waits for the provider: 50); three wrong ones fail it (60). */
    private static Object confirmBindCard(Req r) {
        JsonObject a = application(r, r.lng("applyId"));
        Long bindId = r.lng("bindId");
        JsonObject c = bindId == null ? null : r.store.get("payCard", bindId);
        if (c == null || num(c, "applyId") != num(a, "id")) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "绑卡记录不存在");
        long left = num(c, "triesLeft");
        if (left <= 0) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "验证次数已用完，请重新绑卡");
        boolean ok = text(c, "smsCode").equals(r.str("smsCode"));
        if (ok) {
            c.addProperty("confirmed", true);
            a.addProperty("applyStatus", BINDING);
        } else {
            c.addProperty("triesLeft", --left);
            if (left == 0) a.addProperty("applyStatus", BIND_FAILED);
        }
        return obj("bindId", num(c, "id"), "status", ok ? "success" : "failure", "availableVeriCount", left);
    }

    private static Object cashUrl(Req r) {
        // the page where a store opens its account (OpenPaymentAccountH5Activity) and later takes payments
        return obj("cashUrl", r.server.baseUrl() + "h5/cash?company=" + r.companyId());
    }

    private static JsonArray rows(String[][] table, String idKey, String nameKey) {
        JsonArray out = new JsonArray();
        for (String[] row : table) out.add(obj(idKey, row[0], nameKey, row[1]));
        return out;
    }

    private static Object cities(Req r) {
        String parent = r.params.get("parentId");
        JsonArray out = new JsonArray();
        for (String[] c : CITIES) if (c[0].equals(parent)) out.add(obj("areaId", c[1], "areaName", c[2]));
        return out;
    }

    /** CustomerServiceSellInfo: the store's own contact as seller; the help desk's customer-service line. */
    private static Object csr(Req r) {
        JsonObject company = r.store.get("company", r.companyId());
        return obj("sellerName", text(company, "contact"), "sellerMobile", text(company, "mobile"),
                "csrName", "在线客服", "csrMobile", "4000000000");
    }

    /** Records a contact request from the store; answers the text the app shows. */
    private static Object contact(Req r) {
        r.store.insert("helpContact", obj("companyId", r.companyId(), "accountId", r.accountId(),
                "at", r.server.now()));
        return "已收到您的联系请求，客服将尽快与您联系";
    }

    /** SignInfo for the IM stand-in: a sign bound to the caller; there is no IM service behind it. */
    private static Object imSign(Req r) {
        return obj("sign", r.store.hex(16), "result", true);
    }
}
