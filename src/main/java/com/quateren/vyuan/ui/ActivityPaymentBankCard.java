/*
 * Runs a payment through a web page. It checks the product extras read by ActivityPaymentBase,
 * asks the server for an order, loads the returned URL in a WebView and watches page URLs for
 * success and failure markers. Requests go out through requestData, and their replies come back in
 * onComplate, which picks the next step by comparing the thread id with each RequestApi entry. The
 * shared fields productId, productPrice and wapPayUrl are rewritten between steps. The steps run
 * in this order: the order request, an optional second request, the page load, and then a member
 * balance refresh after success. Every progress change passes through uiHandler.
 */
package com.quateren.vyuan.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI024;
import com.quateren.vyuan.net.api.cgi.CGI025;
import com.quateren.vyuan.net.api.cgi.CGI028;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.view.common.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class ActivityPaymentBankCard extends ActivityPaymentBase {
	private static final String TAG = "ActivityPaymentBankCard";
	private static final boolean DEBUG = true;
	/**
	 * These markers are matched as substrings of page URLs after the URL is lower-cased, so they
	 * must stay lower case to match.
	 */
	private static final String SUCCESS_CALLBACK_URL = "ych-suc-alipay-wap";
	private static final String FAILURE_CALLBACK_URL = "ych-fail-alipay-wap";
	private WebView webView;
	private ProgressBar progressBar;
	private String wapPayUrl;

	private static final int HANDLER_SHOW_PROGRESS = 1;
	private static final int HANDLER_HIDE_PROGRESS = 2;
	/**
	 * Drives the progress bar from messages sent by showProgress. Values 0 and 100 hide the bar
	 * with GONE and any other value shows it. For example, showProgress(10) leaves a bar at 10,
	 * while showProgress(100) removes it from the layout.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_SHOW_PROGRESS) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress((Integer) msg.obj);
				if ((Integer) msg.obj == 0 || (Integer) msg.obj == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == HANDLER_HIDE_PROGRESS) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLogin()) {
			setContentView(R.layout.activity_payment_bank_card);
			initActionBar(View.VISIBLE);
			setActionBarBack(true);
			setActionBarSingleTitle(R.string.STRING_PAYMENT_PAY_TYPE_BANK_CARD);
			// The screen needs a name, a price above zero and a product id from the launching
			// intent. If any of these is missing, it closes before finding views or sending a
			// request.
			if (TextUtils.isEmpty(productName) || productPrice <= 0 || TextUtils.isEmpty(productId)) {
				finish(ScreenAnim.ZOON_OUT);
			} else {
				findViews();
				findData();
				refreshViews();
				// Cache clearing is best effort: any exception is swallowed so that it cannot
				// abort onCreate after the order request has already gone out.
				try {
					if (webView != null) {
						webView.clearCache(true);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onFirstActionButtonClick(View v) {
		super.onFirstActionButtonClick(v);
		// Treats the first action button as a confirmation of payment, running the same dialog and
		// balance refresh as the success URL does.
		paySuccess();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		findSelectedProductViews();
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void showProgress(int persent) {
		Message msg = uiHandler.obtainMessage();
		msg.what = HANDLER_SHOW_PROGRESS;
		msg.obj = persent;
		uiHandler.sendMessage(msg);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWapPage() {
		// Progress 0 hides the bar until the page reports its own progress through
		// WebChromeClient.
		showProgress(0);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(wapPayUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!TextUtils.isEmpty(url)) {
					// A success marker anywhere in the URL starts the confirmation flow. Any other
					// URL shows the bar at 10 until real progress arrives.
					if (url.toLowerCase().contains(SUCCESS_CALLBACK_URL)) {
						paySuccess();
					} else {
						showProgress(10);
					}
				}
				AppLog.d(TAG, "onPageStarted-url=" + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppLog.d(TAG, "onPageFinished-url=" + url);
				// Failure is reported only as a toast; the screen stays open on the failure page.
				if (!TextUtils.isEmpty(url) && url.toLowerCase().contains(FAILURE_CALLBACK_URL)) {
					showToast(R.string.STRING_PAYMENT_PAY_FAILED);
				}
			}
		});
	}

	private void refreshViews() {
		refreshSelectedProductViews();
	}

	private void findData() {
		showProgress(10);
		// Product id "1" takes a two-step path: queryAlipayMiniOrder first returns an order id and
		// a fee, and onComplate then calls this method again with productId replaced. Any other
		// non-empty id goes straight to queryAlipayWapOrder with the formatted price.
		if ("1".equals(productId)) {
			requestData(RequestApi.queryAlipayMiniOrder, CGI024.class, "money", StringUtils.formatDecimalNumber(productPrice), "productId", productId);
		} else if (!TextUtils.isEmpty(productId)) {
			requestData(RequestApi.queryAlipayWapOrder, CGI025.class, RequestParams.productId.get(), productId, RequestParams.money.get(), StringUtils.formatDecimalNumber(productPrice));
		}
	}

	private void paySuccess() {
		// The balance request is sent only when the dialog is dismissed, so the user must close it
		// before the screen refreshes and finishes.
		CustomDialog dialog = DialogUtils.buildAlertDialog(ActivityPaymentBankCard.this, 0, getString(R.string.STRING_COMMON_COMFIRM), "已成功支付，服务稍后生效！", getString(R.string.STRING_COMMON_OK), null, null, null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showProgress(30);
				requestData(RequestApi.queryMemberBalance, CGI028.class);
			}
		});
		dialog.show();
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		if (cgi.getThreadId() == RequestApi.queryAlipayMiniOrder.id()) {
			if (cgi.isRetSuccess()) {
				CGI024 localBean = (CGI024) cgi;
				// Overwrites productId with the order id, so the repeated findData call takes the
				// queryAlipayWapOrder branch when that id is non-empty and not "1".
				productId = localBean.getExtras().getOrderId();
				String totalFee = localBean.getExtras().getTotalFee();
				double totalFeeDouble = 0;
				// A missing or unparsable fee leaves totalFeeDouble at 0, which keeps the price
				// from the intent. A fee of "12.50", by contrast, replaces the price with 12.5.
				try {
					totalFeeDouble = Double.parseDouble(totalFee);
				} catch (Exception e) {
				}
				if (totalFeeDouble > 0) {
					productPrice = totalFeeDouble;
				}
				findData();
			} else {
				showProgress(100);
			}
		} else if (cgi.getThreadId() == RequestApi.queryMemberBalance.id()) {
			// Announces the purchase to other screens; ActivityPaymentMemberCenter listens for
			// action.service.change_vyuan to reload its data on its next resume. These broadcasts
			// and the finish below run even when the balance request fails.
			sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			sendBroadcast(new Intent("action_pay_success_broadcast"));
			sendBroadcast(new Intent("action.service.change_vyuan"));
			showProgress(100);
			finishAllActivity(ACTIVITY_TYPE_PAYMENT, false);
			if (cgi.isRetSuccess()) {
				CGI028 cgi028 = (CGI028) cgi;
				// Refreshes the shared login user from the balance reply, truncating the account
				// value to int.
				MyApp.loginUser.setIsVip(cgi028.getExtras().getIsVip());
				MyApp.loginUser.setIsMms(cgi028.getExtras().getIsMms());
				MyApp.loginUser.setAmount((int) cgi028.getExtras().getAccount());
			}
			finish(ScreenAnim.ZOON_OUT);
		} else if (cgi.getThreadId() == RequestApi.queryAlipayWapOrder.id()) {
			if (cgi.isRetSuccess()) {
				CGI025 localBean = (CGI025) cgi;
				wapPayUrl = localBean.getExtras().getUri();
				// An empty URI counts as an order failure: the user sees the toast and the screen
				// closes.
				if (!TextUtils.isEmpty(wapPayUrl)) {
					loadWapPage();
				} else {
					showToast(R.string.STRING_PAYMENT_PAYORDER_GEN_FAILED);
					finish(ScreenAnim.ZOON_OUT);
				}
			} else {
				showToast(R.string.STRING_PAYMENT_PAYORDER_GEN_FAILED);
				finish(ScreenAnim.ZOON_OUT);
			}
		}
	}

	@Override
	public boolean onKeyDownFinish(int keyCode, KeyEvent event) {
		// Back first walks the WebView history, so pages reached inside the payment flow are left
		// before the screen itself.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDownFinish(keyCode, event);
		}
	}

	/**
	 * Forwards page load progress to showProgress, which hides the bar once loading reaches 100.
	 */
	class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			showProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected int getActivityType() {
		// Marks this screen with the same type that is passed to finishAllActivity after a
		// successful payment.
		return ACTIVITY_TYPE_PAYMENT;
	}
}
