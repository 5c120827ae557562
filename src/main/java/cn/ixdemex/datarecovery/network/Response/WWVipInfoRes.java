/*
 * Extends WWBaseRes with VIP and pricing values: public fields for free, remaining and used
 * counts, a VIP flag, type and end date and a Price list, plus private fields behind getter and
 * setter pairs for button visibility, image items, batch prices, a message block, share text and
 * several integer switches. Nested types model the list elements and the message: Price and
 * BatchVipPriceBean each pair a name and type with WeChat and Alipay amounts, iList holds an image
 * url with open settings, ButtonHideInfo sets one button's visibility, and RectMessageInfo sets
 * how a message shows.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;
import java.util.List;

public class WWVipInfoRes extends WWBaseRes {
    /**
     * Public fields use capitalised names. IsVip here and the private isvip below are separate
     * fields, because Java names are case-sensitive, so one can be 1 while the other stays 0.
     */
    public int EnableGoodCommit;
    public int FreeCount;
    public int IsVip;
    /**
     * Holds Price elements, while the private prices list holds BatchVipPriceBean, which has the
     * same name, type and two amounts behind accessors but no isSelect flag.
     */
    public List<Price> PriceList;
    public int RemainCount;
    public int UsedCount;
    public String VipEndDate;
    public int VipType;
    /**
     * Each ButtonHideInfo pairs a button type with a show or hide state.
     */
    private List<ButtonHideInfo> bhinfo;
    private int isad;
    private int mfday;
    /**
     * A String kept alongside the int mfday; nothing in this class keeps the two in step.
     */
    private String smfday;
    private String fanswxname;

    /**
     * The field shares its name with its element type: in a type position iList means the nested
     * class, and in an expression it means this field.
     */
    private List<iList> iList;


    private int isfree;//1:需要关注公众号才能免费   0：拍照就 不需要关注公众号
    private List<BatchVipPriceBean> prices;
    private int isvip;//1:已经开通过会员  0:未开通会员
    /**
     * A RectMessageInfo holding the display mode, link switch, url, status-bar text and title for
     * one message.
     */
    private RectMessageInfo mesages;
    private int isonefree;
    private String shorturl;
    private int paytype;
    private String linkman;
    private int issetcode;
    private String sharecontent;
    private String sharetile;

    /**
     * Returns the list held in the field, not a copy, so changes a caller makes show up in this
     * response; it is null until set.
     */
    public List<ButtonHideInfo> getBhinfo() {
        return bhinfo;
    }

    public void setBhinfo(List<ButtonHideInfo> bhinfo) {
        this.bhinfo = bhinfo;
    }

    public int getIsad() {
        return isad;
    }

    public void setIsad(int isad) {
        this.isad = isad;
    }

    public int getMfday() {
        return mfday;
    }

    public void setMfday(int mfday) {
        this.mfday = mfday;
    }

    public String getSmfday() {
        return smfday;
    }

    public void setSmfday(String smfday) {
        this.smfday = smfday;
    }

    public String getFanswxname() {
        return fanswxname;
    }

    public void setFanswxname(String fanswxname) {
        this.fanswxname = fanswxname;
    }

    /**
     * Returns the stored list itself, as getBhinfo does.
     */
    public List<iList> getiList() {
        return iList;
    }

    public void setiList(List<iList> iList) {
        this.iList = iList;
    }

    /**
     * Reads 0 when never set, which the field's note gives as the case where no public-account
     * follow is required.
     */
    public int getIsfree() {
        return isfree;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    /**
     * Also returns the stored list itself, so edits through it change this response.
     */
    public List<BatchVipPriceBean> getPrices() {
        return prices;
    }

    public void setPrices(List<BatchVipPriceBean> prices) {
        this.prices = prices;
    }

    /**
     * Reads the private lower-case isvip, not the public IsVip.
     */
    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    /**
     * Returns the message object itself, so setters called on it change this response.
     */
    public RectMessageInfo getMesages() {
        return mesages;
    }

    public void setMesages(RectMessageInfo mesages) {
        this.mesages = mesages;
    }

    public int getIsonefree() {
        return isonefree;
    }

    public void setIsonefree(int isonefree) {
        this.isonefree = isonefree;
    }

    public String getShorturl() {
        return shorturl;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public int getIssetcode() {
        return issetcode;
    }

    public void setIssetcode(int issetcode) {
        this.issetcode = issetcode;
    }

    public String getSharecontent() {
        return sharecontent;
    }

    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }

    public String getSharetile() {
        return sharetile;
    }

    public void setSharetile(String sharetile) {
        this.sharetile = sharetile;
    }

    /**
     * Static, so a Price can be built without a WWVipInfoRes; isSelect starts false until a caller
     * sets it.
     */
    public static class Price implements Serializable{
        public String pricename;
        public double wxprice;
        public double aliprice;
        public int type;
        public boolean isSelect;
    }

    /**
     * Holds the same name, type and two amounts as Price, but in private fields behind getters and
     * setters, with no selection flag.
     */
    public static class BatchVipPriceBean implements Serializable {
        private String name;
        private int type;
        private double aliprice;
        private double wxprice;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getAliprice() {
            return aliprice;
        }

        public void setAliprice(double aliprice) {
            this.aliprice = aliprice;
        }

        public double getWxprice() {
            return wxprice;
        }

        public void setWxprice(double wxprice) {
            this.wxprice = wxprice;
        }
    }

    /**
     * fromServer is true for each instance built through its constructor. It reads false only
     * after setFromServer(false), or when restored by Java serialization from a stream that stored
     * false.
     */
    public static class iList implements Serializable{
        private boolean fromServer = true;  //是否是服务器的
        private String imgurl;
        private String openadd;
        private int isopen;

        public boolean isFromServer() {
            return fromServer;
        }

        public void setFromServer(boolean fromServer) {
            this.fromServer = fromServer;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getOpenadd() {
            return openadd;
        }

        public void setOpenadd(String openadd) {
            this.openadd = openadd;
        }

        public int getIsopen() {
            return isopen;
        }

        public void setIsopen(int isopen) {
            this.isopen = isopen;
        }
    }

    /**
     * Unlike the other element types here, this is a non-static inner class, so each instance is
     * tied to an enclosing WWVipInfoRes.
     */
    public class ButtonHideInfo implements Serializable{
        //1:自定义按钮
        //2：音乐上传
        //3：视频上次
        public int btype;
        //0:展示 1：隐藏(仅自定义按钮生效)
        public int state;
    }

    /**
     * Extends WWBaseRes, so each message also carries every WWBaseRes field.
     */
    public static class RectMessageInfo extends WWBaseRes implements Serializable {
        //0:不展示 1:弹出框  2:状态栏
        private int state;
        //是否开启链接：0:关 1:开
        private int isopen;
        //链接
        private String url;
        //状态栏分享链接
        private String messageinfo;
        //标题
        private String title;

        public String getMessageinfo() {
            return messageinfo;
        }

        public void setMessageinfo(String messageinfo) {
            this.messageinfo = messageinfo;
        }

        /**
         * A state never set reads 0, which the field's note gives as the value for not showing the
         * message.
         */
        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Likewise, an isopen never set reads 0, the link-off value.
         */
        public int getIsopen() {
            return isopen;
        }

        public void setIsopen(int isopen) {
            this.isopen = isopen;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
    /**
     * A static group of public fields with no accessors, not declared Serializable, unlike the
     * list element types above.
     */
    public static class VipOptionInfo {
        public String label;
        public int kind;
        public int minUse;
        public int maxUse;
        public int priority;
        public int enabled;
        public String hint;
        public int level;
    }
    /**
     * Another static public-field group, also not declared Serializable, holding a title, an int
     * type and text.
     */
    public static class VipNoticeInfo {
        public String title;
        public int type;
        public String text;
    }
}
