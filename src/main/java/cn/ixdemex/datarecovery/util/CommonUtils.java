/*
 * Static helpers shared across the app. The account helpers read and write the saved login and
 * start config through UserDataStore, and buildRequestParams merges DeviceInfo with the token and
 * app version for requests. The UI and navigation helpers colour the status bar, start screens
 * (adding NEW_TASK when the context is not an activity) and share files through the FileProvider.
 * The permission helper keeps one pending callback in static fields between requestPermissionsThen
 * and onPermissionsResult. The rest format sizes and times, filter images by a time label, hash
 * files, read video frames and fetch the enhancement token.
 */
package cn.ixdemex.datarecovery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.WWApplication;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.RechargeTipDialog;
import cn.ixdemex.datarecovery.model.DeviceInfo;
import cn.ixdemex.datarecovery.model.RecordInfo;
import cn.ixdemex.datarecovery.model.SelectableItem;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.model.WWRepairTypeModel;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.WWVipActivity;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import rx.functions.Action1;

/**
 * App-wide helpers: account, device, UI, data and media.
 */
public class CommonUtils {
    /** Screen width in pixels, set by WWApplication; dialogs size themselves with it. */
    public static int screenWidth;

    // ---- account ----

    public static boolean hasAccessToken(Context context) {
        // True only for a non-empty token.
        return !TextUtils.isEmpty(getUserToken(context));
    }

    /** The saved login's access token, or "" when nobody is logged in. */
    public static String getUserToken(Context context) {
        // Relies on getLoginInfo returning an object even when nobody is logged in, since its data
        // is read directly; a null data and a null token both give "".
        WWWXRes.Response data = UserDataStore.getLoginInfo(context).data;
        return data == null || data.accessToken == null ? "" : data.accessToken;
    }

