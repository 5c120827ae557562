/*
 * Follows the upgrade check the way ScanController runs it. ApiRequests.checkUpgrade fetches the
 * stub's upgrade reply, and DialogUtils.showResponseDialog turns it into a dialog. The test then
 * compares the dialog's texts with the stub's upgrade.json. With storage granted, clicking upgrade
 * must close the dialog and start a service whose path extra is the stub's apk address.
 */
package cn.ixdemex.datarecovery.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.StubServerRule.Reply;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.helper.DialogUtils;
import cn.ixdemex.datarecovery.network.Response.WWResponse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.ApkApi;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the dialog lacks it.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServedVersionsAndUpgradesThroughTheUpgradeService() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as ScanController.checkUpdate does
        Reply reply = new Reply();
        ApiRequests.checkUpgrade(activity, reply);
        DialogUtils.showResponseDialog(activity, new Gson().fromJson(reply.await().result, WWResponse.class));

        // The dialog Robolectric saw shown last, which is the one showResponseDialog just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        JsonObject newest = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/upgrade.json")), "UTF-8")).getAsJsonObject();
        // The current version must read 1.0.0; the other labels are compared with the data file.
        assertEquals("当前版本：1.0.0", text(dialog, R.id.tv_current_ver));
        assertEquals("最新版本：" + newest.get("versionName").getAsString(), text(dialog, R.id.tv_new_ver));
        assertEquals("更新时间：" + newest.get("updateTime").getAsString(), text(dialog, R.id.tv_time));
        assertEquals(newest.get("updateContent").getAsString(), text(dialog, R.id.tv_content));

        // Both storage permissions are granted first; the assertions below expect the click to go
        // on to the service.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.tv_upgrade).performClick();
        assertFalse(dialog.isShowing());
        // getNextStartedService removes the intent it returns; the path extra must equal
        // ApkApi.url for this test's stub.
        assertEquals(ApkApi.url(server.stub), shadowOf(app).getNextStartedService().getStringExtra("path"));
    }
}
