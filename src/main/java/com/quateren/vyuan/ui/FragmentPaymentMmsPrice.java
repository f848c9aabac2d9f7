package com.quateren.vyuan.ui;

import android.os.Bundle;

public class FragmentPaymentMmsPrice extends FragmentPaymentPrice {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type 1 selects the send-letter (mms) list and status, and must be set before onResume queries.
		serviceType = ActivityPaymentProductPrice.TYPE_MMS_SERVICE;
	}
}
