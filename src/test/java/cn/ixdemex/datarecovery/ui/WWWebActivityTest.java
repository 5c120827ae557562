/*
 * Starts the web screen with a url extra and type 1, then checks through the WebView shadow that
 * the given url is the last one loaded; the shadow records the load without fetching anything.
 */
package cn.ixdemex.datarecovery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.ixdemex.datarecovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WWWebActivityTest {
    @Test
    public void loadsTheUrlItIsGiven() {
        String url = "http://www.vendor.example/article/detail/1privateprotocol.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WWWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", 1);
        WWWebActivity activity = Robolectric.buildActivity(WWWebActivity.class, intent).setup().get();

        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
