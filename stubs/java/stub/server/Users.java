/*
 * Part of the stand-in server (see StubServer): the accounts, kept in memory. A user is made at
 * the first login of a phone number, with the counts of stubs/data/new-user.json, and is found
 * again by phone or by the access token handed out then.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Both maps are guarded by this object's lock, login checks no code or password, and userCode
 * counts up from 100000 in the order users are made.
 */
public class Users {

    /** One account; its fields are the ones the app reads from login and user-info replies. */
    public static class User {
        public String phone;
        public String accessToken;
        public String userCode;
        public String nickName;
        public int remainCount;
        public int remainCount2;
        public int freeCount;
        public int freeCount2;
        public int vipType;
        public String vipEndTime;
        public int isContinueVip;

        /** The user as the app reads it (WWWXRes / WWUploadCountRes data). */
        public JsonObject toJson() {
            JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
            json.addProperty("mobile", phone);
            return json;
        }
    }

    private final JsonObject newUser;
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();

    Users(JsonObject newUser) {
        this.newUser = newUser;
    }

    /** The user of this phone number, made with the starting counts at its first login. */
    public synchronized User login(String phone) {
        User user = byPhone.get(phone);
        if (user == null) {
            user = new Gson().fromJson(newUser, User.class);
            user.phone = phone;
            user.accessToken = UUID.randomUUID().toString();
            user.userCode = String.valueOf(100000 + byPhone.size());
            user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            byPhone.put(phone, user);
            byToken.put(user.accessToken, user);
        }
        return user;
    }

    public synchronized User byPhone(String phone) {
        return byPhone.get(phone);
    }

    /** The user holding this access token, or null. */
    public synchronized User byToken(String accessToken) {
        return accessToken == null ? null : byToken.get(accessToken);
    }
}
