/*
 * Checked exception with an optional detail message and no cause; the no-argument form leaves the
 * message null.
 */
package com.quateren.vyuan.net;

public class NetworkNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkNotFoundException() {
        super();
    }

    public NetworkNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
