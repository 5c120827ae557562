/*
 * Groups what WWPriceRes and WWDataHolder carry as data: the price options, service and business
 * text, a payment method code and update messages.
 */
package cn.ixdemex.datarecovery.network.Response;

import java.io.Serializable;
import java.util.List;

public class WWData implements Serializable {

    public List<ShowPriceTypes> showPriceTypes;

    public String serviceTip;

    public String startServiceInfo;

    public String startBizInfo;

    public int payMethod;

    public List<UpdateMsg> messageInfos;


    /**
     * A non-static inner class, so each UpdateMsg is tied to an enclosing WWData.
     */
    public class UpdateMsg implements Serializable{
        public int messageType;

        public String title;

        public String downloadUrl;

    }


}
