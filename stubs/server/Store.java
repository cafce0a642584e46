/*
 * Part of the stand-in backend server (see StubServer): the data it keeps in memory. Tables of
 * JSON rows with ids per table, the issued tokens, SMS codes and image captchas. Nothing is read
 * from or written to disk; a new server starts with the first-run data only.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

    /** An issued token: a login session, or a pending step of login/registration. */
    static final class Token {
        static final String SESSION = "session", REGISTER = "register", CONFIRM = "confirm";
        final String token;
        final String kind;
        /** Tokens of one login (refreshes, store switches) share the group; logout ends all of them. */
        final long group;
        long accountId;
        long companyId;
        String mobile;
        String deviceCode;

        Token(String token, String kind, long group) {
            this.token = token;
            this.kind = kind;
            this.group = group;
        }
    }

    private final Map<String, Map<Long, JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    /** "purpose:user" -> {code, expiry ms}. */
    final Map<String, String[]> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** Cloud printers bought, by printer type: none, since none is sold here; only a test records a purchase. */
    final Map<Long, Long> printersBought = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private long groups;

    Map<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores the row under the table's next id (also written to the row as "id"). */
    JsonObject insert(String table, JsonObject row) {
        long id = nextIds.merge(table, 1L, Long::sum);
        row.addProperty("id", id);
        table(table).put(id, row);
        return row;
    }

    JsonObject get(String table, long id) {
        return table(table).get(id);
    }

    List<JsonObject> list(String table, Predicate<JsonObject> where) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table).values()) if (where.test(row)) out.add(row);
        return out;
    }

    List<JsonObject> ofCompany(String table, long companyId) {
        return list(table, row -> num(row, "companyId") == companyId);
    }

    JsonObject first(String table, Predicate<JsonObject> where) {
        List<JsonObject> rows = list(table, where);
        return rows.isEmpty() ? null : rows.get(0);
    }

    Token issue(String kind, long group) {
        Token t = new Token(hex(16), kind, group);
        tokens.put(t.token, t);
        return t;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    long newGroup() {
        return ++groups;
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---- JSON helpers ----

    /** obj("a", 1, "b", "x") -> {"a":1,"b":"x"}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(json(x));
            return a;
        }
        return StubServer.GSON.toJsonTree(v);
    }

    static long num(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> strings(JsonObject row, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = row.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }
}
