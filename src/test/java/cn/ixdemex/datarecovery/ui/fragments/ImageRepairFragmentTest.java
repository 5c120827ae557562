/*
 * Empties AppConfig.historyDir and seeds it with two JPEGs, then hosts ImageRepairFragment in a
 * plain AppCompatActivity. It waits until the grid has two bound rows and the empty view is gone,
 * then checks that a tap starts WWPreActivity with a from extra of 3. Native graphics mode means
 * the bitmaps are encoded by real graphics code, so the files hold actual JPEG data.
 */
package cn.ixdemex.datarecovery.ui.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.ui.WWPreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J11: the repaired pictures in their grid; a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRepairFragmentTest {

    @Test
    public void listsTheRepairedPicturesAndOpensOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        File dir = new File(AppConfig.historyDir);
        dir.mkdirs();
        // listFiles is not null here because mkdirs ran just before, and removing leftovers keeps
        // the expected count at exactly two.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (String name : new String[]{"repair_1.jpg", "repair_2.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageRepairFragment fragment = new ImageRepairFragment();
        // commitNow attaches the fragment at once, so getView on the next line is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Polls until the adapter reports both files and both rows are laid out as children,
        // because the list fills after the fragment is attached.
        StubServerRule.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.emptyView).getVisibility());

        list.getChildAt(0).performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(WWPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("from", 0));
    }
}
