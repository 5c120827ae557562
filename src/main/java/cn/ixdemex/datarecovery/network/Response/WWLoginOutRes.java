/*
 * Extends WWBaseRes with a data object holding one integer, isDisable, which reads 0 when never
 * set.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWLoginOutRes extends WWBaseRes {
    public Result data;

    public class Result implements Serializable{
        public int isDisable;
    }

}
