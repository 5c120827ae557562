/*
 * Part of the stand-in server (see StubServer): app versions. common-upgrade compares the
 * versionCode the app sends with the newest version it serves (stubs/data/upgrade.json; tests may
 * set another through of(stub)) and offers the update only to an older app: in data (as UpdateChecker
 * reads it) and at the top level (state 1, ver, ..., as ScanController reads it), with the download
 * address of ApkApi on loopback. announce puts the same offer into start-config's update messages.
 */
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * start keeps one instance per server in a weak map through register, so of gives null for a
 * server that start did not make. Tests may change versionCode, but the name, content and time
 * stay as read from upgrade.json. A request without versionCode counts as 0, so it gets the offer
 * whenever versionCode is above 0.
 */
public class UpgradeApi {
    private static final Map<StubServer, UpgradeApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** The newest version served. */
    public volatile int versionCode;
    private final String versionName;
    private final String updateContent;
    private final String updateTime;
    private final StubServer server;

    private UpgradeApi(StubServer server, JsonObject newest) {
        this.server = server;
        versionCode = newest.get("versionCode").getAsInt();
        versionName = newest.get("versionName").getAsString();
        updateContent = newest.get("updateContent").getAsString();
        updateTime = newest.get("updateTime").getAsString();
    }

    static void register(StubServer s) throws IOException {
        UpgradeApi api = new UpgradeApi(s, JsonParser.parseString(new String(Files.readAllBytes(StubServer.dataFile("upgrade.json")),
                StandardCharsets.UTF_8)).getAsJsonObject());
        BY_SERVER.put(s, api);
        s.route("/api/v1/start-info/common-upgrade", api::commonUpgrade);
    }

    /** The version settings of this server. */
    public static UpgradeApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    private Object commonUpgrade(StubServer.Request request) {
        JsonObject body = request.json();
        int sent = body.has("versionCode") ? body.get("versionCode").getAsInt() : 0;
        int newest = versionCode;
        JsonObject data = new JsonObject();
        data.addProperty("currentVersion", newest);
        JsonObject reply = StubServer.ok(data);
        if (sent < newest) {
            data.addProperty("updateContent", updateContent);
            data.addProperty("updateTime", updateTime);
            data.addProperty("downloadUrl", ApkApi.url(server));
            reply.addProperty("state", 1);
            reply.addProperty("ver", versionName);
            reply.addProperty("vercode", newest);
            reply.addProperty("updatetime", updateTime);
            reply.addProperty("updatecontent", updateContent);
            reply.addProperty("url", ApkApi.url(server));
        }
        return reply;
    }

    /** Adds the newest version to start-config's update messages (messageType 2: may wait, 3: forced). */
    public void announce(int messageType) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", messageType);
        message.addProperty("title", updateContent);
        message.addProperty("downloadUrl", ApkApi.url(server));
        synchronized (server.messageInfos) {
            server.messageInfos.add(message);
        }
    }
}
