/*
 * Part of the stand-in backend server (see StubServer): the mobile host's H5 pages that the app
 * opens in its web views (funds capital/flow, reports report/index, one receipt or payment
 * capital/flow/{id}, the linked account capital/relation/account, the mini-program setup
 * helper/wechatmin/setup and the help centre helper/index). Each is a plain HTML page built from the
 * store's data for the ?token= session; its links call the app's JS bridge "android" (toOrderDetail,
 * customDetail, menu, back, jump2dhb, logout) the way the app's web view base classes expect.
 */
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.StubServer.Access.PUBLIC;
import static server.Store.num;
import static server.Store.text;

final class MobilePages {

    static void register(StubServer s) {
        s.on("GET", "capital/flow", PUBLIC, MobilePages::flow);
        s.on("GET", "capital/flow/{id}", PUBLIC, MobilePages::record);
        s.on("GET", "report/index", PUBLIC, MobilePages::report);
        s.on("GET", "capital/relation/account", PUBLIC, MobilePages::relationAccount);
        s.on("GET", "helper/wechatmin/setup", PUBLIC, MobilePages::miniSetup);
        s.on("GET", "helper/index", PUBLIC, MobilePages::help);
    }

    /** One money movement: an order's payment or a receipt/payment on a party's account. */
    private static final class Move {
        String time, title, party, onclick;
        BigDecimal amount;
    }

    /** The session of ?token=, or null when it is missing, unknown or logged out. */
    private static Store.Token session(Req r) {
        Store.Token t = r.store.tokens.get(String.valueOf(r.str("token")));
        return t == null || !Store.Token.SESSION.equals(t.kind) ? null : t;
    }

    private static Object flow(Req r) {
        Store.Token t = session(r);
        if (t == null) return loggedOut();
        List<Move> moves = moves(r, t.companyId, -1, null);
        return page("资金流水", r, summary(moves) + table(moves));
    }

    /**
     * One receipt or payment of the store, the finance record a quick receipt or payment made: PayStatusActivity
     * opens it by its accountingId, a client statement's rows (StatementFundActivity) by their transId; the app's
     * type is 2 for money in, 1 for money out.
     */
    private static Object record(Req r) {
        Store.Token t = session(r);
        if (t == null) return loggedOut();
        JsonObject f = r.store.get("finTrans", Long.parseLong(r.params.get("id")));
        if (f == null || num(f, "companyId") != t.companyId) return page("收款记录", r, "<p id=\"record\">记录不存在</p>");
        JsonObject p = r.store.get("party", num(f, "partyId"));
        boolean client = p == null || "client".equals(text(p, "table"));
        JsonObject party = r.store.get(client ? "client" : "supplier", num(f, "partyId"));
        String[][] rows = {{"单号", text(f, "tradeNo")},
                {client ? "客户" : "供应商", party == null ? "" : text(party, client ? "clientName" : "supplierName")},
                {client ? "收款金额" : "付款金额", OrderSrv.money(BigDecimal.valueOf(num(f, "amount"), 2))},
                {"结算账户", text(f, "ledgerName")}, {"核销订单", text(f, "orderNos")},
                {"存入余额", OrderSrv.money(BigDecimal.valueOf(num(f, "toBalance"), 2))},
                {"经手人", text(f, "staffName")}, {"时间", text(f, "createdAt")}, {"备注", text(f, "comment")}};
        StringBuilder b = new StringBuilder("<table id=\"record\" onclick=\"android.customDetail('")
                .append(num(f, "partyId")).append("', ").append(client ? 1 : 2).append(")\">");
        for (String[] row : rows) b.append("<tr><th>").append(row[0]).append("</th><td>").append(esc(row[1])).append("</td></tr>");
        return page(client ? "收款记录" : "付款记录", r, b.append("</table>").toString());
    }

    private static Object report(Req r) {
        Store.Token t = session(r);
        if (t == null) return loggedOut();
        List<JsonObject> orders = r.store.list("order", o -> num(o, "companyId") == t.companyId
                && "sales".equals(text(o, "orderType")) && !"canceled".equals(text(o, "orderStatus")));
        BigDecimal amount = BigDecimal.ZERO, paid = BigDecimal.ZERO, owe = BigDecimal.ZERO;
        StringBuilder rows = new StringBuilder();
        orders.sort(Comparator.comparing((JsonObject o) -> String.valueOf(text(o, "createdAt"))).reversed());
        for (JsonObject o : orders) {
            amount = amount.add(OrderSrv.dec(o, "orderAmount"));
            paid = paid.add(OrderSrv.dec(o, "paidAmount"));
            owe = owe.add(OrderSrv.dec(o, "oweAmount"));
            rows.append("<tr onclick=\"android.toOrderDetail('").append(num(o, "id")).append("')\"><td>")
                    .append(esc(text(o, "businessAt"))).append("</td><td>").append(esc(text(o, "orderNumber")))
                    .append("</td><td>").append(esc(text(o, "clientName"))).append("</td><td>")
                    .append(esc(text(o, "orderAmount"))).append("</td></tr>");
        }
        String body = "<p id=\"summary\">销售单数 " + orders.size() + "，销售额 " + OrderSrv.money(amount)
                + "，已收 " + OrderSrv.money(paid) + "，欠款 " + OrderSrv.money(owe) + "</p>"
                + "<table><tr><th>日期</th><th>单号</th><th>客户</th><th>金额</th></tr>" + rows + "</table>";
        return page("报表", r, body);
    }

