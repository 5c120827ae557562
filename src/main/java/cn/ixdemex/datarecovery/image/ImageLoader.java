/*
 * Holds one BitmapLoadTask, and an AsyncTask runs only once, so a second execute on the same
 * loader throws.
 */
package cn.ixdemex.datarecovery.image;

import android.app.Activity;
import android.widget.ImageView;

public class ImageLoader {

    private BitmapLoadTask task;

    public ImageLoader(Activity activity, ImageView imageView) {
        task = new BitmapLoadTask(activity, imageView);
    }

    public void execute(String url) {
        task.execute(url);
    }

}
