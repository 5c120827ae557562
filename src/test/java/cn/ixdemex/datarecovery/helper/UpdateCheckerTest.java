/*
 * Tests UpdateChecker's update dialog. clickUpdateNow waits for the latest dialog, presses its
 * positive button and idles the looper. After a real check against the stub, the click must start
 * WWUpgradeService with the stub's apk address. With an empty address passed straight to
 * showUpdateDialog, it must toast and start nothing.
 */
package cn.ixdemex.datarecovery.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.upgrade.WWUpgradeService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApkApi;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built when JUnit constructs the test instance, which happens before the rule's before()
     * starts the stub. Requests are made only later, inside each test.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private void clickUpdateNow() {
        // checkUpdate answers asynchronously, so the dialog may not exist yet when this is called.
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that work posted by the click runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateNowStartsTheUpgradeServiceWithTheServedApk() {
        new UpdateChecker(activity).checkUpdate();
        clickUpdateNow();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WWUpgradeService.class.getName(), started.getComponent().getClassName());
        assertEquals(ApkApi.url(server.stub), started.getStringExtra("path"));
    }

    @Test
    public void anEmptyAddressToastsAndStartsNothing() {
        // Skips the server and opens the dialog directly, with an empty string as the address.
        new UpdateChecker(activity).showUpdateDialog("1. 修复已知问题", "", false);
        clickUpdateNow();

        assertEquals("地址为空", ShadowToast.getTextOfLatestToast());
        // A null result means no service was started at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
