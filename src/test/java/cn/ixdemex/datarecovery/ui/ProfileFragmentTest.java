/*
 * Drives the profile tab of WWMainActivity, and WWProfileActivity, against the stub's users,
 * orders and good-comment records. For the login test, the session is made with server.login while
 * the main activity is stopped. The login result is then fed back and the activity restarted, so
 * the tab shows the stored user. The pay test waits for the prices to be stored, picks the second
 * plan and checks the order the stub recorded. The review test expects a toast when no market app
 * is installed, then a raised count and a stored screenshot.
 */
package cn.ixdemex.datarecovery.ui;

import static cn.ixdemex.datarecovery.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.ui.fragments.ProfileFragment;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.GoodCommentApi;
import stub.server.Users;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginFromTheProfileTabShowsTheStubUsersCounts() throws Exception {
        AppConfig.recoverFlag = 0; // a preview recovery in an earlier test leaves it set (the app's static state)
        ActivityController<WWMainActivity> screen = Robolectric.buildActivity(WWMainActivity.class).setup();
        WWMainActivity main = screen.get();
        main.findViewById(R.id.radio_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Before login, the login label is empty.
        assertEquals("", text(main, R.id.tv_login));

        main.findViewById(R.id.btn_login).performClick();
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WWLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is opened for a result with request code 1000; that result is delivered below
        // through the same intent.
        assertEquals(1000, login.requestCode);
        // The main screen is paused and stopped while the login activity is in front, then the
        // session is created.
        screen.pause().stop();
        // The stub's user record is looked up by the returned token, to compare with the screen
        // later.
        Users.User user = server.stub.users.byToken(server.login("13800000095").data.accessToken);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // Brings the screen back through restart to resume, after which the profile tab must show
        // the stored user.
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);
        assertEquals(user.nickName, text(main, R.id.tv_login));
        // remainCount goes to tv_recovery_num1 and remainCount2 to tv_recovery_num.
        assertEquals(String.valueOf(user.remainCount), text(main, R.id.tv_recovery_num1));
        assertEquals(String.valueOf(user.remainCount2), text(main, R.id.tv_recovery_num));
    }

    @Test
    public void thePayDialogOrdersTheChosenPlanAndLeavesTheUserUnpaid() throws Exception {
        server.login("13800000096");
        WWMainActivity main = Robolectric.buildActivity(WWMainActivity.class).setup().get();
        // The prices arrive asynchronously after launch; the test waits until UserDataStore holds
        // them before opening the tab.
        await(() -> UserDataStore.getPrice(context) != null);
        main.findViewById(R.id.radio_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView plans = main.findViewById(R.id.price_recyclerView);
        // Picks the second plan (index 1), whose priceNo the recorded order must carry.
        plans.getChildAt(1).findViewById(R.id.linearLayout).performClick();

        main.findViewById(R.id.btn_play).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // Chooses the pay method that the order records as payMethod 1.
        pay.findViewById(R.id.relative_pay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Payment is not completed here, so the flow ends with its failure toast.
        await(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh stub holds only this test's order, so the first value is the one placed here.
        JsonObject order = server.stub.orders.values().iterator().next();
        assertEquals(UserDataStore.getPrice(context).data.showPriceTypes.get(1).priceNo, order.get("priceType").getAsInt());
        assertEquals(1, order.get("payMethod").getAsInt());
        assertFalse(order.get("paid").getAsBoolean());
    }

    @Test
    public void aGoodReviewWithoutAMarketToastsThenSendsTheIconAndShowsTheReward() throws Exception {
        String token = server.login("13800000097").data.accessToken;
        Users.User user = server.stub.users.byToken(token);
        int before = user.remainCount;
        // WWProfileActivity must host ProfileFragment in its content container too.
        WWProfileActivity profile = Robolectric.buildActivity(WWProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProfileFragment);

        profile.findViewById(R.id.tv_haoping).performClick();

        // No market app is installed in the test, so the review click toasts at once.
        assertEquals("您的系统中没有安装应用市场", ShadowToast.getTextOfLatestToast());
        // The reward arrives asynchronously; before holds the count read ahead of the click.
        await(() -> UserDataStore.getRemainCount(context) > before);
        // GoodCommentApi keeps the uploaded screenshot per userCode.
        assertNotNull(GoodCommentApi.of(server.stub).screenshot(user.userCode));
        // The label must show the stub user's count after the reward.
        assertEquals(String.valueOf(user.remainCount), text(profile, R.id.tv_recovery_num1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
