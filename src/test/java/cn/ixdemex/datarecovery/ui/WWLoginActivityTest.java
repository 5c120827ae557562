/*
 * Tests WWLoginActivity by typing a phone and a code and tapping login, with StubServerRule
 * answering. A valid login must store the server's access token through UserDataStore, call the
 * static login callback, set RESULT_OK and finish; a blank code must stop at a toast with no token
 * stored. The callback is static, so forgetCallback clears it after every test to keep one test's
 * lambda from firing in another.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WWLoginActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** As ProfileFragment starts it, for request 1000. */
    private WWLoginActivity open(String phone, String code) {
        WWLoginActivity activity = Robolectric.buildActivity(WWLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WWLoginActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @After
    public void forgetCallback() {
        WWLoginActivity.setLoginCallback(null);
    }

    @Test
    public void phoneAndCodeLogInAndStoreTheToken() {
        // An array so the lambda can record that it was called.
        boolean[] told = {false};
        WWLoginActivity.setLoginCallback(() -> told[0] = true);
        WWLoginActivity activity = open("13800000010", "2468");
        // The screen finishes once the login reply is handled, so the checks wait for that.
        StubServerRule.await(activity::isFinishing);

        assertEquals(server.stub.users.byPhone("13800000010").accessToken,
                UserDataStore.getLoginInfo(activity).data.accessToken);
        assertTrue(CommonUtils.hasAccessToken(activity));
        assertTrue(told[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyCodeIsRefused() {
        // A single space counts as a blank code.
        WWLoginActivity activity = open("13800000011", " ");

        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(CommonUtils.hasAccessToken(activity));
    }
}
