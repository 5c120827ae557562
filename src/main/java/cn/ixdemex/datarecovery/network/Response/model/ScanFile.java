/*
 * Only adds the typed data payload to the shared WWBaseRes envelope; callers read it from the
 * public data field.
 */
package cn.ixdemex.datarecovery.network.Response.model;

import cn.ixdemex.datarecovery.network.Response.WWData;

import com.network.ww.WWBaseRes;

/**
 * Reply of ApiService.fetchStartConfigInfo: the start config (price plans, update messages).
 */
public class ScanFile extends WWBaseRes {
    public WWData data;
}
