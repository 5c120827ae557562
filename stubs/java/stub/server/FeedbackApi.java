/*
 * Part of the stand-in server (see StubServer): feedback. send-feed-back keeps each message, with
 * its contact and the account that sent it, in memory; tests read them through of(stub).
 */
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FeedbackApi {
    private static final Map<StubServer, FeedbackApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** One message as it was received. */
    public static class Feedback {
        public final String content;
        public final String contact;
        public final String userCode;

        Feedback(String content, String contact, String userCode) {
            this.content = content;
            this.contact = contact;
            this.userCode = userCode;
        }
    }

    private final List<Feedback> received = new ArrayList<>();

    static void register(StubServer s) {
        FeedbackApi api = new FeedbackApi();
        BY_SERVER.put(s, api);
        s.route("/api/v1/start-info/send-feed-back", request -> api.sendFeedback(s, request));
    }

    /** The feedback store of this server. */
    public static FeedbackApi of(StubServer s) {
        return BY_SERVER.get(s);
    }

    public synchronized List<Feedback> received() {
        return new ArrayList<>(received);
    }

    private Object sendFeedback(StubServer s, StubServer.Request request) {
        JsonObject body = request.json();
        String content = AccountApi.text(body, "content");
        if (content.isEmpty()) {
            throw new StubServer.Refusal(400, "反馈内容不能为空");
        }
        String contact = AccountApi.text(body, "contact");
        Users.User user = s.users.byToken(AccountApi.text(body, "accessToken"));
        synchronized (this) {
            received.add(new Feedback(content, contact, user == null ? null : user.userCode));
        }
        return StubServer.ok(null);
    }
}
