/*
 * Shows an UpgradeDialog filled from a server reply or a VIP message, but only when that object's
 * flag is 1; any other value returns without building a dialog.
 */
package cn.ixdemex.datarecovery.helper;

import android.support.v7.app.AppCompatActivity;

import cn.ixdemex.datarecovery.dialog.UpgradeDialog;
import cn.ixdemex.datarecovery.network.Response.WWResponse;
import cn.ixdemex.datarecovery.network.Response.WWVipInfoRes;

public class DialogUtils {


    public static void showResponseDialog(AppCompatActivity activity, WWResponse wwResponse) {
        if (wwResponse.getState() != 1) {
            return;
        }
        UpgradeDialog upgradeDialog = new UpgradeDialog(activity);
        upgradeDialog.showResponse(wwResponse);
        upgradeDialog.show();
    }

    /**
     * getIsopen() is checked the same way as getState() above: any value but 1 leaves nothing
     * shown.
     */
    public static void showVipInfoDialog(AppCompatActivity activity, WWVipInfoRes.RectMessageInfo messageInfo) {
        if (messageInfo.getIsopen() != 1) {
            return;
        }

        UpgradeDialog upgradeDialog = new UpgradeDialog(activity);
        upgradeDialog.showMessageInfo(messageInfo);
        upgradeDialog.show();



    }
}
