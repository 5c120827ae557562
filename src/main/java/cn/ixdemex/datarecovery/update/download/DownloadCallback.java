/*
 * Acts as a Retrofit callback that streams a download body into dirPath/fileName and reports
 * progress to a subclass. At construction it subscribes to ProgressInfo events on the global RxBus
 * and delivers each one on the main thread to onProgress. That subscription ends after the file is
 * saved or after saving fails, and any ProgressInfo on the bus reaches every callback still
 * subscribed. Subclasses implement onProgress, onFileSaved and Retrofit's onFailure.
 */
package cn.ixdemex.datarecovery.update.download;

import cn.ixdemex.datarecovery.bus.RxBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class DownloadCallback implements Callback<ResponseBody> {
    private String dirPath;
    private String fileName;

    /**
     * Once unsubscribed, a CompositeSubscription also unsubscribes anything added later, so each
     * instance relays progress only once.
     */
    private CompositeSubscription subscription = new CompositeSubscription();

    public DownloadCallback(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
        // Progress is relayed from creation, even before the call is enqueued.
        subscribeProgress();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A failure ends progress forwarding and reaches onFailure instead of onFileSaved.
            saveResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            unsubscribeProgress();
            onFailure(call, e);
        }

    }

    /**
     * Copies the body in 20 KB chunks and replaces any file with the same name. onFileSaved runs
     * on the caller's thread before the finally block closes the streams. The result of mkdirs is
     * not checked, so a failure there surfaces when the output stream is opened.
     */
    public File saveResponse(Response<ResponseBody> response) throws Exception {
        File dir, file = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            byte[] buffer = new byte[20 * 1024];
            dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = response.body().byteStream();
            file = new File(dir, fileName);
            out = new FileOutputStream(file);
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            onFileSaved(file);
            // Progress forwarding stops after the save; onResponse stops it after an exception.
            unsubscribeProgress();
            return file;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private void subscribeProgress() {
        subscription.add(RxBus.getInstance().toObservable(ProgressInfo.class).onBackpressureBuffer().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progressInfo -> handleProgressEvent(progressInfo)));
    }

    /**
     * Runs on the main thread because of observeOn in subscribeProgress.
     */
    private void handleProgressEvent(ProgressInfo progressInfo) {
        onProgress(progressInfo.getCurrent(), progressInfo.getTotal());
    }

    private void unsubscribeProgress() {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public abstract void onProgress(long current, long total);

    public abstract void onFileSaved(File file);

}
