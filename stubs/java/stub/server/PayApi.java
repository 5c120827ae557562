/*
 * Billing stand-in for ws.service.example/api/v1/pay/per-order. It is not the payment service: it
 * creates an order for the signed-in user, the plan (priceType = a start-config plan's priceNo) and
 * the pay method it gets, answers an Alipay order string or the WeChat pay parameters, keeps the
 * order unpaid in memory, and never marks anyone paid.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class PayApi {
    static final int ALIPAY = 1;
    static final int WECHAT = 2;
    static final String ALIPAY_APP_ID = "2021000000000001";
    static final String WECHAT_APP_ID = "wx0000stubpay0001";
    static final String WECHAT_PARTNER_ID = "1900000001";
    private static final String SIGN_KEY = "stub-pay-sign-key";

    private final StubServer stub;
    private final AtomicLong nextOrder = new AtomicLong(1);

    private PayApi(StubServer stub) {
        this.stub = stub;
    }

    static void register(StubServer s) {
        PayApi api = new PayApi(s);
        s.route("/api/v1/pay/per-order", api::perOrder);
    }

    private Object perOrder(StubServer.Request request) throws Exception {
        JsonObject body = request.json();
        Users.User user = stub.users.byToken(body.has("accessToken") ? body.get("accessToken").getAsString() : null);
        if (user == null) {
            throw new StubServer.Refusal(401, "not signed in");
        }
        int priceType = body.has("priceType") ? body.get("priceType").getAsInt() : 0;
        int payMethod = body.has("payMethod") ? body.get("payMethod").getAsInt() : 0;
        JsonObject plan = plan(priceType);
        if (plan == null) {
            throw new StubServer.Refusal(400, "no such plan: " + priceType);
        }
        if (payMethod != ALIPAY && payMethod != WECHAT) {
            throw new StubServer.Refusal(400, "no such pay method: " + payMethod);
        }
        String tradeNo = String.format("%tY%<tm%<td%06d", System.currentTimeMillis(), nextOrder.getAndIncrement());
        String amount = plan.get(payMethod == ALIPAY ? "aliPrice" : "wechatPrice").getAsBigDecimal().toPlainString();

        JsonObject order = new JsonObject();
        order.addProperty("tradeNo", tradeNo);
        order.addProperty("user", user.accessToken);
        order.addProperty("priceType", priceType);
        order.addProperty("payMethod", payMethod);
        order.addProperty("amount", amount);
        order.addProperty("paid", false);
        stub.orders.put(tradeNo, order);

        JsonObject data = new JsonObject();
        data.addProperty("payMethod", payMethod);
        data.addProperty("returnMsg", "OK");
        if (payMethod == ALIPAY) {
            Map<String, String> fields = new TreeMap<>();
            fields.put("app_id", ALIPAY_APP_ID);
            fields.put("method", "alipay.trade.app.pay");
            fields.put("charset", "utf-8");
            fields.put("out_trade_no", tradeNo);
            fields.put("total_amount", amount);
            fields.put("subject", plan.get("displayName").getAsString());
            // Epoch seconds here, while Alipay expects this field as a "yyyy-MM-dd HH:mm:ss"
            // date-time.
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is an MD5 over the sorted fields and the stub's own key, and the order
            // fields sit at top level. A real Alipay order string carries them in biz_content,
            // names a sign_type and is signed with the merchant's RSA key.
            data.addProperty("body", join(fields) + "&sign=" + sign(fields));
        } else {
            Map<String, String> fields = new TreeMap<>();
            fields.put("appid", WECHAT_APP_ID);
            fields.put("partnerid", WECHAT_PARTNER_ID);
            fields.put("prepayid", "wx" + tradeNo + UUID.randomUUID().toString().replace("-", "").substring(0, 10));
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject parameter = new JsonObject();
            fields.forEach((k, v) -> parameter.addProperty(k.equals("package") ? "packageX" : k, v));
            parameter.addProperty("sign", sign(fields));
            order.addProperty("prepayid", fields.get("prepayid"));
            data.add("parameter", parameter);
        }
        return StubServer.ok(data);
    }

    /** The plan of stubs/data/start-config.json with this priceNo, or null. */
    private static JsonObject plan(int priceNo) throws Exception {
        String file = new String(Files.readAllBytes(StubServer.dataFile("start-config.json")), StandardCharsets.UTF_8);
        for (JsonElement plan : JsonParser.parseString(file).getAsJsonObject().getAsJsonArray("showPriceTypes")) {
            if (plan.getAsJsonObject().get("priceNo").getAsInt() == priceNo) {
                return plan.getAsJsonObject();
            }
        }
        return null;
    }

    private static String join(Map<String, String> fields) {
        StringBuilder out = new StringBuilder();
        fields.forEach((k, v) -> out.append(out.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return out.toString();
    }

    /** MD5 of the sorted fields and the stub's key, upper-case hex. */
    private static String sign(Map<String, String> fields) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((join(fields) + "&key=" + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, md5));
    }
}
