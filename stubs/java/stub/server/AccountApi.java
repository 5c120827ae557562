/*
 * Part of the stand-in server (see StubServer): accounts and counts on api.example.
 * - login-with-val-code: a sign-in stand-in. Any non-empty code signs a non-empty phone number in;
 *   the user is made at its first login (Users). Body: mobile, valCode.
 * - start-config: the price plans of stubs/data/start-config.json, plus the update messages a
 *   test put into StubServer.messageInfos (none by default).
 * - user-info: the counts of the user whose accessToken came with the call.
 * - upload-used-count: lowers that user's remainCount (type 1) or remainCount2 (type 2) by count.
 * Calls with an unknown accessToken are refused (HTTP 401).
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class AccountApi {
    private static final String API = "/api/v1/";

    static void register(StubServer s) {
        s.route(API + "account/login-with-val-code", request -> {
            JsonObject body = request.json();
            String phone = text(body, "mobile");
            if (phone.isEmpty() || text(body, "valCode").isEmpty()) {
                throw new StubServer.Refusal(400, "请输入手机号和验证码");
            }
            return StubServer.ok(s.users.login(phone).toJson());
        });
        s.route(API + "start-info/start-config", request -> {
            String file = new String(Files.readAllBytes(StubServer.dataFile("start-config.json")), StandardCharsets.UTF_8);
            JsonObject data = JsonParser.parseString(file).getAsJsonObject();
            synchronized (s.messageInfos) {
                data.add("messageInfos", s.messageInfos.deepCopy());
            }
            return StubServer.ok(data);
        });
        s.route(API + "account/user-info", request -> StubServer.ok(caller(s, request).toJson()));
        s.route(API + "pay/upload-used-count", request -> {
            JsonObject body = request.json();
            int count = body.has("count") ? body.get("count").getAsInt() : 0;
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            Users.User user = caller(s, request);
            synchronized (s.users) {
                int left = type == 1 ? user.remainCount : type == 2 ? user.remainCount2 : -1;
                if (left < 0) {
                    throw new StubServer.Refusal(400, "未知的类型: " + type);
                }
                if (count > left) {
                    throw new StubServer.Refusal(403, "剩余次数不足");
                }
                if (type == 1) {
                    user.remainCount -= count;
                } else {
                    user.remainCount2 -= count;
                }
                return StubServer.ok(user.toJson());
            }
        });
    }

    /** The user whose accessToken came in the body; refuses the call when there is none. */
    static Users.User caller(StubServer s, StubServer.Request request) {
        Users.User user = s.users.byToken(text(request.json(), "accessToken"));
        if (user == null) {
            throw new StubServer.Refusal(401, "请先登录");
        }
        return user;
    }

    static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString().trim() : "";
    }
}
