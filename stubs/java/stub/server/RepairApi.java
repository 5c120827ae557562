/*
 * Stand-in for the photo repair service (sdkphoto.example/api/third/...) and for the access-token
 * and enhancement service that ImageUtils.enhanceImageAsync calls. It is not their code: written
 * from the app's calls, it keeps uploads and tokens in memory. A repair job stores the upload under
 * a key, reports it in progress at the first status poll and done after that, and serves the
 * stored picture at the URL its download answer gives. The enhancement service hands out tokens
 * and answers each picture sent with a valid token with that picture.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RepairApi {
    /** The operations of the enhancement service, by the last path segment. */
    static final String[] OPERATIONS = {"definition_enhance", "dehaze", "selfie_anime", "contrast_enhance"};

    private final StubServer stub;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> polls = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();

    private RepairApi(StubServer stub) {
        this.stub = stub;
    }

    static void register(StubServer s) {
        RepairApi api = new RepairApi(s);
        s.route("/api/third/uploads", api::upload);
        s.route("/api/third/status", api::status);
        s.route("/api/third/download", api::download);
        s.route("/oauth/token", api::token);
        for (String operation : OPERATIONS) {
            s.route("/image-process/" + operation, api::enhance);
        }
    }

    private Object upload(StubServer.Request request) {
        byte[] picture = null;
        for (Part part : parts(request).values()) {
            if (part.fileName != null) {
                picture = part.data;
            }
        }
        if (picture == null || picture.length == 0) {
            return reply(400, "no picture uploaded", null);
        }
        String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        uploads.put(key, picture);
        polls.put(key, 0);
        byte[] stored = picture;
        stub.route("/api/third/files/" + key, r -> stored);
        JsonObject data = new JsonObject();
        JsonArray mdf = new JsonArray();
        mdf.add(key);
        data.add("mdf", mdf);
        return reply(200, "ok", data);
    }

    private Object status(StubServer.Request request) {
        String key = key(request);
        JsonObject data = new JsonObject();
        if (!uploads.containsKey(key)) {
            data.addProperty("status", 404);
            data.addProperty("msg", "no such task: " + key);
            return reply(200, "ok", data);
        }
        int seen = polls.merge(key, 1, Integer::sum);
        JsonObject task = new JsonObject();
        task.addProperty("mdf", key);
        task.addProperty("task", Math.abs(key.hashCode()));
        task.addProperty("code", seen > 1 ? 1 : 0);
        task.addProperty("state", seen > 1 ? "done" : "processing");
        task.addProperty("src_url", fileUrl(request, key));
        task.addProperty("wmk_url", fileUrl(request, key));
        task.addProperty("icon_url", fileUrl(request, key));
        task.addProperty("res_size", String.valueOf(uploads.get(key).length));
        JsonArray mdfs = new JsonArray();
        mdfs.add(task);
        data.addProperty("status", 200);
        data.add("mdfs", mdfs);
        return reply(200, "ok", data);
    }

    private Object download(StubServer.Request request) {
        String key = key(request);
        Integer seen = polls.get(key);
        if (seen == null || seen < 2) {
            return reply(404, "no finished task: " + key, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", fileUrl(request, key));
        return reply(200, "ok", data);
    }

    /**
     * Any request gets a token: no client credentials or grant type are checked, as an OAuth token
     * endpoint would do before issuing one.
     */
    private Object token(StubServer.Request request) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        // The stub never expires tokens, although it reports expires_in, which OAuth defines as
        // the token's lifetime in seconds.
        reply.addProperty("expires_in", 2592000);
        return reply;
    }

    private Object enhance(StubServer.Request request) {
        String token = query(request, "access_token");
        JsonObject reply = new JsonObject();
        if (token == null || !tokens.contains(token)) {
            reply.addProperty("error_code", 110);
            reply.addProperty("error_msg", "access token invalid");
            return reply;
        }
        String image = request.json().has("image") ? request.json().get("image").getAsString() : "";
        byte[] picture = image.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(image);
        if (picture.length == 0) {
            reply.addProperty("error_code", 216201);
            reply.addProperty("error_msg", "image format error");
            return reply;
        }
        reply.addProperty("log_id", System.nanoTime());
        // Every operation sends the picture back unchanged, whereas the real service returns it
        // processed by the operation named in the path.
        reply.addProperty("image", Base64.getEncoder().encodeToString(picture));
        return reply;
    }

    /** The repair service's envelope: code, msg, data. */
    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String fileUrl(StubServer.Request request, String key) {
        return "http://" + request.headers.get("host") + "/api/third/files/" + key;
    }

    /** The task key: the one text field of the multipart form. */
    private static String key(StubServer.Request request) {
        for (Part part : parts(request).values()) {
            if (part.fileName == null) {
                return new String(part.data, StandardCharsets.UTF_8).trim();
            }
        }
        return "";
    }

    private static String query(StubServer.Request request, String name) {
        if (request.query == null) {
            return null;
        }
        for (String pair : request.query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static class Part {
        String fileName;
        byte[] data;
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, Part> parts(StubServer.Request request) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.fileName = attribute(headers, "filename");
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            parts.put(name == null ? String.valueOf(parts.size()) : name, part);
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
