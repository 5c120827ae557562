/*
 * Extends WWBaseRes with a WWData payload of price options, service text and messages.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

public class WWPriceRes extends WWBaseRes {
    public WWData data;

}
