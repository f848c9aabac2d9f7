/*
 * Checked exception that carries only a detail message, with no cause or code.
 */
package com.quateren.vyuan.net;

public class IllegalUrlException extends Exception {

    private static final long serialVersionUID = 1L;

    public IllegalUrlException(String detailMessage) {
        super(detailMessage);
    }
}
