/*
 * Clicks the scanning screen's recovery button in code, so whatever that button's click listener
 * does runs here too.
 */
package cn.ixdemex.datarecovery.flow;

import cn.ixdemex.datarecovery.ui.WWScanningActivity;

/**
 * Starts the recovery of the scanning screen's current selection, the way its recovery button does.
 */
public class RecoveryFlow {

    public static void start(WWScanningActivity activity) {
        activity.recoveryButton.performClick();
    }
}
