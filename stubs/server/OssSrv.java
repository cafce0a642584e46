/*
 * Part of the stand-in backend server (see StubServer): web/alioss-srv (temporary upload credentials,
 * STS, and the store's upload space) and the object storage the app uploads to with the Aliyun OSS
 * SDK. The server is its own bucket: AssumeRole hands out credentials for the bucket at
 * http://127.0.0.1:<bucket port>/<BUCKET>/ (its own loopback port; path style, as the SDK addresses an IP
 * endpoint); PUT stores an
 * object, the multipart calls (initiate, upload part, complete) assemble one, GET serves it back.
 * Uploads need a security token AssumeRole issued and that has not expired. An object's public URL
 * is the domainName AssumeRole reports + "/" + its key; CompleteMultipartUpload reports the
 * location as OSS does (http://<bucket>.<endpoint host>/<key>), which the app maps onto domainName.
 */
package server;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
        String port = String.valueOf(bucketPort());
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

    /**
     * The bucket's own HTTP endpoint on 127.0.0.1 (one per JVM, serving the running StubServer's data). It is a
     * plain socket server rather than the JDK's HTTP server because the OSS SDK reads some response headers
     * by their exact spelling ("Content-Type"), which the JDK server rewrites ("Content-type").
     */
    private static ServerSocket bucketSocket;

    static synchronized int bucketPort() {
        if (bucketSocket == null) {
            try {
                bucketSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(OssSrv::acceptLoop, "stub-oss");
            t.setDaemon(true);
            t.start();
        }
        return bucketSocket.getLocalPort();
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket socket = bucketSocket.accept();
                Thread t = new Thread(() -> serve(socket), "stub-oss-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request a connection (the response says Connection: close). */
    private static void serve(Socket socket) {
        try (Socket sk = socket) {
            InputStream in = new BufferedInputStream(sk.getInputStream());
            String requestLine = line(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] rl = requestLine.split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    out.write(in.readNBytes(n));
                    line(in);
                }
                line(in);
                body = out.toByteArray();
            } else {
                body = in.readNBytes(headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0);
            }
            Resp resp = new Resp();
            StubServer s = StubServer.get();
            if (s == null) resp.error(503, "ServiceUnavailable", "The server is not running.");
            else handle(s, rl[0].toUpperCase(), rl[1], headers, body, resp);
            OutputStream os = sk.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.status + " " + (resp.status < 300 ? "OK" : "Error") + "\r\n");
            resp.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            head.append("Content-Length: ").append(resp.body.length).append("\r\nConnection: close\r\n\r\n");
            os.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!rl[0].equalsIgnoreCase("HEAD")) os.write(resp.body);
            os.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("[stub-server] oss: " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static final class Resp {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        void xml(String xml) {
            headers.put("Content-Type", "application/xml");
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        }

        void error(int status, String code, String message) {
            this.status = status;
            xml("<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>stub</RequestId>"
                    + "<HostId>127.0.0.1</HostId></Error>");
        }
    }

    private static void handle(StubServer s, String method, String target, Map<String, String> headers, byte[] body, Resp resp) {
        resp.headers.put("x-oss-request-id", "stub");
        String rawPath = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> query = query(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
        if (!rawPath.startsWith("/" + BUCKET + "/")) {
            resp.error(404, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        String key = URLDecoder.decode(rawPath.substring(BUCKET.length() + 2), StandardCharsets.UTF_8);
        synchronized (s) {
            // A Range header is ignored and the whole object always comes back with status 200,
            // unlike OSS, which answers a ranged GET with 206 and only the requested bytes.
            if (method.equals("GET") || method.equals("HEAD")) {
                JsonObject o = s.store.first("ossObject", x -> key.equals(text(x, "key")));
                if (o == null) {
                    resp.error(404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                resp.headers.put("Content-Type", text(o, "contentType"));
                resp.headers.put("ETag", "\"" + text(o, "etag") + "\"");
                resp.body = Base64.getDecoder().decode(text(o, "data"));
                return;
            }
            JsonObject cred = credential(s, headers);
            if (cred == null) {
                resp.error(403, "InvalidAccessKeyId", "The security token you provided is invalid or expired.");
                return;
            }
            long companyId = num(cred, "companyId");
            if (method.equals("PUT") && query.containsKey("partNumber")) {
                JsonObject upload = s.store.first("ossUpload", x -> text(x, "uploadId").equals(query.get("uploadId")));
                if (upload == null) {
                    resp.error(404, "NoSuchUpload", "The specified upload does not exist.");
                    return;
                }
                upload.getAsJsonObject("parts").addProperty(query.get("partNumber"), Base64.getEncoder().encodeToString(body));
                resp.headers.put("ETag", "\"" + md5(body) + "\"");
            } else if (method.equals("PUT")) {
                // A Content-MD5 header is not compared with the body here, whereas OSS rejects a
                // PUT whose body does not match it.
                resp.headers.put("ETag", "\"" + save(s, companyId, key, body, headers.get("Content-Type")) + "\"");
            } else if (method.equals("POST") && query.containsKey("uploads")) {
                String uploadId = s.store.hex(16);
                JsonObject upload = obj("uploadId", uploadId, "key", key, "companyId", companyId,
                        "contentType", headers.get("Content-Type"));
                upload.add("parts", new JsonObject());
                s.store.insert("ossUpload", upload);
                resp.xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key)
                        + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
            } else if (method.equals("POST") && query.containsKey("uploadId")) {
                JsonObject upload = s.store.first("ossUpload", x -> text(x, "uploadId").equals(query.get("uploadId")));
                if (upload == null) {
                    resp.error(404, "NoSuchUpload", "The specified upload does not exist.");
                    return;
                }
                // the parts the completion lists, in part-number order
                TreeMap<Integer, byte[]> parts = new TreeMap<>();
                // Only the PartNumber elements of the completion body are read and the list is
                // sorted; OSS also checks each listed part's ETag and refuses parts given out of
                // ascending order.
                Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    String n = m.group(1);
                    if (!upload.getAsJsonObject("parts").has(n)) {
                        resp.error(400, "InvalidPart", "One or more of the specified parts could not be found.");
                        return;
                    }
                    parts.put(Integer.parseInt(n), Base64.getDecoder().decode(upload.getAsJsonObject("parts").get(n).getAsString()));
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (byte[] p : parts.values()) data.writeBytes(p);
                // The object's ETag is the MD5 of the assembled data, so it looks like a simple
                // upload's, unlike OSS, whose ETag for a multipart object is not the content MD5.
                String etag = save(s, companyId, key, data.toByteArray(), text(upload, "contentType"));
                s.store.table("ossUpload").remove(num(upload, "id"));
                resp.xml("<CompleteMultipartUploadResult><Location>http://" + BUCKET + ".127.0.0.1/" + esc(key)
                        + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + etag
                        + "\"</ETag></CompleteMultipartUploadResult>");
            } else if (method.equals("DELETE") && query.containsKey("uploadId")) {
                JsonObject upload = s.store.first("ossUpload", x -> text(x, "uploadId").equals(query.get("uploadId")));
                // Aborting an unknown upload id still answers 204 here, while OSS answers 404
                // NoSuchUpload.
                if (upload != null) s.store.table("ossUpload").remove(num(upload, "id"));
                resp.status = 204;
            } else {
                // Requests such as a plain DELETE of an object fall here and get 400, unlike OSS,
                // which deletes the object and answers 204.
                resp.error(400, "InvalidRequest", "Unsupported request " + method + " " + rawPath);
            }
        }
    }

    /** The credential whose key id signs the request ("OSS <keyId>:<signature>") and whose token it carries, if still valid. */
    private static JsonObject credential(StubServer s, Map<String, String> headers) {
        String auth = headers.get("Authorization");
        String token = headers.get("x-oss-security-token");
        // Only the key id before the colon and the security token are matched; the signature after
        // the colon is never checked, unlike OSS, which recomputes it from the secret and rejects
        // a mismatch with SignatureDoesNotMatch.
        if (auth == null || token == null || !auth.startsWith("OSS ") || !auth.contains(":")) return null;
        String keyId = auth.substring(4, auth.indexOf(':'));
        JsonObject cred = s.store.first("stsCredential",
                x -> keyId.equals(text(x, "accessKeyId")) && token.equals(text(x, "securityToken")));
        return cred == null || num(cred, "expires") < s.now() ? null : cred;
    }

    static String save(StubServer s, long companyId, String key, byte[] data, String contentType) {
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
}
