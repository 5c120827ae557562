/*
 * Extends WWBaseRes with a data object describing one user: codes, union id, names and location,
 * an access token, VIP type and end date, free and remaining counters, renewal details, a
 * description and a mobile number.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWWXRes extends WWBaseRes {
    public Response data;

    public class Response implements Serializable{
        // 用户头像URL
        public String userHeader;
        public String userCode;
        public String unionId;
        public String userName;
        /**
         * A String here but an int in WWUploadCountRes.Response, so copying sex between the two
         * needs a conversion.
         */
        public String sex;
        public String nickName;
        public String accessToken;
        public String city;
        public String province;
        public String country;
        // 用户VIP状态
        public int vipType;
        public String vipEndTime;
        public int freeCount;
        public int freeCount2;
        // 剩余次数
        public int remainCount;
        public int remainCount2;
        public int isContinueVip;
        public String userDesc;
        public String mobile;
        public String continueGoodId;
    }
}
