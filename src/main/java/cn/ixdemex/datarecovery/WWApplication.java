/*
 * Captures the application context and the screen width before any screen runs, then starts the
 * shared Retrofit manager with the app's network config. Activities, toasts and dialogs can read
 * these statics because they are set this early.
 */
package cn.ixdemex.datarecovery;

import android.app.Application;
import android.content.Context;

import cn.ixdemex.datarecovery.network.NetworkConfig;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.network.base.RetrofitManager;

/**
 * Application class (manifest android:name): keeps the context, the screen width that dialogs size
 * themselves with, and sets up the network layer.
 */
public class WWApplication extends Application {
    /**
     * Set once in onCreate; getContext returns null if it is called before the application has
     * been created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CommonUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        RetrofitManager.getInstance().init(context, new NetworkConfig());
    }

    public static Context getContext() {
        return context;
    }
}
