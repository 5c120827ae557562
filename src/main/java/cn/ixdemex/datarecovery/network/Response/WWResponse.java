/*
 * Extends WWBaseRes with a ResponseDetail data field and private update values (state, version
 * name and code, update time, update content and a url), each reached through a getter and setter
 * pair.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWResponse extends WWBaseRes {

    /**
     * ResponseDetail is private, so only code inside WWResponse can name that type or read its
     * fields directly.
     */
    public ResponseDetail data;

    private int state;
    private String ver;
    private int vercode;
    private String updatetime;
    private String updatecontent;

    private String url;

    /**
     * Returns 0 until setState runs, because int fields default to 0; the String getters below
     * return null in the same case.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getVercode() {
        return vercode;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Non-static as well as private, so each instance is tied to an enclosing WWResponse.
     */
    private class ResponseDetail implements Serializable{
        public int code;
        public String name;
        public String content;
        public String url;
    }
}
