/*
 * Keeps one static network state, set from ConnectivityManager or from a successful ping, and
 * pushes each change to observers held in a map by key. setState stores the value and calls every
 * observer on the caller's thread. Each of those calls also runs isOnline, which pings when the
 * state is neither wifi nor mobile. The ping starts a system process and waits for it, so
 * isOnline, isNetworkConnected, setState and notifyObservers can block.
 */
package com.network.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络工具类
 */
public class NetworkUtils {
    private static Map<String, NetworkObserver> observers = new ConcurrentHashMap<>();
    /**
     * 关闭网络
     */
    private static final int STATE_OFFLINE = -1;
    /**
     * 移动网络
     */
    private static final int STATE_MOBILE = 0;
    /**
     * wifi网络
     */
    private static final int STATE_WIFI = 1;

    /**
     * -2 matches none of the constants, so until updateState or setState runs, isOnline falls
     * through to the ping.
     */
    private static int state = -2;


    /**
     * 判断是否连接网络 通过ping 百度域名的方式
     *
     * @return true or false
     */
    public static boolean isOnline() {
        // Wifi or mobile answers true without a ping. Otherwise a successful ping sets the state
        // to STATE_WIFI, even on a mobile link. setState then notifies observers, and their nested
        // isOnline calls now return true at once instead of pinging again.
        boolean result = false;
        switch (state) {
            case STATE_OFFLINE:
                break;
            case STATE_WIFI:
                result = true;
                break;
            case STATE_MOBILE:
                result = true;
                break;
        }
        if (result) {
            return true;
        }
        result = pingHost();
        if (result) {
            setState(STATE_WIFI);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判定当前网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Queries ConnectivityManager directly and never reads or writes the cached state. Any
        // exception, such as from a null context, and any connected type other than wifi or mobile
        // both fall back to the ping.
        boolean result = false;
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = true;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        if (!result) {
            result = pingHost();
        }
        return result;
    }


    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        NetworkUtils.state = state;
        notifyObservers();
    }

    /**
     * A connected network of another type leaves the state unchanged and notifies nobody.
     */
    public static void updateState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // 有网络连接
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {  // wifi连接
                setState(STATE_WIFI);
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // 手机网络连接
                setState(STATE_MOBILE);
            }
        } else {  // 无网络
            setState(STATE_OFFLINE);
        }
    }

    //注册网络状态的观察者
    public static void registerObserver(String key, NetworkObserver observer) {
        // An empty key is ignored; registering an existing key replaces its observer.
        if(TextUtils.isEmpty(key)) return;
        if (observers == null) {
            observers = new ConcurrentHashMap<>();
        }

        if (observers.containsKey(key)) {
            observers.remove(key);
        }

        observers.put(key, observer);
        // The observer must not be null: it is called at once, off the caller's thread, because
        // it may wait for a ping.
        new Thread(() -> observer.update(state, isOnline())).start();
    }

    //注销网络状态的观察者
    public static void unregisterObserver(String key) {
        if(TextUtils.isEmpty(key)) return;
        if (observers == null || observers.size() == 0) {
            return;
        }

        NetworkObserver value = observers.get(key);

        // An unknown key is a no-op.
        if (value == null) return;
        observers.remove(key);
    }

    public static void notifyObservers() {

        // Iterating a ConcurrentHashMap key set tolerates concurrent register and unregister
        // calls. A key removed after the set was read gives null, which is skipped.
        Set<String> keys = observers.keySet();
        if (keys.size() == 0) {
            return;
        }

        for (String key : keys) {
            NetworkObserver value = observers.get(key);
            if (value != null) {
                value.update(state, isOnline());
            }
        }
    }

    /**
     * Sends three pings to a fixed host and treats exit status 0 as reachable. Standard output is
     * drained before waitFor so the process cannot stall on a full pipe. IOException and
     * InterruptedException both count as unreachable, and the process is destroyed in every case.
     */
    private static boolean pingHost() {
        final String strip_count = "-c 3";//发包次数
        final String strip_timeout = "-w 100";//发包超时时间
        final String ping_strip = "ping " + strip_count + " " + strip_timeout + " ";

        final String ping_address = "www.baidu.com";//baidu

        Process process = null;
        String result = null;
        boolean reachable = false;

        try {
            process = Runtime.getRuntime().exec(ping_strip + ping_address);

            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            int status = process.waitFor();

            if (status == 0) {
                reachable = true;
                result = "successful~";
            } else {
                reachable = false;
                result = "failed~ cannot reach the IP address";
            }
        } catch (IOException e) {
            result = "failed~ IOException";
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
        } finally {
            Log.i("TTT", "result = " + result);
            if (process != null) {
                process.destroy();
            }
        }

        return reachable;
    }


}
