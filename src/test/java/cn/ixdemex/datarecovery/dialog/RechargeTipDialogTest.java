/*
 * Checks that when the good-review request fails with an error and no data, RechargeTipDialog
 * shows the server's message as a toast.
 */
package cn.ixdemex.datarecovery.dialog;

import static cn.ixdemex.datarecovery.StubServerRule.await;

import android.app.Activity;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTipDialogTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void aFailedGoodReviewReplyWithoutDataToastsItsMessage() {
        // For this test the good-comment route always answers with that error.
        server.stub.route("/api/v1/account/good-comment", request -> StubServer.error("服务繁忙"));
        RechargeTipDialog dialog = new RechargeTipDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();

        dialog.findViewById(R.id.tv_haoping).performClick();

        // The toast appears only after the reply is handled on the main looper, so the test polls
        // with await rather than asserting at once.
        await(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
    }
}
