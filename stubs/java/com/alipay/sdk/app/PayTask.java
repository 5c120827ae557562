/*
 * Billing stand-in for the Alipay SDK's PayTask, which Maven Central does not serve. It is not the
 * SDK: it reads the order string it gets and always answers unpaid (resultStatus 6001, the payment
 * left unfinished; 4000 for an order string without out_trade_no or total_amount). Only a test's
 * own call to answerPaidForTest(true) makes it answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: answer 9000 (paid) from now on, or unpaid again with false. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Blocks like the SDK does, then answers resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showPayLoading) {
        // Returns at once and ignores showPayLoading and the activity, so no payment screen shows;
        // the SDK's pay shows its payment screen and blocks until the user leaves it.
        Map<String, String> order = new LinkedHashMap<>();
        for (String pair : String.valueOf(orderInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String tradeNo = order.get("out_trade_no");
        String amount = order.get("total_amount");
        if (tradeNo == null || amount == null) {
            return answer("4000", "订单支付失败", "");
        }
        if (!answerPaid) {
            return answer("6001", "用户中途取消", "");
        }
        return answer("9000", "", "out_trade_no=" + tradeNo + "&total_amount=" + amount);
    }

    private static String answer(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
