/*
 * Shows a product price page for one service type: on first resume it asks for the member balance,
 * and on success it keeps that response, copies its VIP, MMS and account values onto
 * MyApp.loginUser, shows the current privilege or balance and then asks for the matching product
 * list. A product response replaces mData and is rebuilt as one inflated row per item inside
 * priceListView, and tapping a row opens the pay-order screen for that product. serviceType picks
 * the request, the texts and the intro layout in every switch. The progress dialog opened with the
 * balance request is closed when that request fails or when a product response arrives.
 */
package com.quateren.vyuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI027;
import com.quateren.vyuan.net.api.cgi.CGI027.CGI027_C01;
import com.quateren.vyuan.net.api.cgi.CGI028;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FragmentPaymentPrice extends FragmentCommonThread {
	private static final boolean DEBUG = false;
	private static final String TAG = "FragmentPaymentPrice";

	/**
	 * Compared against the ActivityPaymentProductPrice.TYPE_* constants; subclasses assign it in
	 * onCreate, and a value matching no case makes findData request nothing.
	 */
	protected int serviceType;
	// 价格列表
	private ArrayList<CGI027_C01> mData = new ArrayList<CGI027_C01>();
	private View parentView;
	private TextView sectionText;
	private ViewGroup priceListView;

	private View orderView;
	private TextView orderText;
	private TextView sectionProductText;

	/**
	 * Checked in onResume so the balance query runs once; setInitData(true) skips that query and
	 * setInitData(false) makes the next resume run it again.
	 */
	private boolean isInitData = false;
	/**
	 * Last successful balance response, read by refreshPermission; null until the first success
	 * arrives.
	 */
	private CGI028 cgi028;

	public void setInitData(boolean isInit) {
		this.isInitData = isInit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(
				R.layout.fragment_payment_products_price, null);
		findViews();
		return parentView;
	}

	private void findViews() {
		sectionText = (TextView) parentView.findViewById(R.id.sectionText);
		priceListView = (ViewGroup) parentView.findViewById(R.id.priceListView);
		orderView = parentView.findViewById(R.id.orderView);
		orderText = (TextView) parentView.findViewById(R.id.orderText);
		sectionProductText = (TextView) parentView
				.findViewById(R.id.sectionProductText);
	}

	/**
	 * 查询会员信息
	 */
	private void findPermission() {
		// The result comes back through onComplate, matched by RequestApi.queryMemberBalance.id().
		this.requestAsync(RequestApi.queryMemberBalance, CGI028.class);
		getCommonActivity().showProgressDialog();

	}

	/**
	 * 按服务类型查询产品价格列表
	 */
	private void findData() {
		// All three product queries parse into CGI027; onComplate tells them apart by thread id.
		switch (serviceType) {
		case ActivityPaymentProductPrice.TYPE_MMS_SERVICE:
			requestAsync(RequestApi.queryProductMmsList, CGI027.class);
			break;
		case ActivityPaymentProductPrice.TYPE_VIP_SERVICE:
			requestAsync(RequestApi.queryProductVipList, CGI027.class);
			break;
		case ActivityPaymentProductPrice.TYPE_GB_SERVICE:
			requestAsync(RequestApi.queryProductGoldCoin, CGI027.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新会员信息
	 */
	private void refreshPermission() {
		StringBuilder permissionString = new StringBuilder();
		switch (serviceType) {
		case ActivityPaymentProductPrice.TYPE_MMS_SERVICE:
			sectionText.setText(R.string.STRING_PAYMENT_CHOICE_MEMBER);
			// If any part of the MMS service time is missing or blank, only the section title
			// changes and orderView keeps its current visibility.
			if (cgi028 == null
					|| cgi028.getExtras() == null
					|| cgi028.getExtras().getServiceTime() == null
					|| cgi028.getExtras().getServiceTime().getMms() == null
					|| TextUtils.isEmpty(cgi028.getExtras()
							.getServiceTime().getMms().getStart())
					|| TextUtils.isEmpty(cgi028.getExtras()
							.getServiceTime().getMms().getEnd())) {
				return;
			}

			// Three formatted lines joined by <br/> tags, rendered as HTML line breaks by
			// Html.fromHtml below.
			permissionString.append(this.getString(
					R.string.STRING_PAYMENT_ORDER_FORMAT, "特权状态：",
					"已开通<br/>"));
			permissionString
					.append(this.getString(
							R.string.STRING_PAYMENT_ORDER_FORMAT, "开通日期：",
							cgi028.getExtras().getServiceTime().getMms()
									.getStart()
									+ "<br/>"));
			permissionString.append(this.getString(
					R.string.STRING_PAYMENT_ORDER_FORMAT, "结束日期：", cgi028
							.getExtras().getServiceTime().getMms().getEnd()));

			orderText
					.setText(Html.fromHtml(permissionString.toString()));
			orderView.setVisibility(View.VISIBLE);
			break;
		case ActivityPaymentProductPrice.TYPE_VIP_SERVICE:
			sectionText.setText(R.string.STRING_PAYMENT_CHOICE_MEMBER);
			if (cgi028 == null
					|| cgi028.getExtras() == null
					|| cgi028.getExtras().getServiceTime() == null
					|| cgi028.getExtras().getServiceTime().getVip() == null
					|| TextUtils.isEmpty(cgi028.getExtras()
							.getServiceTime().getVip().getStart())
					|| TextUtils.isEmpty(cgi028.getExtras()
							.getServiceTime().getVip().getEnd())) {
				return;
			}

			permissionString.append(this.getString(
					R.string.STRING_PAYMENT_ORDER_FORMAT, "特权状态：",
					"已开通<br/>"));
			permissionString
					.append(this.getString(
							R.string.STRING_PAYMENT_ORDER_FORMAT, "开通日期：",
							cgi028.getExtras().getServiceTime().getVip()
									.getStart()
									+ "<br/>"));
			permissionString.append(this.getString(
					R.string.STRING_PAYMENT_ORDER_FORMAT, "结束日期：", cgi028
							.getExtras().getServiceTime().getVip().getEnd()));
			
			orderText
					.setText(Html.fromHtml(permissionString.toString()));
			orderView.setVisibility(View.VISIBLE);
			break;
		case ActivityPaymentProductPrice.TYPE_GB_SERVICE:
			sectionText.setText(R.string.STRING_PAYMENT_GB_RECHARGE);
			// A balance of 0 or less counts as no balance and shows nothing; the negated
			// comparison also rejects NaN.
			if (cgi028 == null || cgi028.getExtras() == null
					|| !(cgi028.getExtras().getAccount() > 0)) {
				return;
			}
			// The balance is cut to an int for display, so 12.9 is shown as "12".
			permissionString.append(this.getString(
					R.string.STRING_PAYMENT_ORDER_FORMAT, "账户余额：",
							this.getString(R.string.STRING_PAYMENT_GB_FORMAT,
									String.valueOf((int) cgi028.getExtras()
											.getAccount()))));
			orderText
					.setText(Html.fromHtml(permissionString.toString()));
			orderView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新价格列表
	 */
	private void refreshProduct(CGI027 cgi027) {
		// Null extras leave the previous list and rows on screen unchanged.
		if (cgi027.getExtras() == null) {
			return;
		}
		mData.clear();
		mData.addAll(cgi027.getExtras());
		// Every gold coin item gets product id "1", which replaces whatever id the server sent and
		// is what the click listener passes on.
		if (RequestApi.queryProductGoldCoin.id() == cgi027.getThreadId()) {
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).setProdcutId("1");
			}
		}
		buildPriceList();
		// Each service type reveals its own intro block; the others keep their layout visibility.
		sectionProductText.setVisibility(View.VISIBLE);
		switch (serviceType) {
		case ActivityPaymentProductPrice.TYPE_MMS_SERVICE:
			parentView.findViewById(R.id.layoutProductIntroduce).setVisibility(
					View.VISIBLE);
			break;
		case ActivityPaymentProductPrice.TYPE_VIP_SERVICE:
			parentView.findViewById(R.id.layoutVipIntroduce).setVisibility(
					View.VISIBLE);
			break;
		case ActivityPaymentProductPrice.TYPE_GB_SERVICE:
			parentView.findViewById(R.id.layoutYbIntroduce).setVisibility(
					View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set before the request, so later resumes do not query again even if this
		// request fails.
		if (!isInitData) {
			isInitData = true;
			findPermission();
		}
		// 页面统计
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		// Responses are routed by the thread id of the request that produced them.
		if (cgi.getThreadId() == RequestApi.queryMemberBalance.id()) {
			if (cgi.isRetSuccess()) {
				// The product request is started first, so the dialog stays open until the product
				// response arrives.
				findData();
				cgi028 = (CGI028) cgi;
				if (cgi028.getExtras() != null) {
					MyApp.loginUser.setIsVip(cgi028.getExtras().getIsVip());
					MyApp.loginUser.setIsMms(cgi028.getExtras().getIsMms());
					// The account is cut to an int here too, e.g. 12.9 is stored as 12.
					MyApp.loginUser.setAmount((int) cgi028.getExtras().getAccount());
				}
				refreshPermission();
			} else {
				// A failed balance query closes the dialog and never starts a product query.
				getCommonActivity().dismissProgressDialog();
			}
		} else if (cgi.getThreadId() == RequestApi.queryProductMmsList.id()
				|| cgi.getThreadId() == RequestApi.queryProductVipList.id()
				|| cgi.getThreadId() == RequestApi.queryProductGoldCoin.id()) {
			if (cgi.isRetSuccess()) {
				CGI027 localBean = (CGI027) cgi;
				refreshProduct(localBean);
			}
			// Closed whether or not the product query succeeded.
			getCommonActivity().dismissProgressDialog();
		}
	}

	private void buildPriceList() {
		// Old rows are removed first so a repeated response does not stack duplicate rows.
		priceListView.removeAllViews();

		for (int i = 0; i < mData.size(); i++) {
			priceListView.addView(buildProductItem(i));
		}
	}

	private View buildProductItem(int position) {
		View convertView;
		Holder holder;
		convertView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_payment_product_item, null);
		holder = new Holder();
		holder.itemView = convertView.findViewById(R.id.itemView);
		holder.productNameText = (TextView) convertView
				.findViewById(R.id.productNameText);
		holder.productOneDayText = (TextView) convertView
				.findViewById(R.id.productOneDayText);
		holder.paySaleImage = (TextView) convertView
				.findViewById(R.id.paySaleImage);
		holder.totalPriceText = (TextView) convertView
				.findViewById(R.id.totalPriceText);
		holder.devider = convertView.findViewById(R.id.devider);
		holder.hotImage = convertView.findViewById(R.id.hotImage);

		CGI027_C01 item = mData.get(position);
		String productName = null;
		String productPpd = null;
		// Built from the money cut to an int, so 30.5 is shown as "30"; the gold coin case clears
		// it again.
		String money = this.getString(
				R.string.STRING_PAYMENT_MONEY_PRODUCT_FORMAT,
				String.valueOf((int) item.getMoney()));
		switch (serviceType) {
		case ActivityPaymentProductPrice.TYPE_MMS_SERVICE:
		case ActivityPaymentProductPrice.TYPE_VIP_SERVICE:
			productName = item.getParentName() + item.getMonth() + "个月";
			// Uses 30-day months: money 90 over 3 months gives 90 / (3 * 30) = 1.0 per day before
			// formatting.
			productPpd = getString(
					R.string.STRING_PAYMENT_MONEY_ONEDAY_FORMAT,
					StringUtils.formatDecimalNumber(item.getMoney()
							/ (item.getMonth() * 30)));
			break;
		case ActivityPaymentProductPrice.TYPE_GB_SERVICE:
			// With money 100 the name becomes "充值100" followed by the parent name.
			productName = "充值"+String.valueOf((int) item.getMoney())+item.getParentName();
			productPpd = this.getString(
					R.string.STRING_PAYMENT_MONEY_FORMAT,
					String.valueOf((int) item.getMoney()));
			// A null money string hides totalPriceText below.
			money = null;
			break;
		default:
			break;
		}

		holder.productNameText.setText(productName);
		if (!TextUtils.isEmpty(productPpd)) {
			holder.productOneDayText.setText(productPpd);
			holder.productOneDayText.setVisibility(View.VISIBLE);
		} else {
			holder.productOneDayText.setVisibility(View.GONE);
		}
		// There is no else branch; each row is freshly inflated, so a row without a logo keeps the
		// layout's own visibility.
		if (!TextUtils.isEmpty(item.getPresentLogo())) {
			holder.paySaleImage.setVisibility(View.VISIBLE);
			holder.paySaleImage.setText(item.getPresentLogo());
		}
		if (!TextUtils.isEmpty(money)) {
			holder.totalPriceText.setText(money);
		} else {
			holder.totalPriceText.setVisibility(View.GONE);
		}
		// The last row hides its divider.
		if (position == mData.size() - 1) {
			holder.devider.setVisibility(View.GONE);
		}
		// Only a value whose string form is exactly "1" shows the hot marker.
		holder.hotImage.setVisibility("1".equals(String.valueOf(item.getHot())) ? View.VISIBLE:View.GONE);
		// The money is passed twice: in full as the price and cut to an int as yuandianCount.
		holder.itemView.setOnClickListener(new ItemClickListener(item
				.getProdcutId(), productName, item.getMoney(), (int) item.getMoney()));
		return convertView;
	}

	/**
	 * View references for one row, filled fresh in buildProductItem and not kept after the row is
	 * built.
	 */
	static class Holder {
		View itemView;
		TextView productNameText;
		TextView productOneDayText;
		TextView paySaleImage;
		TextView totalPriceText;
		View devider;
		View hotImage;
	}

	/**
	 * Keeps the row's values from build time, so later changes to mData do not change what a click
	 * sends.
	 */
	class ItemClickListener implements View.OnClickListener {

		String productId;
		String productName;
		double productPrice;
		int yuandianCount;

		ItemClickListener(String productId, String productName,
				double productPrice, int yuandianCount) {
			super();
			this.productId = productId;
			this.productName = productName;
			this.productPrice = productPrice;
			this.yuandianCount = yuandianCount;
		}

		@Override
		public void onClick(View v) {
			Intent intent = ActivityPaymentPayOrder.getServicePayIntent(
					getActivity(), productId, productName, productPrice,
					yuandianCount);
			// Opens the pay-order screen with the zoom-in transition, then logs the event under
			// the price-page counter.
			getCommonActivity().gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
			UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.PriceFragment,
					UmengUtils.EventCount.IntoPayOrder);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
