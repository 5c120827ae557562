/*
 * Robolectric tests of the main screen WWMainActivity, with StubServerRule answering network
 * calls. launch starts it from the package's launcher intent and drains the main looper; shown and
 * tap read the fragment in R.id.content after idling, so each tab click is checked against the
 * fragment it installs. The tests cover the saved start config and function grid, the update
 * dialog, tab switching, login before a scan, opening the repair screen from the grid, scan
 * results coming back, and a recover activity opened over main.
 */
package cn.ixdemex.datarecovery.ui;

import static cn.ixdemex.datarecovery.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.AdvertiseDialog;
import cn.ixdemex.datarecovery.model.RecordInfo;
import cn.ixdemex.datarecovery.ui.fragments.FileFragment;
import cn.ixdemex.datarecovery.ui.fragments.HistoryFragment;
import cn.ixdemex.datarecovery.ui.fragments.VideoHistoryFragment;
import cn.ixdemex.datarecovery.ui.fragments.ImageRepairFragment;
import cn.ixdemex.datarecovery.ui.fragments.MainFragment;
import cn.ixdemex.datarecovery.ui.fragments.ProfileFragment;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.UpgradeApi;

@RunWith(RobolectricTestRunner.class)
public class WWMainActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherSavesTheStartConfigListsTheNineFunctionsAndOffersTheAd() {
        WWMainActivity main = launch();
        // The price config is saved asynchronously after launch, so the test waits until it is
        // stored.
        await(() -> UserDataStore.getPrice(context) != null);

        assertEquals(8, UserDataStore.getPrice(context).data.showPriceTypes.size());
        RecyclerView grid = main.findViewById(R.id.staggerView);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so all nine grid items must be laid out at once for the
        // count to match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_stagger_title)).getText().toString());
        }
        List<String> functions = new ArrayList<>();
        for (RecordInfo item : CommonUtils.getFunctionItems()) {
            functions.add(item.path);
        }
        assertEquals(9, titles.size());
        // Titles must follow the order of CommonUtils.getFunctionItems, compared by each item's
        // path field.
        assertEquals(functions, titles);
        // After launch the latest dialog must be the advertisement, and it must be showing.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof AdvertiseDialog && shown.isShowing());
    }

    @Test
    public void aType3UpdateMessageOpensAnUpdateDialogWithoutItsLaterButton() {
        // announce(3) makes the server return an update message of type 3; its title is read back
        // as the expected dialog text.
        UpgradeApi.of(server.stub).announce(3);
        String title = server.stub.messageInfos.get(0).getAsJsonObject().get("title").getAsString();

        launch();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(title, ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // For this type the negative button is hidden and a touch outside does not dismiss the
        // dialog.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(update).isCancelableOnTouchOutside());
    }

    @Test
    public void eachTabAndSwitchShowsItsFragment() {
        WWMainActivity main = launch();
        assertTrue(shown(main) instanceof MainFragment);

        // The recovery tab shows the picture and video switch group, which is hidden again on the
        // repair tabs.
        assertTrue(tap(main, R.id.radio_recovery) instanceof HistoryFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_radio_group).getVisibility());
        assertTrue(main.findViewById(R.id.video_radio_group).isShown());
        assertTrue(tap(main, R.id.radio_video) instanceof VideoHistoryFragment);
        assertTrue(tap(main, R.id.radio_file) instanceof FileFragment);
        assertTrue(tap(main, R.id.radio_base_repair) instanceof ImageRepairFragment);
        assertFalse(main.findViewById(R.id.video_radio_group).isShown());
        assertTrue(tap(main, R.id.radio_repair) instanceof ImageRepairFragment);
        assertFalse(main.findViewById(R.id.radio_base_repair).isShown());
        assertTrue(tap(main, R.id.radio_profile) instanceof ProfileFragment);
        assertTrue(tap(main, R.id.radio_first) instanceof MainFragment);
    }

    @Test
    public void photoRecoveryAsksForLoginThenOpensTheScanForResult() throws Exception {
        WWMainActivity main = launch();
        // Without a login the recovery tile opens the login screen instead of the scan.
        main.findViewById(R.id.picture_recovery).performClick();
        assertEquals(WWLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        server.login("13800000091");
        // After login the same tile starts the scan for a result, with request code 1001 and
        // recoverType 1.
        IntentForResult scan = startScan(main);

        assertEquals(WWScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1001, scan.requestCode);
        assertEquals(1, scan.intent.getIntExtra("recoverType", 0));
    }

    @Test
    public void aGridTapOpensTheRepairScreenAtItsPosition() throws Exception {
        server.login("13800000092");
        WWMainActivity main = launch();
        RecyclerView grid = main.findViewById(R.id.staggerView);

        // The tapped grid position, 4, must reach the repair screen as its position extra.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.stagger_img).performClick();

        Intent repair = shadowOf(main).getNextStartedActivity();
        assertEquals(WWDDActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals(4, repair.getIntExtra("position", -1));
    }

    @Test
    public void recoveredPicturesComeBackToTheRecoveredTabWithTheirCount() throws Exception {
        // The recover folder is emptied first so the picture count starts at zero.
        File dir = new File(AppConfig.recoverDir);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        server.login("13800000093");
        WWMainActivity main = launch();
        RadioButton pictures = main.findViewById(R.id.radio_picture);
        await(() -> pictures.getText().toString().equals("照片(0)"));
        IntentForResult scan = startScan(main);
        // Two files are written while the scan is out; once the result arrives the count must go
        // from 0 to 2.
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "b.jpg").toPath(), new byte[]{4, 5, 6});

        // Result type 6 switches main to the recovered tab and its picture list.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("type", 6));

        assertTrue(shown(main) instanceof HistoryFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.radio_recovery)).isChecked());
        await(() -> pictures.getText().toString().equals("照片(2)"));
        assertTrue(pictures.isChecked() && pictures.isShown());
    }

    @Test
    public void aRecoveredListOpenedOverMainShowsItsOwnFragmentAndMainNavigatesAfterItCloses() {
        // Main is paused before the recover activity starts, as when one activity covers another.
        ActivityController<WWMainActivity> main = Robolectric.buildActivity(WWMainActivity.class).setup();
        main.pause();
        ActivityController<WWRecoverActivity> recover =
                Robolectric.buildActivity(WWRecoverActivity.class, new Intent().putExtra("type", 4)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The recover activity's own fragment manager holds the file list, while main's content
        // stays MainFragment.
        assertTrue(recover.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof FileFragment);
        assertTrue(shown(main.get()) instanceof MainFragment);

        // Back out in the order a real return takes: recover pauses, main resumes, then recover is
        // stopped and destroyed; main must still switch tabs afterwards.
        recover.get().onBackPressed();
        recover.pause();
        main.resume();
        recover.stop().destroy();
        assertTrue(tap(main.get(), R.id.radio_profile) instanceof ProfileFragment);
    }

    private WWMainActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent must resolve to WWMainActivity, so the tests start the screen the
        // device would.
        assertEquals(WWMainActivity.class.getName(), launch.getComponent().getClassName());
        WWMainActivity main = Robolectric.buildActivity(WWMainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static IntentForResult startScan(WWMainActivity main) {
        main.findViewById(R.id.picture_recovery).performClick();
        // The recovery tile's start-for-result is taken from the queue so callers can read its
        // request code and extras.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static Fragment tap(WWMainActivity main, int radio) {
        main.findViewById(radio).performClick();
        return shown(main);
    }

    private static Fragment shown(WWMainActivity main) {
        // Idling first lets pending fragment transactions commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
