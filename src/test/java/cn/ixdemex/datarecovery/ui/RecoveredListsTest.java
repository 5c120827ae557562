/*
 * Robolectric tests that write small PNG files into the picture, video and file recovery folders,
 * open WWRecoverActivity with a type extra, and drive the list shown by the current fragment.
 * setUp points AppConfig's three folder paths at folders under external storage and clears
 * FragmentNavigator.instance, so each test starts without a navigator left from the last one.
 * Lists fill asynchronously, so every check on item counts goes through waitFor, which pumps the
 * main looper until the condition holds. Taps go through click, which lays the RecyclerView out
 * first so its view holders exist.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.helper.FragmentNavigator;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.ui.adapter.VideoListAdapter;
import cn.ixdemex.datarecovery.ui.fragments.HistoryFragment;
import cn.ixdemex.datarecovery.ui.fragments.VideoHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Recovered pictures, videos and files (J7-J9, J19, J22) shown by WWRecoverActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecoveredListsTest {
    /**
     * Each test writes its files into these folders before it opens the activity.
     */
    private File pictures, videos, files;

    @Before
    public void setUp() {
        File root = new File(Environment.getExternalStorageDirectory(), "recover");
        pictures = new File(root, "picture");
        videos = new File(root, "video");
        files = new File(root, "file");
        AppConfig.recoverDir = pictures.getPath();
        AppConfig.videoDir = videos.getPath();
        AppConfig.fileDir = files.getPath();
        // Reset between tests, since the static instance would otherwise outlive the previous
        // test's activity.
        FragmentNavigator.instance = null;
    }

    /**
     * Writes an 8x8 PNG under the given name whatever its extension, so the .mp4 and .doc files
     * here hold image bytes; mkdirs lets the first write create the folder.
     */
    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Polls up to 200 rounds, idling the main looper and sleeping 50 ms each, about 10 s in all,
     * then asserts the condition so a timeout fails the test instead of passing quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Builds and sets up the activity with the type extra (4, 5 and 6 are used below), then drains
     * pending main-looper tasks so fragment transactions commit before the caller looks for the
     * list.
     */
    private static WWRecoverActivity open(int type) {
        Intent intent = new Intent().putExtra("type", type);
        WWRecoverActivity activity = Robolectric.buildActivity(WWRecoverActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(WWRecoverActivity activity) {
        // Finds the list through the navigator's current fragment, not the activity's own view
        // tree; the activity argument is not used.
        return (RecyclerView) FragmentNavigator.getInstance().getCurrentFragment().getView().findViewById(R.id.recycler_view);
    }

    private static void click(RecyclerView list, int position, int id) {
        // RecyclerView binds no view holders until it is measured and laid out; the 1080x1920
        // frame leaves room for both rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 taps the whole row; any other id taps that child, and the assertion fails if
        // the child is hidden.
        View target = id == 0 ? item : item.findViewById(id);
        assertEquals(View.VISIBLE, target.getVisibility());
        target.performClick();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void picturesShareOneAndDeleteAll() throws Exception {
        File a = write(pictures, "a.png");
        File b = write(pictures, "b.png");
        WWRecoverActivity activity = open(6);
        HistoryFragment fragment = (HistoryFragment) FragmentNavigator.getInstance().getCurrentFragment();
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Outside edit mode a row tap opens WWPreActivity with the from extra set to 3.
        click(list, 0, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WWPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("from", 0));

        // After edit mode is switched on, the taps below go to the row checkboxes.
        fragment.setEditMode(true);
        click(list, 0, R.id.checkbox);
        activity.findViewById(R.id.tv_share_video).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The share may come wrapped in a chooser, so the inner SEND intent is unwrapped before it
        // is checked.
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        android.net.Uri shared = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cn.ixdemex.datarecovery.fileprovider", shared.getAuthority());
        // The shared content URI must read back the same bytes as the file in the pictures folder
        // named by its last path segment.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(pictures, shared.getLastPathSegment()).toPath()),
                activity.getContentResolver().openInputStream(shared).readAllBytes());

        // With two pictures selected, sharing is refused with a toast and no activity is started.
        click(list, 1, R.id.checkbox);
        activity.findViewById(R.id.tv_share_video).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("暂不支持分享多张图片", ShadowToast.getTextOfLatestToast());

        // Select all, delete and confirm the dialog; the list must empty and both files must be
        // gone from disk.
        activity.findViewById(R.id.tv_check_all).performClick();
        activity.findViewById(R.id.tv_delete_video).performClick();
        confirmDialog();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void videosDeleteSelected() throws Exception {
        File a = write(videos, "a.mp4");
        File b = write(videos, "b.mp4");
        WWRecoverActivity activity = open(5);
        VideoHistoryFragment fragment = (VideoHistoryFragment) FragmentNavigator.getInstance().getCurrentFragment();
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        fragment.setEditMode(true);
        // In edit mode a row tap selects the video instead of opening the player, so exactly one
        // entry lands in selectedVideos.
        click(list, 0, 0);
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        assertEquals(1, adapter.selectedVideos.size());
        // Which file row 0 holds depends on list order, so the chosen path is read from the
        // adapter rather than taken to be a.mp4.
        File chosen = new File(adapter.selectedVideos.get(0).path);
        activity.findViewById(R.id.tv_delete_video).performClick();
        confirmDialog();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(chosen.exists());
        // The file that was not selected must survive the delete.
        assertTrue(a.exists() || b.exists());
    }

    @Test
    public void videoTapOpensPlayer() throws Exception {
        File a = write(videos, "a.mp4");
        WWRecoverActivity activity = open(5);
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Outside edit mode a tap starts WWVideoActivity; that activity is then built from the
        // same intent to check the player's path, the title and the parcelled video model.
        click(list, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WWVideoActivity.class.getName(), intent.getComponent().getClassName());
        WWVideoActivity player = Robolectric.buildActivity(WWVideoActivity.class, intent).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(a.getPath(), shadowOf(view).getVideoPath());
        assertEquals("a.mp4", ((TextView) player.findViewById(R.id.base_title)).getText().toString());
        assertEquals(a.getPath(), ((WWVideoModel) intent.getParcelableExtra("video")).path);
    }

    @Test
    public void filesCountAndTabs() throws Exception {
        write(files, "a.doc");
        write(files, "b.pdf");
        write(files, "c.txt");
        // A picture list is opened, backed out of and destroyed first, so the file list that
        // follows opens after another recover activity has run its whole lifecycle.
        ActivityController<WWRecoverActivity> first = Robolectric.buildActivity(WWRecoverActivity.class, new Intent().putExtra("type", 6)).setup();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        WWRecoverActivity activity = open(4);
        TextView count = (TextView) activity.findViewById(R.id.tv_recover_num);
        // The count label fills asynchronously, so it is polled until it shows the three-file
        // text.
        waitFor(() -> "共3个文件".contentEquals(count.getText()));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Switching to the picture tab replaces the current fragment; idling lets the transaction
        // commit before the check.
        activity.findViewById(R.id.radio_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentNavigator.getInstance().getCurrentFragment() instanceof HistoryFragment);
        // The right title icon must start the feedback screen WWFBActivity.
        activity.findViewById(R.id.base_right_icon).performClick();
        assertEquals(WWFBActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
