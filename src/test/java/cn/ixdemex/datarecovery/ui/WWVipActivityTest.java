/*
 * Exercises the VIP purchase screen. It covers the plan list chosen by the typeFrom extra, the pay
 * dialog with its two payment rows, and what each payment path leaves in the stub's orders and
 * users and in UserDataStore. PayTask.answerPaidForTest decides whether the payment answer reads
 * as paid, and unpaidAgain resets it after every test so the next test starts unpaid. The expected
 * plan names come from stubs/data/start-config.json, read directly from the working directory.
 */
package cn.ixdemex.datarecovery.ui;

import static cn.ixdemex.datarecovery.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.VipNotifyDialog;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.Users;

@RunWith(RobolectricTestRunner.class)
public class WWVipActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unpaidAgain() {
        PayTask.answerPaidForTest(false);
    }

    @Test
    public void listsTheStubsPlansOfEachKindWithTheLastSelected() throws Exception {
        List<String> recovery = new ArrayList<>();
        List<String> repair = new ArrayList<>();
        // A relative path, so the test must run with the project folder as its working directory.
        String file = new String(Files.readAllBytes(Paths.get("stubs/data/start-config.json")), "UTF-8");
        for (JsonElement plan : JsonParser.parseString(file).getAsJsonObject().getAsJsonArray("showPriceTypes")) {
            // Plans with a priceNo of 21 or more are expected under typeFrom 100 and the rest
            // under typeFrom 0; markLast then reflects that the screen selects the last row of
            // each list.
            JsonObject p = plan.getAsJsonObject();
            (p.get("priceNo").getAsInt() >= 21 ? recovery : repair).add(p.get("displayName").getAsString());
        }
        markLast(recovery);
        markLast(repair);

        assertEquals(recovery, shownPlans(open(100)));
        // Opening the screen also stores a price in UserDataStore.
        assertNotNull(UserDataStore.getPrice(context));
        assertEquals(repair, shownPlans(open(0)));
    }

    @Test
    public void alipayThroughTheStandInLeavesTheUserUnpaid() throws Exception {
        WWWXRes.Response user = server.login("13800000051").data;
        WWVipActivity vip = open(100);
        shownPlans(vip);

        pay(vip, R.id.relative_pay);
        await(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));

        // The first order the stub holds is taken as the one this payment created.
        JsonObject order = server.stub.orders.values().iterator().next();
        assertEquals(1, order.get("payMethod").getAsInt());
        // The Alipay row must record payMethod 1, and the order must carry priceType 24.
        assertEquals(24, order.get("priceType").getAsInt());
        assertFalse(order.get("paid").getAsBoolean());
        Users.User account = server.stub.users.byToken(user.accessToken);
        // An unpaid answer leaves the remain count and the VIP type unchanged on the stub and
        // locally, and the screen stays open.
        assertEquals(user.remainCount, account.remainCount);
        assertEquals(user.vipType, account.vipType);
        assertEquals(user.remainCount, UserDataStore.getRemainCount(context));
        assertFalse(vip.isFinishing());
    }

    @Test
    public void aPaidAnswerRefreshesTheCountsFromTheStubThenCallsBack() throws Exception {
        String token = server.login("13800000052").data.accessToken;
        PayTask.answerPaidForTest(true);
        WWVipActivity vip = open(0);
        shownPlans(vip);
        // Raising remainCount2 on the stub after login means the 99 seen locally can only come
        // from a refresh after payment.
        server.stub.users.byToken(token).remainCount2 = 99;

        pay(vip, R.id.relative_pay);
        await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the success toast has appeared at this point; the finish and the second toast come
        // after a delay.
        assertEquals(1, ShadowToast.shownToastCount());
        // Advancing the main looper three seconds runs the delayed callback, which finishes the
        // screen and shows the second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(vip::isFinishing);

        assertEquals(99, UserDataStore.getRemainCount2(context));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void wechatPayHandsTheStubsParametersToTheSdkWithoutWechatInstalled() throws Exception {
        server.login("13800000053");
        WWVipActivity vip = open(0);
        shownPlans(vip);

        pay(vip, R.id.relative_wechat);
        // With WeChat absent the SDK logs a pay failure, and the missing "checkArgs fail" entry
        // shows the stub's parameters passed the SDK's argument check.
        await(() -> sdkLogged("pay fail, wxappPayEntryClassname is null"));

        assertFalse(sdkLogged("checkArgs fail"));
        JsonObject order = server.stub.orders.values().iterator().next();
        // The WeChat row must record payMethod 2, and the order must carry priceType 4.
        assertEquals(2, order.get("payMethod").getAsInt());
        assertEquals(4, order.get("priceType").getAsInt());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void vipNoticeOpensThisScreen() {
        WWVipActivity vip = open(100);
        // The notice dialog is shown over the VIP screen, and its confirm button is expected to
        // start WWVipActivity again.
        VipNotifyDialog.show(vip);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(WWVipActivity.class.getName(), next.getComponent().getClassName());
    }

    private WWVipActivity open(int typeFrom) {
        Intent intent = new Intent(context, WWVipActivity.class).putExtra("typeFrom", typeFrom);
        return Robolectric.buildActivity(WWVipActivity.class, intent).setup().get();
    }

    /** The plan names the list shows, the selected one marked with "*". */
    private static List<String> shownPlans(WWVipActivity vip) {
        RecyclerView list = vip.findViewById(R.id.vip_recyclerView);
        // Waits until the adapter is set and every item is bound as a child, so the loop below
        // reads the whole list.
        await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_recover_num);
            // The selected row is recognised by the selected state of its linearLayout, not by the
            // name view.
            shown.add(name.getText() + (list.getChildAt(i).findViewById(R.id.linearLayout).isSelected() ? "*" : ""));
        }
        return shown;
    }

    private static void markLast(List<String> names) {
        // An empty list throws here, so both plan groups in start-config.json must hold at least
        // one plan.
        names.set(names.size() - 1, names.get(names.size() - 1) + "*");
    }

    private static void pay(WWVipActivity vip, int payRow) {
        vip.findViewById(R.id.btn_vip_pay).performClick();
        // The latest dialog is taken to be the pay dialog just opened by btn_vip_pay; the chosen
        // payment row is tapped before btn_pay.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(payRow).performClick();
        dialog.findViewById(R.id.btn_pay).performClick();
    }

    private static boolean sdkLogged(String message) {
        // Only log entries under this tag are searched, and a substring match is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
