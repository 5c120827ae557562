/*
 * Tests BaseActivity through two small subclasses. PlainActivity uses a layout without switch
 * radios of its own, and OwnRadiosActivity uses one that has them. The tests check that getCurrent
 * tracks the activity just set up and that TipDialog runs each button's callback and closes. They
 * also check that the switch radios are bound once per screen and show their counts. Finally, they
 * check that a storage permission answer travels from onRequestPermissionsResult to the callback
 * given to CommonUtils.
 */
package cn.ixdemex.datarecovery.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.dialog.TipDialog;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** A screen like the recovery screens: its layout has no switch of its own. */
    public static class PlainActivity extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.dialog_progress;
        }

        @Override
        protected void initView() {
            // Showing the title bar here lets the second test check that base_title_bar stays
            // shown when a subclass brings its own layout.
            setTitleBarVisible(true);
        }

        @Override
        protected void initData() {
        }
    }

    /** A screen whose own layout holds radio_picture/radio_video/radio_file, as history_activity does. */
    public static class OwnRadiosActivity extends PlainActivity {
        @Override
        protected int getLayoutId() {
            // Because this layout holds the radio ids itself, the second test expects BaseActivity
            // to bind these radios rather than add base_switch.
            return R.layout.base_switch;
        }
    }

    @Test
    public void tipDialogOnABaseActivityCallsBackFromBothButtons() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        // getCurrent is static and must point at the activity set up last.
        assertSame(activity, BaseActivity.getCurrent());
        List<String> clicks = new ArrayList<>();
        TipDialog dialog = new TipDialog(activity);
        dialog.setTitleText("提示");
        dialog.setContentText("确定删除选中的视频吗？");
        dialog.setSureButton("删除", v -> clicks.add("sure"));
        dialog.setCancelButton("取消", v -> clicks.add("cancel"));
        dialog.show();

        // Clicking sure runs its callback and dismisses the dialog. The same dialog is then shown
        // again for cancel, which proves show still works after a dismiss.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("sure", "cancel"), clicks);
    }

    @Test
    public void switchRadiosExistOncePerScreenAndShowTheCounts() {
        PlainActivity main = Robolectric.buildActivity(PlainActivity.class).setup().get();
        main.setPictureCount(3);
        // A second call replaces the count rather than adding to it: 3 and then 5 give the label
        // with (5).
        main.setPictureCount(5);
        assertEquals("照片(5)", main.pictureRadio.getText().toString());
        main.setSwitchVisible(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.base_switch).getVisibility());

        OwnRadiosActivity own = Robolectric.buildActivity(OwnRadiosActivity.class).setup().get();
        // No base_switch exists when the screen brings its own radios. videoRadio is the very
        // radio found inside base_container, so each screen has one set.
        assertNull(own.findViewById(R.id.base_switch));
        RadioButton video = own.findViewById(R.id.base_container).findViewById(R.id.radio_video);
        assertSame(video, own.videoRadio);
        own.setVideoCount(2);
        assertEquals("视频(2)", video.getText().toString());
        assertTrue(own.findViewById(R.id.base_title_bar).isShown());
    }

    @Test
    public void permissionAnswerReachesTheCallbackThroughTheActivity() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        CommonUtils.requestStoragePermission(activity, answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission; -1 is PERMISSION_DENIED, so the first callback must
        // answer false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        // Once the permissions are granted, the second request must answer true. The expected list
        // false, true shows that each call answers exactly once, in order.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        CommonUtils.requestStoragePermission(activity, answers::add);
        assertEquals(List.of(false, true), answers);
    }
}
