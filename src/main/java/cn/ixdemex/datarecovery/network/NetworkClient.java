/*
 * Sends POST requests through one shared OkHttp client with 20-second timeouts and NetInterceptor
 * in its chain. The three public entry points only build a request body (JSON text, a multipart
 * picture upload or a single form field) and pass it to post. post enqueues the call on OkHttp's
 * threads, reads the whole body and closes the response. It then posts exactly one listener
 * callback to the main looper.
 */
package cn.ixdemex.datarecovery.network;

import android.os.Handler;
import android.os.Looper;

import com.network.base.DefaultInterceptorHandler;
import com.network.base.NetInterceptor;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain asynchronous posts on OkHttp. Replies come back on the main thread: onSuccess gets the
 * reply text (its toString() is the reply JSON) for any HTTP success, whatever the reply's
 * isSucceed says; an HTTP error status or a failed connection goes to onError.
 */
public class NetworkClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by all calls so connections and threads are reused. Each timeout applies to a single
     * connect, read or write, so a slow reply can take longer than 20 seconds overall.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(new NetInterceptor(new DefaultInterceptorHandler()))
            .build();

    public interface ResultListener {
        void onSuccess(Object result);

        void onError(String message);
    }

    public static void postJsonAsync(String url, String json, ResultListener listener) {
        // The string is sent as UTF-8 JSON without checking that it parses.
        post(url, RequestBody.create(JSON, json), listener);
    }

    /** Multipart form: the picture as "file", with "repairId" and "position". */
    public static void uploadImage(String url, File file, int repairId, int position, ResultListener listener) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("repairId", String.valueOf(repairId))
                .addFormDataPart("position", String.valueOf(position))
                .build();
        post(url, body, listener);
    }

    /** Multipart form with one field, "mdf": the key the repair service gave for a picture. */
    public static void postMultipart(String url, String key, ResultListener listener) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mdf", key)
                .build();
        post(url, body, listener);
    }

    private static void post(String url, RequestBody body, ResultListener listener) {
        // OkHttp calls back on its own threads; posting through a main-looper handler lets
        // listeners touch views.
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An IOException's message can be null, so onError may receive null.
                main.post(() -> listener.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body counts as an empty string. The body is read fully and closed
                // before anything is posted, so the listener gets a plain string and no open
                // response.
                String text = response.body() == null ? "" : response.body().string();
                response.close();
                // Only the HTTP status picks the branch, so a 200 reply whose isSucceed is false
                // still reaches onSuccess.
                if (response.isSuccessful()) {
                    main.post(() -> listener.onSuccess(text));
                } else {
                    // For a 500 whose body is {"message":"busy"}, the listener gets "busy". With a
                    // non-JSON body or no message field it gets "HTTP 500".
                    String message = errorMessage(text, "HTTP " + response.code());
                    main.post(() -> listener.onError(message));
                }
            }
        });
    }

    /** The "message" of an error reply, or the fallback when the reply carries none. */
    private static String errorMessage(String text, String fallback) {
        try {
            // Any parse failure, including an empty string, falls back the same way as a missing
            // key.
            return new JSONObject(text).optString("message", fallback);
        } catch (Exception e) {
            return fallback;
        }
    }
}
