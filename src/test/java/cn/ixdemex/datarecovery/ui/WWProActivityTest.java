/*
 * Checks that the protocol screen shows its title bar, puts a page holding the use-protocol text
 * inside the base container, and finishes when the back control is tapped.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WWProActivityTest {
    @Test
    public void showsTheProtocolUnderTheTitleBarAndBackCloses() {
        WWProActivity activity = Robolectric.setupActivity(WWProActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_title_bar).getVisibility());
        // The page is the container's first child, and the title text is the page's first child,
        // so wrapping or reordering these views breaks the casts and this check.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.base_container)).getChildAt(0);
        assertEquals(activity.getString(R.string.use_protocol), ((TextView) page.getChildAt(0)).getText().toString());
        activity.findViewById(R.id.base_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
