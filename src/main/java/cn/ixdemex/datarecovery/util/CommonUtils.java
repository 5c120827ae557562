package cn.ixdemex.datarecovery.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixdemex.datarecovery.WWApplication;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.model.DeviceInfo;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: account, device, UI, data and media.
 */
public class CommonUtils {
    /** Screen width in pixels, set by WWApplication; dialogs size themselves with it. */
    public static int screenWidth;

    // ---- account ----

    public static boolean hasAccessToken(Context context) {
        return !TextUtils.isEmpty(getUserToken(context));
    }

    /** The saved login's access token, or "" when nobody is logged in. */
    public static String getUserToken(Context context) {
        WWWXRes.Response data = UserDataStore.getLoginInfo(context).data;
        return data == null || data.accessToken == null ? "" : data.accessToken;
    }

    /** Copies the counts and VIP state of a user-info or count reply into the saved login. */
    public static void updateUserCounts(Context context, WWUploadCountRes res) {
        WWWXRes loginInfo = UserDataStore.getLoginInfo(context);
        if (loginInfo.data == null || res == null || res.data == null) {
            return;
        }
        loginInfo.data.remainCount = res.data.remainCount;
        loginInfo.data.remainCount2 = res.data.remainCount2;
        loginInfo.data.freeCount = res.data.freeCount;
        loginInfo.data.freeCount2 = res.data.freeCount2;
        loginInfo.data.vipType = res.data.vipType;
        loginInfo.data.vipEndTime = res.data.vipEndTime;
        loginInfo.data.isContinueVip = res.data.isContinueVip;
        UserDataStore.saveLoginInfo(context, loginInfo);
    }

    /** The device and user fields that the server reads with every request. */
    public static JSONObject buildRequestParams(Context context) {
        try {
            JSONObject params = new JSONObject(new Gson().toJson(new DeviceInfo(context)));
            params.put("accessToken", getUserToken(context));
            params.put("versionCode", getVersionCode(context));
            params.put("versionName", getVersionName(context));
            return params;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---- device ----

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A manifest meta-data value as a string (numbers too), or null. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getAppLabel() {
        Context context = WWApplication.getContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- UI ----

    public static void showToast(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
