/*
 * Covers the settings screen's update check and its logout. Before each tap the stub's upgrade
 * versionCode is set equal to the installed code or one above it. The test then waits for a toast
 * or a dialog, because the answer comes only after the stub responds. Logout needs a prior login
 * so that clearing the access token can be observed.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.UpgradeApi;

@RunWith(RobolectricTestRunner.class)
public class WWSettingActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void anUpToDateAppIsToldSo() {
        WWSettingActivity activity = Robolectric.setupActivity(WWSettingActivity.class);
        // Equal version codes count as up to date, so a toast is expected and no dialog may
        // appear.
        UpgradeApi.of(server.stub).versionCode = CommonUtils.getVersionCode(activity);
        activity.findViewById(R.id.check_update).performClick();
        StubServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOlderAppIsOfferedTheUpdate() {
        WWSettingActivity activity = Robolectric.setupActivity(WWSettingActivity.class);
        // One above the installed code is the smallest gap that must offer the update, shown as a
        // dialog whose message carries the expected phrase.
        UpgradeApi.of(server.stub).versionCode = CommonUtils.getVersionCode(activity) + 1;
        activity.findViewById(R.id.check_update).performClick();
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("修复已知问题"));
    }

    @Test
    public void logOutClearsTheLogin() throws Exception {
        server.login("13800000020");
        WWSettingActivity activity = Robolectric.setupActivity(WWSettingActivity.class);
        activity.findViewById(R.id.logout).performClick();

        // Logout must both remove the stored access token and close the screen.
        assertFalse(CommonUtils.hasAccessToken(activity));
        assertTrue(activity.isFinishing());
    }
}
