/*
 * Each call starts from the common request fields and adds its own values. It serialises the JSON
 * to text and hands it to NetworkClient.postJsonAsync, which replies to the listener later. The
 * endpoints differ only in path and extra fields; all share one base prefix.
 */
package cn.ixdemex.datarecovery.api;

import android.content.Context;

import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its API server. Each posts CommonUtils.buildRequestParams plus its own fields;
 * the listener gets the reply JSON as result.toString(), on the main thread.
 */
public class ApiRequests {
    /**
     * Every endpoint path is appended to this prefix, so changing it moves all calls at once.
     */
    private static final String API = "https://api.example/api/v1/";

    public static void fetchStartConfig(Context context, NetworkClient.ResultListener listener) {
        post(API + "start-info/start-config", CommonUtils.buildRequestParams(context), listener);
    }

    public static void checkUpgrade(Context context, NetworkClient.ResultListener listener) {
        post(API + "start-info/common-upgrade", CommonUtils.buildRequestParams(context), listener);
    }

    /** type 1: recovered files (remainCount), type 2: repaired pictures (remainCount2). */
    public static void uploadUsedCount(Context context, int count, int type, NetworkClient.ResultListener listener) {
        JSONObject params = CommonUtils.buildRequestParams(context);
        // If a put throws, the exception is swallowed and the request still goes out without that
        // field.
        try {
            params.put("count", count);
            params.put("type", type);
        } catch (JSONException ignored) {
        }
        post(API + "pay/upload-used-count", params, listener);
    }

    /** dataUri: the picture sent with the comment, as a data URI. */
    public static void submitGoodComment(Context context, String dataUri, NetworkClient.ResultListener listener) {
        JSONObject params = CommonUtils.buildRequestParams(context);
        try {
            // The whole picture travels as text inside the JSON body, so a large image makes an
            // equally large request.
            params.put("image", dataUri);
        } catch (JSONException ignored) {
        }
        post(API + "account/good-comment", params, listener);
    }

    public static void fetchUserInfo(Context context, NetworkClient.ResultListener listener) {
        post(API + "account/user-info", CommonUtils.buildRequestParams(context), listener);
    }

    /**
     * The one place where all these calls reach the HTTP layer.
     */
    private static void post(String url, JSONObject params, NetworkClient.ResultListener listener) {
        NetworkClient.postJsonAsync(url, params.toString(), listener);
    }
}
