/*
 * Result of the web payment order request: Gson reads the "data" object into extras, whose uri is
 * the payment page address.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

/**
 * 支付宝网页支付订单
 *
 */
public class CGI025 extends CGI {

	@SerializedName("data")
	private CGI025_C01 extras;

	public CGI025_C01 getExtras() {
		return extras;
	}

	public static class CGI025_C01 {
		private String uri; //支付页面地址

		public String getUri() {
			return uri;
		}
	}
}
