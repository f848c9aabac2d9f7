/*
 * Confirms a product order and offers four ways to pay: Alipay, bank card, recharge card, or the
 * in-app coin balance. The bank card and recharge card options open their own activities with the
 * same product extras. Alipay first asks the server for an order id, builds the order and pay
 * strings through AlipayPaymentManager and hands them to PayTask. The coin option sends a purchase
 * request only when the balance covers the price. A successful Alipay or coin purchase shows a
 * confirmation dialog; dismissing it queries the balance, and that reply broadcasts changes,
 * updates the user and closes the payment activities. A receiver registered in onCreate logs an
 * Umeng event for each pay-success broadcast, including the one this class sends.
 */
package com.quateren.vyuan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.app.common.AlipayPaymentManager;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI024;
import com.quateren.vyuan.net.api.cgi.CGI028;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.view.common.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 购买页，带用户确认信息
 */
public class ActivityPaymentPayOrder extends ActivityPaymentBase implements
		View.OnClickListener {
	/**
	 * Sent after the balance query here and on the recharge-card page; mBroadcastReceiver counts
	 * each one it receives.
	 */
	public static final String ACTION_PAY_SUCCESS_BROADCAST = "action_pay_success_broadcast";
	private static final String TAG = "ActivityPaymentPayOrder";

	public static String UMengFunnel = null;

	private View alipayView;
	private View bankCardView;
	private View mobileCardView;
	private View ybView;
	private TextView ybSubTitleText;

	/**
	 * Count read from EXTRA_SERVICE_YB_COUNT. It is forwarded to the bank card and recharge card
	 * pages and used for the Alipay order info when productId is "1".
	 */
	private int ydCount;
	/**
	 * Set from the order-id reply before the Alipay order info is built.
	 */
	private String orderId;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			try {
				if(intent != null) {
					if(ACTION_PAY_SUCCESS_BROADCAST.equals(intent.getAction())) {
						UmengUtils.onEvent(ActivityPaymentPayOrder.this, 
								UmengUtils.EventCount.ActPayOrder, 
								UmengUtils.EventCount.payOrderSuccess);
					}
				}
			} catch(Exception e) {}
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLogin()) {
			setContentView(R.layout.activity_payment_pay_order);
			initActionBar(View.VISIBLE);
			setActionBarBack(true);
			setActionBarSingleTitle(R.string.STRING_PAYMENT_ORDER_CONFIRM);
			// Defaults to 0 when the extra is absent.
			ydCount = getIntent().getIntExtra("EXTRA_SERVICE_YB_COUNT", 0);
			if (AppLog.ENABLE_I) {
				AppLog.i(TAG, AppLog.getJsonLogs("bundle params", "productId",
						productId, "productName", productName, "productPrice",
						productPrice, "yuandianCount", ydCount));
			}
			// Leaves before any view lookup or receiver registration when the inherited product
			// fields are empty or the price is not positive.
			if (TextUtils.isEmpty(productName) || productPrice <= 0
					|| TextUtils.isEmpty(productId)) {
				finish();
				return;
			}
			findViews();
			setListeners();
			refreshViews();
			
			// Registered only when onCreate reaches this point, which is why onDestroy guards the
			// unregister call.
			IntentFilter filter = new IntentFilter(ACTION_PAY_SUCCESS_BROADCAST);
	        registerReceiver(mBroadcastReceiver, filter);

		}
	}
	
	@Override
	public void onFirstActionButtonClick(View v) {
		super.onFirstActionButtonClick(v);
		paySuccess();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which happens when onCreate left early.
		try{unregisterReceiver(mBroadcastReceiver);}catch (Exception e){}
	}

	private void findViews() {
		super.findSelectedProductViews();
		alipayView = findViewById(R.id.alipayView);
		bankCardView = findViewById(R.id.bankCardView);
		mobileCardView = findViewById(R.id.mobileCardView);
		ybView = findViewById(R.id.ybView);
		ybSubTitleText = (TextView) findViewById(R.id.ybSubTitleText);
	}

	private void setListeners() {
		alipayView.setOnClickListener(this);
		bankCardView.setOnClickListener(this);
		mobileCardView.setOnClickListener(this);
		ybView.setOnClickListener(this);
	}

	private void refreshViews() {
		super.refreshSelectedProductViews();
		ybSubTitleText.setText(getString(R.string.STRING_PAYMENT_GB_FORMAT,
				String.valueOf((int) MyApp.loginUser.getAmount())));
		// For product "1" the coin option and its divider are hidden, so that product cannot be
		// bought with the balance; other products also refresh the base class's order views.
		if("1".equals(productId)){
			ybView.setVisibility(View.GONE);
			findViewById(R.id.deviderMobileCard).setVisibility(View.GONE);
		}else {
			super.refreshSelectedOrderProductViews();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.alipayView: //支付宝
			requestOrderId();
			break;
		case R.id.bankCardView: //银行卡
			intent = new Intent(this, ActivityPaymentBankCard.class);
			intent.putExtra("extra_service_product_id", productId);
			intent.putExtra("extra_service_product_name", productName);
			intent.putExtra("extra_service_product_price", productPrice);
			// Same extra keys as getServicePayIntent, so the bank card page receives the same
			// product data.
			intent.putExtra("EXTRA_SERVICE_YB_COUNT", ydCount);
			gotoActivity(intent, ScreenAnim.ZOON_IN);
			sendBroadcast(new Intent("action.service.change_vyuan")); // 刷新虚拟币显示
			break;
		case R.id.mobileCardView: //充值卡
			intent = new Intent(this, ActivityPaymentMobileCard.class);
			intent.putExtra("extra_service_product_id", productId);
			intent.putExtra("extra_service_product_name", productName);
			intent.putExtra("extra_service_product_price", productPrice);
			intent.putExtra("EXTRA_SERVICE_YB_COUNT", ydCount);
			gotoActivity(intent, ScreenAnim.ZOON_IN);
			break;
		case R.id.ybView: //虚拟币
			// Example: with a balance of 50 and a price of 30 the purchase request is sent; with a
			// balance of 20 only the toast is shown.
			if (MyApp.loginUser.getAmount() >= productPrice) {
				showProgressDialog();
				requestData(RequestApi.editBuyProductByGoldCoin, CGI.class,
						RequestParams.productId.get(), productId);
			} else {
				showToast(R.string.STRING_PAYMENT_PAY_TYPE_BALANCE_LIMIT);
			}
			break;
		}
	}

	private void requestOrderId() {
		showProgressDialog();
		// The price is sent as text formatted by StringUtils.formatDecimalNumber, alongside the
		// product id.
		requestData(RequestApi.queryAlipayMiniOrder, CGI024.class,
				RequestParams.money.get(),
				StringUtils.formatDecimalNumber(productPrice),
				RequestParams.productId.get(), productId);
	}

	private void paySuccess() {
		CustomDialog dialog = DialogUtils.buildAlertDialog(
				ActivityPaymentPayOrder.this,
				0,
				getString(R.string.STRING_COMMON_COMFIRM), "已成功支付，服务稍后生效！",
				getString(R.string.STRING_COMMON_OK), null, null, null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 查询虚拟币余额
				showProgressDialog();
				requestData(RequestApi.queryMemberBalance, CGI028.class);
			}
		});
		dialog.show();
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		if (cgi.getThreadId() == RequestApi.queryAlipayMiniOrder.id()) {//生成订单过程
			if (cgi.isRetSuccess()) {
				CGI024 localBean = (CGI024) cgi;
				orderId = localBean.getExtras().getOrderId();
				String totalFee = localBean.getExtras().getTotalFee();
				// If totalFee is missing or cannot be parsed, the value stays 0 and productPrice
				// keeps its old value; only a positive server total replaces it, for example
				// "12.5" gives 12.5.
				double totalFeeDouble = 0;
				try {
					totalFeeDouble = Double.parseDouble(totalFee);
				} catch (Exception ex) {
				}
				if (totalFeeDouble > 0) {
					productPrice = totalFeeDouble;
				}
				String orderInfo = null;
				// Product "1" builds its order info from the order id and ydCount; other products
				// use the name and the possibly updated price.
				if("1".equals(productId)){//悦点的支付
					orderInfo = AlipayPaymentManager.getInatance()
							.getYuandianOrderInfo(orderId, ydCount);
				}else {//普通支付
					orderInfo = AlipayPaymentManager.getInatance().getOrderInfo(
							orderId, productName,
							StringUtils.formatDecimalNumber(productPrice));
				}
				String payInfo = AlipayPaymentManager.getInatance().getPayInfo(
						orderInfo);
				// On success the confirmation dialog is shown; on failure the memo is shown as a
				// toast only when it is not empty.
				PayTask payTask = new PayTask(this, new PayTask.OnPayListener() {
					@Override
					public void onPaySuccess(Context context,
							String resultStatus, String memo, String result) {
						paySuccess();
					}

					@Override
					public void onPayFailed(Context context,
							String resultStatus, String memo, String result) {
						if (!TextUtils.isEmpty(memo)) {
							showToast(memo);
						}
					}
				});
				payTask.pay(payInfo);
				// The progress dialog is closed right after pay() is called, not when the payment
				// result arrives.
				dismissProgressDialog();
			} else {
				// A failed order-id reply shows a toast and does not start PayTask.
				showToast(R.string.STRING_PAYMENT_PAYORDER_GEN_FAILED);
				dismissProgressDialog();
			}
		} else if (cgi.getThreadId() == RequestApi.editBuyProductByGoldCoin
				.id()) {
			// Coin purchase reply: the progress dialog is closed, and the confirmation is shown
			// only on success.
			dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				paySuccess();
			}
		} else if (cgi.getThreadId() == RequestApi.queryMemberBalance.id()) {
			// Broadcasts and the closing of the page happen whether or not the balance query
			// succeeded; the user's VIP, MMS and amount fields change only on success.
			sendBroadcast(new Intent(ACTION_PAY_SUCCESS_BROADCAST)); //通知
			sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			sendBroadcast(new Intent("action.service.change_vyuan"));
			dismissProgressDialog();
			finishAllActivity(ACTIVITY_TYPE_PAYMENT, false);
			if (cgi.isRetSuccess()) {
				CGI028 cgi028 = (CGI028) cgi;
				MyApp.loginUser.setIsVip(cgi028.getExtras().getIsVip());
				MyApp.loginUser.setIsMms(cgi028.getExtras().getIsMms());
				MyApp.loginUser.setAmount((int) cgi028.getExtras().getAccount());
			}
			finish(ScreenAnim.ZOON_OUT);
		}
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_PAYMENT;
	}

	/**
	 * Builds the launch intent under the same extra keys that onClick forwards to the other
	 * payment pages.
	 */
	public static final Intent getServicePayIntent(Activity activity,
			String productId, String productName, double price, int ydCount) {
		Intent intent = new Intent(activity, ActivityPaymentPayOrder.class);
		intent.putExtra("extra_service_product_id", productId);
		intent.putExtra("extra_service_product_name", productName);
		intent.putExtra("extra_service_product_price", price);
		intent.putExtra("EXTRA_SERVICE_YB_COUNT", ydCount);
		return intent;
	}

}
