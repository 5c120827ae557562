/*
 * Shows one ongoing download-progress notification under a fixed id, built from a single
 * NotificationCompat builder held by a process-wide singleton. Construction gets the system
 * NotificationManager from the application context. On Android 8.0 and later it also registers a
 * channel whose id is the package name and binds the builder to it. Callers first call
 * updateProgress with isStart true to post the notification at 0%, then with isStart false to move
 * the bar; a value of 100 or more removes it.
 */
package cn.ixdemex.datarecovery.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.ixdemex.datarecovery.R;

public class NotificationHelper {

    /**
     * Every notify and the cancel use this id, so each call replaces the same notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 1234;

    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;


    private NotificationHelper(Context mContext) {
        init(mContext);
    }

    /**
     * Only the first caller's context is used, and only its application context is kept, so no
     * activity is held by the singleton.
     */
    public static NotificationHelper getInstance(Context mContext) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(mContext);
                }
            }
        }
        return instance;
    }

    private void init(Context mContext) {
        Context applicationContext = mContext.getApplicationContext();
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the package name, the same string that createChannel registers below.
        builder = new NotificationCompat.Builder(applicationContext, applicationContext.getPackageName());
        ChannelCreator.createChannel(notificationManager, builder, applicationContext.getPackageName(), applicationContext.getString(R.string.app_name));

    }


    /**
     * Example: (ctx, x, true) posts 0/100 with the text "正在下载..."; (ctx, 40, false) redraws the
     * bar at 40/100; (ctx, 100, false) cancels the notification at once. An isStart false call
     * only changes the builder made in init, keeping the title and flags set by the start call.
     */
    public void updateProgress(Context mContext, int progress, boolean isStart) {
        if (isStart) {
            if (builder == null) {
                init(mContext);
            }

            builder.setContentTitle(mContext.getString(R.string.app_name));
            builder.setTicker("图片恢复 正在更新，请稍后");
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            // Defaults are set on the shared builder, so every later notify built from it carries
            // them too; alerting only once keeps the progress updates silent.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setOnlyAlertOnce(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // Max 100 makes progress a percentage; indeterminate false draws a bar that fills to
            // the given value.
            builder.setProgress(100, 0, false);
            builder.setContentText("正在下载...");
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            if (builder != null) {
                // At 100 or above the notification is cancelled rather than shown as complete, so
                // the "下载完成" text set here is never posted.
                if (progress >= 100) {
                    builder.setContentText("下载完成");
                    builder.setProgress(100, 100, false);
                    notificationManager.cancel(NOTIFICATION_ID);
                } else {
                    builder.setProgress(100, progress, false);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        }


    }


    private static class ChannelCreator {
        static void createChannel(NotificationManager manager, NotificationCompat.Builder builder, String channelId, String channelName) {
            // An empty id or name is only logged; the channel is still created with it.
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
                Log.i("NotifyCompat", "安卓8.0的通知兼容库中 channeId 与 channelName 不能为empty");
            }
            // Channels exist only from API 26 on; below that no channel is made and the builder's
            // own defaults and priority apply instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                // canBypassDnd, canShowBadge and shouldShowLights only read values and change
                // nothing; the setters below are what configure the channel.
                notificationChannel.canBypassDnd();
                notificationChannel.canShowBadge();
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(false);
                notificationChannel.setBypassDnd(true);
                // VISIBILITY_SECRET keeps the notification off the secure lock screen.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.shouldShowLights();
                if (manager != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
                if (builder != null) {
                    builder.setChannelId(channelId);
                }
            }


        }
    }
}
