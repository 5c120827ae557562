/*
 * Holds the update information a server response carries: a state flag, update text and time, a
 * download URL, a version name and a numeric version code. It extends the shared base response, so
 * it also carries the success flag, message and status code. Each field has a plain getter and
 * setter, and the class is Serializable like its base.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWUpInfoSetModelResWW extends WWBaseRes implements Serializable {
    private int state;
    private String updatecontent;
    private String updatetime;
    private String url;
    private String ver;
    private int vercode;

    public int getState() {
        return state;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }

    public int getVercode() {
        return vercode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setVercode(int vercode) {
        this.vercode = vercode;
    }
}
