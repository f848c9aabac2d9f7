// Stand-in for the Tencent QQ SDK's sign-in error (the login stand-in never reports one).
package com.tencent.tauth;

public class UiError {
}
