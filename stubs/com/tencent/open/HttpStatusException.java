// Stand-in for the Tencent QQ SDK's HTTP status error (the request stand-in never reports one).
package com.tencent.open;

public class HttpStatusException extends Exception {
    private static final long serialVersionUID = 1L;
}
