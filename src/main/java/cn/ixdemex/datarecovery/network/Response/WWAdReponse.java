package cn.ixdemex.datarecovery.network.Response;

import com.network.base.BaseResponse;

import java.io.Serializable;

public class WWAdReponse extends BaseResponse {
    public AdReposne data;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing response.
     */
    public class AdReposne implements Serializable {
        public int status;
        public String message;

    }
}
