// Stand-in for the Tencent QQ SDK's no-network error (the request stand-in never reports one).
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
    private static final long serialVersionUID = 1L;
}