    private static Object relationAccount(Req r) {
        Store.Token t = session(r);
        if (t == null) return loggedOut();
        JsonObject account = r.store.get("account", t.accountId);
        JsonObject company = r.store.get("company", t.companyId);
        String body = "<p id=\"account\">" + esc(account == null ? "" : text(account, "name")) + " · "
                + esc(company == null ? "" : text(company, "companyName")) + "</p>"
                + "<p>关联用户 " + esc(r.str("userId")) + "</p>"
                + "<button onclick=\"android.jump2dhb()\">打开订货宝</button>";
        return page("关联账号", r, body);
    }

    private static Object miniSetup(Req r) {
        Store.Token t = session(r);
        if (t == null) return loggedOut();
        JsonObject company = r.store.get("company", t.companyId);
        long goods = r.store.list("goods", g -> num(g, "companyId") == t.companyId).size();
        String body = "<p id=\"store\">" + esc(company == null ? "" : text(company, "companyName")) + "</p>"
                + "<p>在售商品 " + goods + " 个将显示在小程序中</p>";
        return page("小程序设置", r, body);
    }

    private static Object help(Req r) {
        Store.Token t = session(r);
        if (t == null) return loggedOut();
        long asked = r.store.list("helpContact", c -> num(c, "companyId") == t.companyId).size();
        String body = "<ul><li onclick=\"android.invoke_native('contactUs')\">联系客服</li>"
                + "<li>已提交的联系请求 " + asked + " 条</li></ul>";
        return page("帮助中心", r, body);
    }

    /** Money in (+) and out (-) of the store, newest first; partyId >= 0 keeps one party's only. */
    private static List<Move> moves(Req r, long companyId, long partyId, String side) {
        List<Move> out = new ArrayList<>();
        // each payment on an order in money (not what the balance paid, counted when it went onto the balance), at its log entry's time;
        // a cancel's refund is one too (negative); what receipts and payments (finTrans) put on orders is counted below
        for (JsonObject l : r.store.list("orderLog", x -> SalesSrv.moneyCents(x) != 0)) {
            JsonObject o = r.store.get("order", num(l, "orderId"));
            if (o == null || num(o, "companyId") != companyId) continue;
            boolean sale = "sales".equals(text(o, "orderType"));
            if (partyId >= 0 && (num(o, "clientId") != partyId || sale != "client".equals(side))) continue;
            BigDecimal paid = BigDecimal.valueOf(SalesSrv.moneyCents(l), 2);
            Move m = new Move();
            m.time = text(l, "when");
            m.title = (sale ? "销售收款 " : "采购付款 ") + text(o, "orderNumber");
            m.party = text(o, "clientName");
            m.amount = sale ? paid : paid.negate();
            m.onclick = sale ? "android.toOrderDetail('" + num(o, "id") + "')" : null;
            out.add(m);
        }
        for (JsonObject f : r.store.list("finTrans", f -> num(f, "companyId") == companyId)) {
            JsonObject p = r.store.get("party", num(f, "partyId"));
            String table = p == null ? "client" : text(p, "table");
            if (partyId >= 0 && (num(f, "partyId") != partyId || !table.equals(side))) continue;
            boolean client = "client".equals(table);
            JsonObject party = r.store.get(table, num(f, "partyId"));
            BigDecimal yuan = BigDecimal.valueOf(num(f, "amount"), 2);
            Move m = new Move();
            m.time = text(f, "createdAt");
            m.title = (client ? "客户收款 " : "供应商付款 ") + text(f, "tradeNo");
            m.party = party == null ? "" : text(party, client ? "clientName" : "supplierName");
            m.amount = client ? yuan : yuan.negate();
            m.onclick = "android.customDetail('" + num(f, "partyId") + "', " + (client ? 1 : 2) + ")";
            out.add(m);
        }
        out.sort(Comparator.comparing((Move m) -> String.valueOf(m.time)).reversed());
        return out;
    }

    private static String summary(List<Move> moves) {
        BigDecimal in = BigDecimal.ZERO, outgo = BigDecimal.ZERO;
        for (Move m : moves) {
            if (m.amount.signum() > 0) in = in.add(m.amount);
            else outgo = outgo.add(m.amount.negate());
        }
        return "<p id=\"summary\">收入 " + OrderSrv.money(in) + "，支出 " + OrderSrv.money(outgo)
                + "，结余 " + OrderSrv.money(in.subtract(outgo)) + "</p>";
    }

    private static String table(List<Move> moves) {
        StringBuilder b = new StringBuilder("<table><tr><th>时间</th><th>摘要</th><th>往来单位</th><th>金额</th></tr>");
        for (Move m : moves) {
            b.append("<tr").append(m.onclick == null ? "" : " onclick=\"" + m.onclick + "\"").append("><td>")
                    .append(esc(m.time)).append("</td><td>").append(esc(m.title)).append("</td><td>")
                    .append(esc(m.party)).append("</td><td>").append(OrderSrv.money(m.amount)).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    /** The page of an ended session: it hands the app its logout. */
    private static Object loggedOut() {
        return new StubServer.Raw("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<p>登录已失效，请重新登录</p><script>android.logout('token')</script></body></html>");
    }

    private static Object page(String title, Req r, String body) {
        String height = r.str("height") == null ? "0" : r.str("height").replaceAll("[^0-9]", "");
        return new StubServer.Raw("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body style=\"padding-top:" + height + "px\"><header>"
                + "<button id=\"back\" onclick=\"android.back()\">返回</button><h1>" + title + "</h1>"
                + "<button id=\"menu\" onclick=\"android.menu()\">菜单</button></header>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
