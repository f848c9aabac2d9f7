package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

/**
 * 支付宝订单生成
 *
 */
public class CGI024 extends CGI {

	@SerializedName("data")
	private CGI024_C01 extras;

	public CGI024_C01 getExtras() {
		return extras;
	}

	/**
	 * totalFee stays a string; the callers parse it and keep their own price when it does not
	 * parse.
	 */
	public static class CGI024_C01 {
		private String orderId;
		private String totalFee;

		public String getOrderId() {
			return orderId;
		}

		public String getTotalFee() {
			return totalFee;
		}
	}
}
