/*
 * Lets a logged-in user pay for the current product with a prepaid recharge card. The user picks
 * one of three operators and a face value from that operator's list, then enters the card number
 * and password and submits them to the server. Both choices are kept only as indices into parallel
 * arrays, and refreshViews redraws the labels from them. A successful purchase reply opens a
 * confirmation dialog, and dismissing it requests the member balance. The balance reply broadcasts
 * change intents, updates the logged-in user's fields and closes the payment activities.
 */
package com.quateren.vyuan.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI028;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.view.common.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class ActivityPaymentMobileCard extends ActivityPaymentBase implements View.OnClickListener {
	private static final String TAG = "ActivityPaymentMobileCard";
	private EditText mobileCardNoEdit;
	private EditText mobileCardPwdEdit;
	private View operatorsView;
	private View cardPriceView;
	private TextView operatorsText;
	private TextView cardPriceText;
	private Button button;

	/**
	 * Parallel to operatorsCode and to the rows of priceSet: one index picks the label shown, the
	 * card type code sent and the row of face values offered.
	 */
	private String[] operatorsName = new String[] { "中国移动", "中国联通", "中国电信" };
	private String[] operatorsCode = new String[] { "SZX", "UNICOM", "TELECOM" };
	/**
	 * Face values per operator index. The third row has only two entries, so a price index of 2 to
	 * 4 is valid for the first two operators but not for the third.
	 */
	private int[][] priceSet = new int[][] { { 30, 50, 100, 300, 500 },
			{ 30, 50, 100, 300, 500 }, { 50, 100 } };
	/**
	 * Index 0 to 2 into operatorsName, operatorsCode and the rows of priceSet.
	 */
	private int currentOperators = 0;
	/**
	 * Index into priceSet[currentOperators]; for example, operator 0 with price index 2 gives 100.
	 */
	private int currentPrice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isLogin() is false, no layout is set and no views are looked up.
		if (isLogin()) {
			setContentView(R.layout.activity_payment_mobile_card);
			initActionBar(View.VISIBLE);
			setActionBarBack(true);
			setActionBarSingleTitle(R.string.STRING_PAYMENT_MOBILE_CARD_TITLE);
			// Leaves before any view lookup when the inherited product fields are empty or the
			// price is not positive, so submit never sends an empty productId.
			if (TextUtils.isEmpty(productName) || productPrice <= 0
					|| TextUtils.isEmpty(productId)) {
				finish();
				return;
			}
			findViews();
			setListeners();
			refreshViews();
		}
	}
	
	@Override
	public void onFirstActionButtonClick(View v) {
		super.onFirstActionButtonClick(v);
		// Shows the same confirmation dialog a successful purchase reply would, which in turn
		// leads to the balance query and the closing of the page.
		paySuccess();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); //统计页面
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		// Looks up the base class's product views first, so refreshSelectedProductViews in
		// refreshViews has them to fill.
		super.findSelectedProductViews();
		mobileCardNoEdit = (EditText) findViewById(R.id.mobileCardNoEdit);
		mobileCardPwdEdit = (EditText) findViewById(R.id.mobileCardPwdEdit);
		operatorsView = findViewById(R.id.operatorsView);
		cardPriceView = findViewById(R.id.cardPriceView);
		operatorsText = (TextView) findViewById(R.id.operatorsText);
		cardPriceText = (TextView) findViewById(R.id.cardPriceText);
		button = (Button) findViewById(R.id.button);
	}

	private void setListeners() {
		operatorsView.setOnClickListener(this);
		cardPriceView.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	private void refreshViews() {
		super.refreshSelectedProductViews();
		operatorsText.setText(operatorsName[currentOperators]);
		// Example: operator index 1 and price index 3 show "300元".
		cardPriceText.setText(priceSet[currentOperators][currentPrice] + "元");
	}

	@Override
	public void onClick(View v) {
		int len;
		switch (v.getId()) {
		case R.id.button:
			submit();
			break;
		case R.id.operatorsView:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.STRING_PAYMENT_MOBILE_CARD_OPERATORS_TYPE);
			builder.setSingleChoiceItems(operatorsName, currentOperators,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentOperators = which;
							// Resetting the price index is required: switching from price index 4
							// on the first operator to the third operator would otherwise index
							// past its two-entry row.
							currentPrice = 0;
							refreshViews();
						}
					});
			builder.create().show();

			break;
		case R.id.cardPriceView:
			// Builds the labels from the current operator's row only, so any index the dialog
			// returns is valid for that row.
			len = priceSet[currentOperators].length;
			String[] pricesArrays = new String[len];
			for (int i = 0; i < len; i++) {
				pricesArrays[i] = priceSet[currentOperators][i] + "元";
			}
			builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.STRING_PAYMENT_MOBILE_CARD_SELECTED_PRICE);
			// The list opens with the current price preselected; a pick stores its index and
			// redraws the labels.
			builder.setSingleChoiceItems(pricesArrays, currentPrice,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentPrice = which;
							refreshViews();
						}
					});
			builder.create().show();
			break;
		}
	}

	private void submit() {
		hideKeyboard();
		// Each empty field shows its own hint and returns before the progress dialog, so no
		// request is sent and no dialog is left open.
		if (TextUtils.isEmpty(mobileCardNoEdit.getText().toString())) {
			showToast(R.string.STRING_PAYMENT_MOBILE_CARD_ID_HINT);
			return;
		}
		if (TextUtils.isEmpty(mobileCardPwdEdit.getText().toString())) {
			showToast(R.string.STRING_PAYMENT_MOBILE_CARD_SEQ_HIT);
			return;
		}
		// Stays open until onComplate handles the purchase reply.
		showProgressDialog();
		// Parameters are passed as alternating key and value pairs: card number, password,
		// operator code, face value as text and product id. Example: operator index 2 with price
		// index 1 sends operatorsCode[2] and "100".
		requestData(RequestApi.editBuyProductByMobileCard, CGI.class,
				RequestParams.cardNo.get(),
				mobileCardNoEdit.getText().toString(),
				RequestParams.cardPwd.get(), mobileCardPwdEdit.getText()
						.toString(), RequestParams.cardType.get(),
				operatorsCode[currentOperators], RequestParams.money.get(),
				String.valueOf(priceSet[currentOperators][currentPrice]),
				RequestParams.productId.get(),productId);
		hideKeyboard();
	}

	private void paySuccess() {
		CustomDialog dialog = DialogUtils.buildAlertDialog(
				ActivityPaymentMobileCard.this,
				0,
				getString(R.string.STRING_COMMON_COMFIRM),
				"已成功提交充值卡支付请求，服务稍后生效！（服务生效前请妥善保管充值卡）",
				getString(R.string.STRING_COMMON_OK), null, null, null);
		// The balance query starts only after the user dismisses the confirmation, so the message
		// is seen before onComplate closes the page.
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
		// Replies are told apart by comparing the thread id with each RequestApi entry's id. A
		// failed purchase reply only dismisses the progress dialog here.
		if (cgi.getThreadId() == RequestApi.editBuyProductByMobileCard.id()) {
			dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				paySuccess();
			}
		} else if (cgi.getThreadId() == RequestApi.queryMemberBalance.id()) {
			// These broadcasts and the closing of the page happen whether or not the balance query
			// succeeded; only the user fields depend on success.
			sendBroadcast(new Intent(ActivityPaymentPayOrder.ACTION_PAY_SUCCESS_BROADCAST));
			sendBroadcast(new Intent("action.service.change_vyuan"));
			sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			dismissProgressDialog();
			finishAllActivity(ACTIVITY_TYPE_PAYMENT, false);
			if (cgi.isRetSuccess()) {
				CGI028 cgi028 = (CGI028) cgi;
				MyApp.loginUser.setIsVip(cgi028.getExtras().getIsVip());
				MyApp.loginUser.setIsMms(cgi028.getExtras().getIsMms());
				// The account value is cast to int, dropping any fractional part.
				MyApp.loginUser.setAmount((int) cgi028.getExtras().getAccount());
			}
			finish(ScreenAnim.ZOON_OUT);
		}
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_PAYMENT;
	}

}
