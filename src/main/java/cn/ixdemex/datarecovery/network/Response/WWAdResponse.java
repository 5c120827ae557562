/*
 * Adds a data object with its own status and message to the base envelope. dataMessage returns
 * data.message whenever data exists, even when that message is null. It falls back to the
 * envelope's message only when there is no data.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

import java.io.Serializable;

public class WWAdResponse extends WWBaseRes {
    public AdResponse data;

    /** data.message, or the envelope's message when a failed reply carries no data. */
    public String dataMessage() {
        return data != null ? data.message : message;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing response.
     */
    public class AdResponse implements Serializable {
        public int status;
        public String message;

    }
}
