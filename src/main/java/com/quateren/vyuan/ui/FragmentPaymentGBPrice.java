package com.quateren.vyuan.ui;

import android.os.Bundle;

public class FragmentPaymentGBPrice extends FragmentPaymentPrice {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type 3 selects the gold-coin list and balance, and must be set before onResume queries.
		serviceType = ActivityPaymentProductPrice.TYPE_GB_SERVICE;
	}
}
