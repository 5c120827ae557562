/*
 * Extends BaseImageRes with a data object holding a single url string.
 */
package cn.ixdemex.datarecovery.network.Response;

import cn.ixdemex.datarecovery.network.Response.base.BaseImageRes;

import java.io.Serializable;

public class WWDownloadRes extends BaseImageRes {
    public DownloadRes data;

    public class DownloadRes implements Serializable{
        public String url;
    }
}
