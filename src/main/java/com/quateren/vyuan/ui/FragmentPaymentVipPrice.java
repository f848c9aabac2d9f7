/*
 * Price page for the VIP service, fixed by setting serviceType after the base onCreate.
 */
package com.quateren.vyuan.ui;

import android.os.Bundle;

public class FragmentPaymentVipPrice extends FragmentPaymentPrice {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceType = ActivityPaymentProductPrice.TYPE_VIP_SERVICE;
	}
}
