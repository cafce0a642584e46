/*
 * Stand-in for the app's backend server (BaseConstant's gateway, passport and mobile hosts), which
 * can't be had. One HTTP server on a loopback port answers in the app's BaseResp envelope
 * {code, detail, data} (200 = success) from data it keeps in memory; it reaches no other host.
 * This file is the core: start/stop, router (method + path with {params}), envelope, token check,
 * clock and the hooks a test uses. Each backend service is one file (Passport, UcenterSrv,
 * ConfigSrv, StockSrv, ManagerSrv, MessageSrv, PrintSrv, ...) with a register(StubServer) method.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Result codes, as the app reads them (ck/base/rx/BaseFunc.kt, LoginActivity). */
    public static final long OK = 200L;
    /** Token missing, unknown or logged out: the app logs out (LoginOutEvent). */
    public static final long TOKEN_INVALID = 100001007L;
    /** Login refused because the account's store is past its term (AccountExpiredEvent). */
    public static final long LOGIN_EXPIRED = 100003002L;
    /** Switching to a store that is past its term (AccountExpiredEvent). */
    public static final long COMPANY_EXPIRED = 101006006L;
    /** A gateway service called for a store that is past its term (AccountExpiredEvent). */
    public static final long SERVICE_EXPIRED = 100005003L;
    public static final long BAD_REQUEST = 100000400L;
    public static final long NOT_FOUND = 100000404L;
    public static final long SERVER_ERROR = 100000500L;

    /** Days a new store is on trial. */
    public static final int TRIAL_DAYS = 15;
    static final long DAY_MS = 24L * 3600 * 1000;

    /** PUBLIC: no token; TOKEN: a logged-in token; COMPANY: a token whose store is within its term. */
    enum Access { PUBLIC, TOKEN, COMPANY }

    interface Handler {
        Object handle(Req r);
    }

    /** Refusal answered as {code, detail}. */
    static final class ApiError extends RuntimeException {
        final long code;

        ApiError(long code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Access access;
        final Handler handler;
        final int params;

        Route(String method, String pattern, Access access, Handler handler) {
            this.method = method;
            this.parts = Req.normalize(pattern).split("/");
            this.access = access;
            this.handler = handler;
            int n = 0;
            for (String p : parts) if (p.startsWith("{")) n++;
            this.params = n;
        }
    }

    static final Gson GSON = new Gson();
    private static StubServer current;

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService workers;
    private long clockOffsetMs;
    private String heldPath;
    private CountDownLatch heldGate;

    private StubServer() {
        Passport.register(this);
        UcenterSrv.register(this);
        ConfigSrv.register(this);
        StockSrv.register(this);
        PromotionSrv.register(this);
        ShareSrv.register(this);
        ManagerSrv.register(this);
        MessageSrv.register(this);
        PrintSrv.register(this);
        PaySrv.register(this);
        GoodsConfigSrv.register(this);
        WarehouseSrv.register(this);
        GoodsSrv.register(this);
        GoodsResourceSrv.register(this);
        OrderSrv.register(this);
        SalesSrv.register(this);
        PurchaseSrv.register(this);
        ClientSrv.register(this);
        MobilePages.register(this);
        OssSrv.register(this);
        UcenterSrv.seedFirstRun(this);
    }

    /**
     * Starts a fresh server (first-run data only) on 127.0.0.1:port (0 = any free port) and
     * returns the bound port. A server already running is stopped first.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.workers);
        s.http.createContext("/", s::exchange);
        s.http.start();
        current = s;
        return s.port();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.workers.shutdownNow();
            current = null;
        }
    }

    /** The running server, or null. */
    public static synchronized StubServer get() {
        return current;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL for BaseConstant's gateway, passport and mobile URLs alike. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Runs the server by itself: java server.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[stub-server] listening on " + current.baseUrl()
                + " (gateway, passport and mobile URL); first account: " + UcenterSrv.FIRST_MOBILE);
        System.out.println("[stub-server] port " + port + "; SMS codes are printed here");
    }

    // ---- hooks for tests ----

    /** Moves the server's clock by [days] (back when negative); only a test calls this. */
    public synchronized void advanceClockDays(int days) {
        clockOffsetMs += days * DAY_MS;
    }

    /** Records that the stores bought [count] cloud printers of [type] (3 receipt, 5 tag); only a test calls this. */
    public synchronized void recordPrintersBought(long type, long count) {
        store.printersBought.put(type, count);
    }

    /** Records that the store [companyId] already holds files of [bytes] in its bucket (their data not kept); only a test calls this. */
    public synchronized void recordFilesStored(long companyId, long bytes) {
        store.insert("ossObject", Store.obj("companyId", companyId, "key", companyId + "/stored/" + store.hex(8), "size", bytes,
                "contentType", "application/octet-stream", "etag", "", "data", ""));
    }

    /** Records a visitor of the store [companyId], who signed up in its mall (which the app has no part in), listed under 访客
     *  until approved; only a test calls this. Its client id. */
    public synchronized long recordVisitor(long companyId, String name, String mobile) {
        return ClientSrv.visitor(this, companyId, name, mobile);
    }

    /** Records that the client [clientId] of the store [companyId] viewed the goods [goodsId] on a page shared from the
     *  store (in its mall, which the app has no part in), counted by promotion-srv; only a test calls this. Its time. */
    public synchronized String recordGoodsView(long companyId, long clientId, long goodsId) {
        String at = format("yyyy-MM-dd HH:mm:ss", now());
        store.insert("goodsView", Store.obj("companyId", companyId, "clientId", clientId, "goodsId", goodsId, "at", at));
        return at;
    }

    /** Holds the next request to [path] (not yet acted on, unanswered) until [release], while others are answered, as
     *  on a slow network; only a test calls this. */
    public synchronized void holdNext(String path) {
        heldPath = Req.normalize(path);
        heldGate = new CountDownLatch(1);
    }

    /** Lets the request [holdNext] holds go on (or lets it pass if it hasn't come yet). */
    public synchronized void release() {
        heldPath = null;
        if (heldGate != null) heldGate.countDown();
    }

    private synchronized CountDownLatch gate(String path) {
        if (!path.equals(heldPath)) return null;
        heldPath = null;
        return heldGate;
    }

    /** The last SMS code "sent" to this phone number or e-mail, or null. */
    public synchronized String lastSmsCode(String user) {
        return store.lastSms.get(user);
    }

    /** The device name registered for this push token (web/message-srv saveDevice), or null. */
    public synchronized String pushDeviceName(String tencentToken) {
        JsonObject row = store.first("pushDevice", d -> tencentToken.equals(Store.text(d, "tencentToken")));
        return row == null ? null : Store.text(row, "deviceName");
    }

    /** The text of the image captcha issued under this request id (not yet used), or null. */
    public synchronized String captchaText(String requestId) {
        return store.captchas.get(requestId);
    }

    long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** [at] as text of [pattern] on Beijing's clock (GMT+08:00), whose days the app's date ranges are (DateRangeFormatter). */
    static String format(String pattern, long at) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(at));
    }

    // ---- core ----

    void on(String method, String pattern, Access access, Handler handler) {
        routes.add(new Route(method, pattern, access, handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object env;
        try {
            Req r = new Req(this, ex);
            CountDownLatch g = gate(r.path);
            if (g != null) g.await();
            env = dispatch(r);
        } catch (InterruptedException e) {
            return;
        } catch (RuntimeException e) {
            env = envelope(BAD_REQUEST, "请求无法解析: " + e.getMessage(), null);
        }
        byte[] out = (env instanceof String ? (String) env : GSON.toJson(env)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", env instanceof String ? (((String) env).startsWith("<!DOCTYPE html>") ? "text/html; charset=utf-8" : "text/csv; charset=utf-8") : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object dispatch(Req r) {
        Route route = match(r);
        if (route == null) {
            System.out.println("[stub-server] no endpoint: " + r.method + " " + r.path);
            return envelope(NOT_FOUND, "接口不存在: " + r.path, null);
        }
        try {
            if (route.access != Access.PUBLIC) r.session = checkToken(r, route.access);
            Object data = route.handler.handle(r);
            if (data instanceof Raw) return ((Raw) data).body instanceof String ? ((Raw) data).body : GSON.toJsonTree(((Raw) data).body);
            return envelope(OK, "success", data == null ? new JsonObject() : data);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(SERVER_ERROR, "服务器错误: " + e, null);
        }
    }

    private Route match(Req r) {
        String[] parts = r.path.split("/");
        Route best = null;
        for (Route route : routes) {
            if (!route.method.equals(r.method) || route.parts.length != parts.length) continue;
            if (best != null && best.params <= route.params) continue;
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                ok = route.parts[i].startsWith("{") || route.parts[i].equals(parts[i]);
            }
            if (ok) best = route;
        }
        if (best != null) {
            for (int i = 0; i < parts.length; i++) {
                String p = best.parts[i];
                if (p.startsWith("{")) r.params.put(p.substring(1, p.length() - 1), parts[i]);
            }
        }
        return best;
    }

    private Store.Token checkToken(Req r, Access access) {
        Store.Token t = store.tokens.get(r.bearer());
        if (t == null || !Store.Token.SESSION.equals(t.kind)) {
            throw new ApiError(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (access == Access.COMPANY && UcenterSrv.expired(this, t.companyId)) {
            throw new ApiError(SERVICE_EXPIRED, "您的账号已到期，请联系购买");
        }
        return t;
    }

    /** A reply in a format of its own (the map place search; a file's text), sent without the BaseResp envelope. */
    static final class Raw {
        final Object body;

        Raw(Object body) {
            this.body = body;
        }
    }

    private static JsonObject envelope(long code, String detail, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("detail", detail);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return o;
    }
}
