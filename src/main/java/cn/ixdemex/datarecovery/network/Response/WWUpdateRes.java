/*
 * Extends WWBaseRes with a data object giving the current version as an integer, plus update
 * content, a download url and an update time.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWUpdateRes extends WWBaseRes {
    public UpdateRes data;

    public class UpdateRes implements Serializable{
        /**
         * An int, so a response without this value reads as version 0.
         */
        public int currentVersion;
        public String updateContent;
        public String downloadUrl;
        public String updateTime;
    }

}
