/*
 * Part of the stand-in backend server (see StubServer): web/alioss-srv (temporary upload credentials,
 * STS, and the store's upload space) and the object storage the app uploads to with the Aliyun OSS
 * SDK. The server is its own bucket: AssumeRole hands out credentials for the bucket at
 * http://127.0.0.1:<port>/<BUCKET>/ (path style, as the SDK addresses an IP endpoint); PUT stores an
 * object, the multipart calls (initiate, upload part, complete) assemble one, GET serves it back.
 * Uploads need a security token AssumeRole issued and that has not expired. An object's public URL
 * is the domainName AssumeRole reports + "/" + its key; CompleteMultipartUpload reports the
 * location as OSS does (http://<bucket>.<endpoint host>/<key>), which the app maps onto domainName.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;
import static server.Store.obj;
import static server.Store.text;

final class OssSrv {

    static final String BUCKET = "xstore-files";
    /** How long issued credentials last. */
    static final long STS_MS = 3600L * 1000;
    /** Upload space of a store. */
    static final long SPACE_BYTES = 512L * 1024 * 1024;

    static void register(StubServer s) {
        s.on("GET", "web/alioss-srv/v2/sts/AssumeRole", COMPANY, OssSrv::assumeRole);
        s.on("POST", "web/alioss-srv/v1/sts/CheckStoreSpace", COMPANY, OssSrv::checkStoreSpace);
    }

    /** UploadTokenResult: bucket, credentials, the store's folder for this file type, endpoint and public domain. */
    private static Object assumeRole(Req r) {
        String fileType = r.str("fileType") == null ? "CommodityImage" : r.str("fileType");
        String port = String.valueOf(r.server.port());
        JsonObject cred = r.store.insert("stsCredential", obj("companyId", r.companyId(),
                "accessKeyId", "STS." + r.store.hex(8), "accessKeySecret", r.store.hex(16),
                "securityToken", r.store.hex(24), "expires", r.server.now() + STS_MS));
        JsonObject credentials = obj("accessKeyId", text(cred, "accessKeyId"),
                "accessKeySecret", text(cred, "accessKeySecret"), "securityToken", text(cred, "securityToken"),
                "expiration", String.valueOf(num(cred, "expires")));
        JsonObject out = obj("bucket", BUCKET, "dir", r.companyId() + "/" + fileType + "/",
                "endPoint", "http://127.0.0.1:" + port, "domainName", "http://127.0.0.1:" + port + "/" + BUCKET);
        out.add("credentials", credentials);
        return out;
    }

    /** CommonAliOssSpaceResp: uploads are allowed while the store's objects stay under its space. */
    private static Object checkStoreSpace(Req r) {
        long used = 0;
        for (JsonObject o : r.store.ofCompany("ossObject", r.companyId())) used += num(o, "size");
        boolean free = used < SPACE_BYTES;
        return obj("allowUpload", free, "hasGoodsSpace", free);
    }

    // ---- the bucket (raw HTTP, OSS's own protocol) ----

    static void exchange(StubServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String key = URLDecoder.decode(path.substring(("/" + BUCKET + "/").length()), StandardCharsets.UTF_8);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String method = ex.getRequestMethod().toUpperCase();
        synchronized (s) {
            if (method.equals("GET") || method.equals("HEAD")) {
                JsonObject o = s.store.first("ossObject", x -> key.equals(text(x, "key")));
                if (o == null) {
                    error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                byte[] data = Base64.getDecoder().decode(text(o, "data"));
                ex.getResponseHeaders().set("Content-Type", text(o, "contentType"));
                ex.getResponseHeaders().set("ETag", "\"" + text(o, "etag") + "\"");
                if (method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    ex.sendResponseHeaders(200, -1);
                    ex.close();
                } else {
                    send(ex, 200, data);
                }
                return;
            }
            JsonObject cred = credential(s, ex);
            if (cred == null) {
                error(ex, 403, "InvalidAccessKeyId", "The security token you provided is invalid or expired.");
                return;
            }
            long companyId = num(cred, "companyId");
            if (method.equals("PUT") && query.containsKey("partNumber")) {
                JsonObject upload = s.store.first("ossUpload", x -> text(x, "uploadId").equals(query.get("uploadId")));
                if (upload == null) {
                    error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                    return;
                }
                upload.getAsJsonObject("parts").addProperty(query.get("partNumber"), Base64.getEncoder().encodeToString(body));
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(ex, 200, new byte[0]);
            } else if (method.equals("PUT")) {
                String etag = save(s, companyId, key, body, ex.getRequestHeaders().getFirst("Content-Type"));
                ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                send(ex, 200, new byte[0]);
            } else if (method.equals("POST") && query.containsKey("uploads")) {
                String uploadId = s.store.hex(16);
                JsonObject upload = obj("uploadId", uploadId, "key", key, "companyId", companyId,
                        "contentType", ex.getRequestHeaders().getFirst("Content-Type"));
                upload.add("parts", new JsonObject());
                s.store.insert("ossUpload", upload);
                xml(ex, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key)
                        + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
            } else if (method.equals("POST") && query.containsKey("uploadId")) {
                JsonObject upload = s.store.first("ossUpload", x -> text(x, "uploadId").equals(query.get("uploadId")));
                if (upload == null) {
                    error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                    return;
                }
                // the parts in the order the completion lists them
                TreeMap<Integer, byte[]> parts = new TreeMap<>();
                Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    String n = m.group(1);
                    if (!upload.getAsJsonObject("parts").has(n)) {
                        error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.");
                        return;
                    }
                    parts.put(Integer.parseInt(n), Base64.getDecoder().decode(upload.getAsJsonObject("parts").get(n).getAsString()));
                }
                int size = 0;
                for (byte[] p : parts.values()) size += p.length;
                byte[] data = new byte[size];
                int at = 0;
                for (byte[] p : parts.values()) {
                    System.arraycopy(p, 0, data, at, p.length);
                    at += p.length;
                }
                String etag = save(s, companyId, key, data, text(upload, "contentType"));
                s.store.table("ossUpload").remove(num(upload, "id"));
                xml(ex, "<CompleteMultipartUploadResult><Location>http://" + BUCKET + ".127.0.0.1/" + esc(key)
                        + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + etag
                        + "\"</ETag></CompleteMultipartUploadResult>");
            } else if (method.equals("DELETE") && query.containsKey("uploadId")) {
                JsonObject upload = s.store.first("ossUpload", x -> text(x, "uploadId").equals(query.get("uploadId")));
                if (upload != null) s.store.table("ossUpload").remove(num(upload, "id"));
                ex.sendResponseHeaders(204, -1);
                ex.close();
            } else {
                error(ex, 400, "InvalidRequest", "Unsupported request " + method + " " + path);
            }
        }
    }

    /** The credential whose key id signs the request ("OSS <keyId>:<signature>") and whose token it carries, if still valid. */
    private static JsonObject credential(StubServer s, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        if (auth == null || token == null || !auth.startsWith("OSS ") || !auth.contains(":")) return null;
        String keyId = auth.substring(4, auth.indexOf(':'));
        JsonObject cred = s.store.first("stsCredential",
                x -> keyId.equals(text(x, "accessKeyId")) && token.equals(text(x, "securityToken")));
        return cred == null || num(cred, "expires") < s.now() ? null : cred;
    }

    private static String save(StubServer s, long companyId, String key, byte[] data, String contentType) {
        JsonObject old = s.store.first("ossObject", x -> key.equals(text(x, "key")));
        if (old != null) s.store.table("ossObject").remove(num(old, "id"));
        String etag = md5(data);
        s.store.insert("ossObject", obj("companyId", companyId, "key", key, "size", data.length,
                "contentType", contentType == null ? contentTypeOf(key) : contentType, "etag", etag,
                "data", Base64.getEncoder().encodeToString(data)));
        return etag;
    }

    private static String contentTypeOf(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        send(ex, 200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", "stub");
        send(ex, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + esc(message) + "</Message><RequestId>stub</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", "stub");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }
}