    /** Copies the counts and VIP state of a user-info or count reply into the saved login. */
    public static void updateUserCounts(Context context, WWUploadCountRes res) {
        // Read, change and save: only the seven count and VIP fields are replaced, and everything
        // else in the saved login stays.
        WWWXRes loginInfo = UserDataStore.getLoginInfo(context);
        // Nothing is saved when nobody is logged in or the reply carries no data.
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
            // DeviceInfo goes to JSON through Gson and is parsed back, so each of its serialised
            // fields becomes a top-level key; the three keys put next overwrite any field of the
            // same name.
            JSONObject params = new JSONObject(new Gson().toJson(new DeviceInfo(context)));
            params.put("accessToken", getUserToken(context));
            params.put("versionCode", getVersionCode(context));
            params.put("versionName", getVersionName(context));
            return params;
        } catch (JSONException e) {
            // If the round trip fails, an empty object is returned, without the device fields or
            // the token.
            return new JSONObject();
        }
    }

    // ---- device ----

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read, just as getVersionName then gives "".
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0: only the basic package info is needed.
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
            // Null both when the manifest has no meta-data at all and when the key is absent.
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            // String.valueOf turns an integer value such as 123 into "123", which is how numbers
            // come back as text.
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null: a missing id is returned as "".
        return id == null ? "" : id;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        // Also "" when the device has no telephony service.
        return name == null ? "" : name;
    }

    public static String getAppLabel() {
        // Uses the application context, so no screen needs to be open.
        Context context = WWApplication.getContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected.
        return info != null && info.isConnected();
    }

    // ---- UI ----

    public static void showToast(Context context, String message) {
        // The application context keeps the toast from holding on to a closing activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** The side of a cell in the scan-result grid: a quarter of the screen width. */
    public static int getGridItemWidth() {
        // 0 until screenWidth is set; a 1080 px screen gives 270.
        return screenWidth / 4;
    }

    /** light: dark icons on a light status bar; the other status-bar flags stay. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // The light-status-bar flag exists from API 23; below that the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only that one bit is set or cleared; every other flag, such as LAYOUT_FULLSCREEN, is
        // kept either way.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** Lays the screen out under the status bar, which takes the given colour. */
    public static void setTranslucentStatusBar(Activity activity, int color) {
        // Below API 21 the window cannot colour its status bar, so nothing changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar and LAYOUT_STABLE keeps the
        // insets steady; the existing flags are ORed in, so none of them is lost.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The window paints the bar only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which
        // setStatusBarColor needs.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A colour set while the translucent flag is on does not show, so the flag is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** style 2: a light colour, so the icons turn dark; any other style keeps light icons. */
    public static void setStatusBarColor(Activity activity, int color, int style) {
        // Colour first, then the icon tone; below API 21 neither step changes anything.
        setStatusBarColor(activity, color);
        setLightStatusBar(activity, style == 2);
    }

    // ---- navigation ----

    public static void startActivity(Context context, Class<?> cls) {
        startActivityWithBundle(context, cls, null);
    }

    public static void startActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle starts the screen without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startIntent(context, intent);
    }

    public static void startActivityForResultWithBundle(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    private static void startIntent(Context context, Intent intent) {
        // Starting a screen from a non-activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Sends the file through the app's FileProvider to an app the user picks. */
    public static void shareFile(Context context, File file, boolean isVideo) {
        // The file must lie in a path the provider declares, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the chosen app read access to the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user for the target app each time.
        startIntent(context, Intent.createChooser(intent, "分享"));
    }

    /**
     * Must equal the provider authority in the manifest, or shareFile cannot build a URI.
     */
    public static final String FILE_PROVIDER = "cn.ixdemex.datarecovery.fileprovider";

    /** Opens the system picture picker from the current screen; the result goes to its onActivityResult. */
    public static void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Needs a current BaseActivity; the result goes to that screen, whichever it is, not to
        // the caller.
        BaseActivity.getCurrent().startActivityForResult(intent, requestCode);
    }

    // ---- account ----

    /**
     * Function 1 is recovery, 3 the good-review offer (advertise dialog, rate buttons). A function
     * is hidden when the saved start config lists its number in startBizInfo (for example "1,3");
     * the good-review offer also goes once its ad was clicked (TokenManager.setAdClicked).
     */
    public static boolean isFunctionHidden(Context context, int function) {
        // A show-AD value of 0 hides function 3 without looking at the start config.
        if (function == 3 && TokenManager.getShowAD(context) == 0) {
            return true;
        }
        WWPriceRes price = UserDataStore.getPrice(context);
        // With no saved config or no startBizInfo, every function counts as shown.
        String hidden = price == null || price.data == null ? null : price.data.startBizInfo;
        // Example: " 1, 3 " is trimmed and split on commas with any spaces into "1" and "3", so
        // functions 1 and 3 are hidden and 2 is not; entries match as whole strings, so "13" hides
        // neither 1 nor 3.
        return hidden != null && Arrays.asList(hidden.trim().split("\\s*,\\s*")).contains(String.valueOf(function));
    }

    /** The kinds of repair offered by the repair service; repairType is sent as its repairId. */
    public static List<WWRepairTypeModel> getRepairTypes() {
        // The array order fixes the ids: 智能修复 is 1, 人像修复 2, 高清修复 3, so reordering or inserting a
        // name changes what is sent.
        String[] names = {"智能修复", "人像修复", "高清修复"};
        List<WWRepairTypeModel> types = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            WWRepairTypeModel type = new WWRepairTypeModel();
            type.type = names[i];
            type.repairType = i + 1;
            types.add(type);
        }
        return types;
    }

    // ---- permissions ----

    private static final int PERMISSION_REQUEST = 1025;
    /**
     * Static, so only one request can be pending; a second call before the answer replaces the
     * callback and name stored here.
     */
    private static Action1<Boolean> permissionCallback;
    /**
     * Named in the toast shown when permission is refused.
     */
    private static String permissionName;

    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty list counts as granted.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestStoragePermission(Activity activity, Action1<Boolean> callback) {
        // Reading and writing external storage are asked for together, under one name in the
        // refusal toast.
        requestPermissionsThen(activity, "存储权限", callback,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Asks for the permissions still missing; the callback (may be null) is told whether all are
     * granted, at once when they already are, else when a BaseActivity gets the answer.
     */
    public static void requestPermissionsThen(Activity activity, String name, Action1<Boolean> callback, String... permissions) {
        // When everything is already granted, the callback runs at once and no system dialog
        // appears.
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.call(true);
            }
            return;
        }
        permissionCallback = callback;
        permissionName = name;
        // The shared request code is how onPermissionsResult recognises its own answers.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST);
    }

    /** BaseActivity.onRequestPermissionsResult hands every answer here. */
    public static void onPermissionsResult(Activity activity, int requestCode, String[] permissions) {
        // Answers to other request codes belong to other callers and are ignored.
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        Action1<Boolean> callback = permissionCallback;
        // Cleared before the call, so the callback can start a new request without that one being
        // wiped afterwards.
        permissionCallback = null;
        // Granted is rechecked against the current state rather than read from the result array;
        // an empty array, as when the dialog is dismissed, counts as refused.
        boolean granted = permissions.length > 0 && hasPermissions(activity, permissions);
        if (!granted) {
            showToast(activity, "请授予" + permissionName);
        }
        if (callback != null) {
            callback.call(granted);
        }
    }

    // ---- data ----

    /** The nine repair functions, in the order of WWDDActivity's pages: name, line, cover, background. */
    public static List<RecordInfo> getFunctionItems() {
        // The three arrays run in parallel: entry i of each makes item i, so all three must keep
        // the same length and order.
        String[][] texts = {
                {"照片模糊修复", "模糊照片一键变清晰"},
                {"图像清晰度增强", "细节更丰富，画质更清晰"},
                {"照片无损放大", "放大照片不失真"},
                {"照片去划痕", "去除老照片的划痕折痕"},
                {"老照片上色", "黑白照片智能上色"},
                {"照片去雾化", "去除雾气，还原通透"},
                {"图片背景模糊", "虚化背景，突出主体"},
                {"人像动漫画", "人像秒变动漫风格"},
                {"图像对比度增强", "色彩更鲜明，层次更分明"}};
        int[] covers = {R.drawable.func_cover_1, R.drawable.func_cover_2, R.drawable.func_cover_3,
                R.drawable.func_cover_4, R.drawable.func_cover_5, R.drawable.func_cover_6,
                R.drawable.func_cover_7, R.drawable.func_cover_8, R.drawable.func_cover_9};
        int[] backgrounds = {R.drawable.func_bg_1, R.drawable.func_bg_2, R.drawable.func_bg_3,
                R.drawable.func_bg_4, R.drawable.func_bg_5, R.drawable.func_bg_6,
                R.drawable.func_bg_7, R.drawable.func_bg_8, R.drawable.func_bg_9};
        List<RecordInfo> items = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            RecordInfo info = new RecordInfo();
            // The name is stored in path, the line in title, the cover id in code and the
            // background id in size.
            info.path = texts[i][0];
            info.title = texts[i][1];
            info.code = covers[i];
            info.size = backgrounds[i];
            items.add(info);
        }
        return items;
    }

    /**
     * The images whose time falls in the label's span (the time labels of
     * WWScanningActivity.initFilters); "全部时间" and any other label keep every image.
     */
    public static List<WWImgModel> filterImages(SelectableItem item, List<WWImgModel> images) {
        int months;
        // A null label falls to the default case and keeps every image.
        switch (item.label == null ? "" : item.label) {
            case "近一个月": months = 1; break;
            case "近半年": months = 6; break;
            case "近一年": months = 12; break;
            case "近两年":
            // Both two-year labels share one cut-off; "两年前" takes the other side of it below.
            case "两年前": months = 24; break;
            default: return new ArrayList<>(images);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        // With "近半年", since is the current time minus six calendar months, in milliseconds; image
        // times are compared with it on that scale.
        long since = calendar.getTimeInMillis();
        boolean older = "两年前".equals(item.label);
        List<WWImgModel> result = new ArrayList<>();
        for (WWImgModel image : images) {
            // When older is false, images newer than the cut-off pass; with "两年前" only images from
            // before now minus 24 months remain.
            if ((image.getTime() < since) == older) {
                result.add(image);
            }
        }
        return result;
    }

    public static String formatTime(long time, String pattern) {
        // A new formatter on every call, in the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatFileSize(long size) {
        // Each unit starts at 1024 of the one before: 1023 gives "1023B", 1024 gives "1.00KB",
        // 1536 gives "1.50KB", 5242880 gives "5.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps the decimal point a dot whatever the device language.
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        // From 1024*1024*1024 bytes up, so 1610612736 gives "1.50GB"; that bound still fits in an
        // int, so the checks above do not overflow.
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** The number the digits of the text make ("10张" gives 10), 0 without digits. */
    public static int extractDigits(String text) {
        // Every digit is kept and joined, wherever it stands: "第3页共12" gives 312.
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // A run of digits too large for an int also gives 0.
            return 0;
        }
    }

    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included, as text. */
    public static String randomIntInRange(int min, int max) {
        // Example: min 3 and max 5 give nextInt(3), so 0 to 2, plus 3; min above max makes the
        // bound zero or negative, and nextInt throws IllegalArgumentException.
        return String.valueOf(min + RANDOM.nextInt(max - min + 1));
    }

    /** The file's MD5 in lower-case hex, or null when it cannot be read. */
    public static String getFileMd5(File file) {
        // try-with-resources closes the stream whether or not hashing succeeds.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time until read reports the end (-1); an empty file gives the digest
            // of no bytes.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x writes two digits per byte, treating negative bytes as 0x80 to 0xff, so the
                // result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file gives null instead of an exception.
            return null;
        }
    }

    // ---- media ----

    /** The video's first frame, or null when it cannot be decoded. */
    public static Bitmap extractVideoFrame(String path, WWVideoModel model) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path or an undecodable file throws a runtime exception here, which becomes
            // null.
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // The native retriever is released in every case; an error on release is swallowed
                // so it cannot replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Adds a saved file to the gallery through the media scanner (pictures and videos alike). */
    public static void scanVideoFile(Context context, File file) {
        // With no MIME type the scanner infers it from the file extension, and no callback reports
        // when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Tells a non-VIP user who picks more pictures than the remaining count allows how many are
     * left; its sure button opens the recovery plans (typeFrom 100), as VideoAdapter's notice does.
     */
    public static void showVipDialog(Context context, int remainCount) {
        RechargeTipDialog dialog = new RechargeTipDialog(context);
        dialog.setTitleText("温馨提示");
        // The remaining count is written into the message.
        dialog.setContentText("选择照片数量已超出了您充值的范围，您当前可选择恢复的照片数量为：" + remainCount + "张，您可继续充值进行");
        Bundle bundle = new Bundle();
        // typeFrom 100 makes WWVipActivity list only the recovery plans.
        bundle.putInt("typeFrom", 100);
        dialog.setSureButton("确定", v -> startActivityWithBundle(context, WWVipActivity.class, bundle));
        dialog.setCancelButton("取消", null);
        dialog.show();
    }

    /** The enhancement service's token endpoint (ImageUtils.enhanceImageAsync sends the token). */
    private static final String ACCESS_TOKEN_URL = "https://enhance.example/oauth/token?grant_type=client_credentials";

    /**
     * Fetches an access token for the enhancement service; the handler's thread stores it where
     * TokenManager.getToken reads it. A failed fetch leaves the stored token as it was.
     */
    public static void fetchAccessTokenAsync(Handler handler) {
        // Posts an empty JSON body and reads access_token from the reply.
        NetworkClient.postJsonAsync(ACCESS_TOKEN_URL, "{}", new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // optString gives "" when the key is missing, which the check below skips.
                    String token = new JSONObject(result.toString()).optString("access_token");
                    if (!TextUtils.isEmpty(token)) {
                        // The store runs on the handler's thread, not on the network callback's.
                        handler.post(() -> TokenManager.setAuth(WWApplication.getContext(), token));
                    }
                } catch (JSONException e) {
                    // An unparseable reply is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorBody) {
            }
        });
    }

    /** Size for RequestOptions.override in WWDownloadActivity's preview: the picture's own size, so it can be zoomed. */
    public static final int DEFAULT_IMAGE_OPTION = com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
}
