/*
 * Checks the good-comment screenshot flow. After login, the add button's pick intent is answered
 * with a PNG written to the cache dir, and committing uploads it and finishes the screen. The
 * expected counts are the login's counts plus the reward amounts read from the stub's
 * good-comment.json, so changing that data file keeps the test valid.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.server.GoodCommentApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WWScoreSActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void committingAScreenshotRaisesTheCounts() throws Exception {
        WWWXRes.Response user = server.login("13800000040").data;
        WWScoreSActivity activity = Robolectric.setupActivity(WWScoreSActivity.class);
        File shot = new File(activity.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.linear_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records the pick intent but runs no picker, so the chosen image arrives only
        // through receiveResult.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        activity.findViewById(R.id.bt_commit).performClick();
        StubServerRule.await(activity::isFinishing);

        // The stub must now hold a screenshot filed under the logged-in user's code.
        assertNotNull(GoodCommentApi.of(server.stub).screenshot(user.userCode));
        JsonObject reward = JsonParser.parseString(new String(Files.readAllBytes(StubServer.dataFile("good-comment.json")), "UTF-8")).getAsJsonObject();
        assertEquals(user.remainCount + reward.get("remainCount").getAsInt(), UserDataStore.getRemainCount(activity));
        assertEquals(user.remainCount2 + reward.get("remainCount2").getAsInt(), UserDataStore.getRemainCount2(activity));
    }
}
