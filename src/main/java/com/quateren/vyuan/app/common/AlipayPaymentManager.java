package com.quateren.vyuan.app.common;

import com.quateren.vyuan.utils.StringUtils;

/**
 * Builds the Alipay order text for an order made by the server (queryAlipayMiniOrder). The app
 * holds no merchant key, so the pay info is the order text unsigned.
 */
public class AlipayPaymentManager {
	private static AlipayPaymentManager manager;

	public static AlipayPaymentManager getInatance() {
		if (manager == null) {
			manager = new AlipayPaymentManager();
		}
		return manager;
	}

	/**
	 * Order for a service product; price is already formatted, e.g. "30.00".
	 */
	public String getOrderInfo(String orderId, String productName, String price) {
		return buildOrderInfo(orderId, productName, price);
	}

	/**
	 * Order for a coin recharge. The count is taken from the product's price (FragmentPaymentPrice),
	 * so the fee is one yuan a coin.
	 */
	public String getYuandianOrderInfo(String orderId, int ydCount) {
		return buildOrderInfo(orderId, ydCount + "金币",
				StringUtils.formatDecimalNumber(ydCount));
	}

	/**
	 * The string handed to PayTask.pay.
	 */
	public String getPayInfo(String orderInfo) {
		return orderInfo;
	}

	private String buildOrderInfo(String orderId, String subject, String totalFee) {
		return new StringBuilder().append("out_trade_no=\"").append(orderId)
				.append("\"&subject=\"").append(subject)
				.append("\"&body=\"").append(subject)
				.append("\"&total_fee=\"").append(totalFee).append("\"")
				.toString();
	}
}
