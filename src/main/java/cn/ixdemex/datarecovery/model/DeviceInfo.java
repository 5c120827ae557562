/*
 * Collects device details once, at construction: the build model and OS release, an ID and a
 * carrier from CommonUtils, a channel number read from app metadata, and the type of the active
 * network.
 */
package cn.ixdemex.datarecovery.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.ixdemex.datarecovery.util.CommonUtils;

public class DeviceInfo {

    public int channel;
    public String model;
    public String deviceId;
    public String networkType;
    public int netType;
    public String carrier;
    public String osVersion;

    public DeviceInfo(Context context) {
        // Integer.parseInt throws NumberFormatException when the metadata text is not a decimal
        // integer, so construction then fails.
        channel = Integer.parseInt(CommonUtils.getMetaData(context, "UMENG_CHANNEL"));
        model = Build.MODEL;
        deviceId = CommonUtils.getAndroidId(context);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, networkType becomes an empty string and netType becomes -1.
        networkType = network == null ? "" : network.getTypeName();
        netType = network == null ? -1 : network.getType();
        carrier = CommonUtils.getCarrier(context);
        osVersion = Build.VERSION.RELEASE;
    }
}
