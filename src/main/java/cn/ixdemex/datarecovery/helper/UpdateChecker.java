/*
 * Asks the server for the latest version and compares it with the installed version code. When the
 * server's version is newer, it offers an update dialog whose confirm button passes the download
 * URL to WWUpgradeService. The reply arrives as an object whose toString() is parsed by Gson into
 * WWUpdateRes. A second dialog path takes a WWUpInfoSetModelResponse and starts WWDLService with
 * its URL instead. The held context is used to build AlertDialogs, so it has to be an activity
 * context.
 */
package cn.ixdemex.datarecovery.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWUpInfoSetModelResponse;
import cn.ixdemex.datarecovery.network.Response.WWUpdateRes;
import cn.ixdemex.datarecovery.network.WWDLService;
import cn.ixdemex.datarecovery.upgrade.WWUpgradeService;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.google.gson.Gson;

public class UpdateChecker {
    private static final String TAG = "e";
    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        ApiRequests.checkUpgrade(context, new NetworkClient.ResultListener() {

            @Override
            public void onSuccess(Object object) {
                // object.toString() must be the reply's JSON text; Gson fills isSucceed, message
                // and data from it.
                WWUpdateRes updateRes = new Gson().fromJson(object.toString(), WWUpdateRes.class);
                if (updateRes.isSucceed) {
                    int currentVersion = CommonUtils.getVersionCode(context);
                    // Example: installed code 12 and server currentVersion 13 show the dialog,
                    // while a server value of 12 or less gives the up-to-date toast; integer
                    // version codes are compared, not version names.
                    if (currentVersion < updateRes.data.currentVersion) {
                        // false: a check started here never forces the update.
                        showUpdateDialog(updateRes.data.updateContent, updateRes.data.downloadUrl, false);
                    } else {
                        ToastUtils.show("已是最新版本");
                    }
                } else {
                    ToastUtils.show(updateRes.message);
                }
            }

            @Override
            public void onError(String errorMsg) {


                // A failed request gets the same toast as an up-to-date app; errorMsg is not
                // shown.
                ToastUtils.show("已是最新版本");
            }

        });

    }

    /**
     * With isForceUpdate there is no later button and outside touches are ignored, but the dialog
     * stays cancelable, so the back key still closes it.
     */
    public void showUpdateDialog(String updateContent, String downloadUrl, boolean isForceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新提示");
        builder.setMessage(updateContent);
        builder.setPositiveButton("立即更新", (dialogInterface, i) -> startDownload(downloadUrl, dialogInterface, i));
        if (!isForceUpdate) {
            builder.setNegativeButton("以后更新", (dialogInterface, i) -> dismissUpdateDialog(dialogInterface, i));
        }
        AlertDialog dialog = builder.create();
        if (isForceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    private void startDownload(String downloadUrl, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The dialog is dismissed first in every case; an empty or null URL then only shows a
        // toast.
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(context, "地址为空", Toast.LENGTH_SHORT).show();
        } else {
            WWUpgradeService.startService(context, downloadUrl, "", null);
        }
    }

    private static void dismissUpdateDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }


    ///////////////////下载
    private void showUpgradeDialog(WWUpInfoSetModelResponse mWWUpInfoSetModelResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("升级提示");
        builder.setMessage(mWWUpInfoSetModelResponse.getUpdatecontent());
        builder.setPositiveButton("立即更新", (dialogInterface, i) -> startUpgrade(mWWUpInfoSetModelResponse, dialogInterface, i));
        builder.setNegativeButton("以后更新", (dialogInterface, i) -> dismissUpgradeDialog(dialogInterface, i));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startUpgrade(WWUpInfoSetModelResponse mWWUpInfoSetModelResponse, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (TextUtils.isEmpty(mWWUpInfoSetModelResponse.getUrl())) {
            Toast.makeText(context, "地址为空", Toast.LENGTH_SHORT).show();
        } else {
            // The URL reaches WWDLService as the "url" extra, so the key here and the one the
            // service reads must stay the same.
            Intent it = new Intent(context, WWDLService.class);
            it.putExtra("url", mWWUpInfoSetModelResponse.getUrl());
            context.startService(it);
        }
    }

    private static void dismissUpgradeDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
