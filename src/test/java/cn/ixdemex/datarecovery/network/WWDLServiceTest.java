/*
 * Tests WWDLService, which downloads the apk named in its url extra into external storage and
 * starts an install activity for it. Each test mounts external storage and starts the service
 * through Robolectric. It then waits on the started-activity queue, since the download finishes
 * asynchronously. Progress is watched on RxBus. The static WWDLService.isUpdating is shared by all
 * tests, so the first test waits for it to clear.
 */
package cn.ixdemex.datarecovery.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.bus.RxBus;
import cn.ixdemex.datarecovery.update.download.ProgressInfo;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.ApkApi;

@RunWith(RobolectricTestRunner.class)
public class WWDLServiceTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savesTheApkOfTheUrlExtraAndStartsItsInstall() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<ProgressInfo> progress = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList, so events added by the subscriber can be read by the test
        // without a concurrent-modification failure.
        RxBus.getInstance().toObservable(ProgressInfo.class).subscribe(progress::add);
        Intent intent = new Intent(app, WWDLService.class).putExtra("url", ApkApi.url(server.stub));
        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(WWDLService.class, intent).create().startCommand(0, 1);

        StubServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // isUpdating is static: the download ends (install started, flag cleared) before the next test.
        StubServerRule.await(() -> !WWDLService.isUpdating);
        // The path under external storage where the download is expected to be saved.
        File apk = new File(Environment.getExternalStorageDirectory(), "recover/update/recoverAlbum.apk");
        // Matching MD5 with ApkApi's file shows that the whole apk was written.
        assertEquals(ApkApi.md5(), CommonUtils.getFileMd5(apk));
        // The install URI must come through the app's FileProvider authority.
        assertEquals("cn.ixdemex.datarecovery.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The last progress event must report both current and total equal to the saved file's
        // length.
        ProgressInfo last = progress.get(progress.size() - 1);
        assertEquals(apk.length(), last.getCurrent());
        assertEquals(apk.length(), last.getTotal());
    }

    @Test
    public void aSecondStartBeforeAnyProgressDownloadsOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicInteger served = new AtomicInteger();
        // Each request gets a body 4096 bytes longer than the one before, and served counts how
        // many downloads were made.
        server.stub.route("/download/twice.apk", request -> new byte[served.incrementAndGet() * 4096]);
        Intent intent = new Intent(app, WWDLService.class).putExtra("url", server.stub.url() + "/download/twice.apk");
        // Two start commands, ids 1 and 2, come back to back before any progress arrives.
        Robolectric.buildService(WWDLService.class, intent).create().startCommand(0, 1).startCommand(0, 2);

        StubServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        // Leaves time for a second download to finish had one started, then drains the looper
        // before checking.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The route was hit once, so the second start command did not download again.
        assertEquals(1, served.get());
    }

    @Test
    public void aStickyRestartWithoutIntentStopsQuietly() {
        WWDLService service = Robolectric.buildService(WWDLService.class).create().get();

        // With a null intent the service returns START_NOT_STICKY and stops itself.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, Service.START_FLAG_REDELIVERY, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
