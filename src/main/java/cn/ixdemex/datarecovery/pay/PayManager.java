/*
 * Starts payment for an order through either the Alipay or the WeChat SDK. Both paths post the
 * same order request to the server and pass the returned data to the matching SDK. The Alipay
 * result comes back on a worker thread and is sent to the handler as message 1, where its status
 * is checked. A success from that check, or a call to notifyPaySuccess, schedules a delayed
 * user-info fetch that updates the counts and then calls the stored callback. pay must run first
 * because every later step reads the static callback and activity that it sets.
 */
package cn.ixdemex.datarecovery.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.model.WWWechatModel;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWPlayRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayManager {
    /**
     * Values of PayOrder.payMethod. pay dispatches on them, and the same number is sent to the
     * server as payMethod.
     */
    public static final int ALIPAY = 1;
    public static final int WECHAT = 2;

    private static PayCallback callback;
    private static Activity activity;

    private static int payType;

    /**
     * Later asynchronous steps (toasts, SDK calls, the user-info fetch) read the static callback
     * and activity, so a new call replaces them for any payment still under way. The context must
     * be an Activity or the cast throws. A payMethod other than 1 or 2 starts nothing.
     */
    public static void pay(Context context, PayOrder orderInfo, PayCallback callback) {
        PayManager.callback = callback;
        activity = (Activity)context;

        payType = orderInfo.payMethod;
        switch (orderInfo.payMethod) {
            case ALIPAY:
                payAlipay(context, orderInfo);
                break;
            case WECHAT:
                payWechat(activity, orderInfo);
                break;
        }
    }

    /**
     * Sends the shared request params plus priceType, tradeType "APP" and payMethod. Only a parsed
     * response with isSucceed reaches handleWechatResponse. An unsuccessful response or a network
     * error is only logged, and an exception while building params is dropped, so neither the user
     * nor the callback hears of it.
     */
    private static void payWechat(Context context, PayOrder orderInfo) {
        try {
            JSONObject params = CommonUtils.buildRequestParams(context);
            params.put("priceType", orderInfo.priceType);
            params.put("tradeType", "APP");
            params.put("payMethod", orderInfo.payMethod);
            Log.d("onSuccess--", params.toString());

            NetworkClient.postJsonAsync("https://ws.service.example/api/v1/pay/per-order", params.toString(), new NetworkClient.ResultListener() {
                @Override
                public void onSuccess(Object o) {
                    WWPlayRes res = new Gson().fromJson(o.toString(), WWPlayRes.class);
                    if (res.isSucceed) {
                        handleWechatResponse(res);
                    }
                }

                @Override
                public void onError(String message) {
                    Log.d("message--", message);
                }
            });
        } catch (Exception ignored) {
        }
    }


    /**
     * Same order request as payWechat. Here the server's data.body is the order string handed to
     * startAlipay.
     */
    private static void payAlipay(Context context, PayOrder orderInfo) {
        try {
            JSONObject params = CommonUtils.buildRequestParams(context);
            params.put("priceType", orderInfo.priceType);
            params.put("tradeType", "APP");
            params.put("payMethod", orderInfo.payMethod);
            Log.d("onSuccess--", params.toString());

            NetworkClient.postJsonAsync("https://ws.service.example/api/v1/pay/per-order", params.toString(), new NetworkClient.ResultListener() {
                @Override
                public void onSuccess(Object o) {
                    WWPlayRes res = new Gson().fromJson(o.toString(), WWPlayRes.class);
                    if (res.isSucceed) {
                        String body = res.data.body;

                        Log.d("---", body);

                        startAlipay(body);
                    }
                }
                @Override
                public void onError(String message) {
                    Log.d("---", message);
                }
            });
        } catch (Exception ignored) {
        }
    }

    private static void handleWechatResponse(WWPlayRes res) {
        // Only a returnMsg of exactly "OK" goes on. The signed fields from the server are copied
        // unchanged into the model, and any other value shows the failure toast.
        if (res.data.returnMsg.equals("OK")) {
            WWWechatModel wechatInfo = new WWWechatModel();
            wechatInfo.setAppid(res.data.parameter.appid);
            wechatInfo.setPrepayId(res.data.parameter.prepayid);
            wechatInfo.setNonceStr(res.data.parameter.noncestr);
            wechatInfo.setPartnerid(res.data.parameter.partnerid);
            wechatInfo.setPaySign(res.data.parameter.sign);
            wechatInfo.setTimeStamp(res.data.parameter.timestamp);
            sendWechatRequest(wechatInfo);
        } else {
            CommonUtils.showToast(activity, "支付失败！");
        }
    }

    private static void sendWechatRequest(WWWechatModel model) {

        // The app is registered under the app id from this response before each request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, model.getAppid(), false);
        api.registerApp(model.getAppid());
        PayReq request = new PayReq();
        request.appId = model.getAppid();
        request.partnerId = model.getPartnerid();
        request.prepayId = model.getPrepayId();
        // Fixed text, not taken from the server response.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = model.getNonceStr();
        request.timeStamp = model.getTimeStamp();
        request.sign = model.getPaySign();
        api.sendReq(request);

    }

    public static void startAlipay(String payInfo) {
        // PayTask.pay waits for the payment result, so it runs on a new thread and the result
        // returns through handler.
        Runnable payRunnable = () -> {
            runAlipay(payInfo);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static void runAlipay(String payInfo) {
        PayTask alipay = new PayTask(activity);
        // Every double quote is removed from the order string before it is passed to the SDK.
        payInfo = payInfo.replace("\"", "");
        String result = alipay.pay(payInfo, true);

        Message msg = new Message();
        // Routes the raw result string to pollPayResult on the handler's thread.
        msg.what = 1;
        msg.obj = result;

        PayManager.handler.sendMessage(msg);

    }

    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 carries an Alipay result that is checked first. Message 2 comes from
            // notifyPaySuccess and goes straight to scheduleQuery.
            switch (msg.what) {
                case 1: {
                    pollPayResult(msg);

                    break;
                }
                case 2: {
                    scheduleQuery();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * "9000" toasts success and schedules the count refresh. "8000" only toasts that the result is
     * being confirmed and schedules no query. Every other status toasts failure. No branch calls
     * the callback's onFailed.
     */
    private static void pollPayResult(Message msg) {
        PayResult payResult = new PayResult((String) msg.obj);
        String resultStatus = payResult.getResultStatus();
        Log.d("onSuccess", resultStatus);
        if (TextUtils.equals(resultStatus, "9000")) {
            CommonUtils.showToast(activity, "支付成功");
            scheduleQuery();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            CommonUtils.showToast(activity, "支付结果确认中");
        } else {
            CommonUtils.showToast(activity, "支付失败！");
        }
    }

    /**
     * Lets code outside this class report a success. The refresh is then scheduled through the
     * handler in the same way as an Alipay success.
     */
    public static void notifyPaySuccess() {
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);
    }

    // Refreshes the user's counts three seconds later
    public static void scheduleQuery() {
        // Posting to handler makes queryUploadCount run on the handler's thread after 3000 ms.
        handler.postDelayed(() -> {
            queryUploadCount();

        }, 3000);
    }

    /**
     * Local counts are updated before callback.onSuccess runs. An unsuccessful parse leaves the
     * callback uncalled, and a network error shows a toast asking the user to contact the seller
     * through feedback.
     */
    private static void queryUploadCount() {

        ApiRequests.fetchUserInfo(activity, new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object o) {
                WWUploadCountRes res = new Gson().fromJson(o.toString(), WWUploadCountRes.class);
                if (res.isSucceed) {
                    CommonUtils.updateUserCounts(
                            activity, res);
                    callback.onSuccess("支付成功");
                }
            }
            @Override
            public void onError(String message) {
                ToastUtils.show("支付失败！请在反馈中联系商家");
            }
        });
    }

    public static void showPayFailed() {
        CommonUtils.showToast(activity, "支付失败");
    }


    /**
     * onSuccess receives a display message. onFailed is declared, but nothing in this class calls
     * it.
     */
    public interface PayCallback {
        void onSuccess(String msg);

        void onFailed(String code);
    }
}
