/*
 * Part of the stand-in backend server (see StubServer): one request as the services see it —
 * method, normalized path, path params, query, JSON or form body, and the caller's token.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final StubServer server;
    final Store store;
    final String method;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, String> query = new HashMap<>();
    final JsonElement body;
    private final String authorization;
    /** The caller's session, set by the token check (null on PUBLIC routes). */
    Store.Token session;

    Req(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.store = server.store;
        this.method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        // "//web/x" parses as authority "web" + path "/x"
        this.path = normalize((uri.getAuthority() == null ? "" : uri.getAuthority() + "/") + uri.getPath());
        this.authorization = ex.getRequestHeaders().getFirst("Authorization");
        parseForm(ex.getRequestURI().getRawQuery(), query);
        String text;
        try (InputStream in = ex.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.isEmpty()) {
            body = new JsonObject();
        } else if (type.contains("x-www-form-urlencoded")) {
            Map<String, String> form = new HashMap<>();
            parseForm(text, form);
            JsonObject o = new JsonObject();
            form.forEach(o::addProperty);
            body = o;
        } else if (type.contains("multipart/form-data")) {
            body = parseMultipart(text, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            body = JsonParser.parseString(text);
        }
    }

    /** "/web//x/y/" -> "web/x/y". */
    static String normalize(String p) {
        return p.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    /** Text parts by name; a file part gives its file name under its name and its size under name + "Size". */
    private static JsonObject parseMultipart(String text, String boundary) {
        JsonObject o = new JsonObject();
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                o.addProperty(name.group(1), file.group(1));
                o.addProperty(name.group(1) + "Size", content.length());
            } else {
                o.addProperty(name.group(1), content);
            }
        }
        return o;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The token of "Authorization: Bearer <token>", or null. */
    String bearer() {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String t = authorization.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    JsonObject body() {
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** A value from the path, then the query, then the body; null when absent or blank. */
    String str(String key) {
        String v = params.containsKey(key) ? params.get(key) : query.get(key);
        if (v == null) {
            JsonElement e = body().get(key);
            if (e != null && e.isJsonPrimitive()) v = e.getAsString();
        }
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    Long lng(String key) {
        String v = str(key);
        if (v == null) return null;
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(StubServer.BAD_REQUEST, key + " 不是数字: " + v);
        }
    }

    String required(String key, String what) {
        String v = str(key);
        if (v == null) throw new StubServer.ApiError(StubServer.BAD_REQUEST, "请输入" + what);
        return v;
    }

    long accountId() {
        return session.accountId;
    }

    long companyId() {
        return session.companyId;
    }
}
