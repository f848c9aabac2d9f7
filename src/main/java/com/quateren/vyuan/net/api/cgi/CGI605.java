package com.quateren.vyuan.net.api.cgi;

/**
 * QQ登陆返回. The JSON comes from the QQ SDK, not from our server, so it does not extend CGI:
 * ret is the SDK's own "ret" (0 = success), not the "status" of CGI.
 */
public class CGI605 {

	private int ret;
	private String openid;
	private String access_token;
	private long expires_in;

	public int getRet() {
		return ret;
	}

	public String getOpenid() {
		return openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}
}
