/*
 * Extends WWBaseRes with a data object holding a body, a payment method code, a return message and
 * a Para block of payment request parameters.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWPlayRes extends WWBaseRes {
    public PlayRes data;

    public class PlayRes implements Serializable{

        public String body;

        public int payMethod;

        public String returnMsg;

        public Para parameter;
    }

    public class Para implements Serializable{
        //应用Id
        public String appid;
        //商户号
        public String partnerid;
        //预支付交易会话ID
        public String prepayid;
        //扩展字段
        public String packageX;
        //随机字符串
        public String noncestr;
        //签名
        public String sign;
        //时间戳
        public String timestamp;
    }

}
