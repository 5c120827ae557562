/*
 * Holds only the numeric code, with no message field; a code that is never set reads as 0.
 */
package cn.ixdemex.datarecovery.network.Response.base;

import java.io.Serializable;

/**
 * Envelope of the repair service's replies (upload, status, download): code 200 is success.
 */
public class BaseImageRes implements Serializable {
    public int code;
}
