/*
 * Shows two price fragments in a ViewPager and keeps a TopTabWidget in step with it: a tab click
 * moves the pager, and a page change moves the tab selection. The starting page comes from
 * EXTRA_DEFAULT_POSITION, which defaults to 0. The adapter creates the MMS fragment for position 0
 * and the VIP fragment for position 1 on first request and reuses them after that.
 */
package com.quateren.vyuan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quateren.vyuan.R;
import com.quateren.vyuan.view.TopTabWidget;
import com.umeng.analytics.MobclickAgent;

/**
 * 会员套餐
 */
public class ActivityPaymentPriceAll extends ActivityCommonThread implements ViewPager.OnPageChangeListener, TopTabWidget.OnTabClickListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "ActivityPaymentPriceAll";

	public static final String EXTRA_DEFAULT_POSITION = "extra_default_position";

	protected TopTabWidget tabView;
	protected ViewPager viewPager;
	private ViewPagerAdapter adapter;
	/**
	 * Mirrors the pager's selected page so that the tab selection can follow it.
	 */
	private int currentPageIndex = 0;

	private FragmentPaymentPrice mmsFragment;
	private FragmentPaymentPrice vipFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_products_price_all);
		initActionBar(View.VISIBLE);
		setActionBarBack(true);
		setActionBarSingleTitle(R.string.STRING_PAYMENT_MEMBER);
		initViews();
	}

	private void initViews() {
		tabView = (TopTabWidget) findViewById(R.id.tabView);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);

		currentPageIndex = getIntent().getIntExtra(EXTRA_DEFAULT_POSITION, 0);
		viewPager.setCurrentItem(currentPageIndex);
		tabView.setSelection(currentPageIndex);

		// Listeners are attached after the initial page and tab are set, so that setup does not
		// call back into onPageSelected or onTabClick.
		viewPager.setOnPageChangeListener(this);
		tabView.setOnTabClickListener(this);
	}

	@Override
	public void onTabClick(int position, View v) {
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPageIndex = position;
		tabView.setSelection(currentPageIndex);
	}

	/**
	 * Serves two pages and caches each fragment in the activity's fields after it is first
	 * created.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public FragmentCommon getItem(int pos) {
			FragmentCommon f = null;
			// Any position other than 0 or 1 returns null, and getCount keeps the pager to those
			// two positions.
			if (pos == 0) {
				if (mmsFragment == null) {
					mmsFragment = new FragmentPaymentMmsPrice();
				}
				f = mmsFragment;
			} else if (pos == 1) {
				if (vipFragment == null) {
					vipFragment = new FragmentPaymentVipPrice();
				}
				f = vipFragment;
			}
			return f;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page has an empty title.
			return "";
		}
	}

	@Override
	protected int getActivityType() {
		return ACTIVITY_TYPE_PAYMENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
