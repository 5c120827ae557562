/*
 * Keeps small pieces of app state in SharedPreferences, each under its own preferences file and
 * key. saveObject and loadObject store any Serializable object by writing it with Java
 * serialization and keeping the bytes as an uppercase hex string, which bytesToHex and hexToBytes
 * convert back and forth. The remaining setter and getter pairs hold single flags, the show-AD
 * mode and the auth string, and each getter returns a fixed default when its key was never
 * written. Those setters use apply, so the disk write is queued while a later getter in the same
 * process already sees the new value.
 */
package cn.ixdemex.datarecovery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class TokenManager {

    /**
     * Writes synchronously with commit. If serialization throws an IOException, for instance on an
     * object that is not Serializable, nothing is stored and any old value stays.
     */
    public static void saveObject(Context context, Object object, String prefName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            String objectHex = bytesToHex(bos.toByteArray());
            editor.putString(key, objectHex);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent, its value is empty, or reading fails with one of the
     * caught exceptions. Otherwise the object comes back as Object for the caller to cast.
     */
    public static Object loadObject(Context context, String prefName, String key) {
        byte[] bytes = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
            if (prefs.contains(key)) {
                String objectHex = prefs.getString(key, "");
                if (TextUtils.isEmpty(objectHex)) {
                    return null;
                }
                bytes = hexToBytes(objectHex);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each byte becomes two uppercase hex digits, padded with 0 below 0x10: byte 10 gives 0A, and
     * byte -1 masks to 255 and gives FF. Null input gives null and an empty array gives an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else if (bytes.length == 0) {
            return "";
        } else {
            // The capacity is only a starting size; the buffer grows to the two characters per
            // byte it needs.
            StringBuffer hex = new StringBuffer(bytes.length);
            String str = "";

            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] & 0X000000FF) < 0X10) {
                    hex.append("0");
                }

                str = Integer.toHexString(bytes[i] & 0X000000FF);

                hex.append(str.toUpperCase());
            }
            return hex.toString();
        }
    }

    /**
     * Upper-cases and trims first, so lowercase hex is accepted. An odd length or any character
     * outside 0-9 and A-F returns null.
     */
    public static byte[] hexToBytes(String hex) {
        String sourceStr = hex.toUpperCase().trim();
        if (sourceStr.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[sourceStr.length() / 2];
        for (int i = 0; i < sourceStr.length(); i++) {
            int left = sourceStr.charAt(i);
            if (left >= '0' && left <= '9') {
                // 48 is the code of '0' and 55 puts 'A' at 10, so the first digit of a pair
                // becomes its high nibble times 16.
                left = (left - 48) * 16;
            } else if (left >= 'A' && left <= 'F') {
                left = (left - 55) * 16;
            } else {
                return null;
            }
            // The index advances twice per pair, so after this step i is odd and i / 2 is the
            // pair's index. For 1F at i = 0, left = 16 and right = 15, so bytes[0] = 31.
            i++;
            int right = sourceStr.charAt(i);
            if (right >= '0' && right <= '9') {
                right = right - 48;
            } else if (right >= 'A' && right <= 'F') {
                right = right - 55;
            } else {
                return null;
            }
            bytes[i / 2] = (byte) (left + right);
        }

        return bytes;
    }

    //存储是否是第一次使用
    public static void setFirstUse(Context context, boolean isFirstUse) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("firstUse", isFirstUse);
        editor.apply();
    }

    public static boolean isFirstUse(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first use until setFirstUse(false) is
        // called.
        return mSharedPreferences.getBoolean("firstUse", true);
    }

    //存储是否是第一次进入Score
    public static void setFirstScore(Context context, boolean isFirstScore) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("Socre1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("firstSocre1", isFirstScore);
        editor.apply();
    }

    public static boolean isFirstScore(Context context) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences("Socre1", Context.MODE_PRIVATE);
        // Unlike isFirstUse, this defaults to false when never set.
        return mSharedPreferences.getBoolean("firstSocre1", false);
    }
    /** A click on the advertise dialog's offer stops showing it (CommonUtils.isFunctionHidden, 3). */
    public static void setAdClicked(Context context, boolean clicked) {
        // A click stores 0 and anything else stores 1, under the same key getShowAD reads.
        setShowAD(context, clicked ? 0 : 1);
    }

    //存储是否显示广告模块
    public static void setShowAD(Context context,int flag) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("ShowAD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("isShowAD", flag);
        editor.apply();
    }

    public static int getShowAD(Context context) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences("ShowAD", Context.MODE_PRIVATE);
        // -1 means no value was ever saved, which keeps it apart from the 0 and 1 that
        // setAdClicked writes.
        return mSharedPreferences.getInt("isShowAD", -1);
    }

    //存储是否显示主页广告模块
    public static void setShowMainAD(Context context,boolean flag) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("showMainAD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("showMainAD", flag);
        editor.apply();
    }

    public static boolean isShowMainAD(Context context) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences("showMainAD", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("showMainAD", false);
    }

    //存储first标记
    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("first", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("first", isFirstLaunch);
        editor.apply();
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("first", Context.MODE_PRIVATE);
        // Defaults to false when nothing was stored.
        return mSharedPreferences.getBoolean("first", false);
    }


    //存储auth信息
    public static void setAuth(Context context, String auth) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("auth", auth);
        editor.apply();
    }

    public static String getToken(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        // Reads the string setAuth wrote to the same file and key, or null if none was written.
        return mSharedPreferences.getString("auth", null);
    }

    //存储free标记
    public static void setFreeUsed(Context context,boolean isFree) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("free", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("free", isFree);
        editor.apply();
    }

    public static boolean isFreeUsed(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("free", Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("free", false);
    }

    /**
     * Delegates to CommonUtils.hasAccessToken rather than reading the auth value stored by this
     * class.
     */
    public static boolean isLoggedIn(Context context) {
        return CommonUtils.hasAccessToken(context);
    }
}
