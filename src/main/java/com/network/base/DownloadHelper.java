/*
 * Downloads a URL to a local file through a one-off Retrofit built by RetrofitManager for the
 * URL's scheme and host, requesting the full URL as a raw body. The request and the file write run
 * off the main thread. The outcome reaches the ProgressListener on the main thread as onFinish or
 * onError. Progress reports come through the listener handed to the client, not from this class.
 */
package com.network.base;

import com.network.ww.WWBaseRes;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 文件下载工具类
 */
public class DownloadHelper {
    /**
     * 下载文件
     *
     * @param url      url
     * @param filePath 下载到哪个本地地址
     */
    public static void download(String url, final String filePath, final ProgressListener listener) {
        // An empty url becomes an empty base, which createProgressRetrofit rejects with an
        // IllegalStateException thrown to the caller, not to the listener. Of the two subscribeOn
        // calls, the one nearer the source (newThread) decides where the request starts. The map
        // step sits before observeOn, so the file is written on the background thread and only the
        // Boolean crosses to the main thread.
        RetrofitManager.getInstance().createProgressRetrofit(toBaseUrl(url), listener).create(DownloadService.class)
                .downloadFile(url)
                .subscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(responseBody -> saveResponseBody(filePath, responseBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    // Nothing to do on completion, since onNext has already passed the single
                    // result to the listener.
                    @Override
                    public void onCompleted() {

                    }

                    // Errors from the request reach the listener here; a failed read or write yields
                    // false, which onNext reports.
                    @Override
                    public void onError(Throwable e) {
                        if(listener!=null){
                            listener.onError(e);
                        }
                    }

                    // onFinish runs once writeToFile returned true; a failed write reaches onError.
                    @Override
                    public void onNext(Boolean result) {
                        if(listener!=null){
                            if (result) {
                                listener.onFinish();
                            } else {
                                listener.onError(new IOException("could not write " + filePath));
                            }
                        }
                    }
                });

    }


    private static <T extends WWBaseRes> void subscribeWithCallback(Observable<T> downloadObservable, final ResponseCallback<T> callback) {
        downloadObservable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new ResponseSubscriber<T>() {
                    @Override
                    public void onSuccess(T result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (callback != null) {
                            callback.onFailure(msg);
                        }
                    }
                });
    }


    private static Boolean saveResponseBody(String filePath, ResponseBody responseBody) {
        return writeToFile(filePath, responseBody);
    }


    private static String toBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String[] urlSplit = url.split("/");
        return urlSplit[0] + "//" + urlSplit[2];
    }

    /**
     * Copies in 4096-byte chunks, so a 10000-byte body takes at least three reads (4096, 4096,
     * 1808) before read returns -1. An existing file is overwritten, and a missing parent
     * directory makes FileOutputStream throw. Any IOException yields false.
     */
    private static boolean writeToFile(String destFile, ResponseBody responseBody) {
        InputStream inputStream = null;
        OutputStream out = null;
        File file = new File(destFile);
        try {
            byte[] buffer = new byte[4096];
            inputStream = responseBody.byteStream();
            out = new FileOutputStream(file);
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private interface DownloadService {
        @GET
        Observable<ResponseBody> downloadFile(@Url String fileUrl);
    }

}
