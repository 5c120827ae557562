/*
 * Drives WWUpgradeService under Robolectric against the loopback server of StubServerRule.
 * runService starts the service through startService, builds it from the intent that call queued,
 * and waits for one of two end states: a started install activity or a toast. The success tests
 * check the install intent's content URI and type, and that the file behind it has the served MD5
 * and the same bytes as the file in the external cache. They also check that progress ends at 100.
 * The failure tests check the toast text and that no activity started.
 */
package cn.ixdemex.datarecovery.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.server.ApkApi;

@RunWith(RobolectricTestRunner.class)
public class WWUpgradeServiceTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service as startService asked, and idles until a toast or an install shows. */
    private void runService(String url, String md5, WWUpgradeService.OnProgressListener listener) {
        // Marks external storage mounted before the service runs, since the first test looks for
        // the downloaded file in the external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WWUpgradeService.startService(app, url, md5, listener);
        // Robolectric's startService only queues the intent. Nothing runs until the service is
        // built here from that popped intent and startCommand delivers it with start id 1.
        Robolectric.buildService(WWUpgradeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // peekNextStartedActivity leaves the intent queued, so each test can still take it
        // afterwards with getNextStartedActivity.
        StubServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void downloadsTheServedApkChecksItsMd5AndStartsTheInstall() throws Exception {
        List<Integer> progress = new ArrayList<>();
        runService(ApkApi.url(server.stub), ApkApi.md5(), progress::add);

        Intent install = shadowOf(app).getNextStartedActivity();
        // The file name comes from the URI's last segment, so this test relies on the URI ending
        // in the name of the file in the external cache.
        String name = install.getData().getLastPathSegment();
        assertEquals("cn.ixdemex.datarecovery.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalCacheDir(), name);
        assertEquals(ApkApi.md5(), CommonUtils.getFileMd5(apk));
        // Reading through the content resolver checks that the URI resolves to the same bytes as
        // the file on disk.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void aCommaDecimalLocaleStillCountsProgressAndInstalls() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma. The old default is put back in finally
        // so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Integer> progress = new ArrayList<>();
            runService(ApkApi.url(server.stub), ApkApi.md5(), progress::add);

            assertNotNull(shadowOf(app).getNextStartedActivity());
            assertEquals(100, (int) progress.get(progress.size() - 1));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aWrongMd5InstallsNothing() throws Exception {
        // A well-formed MD5 that differs from the served file's, passed with no listener, so only
        // the toast and the missing install show the outcome.
        runService(ApkApi.url(server.stub), "0123456789abcdef0123456789abcdef", null);

        assertEquals("安装失败，文件MD5值不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadToastsAndInstallsNothing() {
        // ApkApi serves only its own path, so the download itself fails, and the toast names the
        // download rather than the MD5.
        runService(server.stub.url() + "/download/none.apk", "", null);

        assertEquals("下载失败，请检测网络后重试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
