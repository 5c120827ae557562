/*
 * Robolectric tests of the repair screen WWDDActivity: each opens it through
 * CommonUtils.startActivityWithBundle with a position, taps repair, answers the picker with a URI,
 * and follows the outcome through StubServerRule. setUp grants storage permissions, writes a
 * 320x240 JPEG, registers a provider under the media authority that answers any query with that
 * file's path, empties the repaired-history folder and gives the logged-in user three repair
 * counts. Positions 0 and 5 cover two repair paths, one polling the server and one run with an
 * access token; a missing token and a zero count are checked as failures.
 */
package cn.ixdemex.datarecovery.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.VipNotifyDialog;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.util.TokenManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.server.Users;

/** J10: the repair screen, opened as the home grid opens it, against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WWDDActivityTest {
    /**
     * A media-store URI; the provider below ignores the id in it and always answers with the test
     * photo's path.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/1");

    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;
    private Users.User user;

    /** The system media store's part in picking: the DATA column of the picture the test put out. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns it before
         * the provider is registered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding only the path, which lines up with a one-column projection such as
            // the DATA column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Granted up front so any runtime permission check in the screen succeeds without a
        // prompt.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // A solid fill gives a valid JPEG whose 320x240 size the tests later find again in the
        // saved and repaired pictures.
        bitmap.eraseColor(0xFF2A5AA0);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreProvider.path = photo.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Earlier runs may leave repaired files behind; clearing them lets repaired() count only
        // this test's output, and the null guard covers a folder that does not exist yet.
        File[] old = new File(AppConfig.historyDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // The server-side user whose remainCount2 the tests set and read back; 3 leaves room to
        // see it drop to 2.
        user = server.stub.users.login("13800000008");
        user.remainCount2 = 3;
    }

    /** Logs in, opens the screen with the intent StaggerAdapter sends and taps repair. */
    private WWDDActivity open(int position) throws Exception {
        server.login(user.phone);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The start goes through the application, so the intent is taken from the application's
        // shadow and the activity is built from it by hand.
        CommonUtils.startActivityWithBundle(app, WWDDActivity.class, bundle);
        Intent intent = shadowOf(app).getNextStartedActivity();
        WWDDActivity activity = Robolectric.buildActivity(WWDDActivity.class, intent).setup().get();
        activity.findViewById(R.id.repair_img).performClick();
        return activity;
    }

    private void pick(WWDDActivity activity, Uri picture) {
        // Reading the result-start removes it from the activity's queue; clearing the
        // application's queue leaves only intents started after the pick for later checks.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(app).clearNextStartedActivities();
        // Delivering RESULT_OK with the URI runs the screen's result handling as if the gallery
        // had returned a picture.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private String[] repaired() {
        String[] names = new File(AppConfig.historyDir).list();
        // list returns null when the folder is missing; an empty array keeps the length checks
        // simple.
        return names == null ? new String[0] : names;
    }

    @Test
    public void page0UploadsPollsDownloadsAndPreviews() throws Exception {
        WWDDActivity activity = open(0);
        pick(activity, PICKED);
        // The first status answer is "in progress": the next poll waits 3 s on the main looper.
        StubServerRule.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .toMillis() > SystemClock.uptimeMillis() + 2000);
        // Nothing is saved while the job is still reported in progress.
        assertEquals(0, repaired().length);
        // Advancing the looper clock by 3 s runs the delayed poll, whose answer lets the screen
        // download and finish with result code 1002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StubServerRule.await(() -> shadowOf(activity).getResultCode() == 1002);

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(WWPreActivity.class.getName(), preview.getComponent().getClassName());
        // The preview must get from=4 and a path inside AppConfig.imageDir.
        assertEquals(4, preview.getIntExtra("from", 0));
        File saved = new File(preview.getStringExtra("path"));
        assertEquals(new File(AppConfig.imageDir), saved.getParentFile());
        // A width of 320 shows the downloaded file decodes as a picture of the uploaded size.
        assertEquals(320, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // Both the server count and the locally stored count drop from 3 to 2.
        assertEquals(2, user.remainCount2);
        assertEquals(2, UserDataStore.getRemainCount2(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void page5EnhancesWithTheTokenIntoTheRepairedFolder() throws Exception {
        // A token is fetched and stored through TokenManager before the screen opens, so this path
        // runs with one.
        CommonUtils.fetchAccessTokenAsync(new Handler());
        StubServerRule.await(() -> TokenManager.getToken(app) != null);
        WWDDActivity activity = open(5);
        pick(activity, PICKED);
        StubServerRule.await(() -> shadowOf(activity).getResultCode() == 1002);

        // This path writes into AppConfig.historyDir rather than imageDir; a height of 240 shows
        // the original size is kept.
        assertEquals(1, repaired().length);
        Bitmap result = BitmapFactory.decodeFile(new File(AppConfig.historyDir, repaired()[0]).getPath());
        assertEquals(240, result.getHeight());
        assertEquals(2, user.remainCount2);
        assertEquals(2, UserDataStore.getRemainCount2(app));
    }

    @Test
    public void withoutTokenItToastsFetchesOneAndRepairsNothing() throws Exception {
        // Position 7 with no token: picking a file URI gives the failure toast and a background
        // token fetch, while nothing is saved, no count is spent and the screen stays open.
        WWDDActivity activity = open(7);
        pick(activity, Uri.fromFile(photo));

        assertEquals("处理失败，请重新选择图片", ShadowToast.getTextOfLatestToast());
        StubServerRule.await(() -> TokenManager.getToken(app) != null);
        assertEquals(0, repaired().length);
        assertEquals(3, user.remainCount2);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noRepairCountShowsTheVipNoticeAndNoPicker() throws Exception {
        // With no repair count left the screen shows VipNotifyDialog and starts no picker.
        user.remainCount2 = 0;
        WWDDActivity activity = open(0);

        assertTrue(ShadowDialog.getLatestDialog() instanceof VipNotifyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
