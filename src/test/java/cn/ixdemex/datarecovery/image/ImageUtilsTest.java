/*
 * Checks ImageUtils.compressImageFile on a real JPEG. Native graphics mode is needed so that
 * Bitmap encodes and decodes actual pixels.
 */
package cn.ixdemex.datarecovery.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compressImageFileScalesAPortraitJpegIntoTheBox() throws Exception {
        File photo = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // A 2000x3000 portrait goes into the 1440 by 1080 limits. The expected 960x1440 keeps the
        // 2:3 ratio with the long side held to 1440: 1440 * 2 / 3 = 960.
        File small = ImageUtils.compressImageFile(photo.getPath(), 1440, 1080);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, filling outWidth, outHeight and outMimeType without decoding
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(small.getPath(), options);
        assertEquals(960, options.outWidth);
        assertEquals(1440, options.outHeight);
        assertEquals("image/jpeg", options.outMimeType);
        // A missing source file gives null rather than an exception.
        assertNull(ImageUtils.compressImageFile(new File(tmp.getRoot(), "gone.jpg").getPath(), 1440, 1080));
    }
}
