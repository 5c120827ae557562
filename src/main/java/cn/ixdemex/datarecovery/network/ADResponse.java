/*
 * Holds a server reply whose data field is a list of entries, each with an image, texts, a
 * download link and integer flags for browser opening, closing, type and product id.
 */
package cn.ixdemex.datarecovery.network;

import com.network.ww.WWBaseRes;

import java.io.Serializable;
import java.util.List;

public class ADResponse extends WWBaseRes {

    public class Res implements Serializable{
        public String dvertisement;
        public String appImg;
        public String name;
        public String title;
        public String description;
        public String downloadUrl;
        public int isOpenBrowser;
        public int isClose;
        public int type;
        public int productId;
        public String createTime;
    }

    public List<Res> data;

}
