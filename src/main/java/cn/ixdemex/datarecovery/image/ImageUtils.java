package cn.ixdemex.datarecovery.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.helper.RxUtils;
import cn.ixdemex.datarecovery.ui.WWDDActivity;
import cn.ixdemex.datarecovery.ui.WWPreActivity;
import cn.ixdemex.datarecovery.util.BitmapFileUtils;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.network.base.StatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for downloading, saving and reading images. The listener and URL of a download
 * live in static fields, so only one download is tracked at a time.
 */
public class ImageUtils {

    private static StatusListener callback;
    private static String imageUrl;

    /********网络下载****start****/
    public static void showRemoteImage(String out, final StatusListener listener) {
        // A later call replaces both fields. handleBitmap reads imageUrl when the result arrives,
        // so an earlier download still in flight takes its file name from the newer URL.
        callback = listener;
        imageUrl = out;
        RxUtils.runAsync(new RxUtils.ResultTask<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                handleBitmap(bitmap);
            }

            @Override
            public Bitmap compute() {
                // Runs on an io thread through RxUtils.runAsync; handleBitmap then runs on the
                // main thread. A null bitmap is still passed to onResult.
                return download();
            }

            public Bitmap download() {
                return downloadBitmap(imageUrl);
            }

            public void handleBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    // Keeps the text after the last slash as the file name, e.g. "a/b/photo.jpg"
                    // gives "photo.jpg". With no slash, lastIndexOf is -1 and the whole string is
                    // used.
                    int startIndex = imageUrl.lastIndexOf("/");
                    String nameIndex = imageUrl.substring(startIndex + 1, imageUrl.length());
                    File result = BitmapFileUtils.saveBitmapToFile(bitmap, AppConfig.imageDir, nameIndex);
                    if (callback != null)
                        callback.onFailure(null);
                    Bundle bundles = new Bundle();
                    bundles.putString("path", result.getAbsolutePath());
                    bundles.putInt("from", 4);
                    CommonUtils.startActivityWithBundle(BaseActivity.getCurrent(), WWPreActivity.class, bundles);
                    // Opens the preview from whatever activity is current, then closes the current
                    // WWDDActivity.
                    WWDDActivity.getCurrent().finish();
                }
            }
        });
    }


    /**
     * Drops the static listener so a download that finishes later does not call into it.
     */
    public static void clearCallback() {
        callback = null;
    }


    /**
     * Returns null on any exception and when the data cannot be decoded. Only the connect phase is
     * bounded, at 5000 ms.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks and closes the input stream, so callers must not
     * read it afterwards.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outstr.write(buffer, 0, len);
        }
        outstr.close();
        inputStream.close();
        return outstr.toByteArray();
    }

    /**
     * 保存Bitmap到内存卡
     *
     * @param bitmap   bitmap对象
     * @param filepath 目录
     * @param fileName 文件名字
     */
    public static void saveBitmap(Bitmap bitmap, String filepath, String fileName) {

        // mkdir creates only one directory level, so the parent of filepath must already exist. An
        // existing file with the same name is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), filepath);
        if (!file.exists()) {
            file.mkdir();
        }
        File f = new File(file, fileName);

        try {
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("---", "保存成功");
    }

    /********网络下载****end******/
}
