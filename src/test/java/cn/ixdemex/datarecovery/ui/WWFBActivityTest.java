/*
 * Tests the feedback screen WWFBActivity: send fills the content and contact fields and taps
 * submit, and what the server stored is read back through FeedbackApi. A logged-in submission must
 * arrive once with the content, the contact and the user's code, while whitespace-only text must
 * be refused with a toast, leave the screen open and reach nothing.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.FeedbackApi;

@RunWith(RobolectricTestRunner.class)
public class WWFBActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private WWFBActivity send(String content) {
        WWFBActivity activity = Robolectric.setupActivity(WWFBActivity.class);
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_contact)).setText("qq 10001");
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void feedbackReachesTheStore() throws Exception {
        // The user code returned at login is what the stored feedback must carry.
        String userCode = server.login("13800000030").data.userCode;
        WWFBActivity activity = send("扫描很慢");
        StubServerRule.await(activity::isFinishing);

        List<FeedbackApi.Feedback> received = FeedbackApi.of(server.stub).received();
        assertEquals(1, received.size());
        assertEquals("扫描很慢", received.get(0).content);
        assertEquals("qq 10001", received.get(0).contact);
        assertEquals(userCode, received.get(0).userCode);
    }

    @Test
    public void emptyTextIsRefused() {
        // Text made only of spaces counts as empty.
        WWFBActivity activity = send("  ");

        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(FeedbackApi.of(server.stub).received().isEmpty());
    }
}
