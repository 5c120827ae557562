package cn.ixdemex.datarecovery.image;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;

import cn.ixdemex.datarecovery.WWApplication;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.helper.RxUtils;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.ui.WWDDActivity;
import cn.ixdemex.datarecovery.ui.WWPreActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.util.TokenManager;

import com.network.base.StatusListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Static helpers for downloading, saving and reading images. The listener and URL of a download
 * live in static fields, so only one download is tracked at a time.
 */
public class ImageUtils {

    private static StatusListener callback;

    /********网络下载****start****/
    public static void showRemoteImage(final String url, final StatusListener listener) {
        // A later call replaces the callback; each download keeps its own URL in url.
        callback = listener;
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
                return downloadBitmap(url);
            }

            public void handleBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    // Keeps the text after the last slash as the file name, e.g. "a/b/photo.jpg"
                    // gives "photo.jpg". With no slash, lastIndexOf is -1 and the whole string is
                    // used.
                    int startIndex = url.lastIndexOf("/");
                    String fileName = url.substring(startIndex + 1, url.length());
                    File result = saveBitmap(bitmap, AppConfig.imageDir, fileName);
                    if (callback != null)
                        callback.onSuccess(null);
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
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            conn.disconnect();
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
    public static File saveBitmap(Bitmap bitmap, String filepath, String fileName) {

        // An absolute filepath (AppConfig's dirs) is used as it is, a relative one lies under
        // external storage; missing folders are created. An existing file with the same name is
        // overwritten.
        File dir = new File(filepath).isAbsolute() ? new File(filepath)
                : new File(Environment.getExternalStorageDirectory(), filepath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, fileName);

        try {
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("---", "保存成功");
        return f;
    }

    /********网络下载****end******/

    /**
     * The bitmap as a JPEG data URI ("data:image/jpeg;base64,..."), the form the server takes
     * pictures in.
     */
    public static String bitmapToDataUri(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales the picture down to fit within width x height (either way round, so a portrait photo
     * keeps its orientation) and writes it as a JPEG into the cache folder. Returns null when the
     * file is missing or cannot be decoded or written.
     */
    public static File compressImageFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        boolean portrait = options.outHeight > options.outWidth;
        int maxW = portrait ? Math.min(width, height) : Math.max(width, height);
        int maxH = portrait ? Math.max(width, height) : Math.min(width, height);
        options.inSampleSize = sampleSize(options, maxW, maxH);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File out = new File(WWApplication.getContext().getCacheDir(), "compress_" + new File(path).getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The largest power-of-two sample size that keeps the picture at least maxW x maxH. */
    private static int sampleSize(BitmapFactory.Options options, int maxW, int maxH) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        return sample;
    }

    /** A picture model for a file on disk: its path, size and last-modified time, not selected. */
    public static WWImgModel createImageModel(String path) {
        File file = new File(path);
        WWImgModel model = new WWImgModel();
        model.setSize(file.length());
        model.setPath(file.getPath());
        model.setTime(file.lastModified());
        model.setSelect(false);
        return model;
    }

    /**
     * The file behind a picked picture: a file Uri's path, the MediaStore DATA column of a content
     * Uri, or else a copy of the content in the cache folder.
     */
    public static File getFileFromUri(Context context, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        }
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(copy)) {
            out.write(readStream(in));
        }
        return copy;
    }

    /** Decodes the picture sampled down to about the screen's width. */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri) throws Exception {
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, screen, screen);
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The bitmap turned clockwise by degrees; 0 gives it back as it is. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The clockwise turn in degrees that the file's EXIF orientation asks for (0 without one). */
    public static int getExifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The text (an img tag) as a span that shows the bitmap in its place. */
    public static SpannableString createImageSpan(String text, Context context, Bitmap bitmap) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(context, bitmap), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** The enhancement service; each repair page on the token route names one of its operations. */
    private static final String ENHANCE_URL = "https://enhance.example/image-process/";

    /**
     * Sends the picture at path to the enhancement service with the stored access token, saves the
     * picture it answers into the repaired-pictures folder and adds it to the gallery. The listener
     * hears onSuccess(saved path) when that worked and onFailure() when anything failed. Both run on
     * the main thread.
     */
    public static void enhanceImageAsync(Activity activity, String path, int position, StatusListener listener) {
        String operation = position == 5 ? "dehaze" : position == 7 ? "selfie_anime"
                : position == 8 ? "contrast_enhance" : "definition_enhance";
        JSONObject body = new JSONObject();
        try {
            body.put("image", Base64.encodeToString(readStream(new FileInputStream(path)), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure();
            return;
        }
        String url = ENHANCE_URL + operation + "?access_token=" + Uri.encode(TokenManager.getToken(activity));
        NetworkClient.postJsonAsync(url, body.toString(), new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                RxUtils.runAsync(new RxUtils.ResultTask<File>() {
                    @Override
                    public File compute() {
                        return saveEnhancedImage(result.toString());
                    }

                    @Override
                    public void onResult(File file) {
                        if (file == null) {
                            listener.onFailure();
                        } else {
                            CommonUtils.scanVideoFile(activity, file);
                            listener.onSuccess(file.getAbsolutePath());
                        }
                    }
                });
            }

            @Override
            public void onError(String errorBody) {
                listener.onFailure();
            }
        });
    }

    /** The picture of an enhancement reply ({"image": base64}) as a file in historyDir, or null. */
    private static File saveEnhancedImage(String reply) {
        try {
            String image = new JSONObject(reply).optString("image");
            if (TextUtils.isEmpty(image)) {
                return null;
            }
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            File dir = new File(AppConfig.historyDir);
            dir.mkdirs();
            File file = new File(dir, "repair_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
