/*
 * Shows short toasts through the application context, so any code can call it without an activity;
 * showToast is an alias of show.
 */
package cn.ixdemex.datarecovery.example.util;

import android.text.TextUtils;
import android.widget.Toast;

import cn.ixdemex.datarecovery.WWApplication;

/**
 * Toasts through the application context.
 */
public class ToastUtils {

    public static void show(String message) {
        // A null message is shown as an empty toast instead of being passed on.
        Toast.makeText(WWApplication.getContext(), TextUtils.isEmpty(message) ? "" : message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String message) {
        show(message);
    }
}
