/*
 * Carries the same update values as WWResponse (state, version name and code, update time, update
 * content and a url) in private fields behind getter and setter pairs, but has no data field.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

/**
 * Declares Serializable itself; its own fields are ints and Strings, which Java serialization
 * writes by value.
 */
public class WWUpInfoSetModelResponse extends WWBaseRes implements Serializable {

    private int state;
    private String ver;
    private int vercode;
    private String updatetime;
    private String updatecontent;

    private String url;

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

    /**
     * Returns 0 when vercode was never set, and getVer returns null in that case.
     */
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
}
