/*
 * An AsyncTask that passes its string arguments to loadBitmap on a background thread and the
 * resulting Bitmap to onBitmapLoaded on the main thread. As written, loadBitmap returns null and
 * onBitmapLoaded does nothing, so only overriding them gives the task any effect.
 */
package cn.ixdemex.datarecovery.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageUtils utils;

    public BitmapLoadTask(Activity activity, ImageView imageView) {
        utils = new ImageUtils();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onBitmapLoaded(result);
    }

    protected void onBitmapLoaded(Bitmap result) {
        if (isCancelled()) return;
    }

    protected Bitmap loadBitmap(String... params) {
        return null;
    }
}
