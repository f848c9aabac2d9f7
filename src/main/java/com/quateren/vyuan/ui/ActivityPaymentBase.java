/*
 * Shared base for payment screens: it reads the chosen product's id, name and price from the
 * launching intent and renders them as HTML order text. Subclasses must call
 * findSelectedProductViews before either refresh method, because both write to orderText.
 */
package com.quateren.vyuan.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.utils.StringUtils;

public class ActivityPaymentBase extends ActivityCommonThread {
	protected TextView orderText; //订单信息
	//选择的服务
	protected String productId;
	protected String productName;
	protected double productPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		productId = getIntent().getStringExtra("extra_service_product_id");
		productName = getIntent().getStringExtra("extra_service_product_name");
		// A missing price extra becomes 0, which ActivityPaymentBankCard treats as invalid input.
		productPrice = getIntent().getDoubleExtra("extra_service_product_price", 0);
	}

	protected void findSelectedProductViews() {
		orderText = (TextView) findViewById(R.id.orderText);
	}

	protected void refreshSelectedProductViews() {
		// Both lines come from the same format string, with the line break embedded in the name,
		// and the joined text is parsed by Html.fromHtml.
		String order1 = getString(R.string.STRING_PAYMENT_ORDER_FORMAT, "购买服务：", productName + "<br/>");
		String order2 = getString(R.string.STRING_PAYMENT_ORDER_FORMAT, "服务价格：", getString(R.string.STRING_PAYMENT_PRODUCT_PRICE_FORMAT, StringUtils.formatDecimalNumber(productPrice)));
		orderText.setText(Html.fromHtml(order1 + order2));
	}
	
	protected void refreshSelectedOrderProductViews() {
		String order1 = getString(R.string.STRING_PAYMENT_ORDER_FORMAT, "购买服务：", productName + "<br/>");
		// Adds a second price from the price cast to int, so a price of 12.9 shows as 12 in that
		// part.
		String order2 = getString(R.string.STRING_PAYMENT_ORDER_FORMAT, "服务价格：", getString(R.string.STRING_PAYMENT_PRODUCT_PRICE_FORMAT, StringUtils.formatDecimalNumber(productPrice)) + "或" + getString(R.string.STRING_PAYMENT_PRODUCT_GB_PRICE_FORMAT, String.valueOf((int) productPrice)));
		orderText.setText(Html.fromHtml(order1 + order2));
	}
}
