package cn.ixdemex.datarecovery.network.Response;

import com.network.base.BaseResponse;

import java.io.Serializable;

public class WWLoginOutRes extends BaseResponse {
    public Result data;

    public class Result implements Serializable{
        /**
         * Kept as an int rather than a boolean; reads 0 until assigned.
         */
        public int isDisable;
    }

}
