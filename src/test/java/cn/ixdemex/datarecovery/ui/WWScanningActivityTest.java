/*
 * Drives the scanning screen end to end under Robolectric. Each test seeds files under a freshly
 * emptied external-storage root and logs a phone number in against the stub server. It then starts
 * the screen with a recoverType extra and waits for the completion label before it selects items
 * and taps recovery. Recovery is judged by three things: the result code and type extra the screen
 * finishes with, the files copied into the AppConfig folders, and the remain count on both the
 * stub and UserDataStore. The helpers poll with StubServerRule.await, because the scan, the list
 * binding and the recovery all finish after the tap that starts them.
 */
package cn.ixdemex.datarecovery.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static cn.ixdemex.datarecovery.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.PermissionDialog;
import cn.ixdemex.datarecovery.dialog.RechargeTipDialog;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.adapter.RecoverChildAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class WWScanningActivityTest {
    private static final String PHONE = "13900000006";
    @Rule public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recomputed in setUp and shared by jpeg, write and clear, so every seeded file lands where
     * the scan looks.
     */
    private File root;

    @Before
    public void setUp() {
        // AppConfig's folders hang off the external storage of the first test; scan that one.
        root = new File(AppConfig.recoverDir).getParentFile().getParentFile();
        root.mkdirs();
        // Wipes what earlier tests left behind so file and folder counts start from zero; clear
        // keeps root itself, so it still exists for the shadow environment.
        clear(root);
        // Pointing external storage at the same root makes the scan read exactly the files seeded
        // by each test.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Granted up front so start() scans without the permission dialog; the refusal test denies
        // them again before starting.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void photosSplitByAppAndTwoSelectedAreRecovered() throws Exception {
        // The starting count is read from the stub before login, so the final checks can expect
        // exactly two fewer after two pictures are recovered.
        int before = server.stub.users.login(PHONE).remainCount;
        server.login(PHONE);
        jpeg("tencent/MicroMsg/WeiXin/wx.jpg");
        jpeg("tencent/QQ_Images/qq.jpg");
        jpeg("DCIM/Camera/cam.jpg");
        // Three seeded pictures, one in each of the two app folders and one in the camera folder,
        // must all be counted.
        WWScanningActivity a = scan(1);
        assertEquals("扫描出3张图片", text(a, R.id.tv_scan_number));

        // With nothing selected the tap only shows a toast and copies nothing, so the recovery
        // folder stays empty.
        a.findViewById(R.id.bt_recovery).performClick();
        assertEquals("请选择需要恢复的图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(AppConfig.recoverDir));

        RecyclerView grid = a.findViewById(R.id.recycler_view);
        // Each filter narrows the grid to one app's picture, so position 0 is that picture; the
        // selection survives the filter switch, which is why both checks below see the two
        // pictures in tap order.
        pickFilter(a, "微信图片");
        assertEquals(1, grid.getAdapter().getItemCount());
        item(grid, 0).findViewById(R.id.checkbox).performClick();
        pickFilter(a, "QQ图片");
        assertEquals(1, grid.getAdapter().getItemCount());
        item(grid, 0).findViewById(R.id.checkbox).performClick();
        assertTrue(RecoverChildAdapter.getSelectedModels().get(0).getPath().contains("WeiXin"));
        assertTrue(RecoverChildAdapter.getSelectedModels().get(1).getPath().contains("QQ"));
        assertEquals("点击恢复(2)", text(a, R.id.bt_recovery));

        // The type extra for this picture recovery is expected to be 6; the count drops by one per
        // recovered picture, both on the stub and in UserDataStore.
        assertEquals(6, recover(a));
        assertEquals(2, count(AppConfig.recoverDir));
        assertEquals(before - 2, server.stub.users.byPhone(PHONE).remainCount);
        assertEquals(before - 2, UserDataStore.getRemainCount(app));
    }

    @Test
    public void fileAndVideoAreRecoveredIntoTheirFolders() throws Exception {
        server.login(PHONE);
        write("Documents/report.doc", 1500);
        WWScanningActivity a = scan(2);
        // For the document the test taps the whole row, while for the video below it taps the
        // inner rl_child view.
        item(a.findViewById(R.id.recycler_view), 0).performClick();
        assertEquals(4, recover(a));
        assertEquals(1500, new File(AppConfig.fileDir, "report.doc").length());

        // Emptying the root between the two scans keeps the document out of the video scan, so the
        // video folder's first file is the clip.
        clear(root);
        write("Movies/clip.mp4", 3000);
        a = scan(3);
        item(a.findViewById(R.id.recycler_view), 0).findViewById(R.id.rl_child).performClick();
        assertEquals(5, recover(a));
        // Only the length is compared, because the test does not fix the copied file's name and
        // reads whatever listFiles puts first.
        assertEquals(3000, new File(AppConfig.videoDir).listFiles()[0].length());
    }

    @Test
    public void nonVipSelectAllStopsAtRemainCount() throws Exception {
        // The remain count is set on the stub before login, so the logged-in user starts with
        // exactly one recovery left.
        server.stub.users.login(PHONE).remainCount = 1;
        server.login(PHONE);
        jpeg("a.jpg");
        jpeg("b.jpg");
        WWScanningActivity a = scan(1);
        // scan_right selects everything, but with two pictures and one remaining recovery only one
        // is taken and the recharge tip dialog opens.
        a.findViewById(R.id.scan_right).performClick();
        assertEquals(1, RecoverChildAdapter.getSelectedModels().size());
        assertEquals("点击恢复(1)", text(a, R.id.bt_recovery));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nonVipSelectAllWithinRemainCountTakesEveryVideoAndUnselectFreesThem() throws Exception {
        server.stub.users.login(PHONE).remainCount = 3;
        server.login(PHONE);
        write("Movies/a.mp4", 1000);
        write("Movies/b.mp4", 2000);
        write("Movies/c.mp4", 3000);
        WWScanningActivity a = scan(3);
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        a.findViewById(R.id.scan_right).performClick();
        assertEquals("点击恢复(3)", text(a, R.id.bt_recovery));
        // Called only to wait until the third row is bound, so the select-all toggle acts on a
        // fully laid-out grid.
        item(grid, 2);
        a.findViewById(R.id.scan_right).performClick();
        // A second tap on scan_right clears the whole selection, and the button drops its count
        // suffix.
        assertEquals("点击恢复", text(a, R.id.bt_recovery));
        item(grid, 0).findViewById(R.id.rl_child).performClick();
        item(grid, 1).findViewById(R.id.rl_child).performClick();
        assertEquals("点击恢复(2)", text(a, R.id.bt_recovery));
        // The type extra for video recovery is expected to be 5, with only the two reselected
        // videos copied.
        assertEquals(5, recover(a));
        assertEquals(2, count(AppConfig.videoDir));
    }

    @Test
    public void previewShowsPictureSizeAndRecoversIt() throws Exception {
        server.login(PHONE);
        File picture = jpeg("DCIM/p.jpg");
        WWScanningActivity a = scan(1);
        // Tapping the image view, not the checkbox, starts the preview, with the from extra set to
        // 1.
        item(a.findViewById(R.id.recycler_view), 0).findViewById(R.id.image).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("from", 0));
        // Robolectric records started activities but never launches them, so the recorded intent
        // is replayed into a WWPreActivity built here.
        WWPreActivity p = Robolectric.buildActivity(WWPreActivity.class, preview).setup().get();
        // The size label is filled after the screen is set up, so the test polls for the expected
        // text before it reads the length label.
        await(() -> "8060".equals(text(p, R.id.fileSize)));
        assertEquals(CommonUtils.formatFileSize(picture.length()), text(p, R.id.fileLength));
        p.findViewById(R.id.btn_recovery).performClick();
        // Recovering from the preview finishes the preview and also the scanning screen behind it,
        // after copying the one picture.
        await(p::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(1, count(AppConfig.recoverDir));
    }

    @Test
    public void refusedStoragePermissionShowsPermissionDialogAndScansNothing() throws Exception {
        server.login(PHONE);
        jpeg("DCIM/p.jpg");
        // The denial overrides the grant from setUp, so the screen must ask for the permissions
        // and show PermissionDialog instead of scanning.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        WWScanningActivity a = start(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so both requested permissions come back refused.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("请授予存储权限", ShadowToast.getTextOfLatestToast());
        // The sleep and the idle give a wrongly started scan time to post its completion, so the
        // final check means no scan ran at all.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("扫描完成！", text(a, R.id.tv_scan_path));
    }

    @Test
    public void theTopBackButtonStopsTheScanAndLetsTheScreenGo() throws Exception {
        server.login(PHONE);
        jpeg("DCIM/p.jpg");
        ActivityController<WWScanningActivity> screen = Robolectric.buildActivity(WWScanningActivity.class,
                new Intent(app, WWScanningActivity.class).putExtra("recoverType", 1)).setup();
        screen.get().findViewById(R.id.scan_back).performClick();
        // Driving the lifecycle through destroy lets the screen clear its static instance, which
        // the last check depends on.
        screen.pause().stop().destroy();

        // The private cancelled flag of ScanManager is read by reflection, so renaming that field
        // breaks this test.
        assertTrue(ReflectionHelpers.<Boolean>getField(ScanManager.getInstance(), "cancelled"));
        assertNull(WWScanningActivity.instance);
    }

    /** Starts the screen with the extras MainFragment gives it. */
    private WWScanningActivity start(int recoverType) {
        Bundle bundle = new Bundle();
        bundle.putInt("recoverType", recoverType);
        Intent intent = new Intent(app, WWScanningActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(WWScanningActivity.class, intent).setup().get();
    }

    /** Starts the screen and waits for the scan to end. */
    private WWScanningActivity scan(int recoverType) {
        WWScanningActivity a = start(recoverType);
        // The completion label is the only sign the tests use that the scan has ended.
        await(() -> "扫描完成！".equals(text(a, R.id.tv_scan_path)));
        return a;
    }

    /** Taps recovery, waits for the screen to finish with 1001 and gives the type extra. */
    private static int recover(WWScanningActivity a) {
        a.findViewById(R.id.bt_recovery).performClick();
        await(a::isFinishing);
        // Any other result code fails here, before the type extra is read.
        assertEquals(1001, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getIntExtra("type", 0);
    }

    private void pickFilter(WWScanningActivity a, String label) {
        // app_radio opens the app filter popup, and its list is found through the latest popup
        // window shown by the application.
        a.findViewById(R.id.app_radio).performClick();
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popu_recycler);
        // Waits until the popup's three rows are bound; a label that matches no row clicks nothing
        // and leaves the grid unfiltered.
        await(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until that row is laid out, so the helper
        // polls before reading the item view.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(String dir) {
        String[] names = new File(dir).list();
        // File.list returns null when the folder does not exist yet, and that case counts as zero
        // files.
        return names == null ? 0 : names.length;
    }

    private File jpeg(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 80 by 60 bitmap compressed at quality 90 gives a real JPEG file, and returning
            // the file lets a caller compare its length.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Zero bytes of exactly the given size, so after recovery the copied file's length can
            // be compared with that size.
            out.write(new byte[size]);
        }
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for plain files and missing folders, which ends the recursion.
        // Children are emptied before they are deleted, and dir itself always stays.
        for (File child : children == null ? new File[0] : children) {
            clear(child);
            child.delete();
        }
    }
}
