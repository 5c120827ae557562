/*
 * Extends BaseImageRes with a data object holding a list of mdf strings, whereas WWQueryRes.Mdfs
 * holds one mdf per entry.
 */
package cn.ixdemex.datarecovery.network.Response;

import cn.ixdemex.datarecovery.network.Response.base.BaseImageRes;

import java.io.Serializable;
import java.util.List;

public class WWUploadRes extends BaseImageRes {
    public Res data;

    public class Res implements Serializable{
        public List<String> mdf;
    }
}
