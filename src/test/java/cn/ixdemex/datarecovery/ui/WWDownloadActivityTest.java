/*
 * Tests that tapping download on WWDownloadActivity fetches the picture from a route served by
 * StubServerRule, saves it to a path passed to the media scanner, lowers the repair count on the
 * server and locally, and finishes. The second test shows the local count still drops by one when
 * the server's count is already zero and stays there.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.data.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WWDownloadActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void tapDownloadsThePictureIntoTheGalleryCountsOneRepairAndFinishes() throws Exception {
        // Real PNG bytes from the app's resources, so the saved file can be compared byte for
        // byte.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/mipmap/ad_logo.png"));
        server.stub.route("/api/third/files/repaired.jpg", request -> picture);
        // Login returns the count the app stores locally; the expectations are relative to it.
        int left = server.login("13800000011").data.remainCount2;

        WWDownloadActivity activity = tapDownload();

        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertArrayEquals(picture, Files.readAllBytes(Paths.get(saved)));
        assertEquals(left - 1, server.stub.users.byPhone("13800000011").remainCount2);
        assertEquals(left - 1, UserDataStore.getRemainCount2(activity));
    }

    @Test
    public void whenTheServerRefusesTheCountTheLocalCountStillDropsByOne() throws Exception {
        // Any bytes will do here, since only the counts are checked.
        server.stub.route("/api/third/files/repaired.jpg", request -> new byte[]{1, 2, 3});
        int left = server.login("13800000012").data.remainCount2;
        server.stub.users.byPhone("13800000012").remainCount2 = 0;

        WWDownloadActivity activity = tapDownload();

        assertEquals(left - 1, UserDataStore.getRemainCount2(activity));
        assertEquals(0, server.stub.users.byPhone("13800000012").remainCount2);
    }

    /** Opens the screen on the picture the stub serves, taps download and waits until it closes. */
    private WWDownloadActivity tapDownload() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WWDownloadActivity.class)
                .putExtra("path", "https://sdkphoto.example/api/third/files/repaired.jpg");
        WWDownloadActivity activity = Robolectric.buildActivity(WWDownloadActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_download).performClick();
        // The screen finishes after the download, so waiting on isFinishing waits for the whole
        // flow.
        StubServerRule.await(activity::isFinishing);
        return activity;
    }
}
