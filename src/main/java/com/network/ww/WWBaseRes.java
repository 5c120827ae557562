/*
 * Common fields of a server reply: a success flag, a message and an extra message, a status code
 * and a timestamp; getCode and setCode read and write statusCode.
 */
package com.network.ww;

import java.io.Serializable;

public class WWBaseRes implements Serializable {
    public String extraMessage;
    public boolean isSucceed;
    public String message;
    public int statusCode;
    public long timestamp;

    public int getCode() {
        return this.statusCode;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCode(int code) {
        this.statusCode = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
