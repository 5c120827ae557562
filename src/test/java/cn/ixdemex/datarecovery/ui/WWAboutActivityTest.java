/*
 * Checks that the about screen, once created and resumed, shows the app name from resources and
 * the version text V1.0.0.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.ixdemex.datarecovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WWAboutActivityTest {
    @Test
    public void showsTheAppNameAndVersion() {
        WWAboutActivity activity = Robolectric.setupActivity(WWAboutActivity.class);

        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        // The expected version is a fixed literal, so it has to change whenever the shown version
        // does.
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }
}
