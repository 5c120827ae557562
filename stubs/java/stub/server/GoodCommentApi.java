/*
 * Part of the stand-in server (see StubServer): the good-review reward. good-comment keeps the
 * screenshot an account sends and, the first time, adds to its counts the reward that
 * stubs/data/good-comment.json names.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoodCommentApi {
    private static final Map<StubServer, GoodCommentApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final JsonObject reward;
    /** userCode -> the screenshot's bytes */
    private final Map<String, byte[]> screenshots = new HashMap<>();

    private GoodCommentApi(JsonObject reward) {
        this.reward = reward;
    }

    static void register(StubServer s) throws IOException {
        GoodCommentApi api = new GoodCommentApi(JsonParser.parseString(new String(Files.readAllBytes(StubServer.dataFile("good-comment.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        BY_SERVER.put(s, api);
        s.route("/api/v1/account/good-comment", request -> api.goodComment(s, request));
    }

    /** The good-comment store of this server. */
    public static GoodCommentApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    public synchronized byte[] screenshot(String userCode) {
        return screenshots.get(userCode);
    }

    private Object goodComment(StubServer s, StubServer.Request request) {
        JsonObject body = request.json();
        Users.User user = AccountApi.caller(s, request);
        byte[] image = decodeDataUri(AccountApi.text(body, "image"));
        JsonObject data = new JsonObject();
        synchronized (this) {
            if (image == null || image.length == 0) {
                data.addProperty("status", 0);
                data.addProperty("message", "请上传好评截图");
            } else if (screenshots.containsKey(user.userCode)) {
                data.addProperty("status", 0);
                data.addProperty("message", "您已提交过好评");
            } else {
                screenshots.put(user.userCode, image);
                synchronized (s.users) {
                    user.remainCount += reward.get("remainCount").getAsInt();
                    user.remainCount2 += reward.get("remainCount2").getAsInt();
                }
                data.addProperty("status", 1);
                data.addProperty("message", "好评奖励已发放");
            }
        }
        return StubServer.ok(data);
    }

    /** The bytes of a "data:...;base64,..." URI, or null when it is not one. */
    private static byte[] decodeDataUri(String uri) {
        int comma = uri.indexOf(',');
        if (!uri.startsWith("data:") || comma < 0 || !uri.substring(0, comma).endsWith(";base64")) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(uri.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
