/*
 * IOException subtype for network errors; it carries only a message.
 */
package com.network.ww;

import java.io.IOException;

public class WWNwException extends IOException {
    public WWNwException(String message) {
        super(message);
    }
}
