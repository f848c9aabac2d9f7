/*
 * Shows the logged-in user's membership periods and opens ActivityPaymentProductPrice for either
 * service type. Member data comes from a queryMemberBalance request sent on resume. isRequestData
 * limits this request to the first resume, until an action.service.change_vyuan broadcast clears
 * the flag; ActivityPaymentBankCard sends that broadcast after a payment. The reply updates the
 * shared login user and the two duration texts.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI028;
import com.umeng.analytics.MobclickAgent;

public class ActivityPaymentMemberCenter extends ActivityCommonThread implements View.OnClickListener {
	private static final String TAG = "ActivityPaymentMemberCenter";
	private TextView mmsText;
	private TextView vipText;
	private View mmsView;
	private View vipView;
	/**
	 * True once a balance request has gone out; mServiceChangeReceiver clears it so that the next
	 * onResume asks again.
	 */
	private boolean isRequestData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout, listeners and the receiver are set up only for a logged-in user.
		if (isLogin()) {
			setContentView(R.layout.activity_member_center);
			initActionBar(View.VISIBLE);
			setActionBarBack(true);
			setActionBarSingleTitle(R.string.STRING_PAYMENT_MEMBER);
			findViews();
			setListeners();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.service.change_vyuan");
			registerReceiver(mServiceChangeReceiver, filter);
		}
	}
	
	private void findViews() {
		mmsView = findViewById(R.id.mmsView);
		vipView = findViewById(R.id.vipView);
		mmsText = (TextView) findViewById(R.id.mmsText);
		vipText = (TextView) findViewById(R.id.vipText);
	}
	
	private void setListeners() {
		mmsView.setOnClickListener(this);
		vipView.setOnClickListener(this);
	}
	
	private void findData() {
		// The progress dialog stays up until onComplate handles the queryMemberBalance reply.
		showProgressDialog();
		requestData(RequestApi.queryMemberBalance, CGI028.class);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only on the logged-in path of onCreate, and unregistering a
		// receiver that was never registered throws, so the exception is ignored.
		try {
			unregisterReceiver(mServiceChangeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set before the request, so a quick pause and resume does not send a second
		// request while the first is in flight.
		if (!isRequestData) {
			isRequestData = true;
			findData();
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		if (cgi.getThreadId() == RequestApi.queryMemberBalance.id()) {
			if (cgi.isRetSuccess()) {
				CGI028 localBean = (CGI028) cgi;
				MyApp.loginUser.setIsVip(localBean.getExtras().getIsVip());
				MyApp.loginUser.setIsMms(localBean.getExtras().getIsMms());
				MyApp.loginUser.setAmount((int) localBean.getExtras().getAccount());
				// Each duration text is set only when its service time has both a start and an
				// end; otherwise the text from the layout is kept.
				if (localBean.getExtras().getServiceTime() != null && localBean.getExtras().getServiceTime().getMms() != null && !TextUtils.isEmpty(localBean.getExtras().getServiceTime().getMms().getStart()) && !TextUtils.isEmpty(localBean.getExtras().getServiceTime().getMms().getEnd())) {
					mmsText.setText(getString(R.string.STRING_PAYMENT_DURATION_FORMAT, localBean.getExtras().getServiceTime().getMms().getStart(), localBean.getExtras().getServiceTime().getMms().getEnd()));
				}
				if (localBean.getExtras().getServiceTime() != null && localBean.getExtras().getServiceTime().getVip() != null && !TextUtils.isEmpty(localBean.getExtras().getServiceTime().getVip().getStart()) && !TextUtils.isEmpty(localBean.getExtras().getServiceTime().getVip().getEnd())) {
					vipText.setText(getString(R.string.STRING_PAYMENT_DURATION_FORMAT, localBean.getExtras().getServiceTime().getVip().getStart(), localBean.getExtras().getServiceTime().getVip().getEnd()));
				}
			}
			// Dismissed whether or not the reply succeeded, so a failed request does not leave the
			// dialog showing.
			dismissProgressDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both rows open the same price screen and differ only in the SERVICE_TYPE extra.
		switch (v.getId()) {
			case R.id.mmsView:
				Intent mmsIntent = new Intent(ActivityPaymentMemberCenter.this, ActivityPaymentProductPrice.class);
				mmsIntent.putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, ActivityPaymentProductPrice.TYPE_MMS_SERVICE);
				gotoActivity(mmsIntent, ScreenAnim.ZOON_IN);
				break;
			case R.id.vipView:
				Intent vipIntent = new Intent(ActivityPaymentMemberCenter.this, ActivityPaymentProductPrice.class);
				vipIntent.putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, ActivityPaymentProductPrice.TYPE_VIP_SERVICE);
				gotoActivity(vipIntent, ScreenAnim.ZOON_IN);
				break;
		}
	}

	private BroadcastReceiver mServiceChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks the data as stale; the reload waits for onResume, so no request starts
			// while this screen is in the background.
			if (intent != null && "action.service.change_vyuan".equals(intent.getAction())) {
				isRequestData = false;
			}
		}
	};
	
	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_PAYMENT;
	}
}
