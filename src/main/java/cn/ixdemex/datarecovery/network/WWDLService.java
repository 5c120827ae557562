/*
 * Downloads an update package in the background and then opens the system installer for it.
 * onStartCommand splits the given url into a base and a file name. startDownload posts a progress
 * notification and fetches the file through Retrofit, using an OkHttp client whose interceptor
 * wraps each response body. A DownloadCallback given updateDir and apkName then reports progress,
 * the saved file or a failure. The static isUpdating flag blocks a second download until the
 * current one saves or fails, and showNotification must run before updateProgress or
 * cancelNotification, since it creates the builder and manager they use.
 */
package cn.ixdemex.datarecovery.network;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 更新下载的服务
 */

public class WWDLService extends Service {

    public interface DownloadApi {
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);
    }

    /**
     * Target folder from getUpdateDir, ending in a separator, or null when external storage is not
     * mounted or the folder cannot be made.
     */
    private String updateDir;
    private String apkName;
    private String baseUrl;
    private String fileName;

    /**
     * Last percent drawn in the notification; updateProgress compares against it so that only
     * rising values repaint.
     */
    private int progress = 0;

    private int notificationId = 1000;
    private Context context;
    /**
     * Static, so it is shared by every service instance; set in onStartCommand and cleared only by
     * the save and failure callbacks.
     */
    public static boolean isUpdating = false;
    private Retrofit.Builder retrofitBuilder;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Works out the download folder at construction, which is possible because getUpdateDir is
     * static and reads only external storage state. Every download is saved under the same fixed
     * apk name.
     */
    public WWDLService() {
        this.updateDir = this.getUpdateDir();
        this.apkName = "recoverAlbum.apk";
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;

        if (isUpdating) {
            Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }

        if (intent == null) {
            // A sticky restart after the process died brings no url, so there is nothing to fetch.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Busy from the start, so a second start before the first progress does not download again.
        isUpdating = true;
        // Splits at the last slash: for a url ending in /files/app.apk, baseUrl keeps everything
        // through /files/ and fileName is app.apk, which DownloadApi resolves back against
        // baseUrl.
        String urlpath = intent.getStringExtra("url");
        if(urlpath != null) {
            this.baseUrl = urlpath.substring(0, urlpath.lastIndexOf("/") + 1);
            this.fileName = urlpath.substring(urlpath.lastIndexOf("/") + 1, urlpath.length());
        }

        Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_SHORT).show();
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        // The notification comes first because onProgress and the other callbacks use
        // notificationBuilder and notificationManager.
        showNotification();

        // The builder is kept between downloads; baseUrl and client are set again each time before
        // build.
        if (retrofitBuilder == null) {
            retrofitBuilder = new Retrofit.Builder();
        }

        retrofitBuilder.baseUrl(this.baseUrl)
                .client(buildHttpClient())
                .build()
                .create(DownloadApi.class)
                .downloadFile(this.fileName)
                .enqueue(new cn.ixdemex.datarecovery.update.download.DownloadCallback(this.updateDir, this.apkName) {
                    @Override
                    public void onProgress(long currentLength, final long fullLength) {
                        // Integer percent of bytes read. For example, 512000 of 2048000 bytes
                        // gives 51200000 / 2048000 = 25.
                        long cur_progress = currentLength * 100 / fullLength;   //计算下载进度

                        updateProgress(cur_progress);
                    }

                    @Override
                    public void onFileSaved(File file) {
                        //下载完成以后取消通知,安装apk
                        cancelNotification();
                        installApk(file);
                        isUpdating = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        //请求失败以后取消通知
                        cancelNotification();
                        isUpdating = false;
                    }
                });
    }

    private void installApk(File apkFile) {
        startActivity(this.buildInstallIntent(apkFile));
    }

    private Intent buildInstallIntent(File file) {
        String type = getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                uri = FileProvider.getUriForFile(this, "cn.ixdemex.datarecovery.fileprovider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        return intent;
    }

    private String getMimeType(File file) {
        String name = file.getName();
        String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (suffix.equals("apk")) {
            return "application/vnd.android.package-archive";
        } else {
            return "*/*";
        }
    }

    private OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is raised; read and write keep OkHttp's defaults.
        builder.connectTimeout(100000L, TimeUnit.SECONDS);

        // A network interceptor sees each raw response, so every download body is wrapped in
        // ProgressResponseBody before the callback reads it.
        builder.networkInterceptors().add((Interceptor.Chain chain) ->  addProgressBody(chain));
        return builder.build();
    }

    private static Response addProgressBody(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(new cn.ixdemex.datarecovery.update.download.ProgressResponseBody(response))
                .build();
    }

    public void showNotification() {
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("0%")
                .setContentTitle(CommonUtils.getAppLabel()+ "更新")
                .setProgress(100, 0, false);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Repaints only when the percent rises, so a repeated 25 does not post again; progress is
     * stored either way.
     */
    public void updateProgress(long current) {
        int percent = (int) current;
        if (progress < percent) {
            notificationBuilder.setContentText(current + "%");
            notificationBuilder.setProgress(100, percent, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
        progress = percent;
    }

    public void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    public static String getUpdateDir() {
        // Returns null if storage is not mounted, or if the folder is missing and mkdirs fails.
        // Otherwise it returns recover/update under the external storage root with a trailing
        // separator, so a file name can be appended directly.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirPath = sdCardPath + File.separator + "recover" + File.separator + "update" + File.separator;
        File destDir = new File(dirPath);
        if (!destDir.exists() && !destDir.mkdirs()) {
            return null;
        }
        return dirPath;
    }
}
