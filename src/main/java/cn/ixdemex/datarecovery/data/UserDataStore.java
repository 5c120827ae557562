/*
 * Wraps one shared-preferences file with two keys: the login reply and the start config, each
 * saved and loaded as a whole object through TokenManager. Count reads and writes go through the
 * saved login reply. setRemainCount loads it, changes one field and saves the whole object back.
 * With no login saved, reads give 0 and writes do nothing.
 */
package cn.ixdemex.datarecovery.data;

import android.content.Context;

import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.util.TokenManager;

/**
 * The saved login reply and start config, kept through TokenManager's object storage.
 */
public class UserDataStore {
    private static final String PREF_NAME = "user_data";
    private static final String KEY_LOGIN = "login_info";
    private static final String KEY_PRICE = "price_info";

    /** Never null: with nobody logged in, a reply with null data. */
    public static WWWXRes getLoginInfo(Context context) {
        Object saved = TokenManager.loadObject(context, PREF_NAME, KEY_LOGIN);
        // instanceof also rejects null and any other stored type, so both cases give a fresh
        // WWWXRes whose data is null.
        return saved instanceof WWWXRes ? (WWWXRes) saved : new WWWXRes();
    }

    public static void saveLoginInfo(Context context, WWWXRes loginInfo) {
        TokenManager.saveObject(context, loginInfo, PREF_NAME, KEY_LOGIN);
    }

    public static void clearLoginInfo(Context context) {
        // commit writes synchronously and removes only the login key, so the saved start config
        // stays in place.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(KEY_LOGIN).commit();
    }

    public static void savePrice(Context context, WWPriceRes priceRes) {
        TokenManager.saveObject(context, priceRes, PREF_NAME, KEY_PRICE);
    }

    /** The saved start config, or null before the first fetch. */
    public static WWPriceRes getPrice(Context context) {
        Object saved = TokenManager.loadObject(context, PREF_NAME, KEY_PRICE);
        return saved instanceof WWPriceRes ? (WWPriceRes) saved : null;
    }

    public static int getRemainCount(Context context) {
        WWWXRes.Response data = getLoginInfo(context).data;
        return data == null ? 0 : data.remainCount;
    }

    public static int getRemainCount2(Context context) {
        WWWXRes.Response data = getLoginInfo(context).data;
        return data == null ? 0 : data.remainCount2;
    }

    /** type 1: recovery count (remainCount), type 2: repair count (remainCount2). */
    public static void setRemainCount(Context context, int count, int type) {
        WWWXRes loginInfo = getLoginInfo(context);
        // Without login data there is no count to update, so nothing is saved.
        if (loginInfo.data == null) {
            return;
        }
        // Any other type value changes nothing, but the reply is still saved back unchanged.
        if (type == 1) {
            loginInfo.data.remainCount = count;
        } else if (type == 2) {
            loginInfo.data.remainCount2 = count;
        }
        saveLoginInfo(context, loginInfo);
    }
}
