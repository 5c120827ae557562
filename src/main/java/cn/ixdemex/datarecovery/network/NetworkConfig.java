/*
 * Supplies fixed connection settings to the network layer through NetConfig: the value 20 for the
 * connect, read and write timeouts, no cookie jar, and logging switched on.
 */
package cn.ixdemex.datarecovery.network;

import com.network.base.NetConfig;

import okhttp3.CookieJar;

public class NetworkConfig implements NetConfig {

    @Override
    public long getConnectTimeout() {
        return 20;
    }

    @Override
    public long getReadTimeout() {
        return 20;
    }

    @Override
    public long getWriteTimeout() {
        return 20;
    }

    @Override
    public CookieJar getCookieJar() {
        return null;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }
}
