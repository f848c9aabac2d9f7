package com.quateren.vyuan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.background.SystemUITranCode;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI009;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.view.MainTabWidget;

/**
 * Home screen: the search, messages and me tabs over the bottom MainTabWidget. The shown tab is
 * the current fragment, so it gets the keys and owns the title bar.
 */
public class ActivityHome extends ActivityCommonThread implements MainTabWidget.OnTabClickListener {

	/** Tab contents in MainTabWidget order: 0 search, 1 messages, 2 me. */
	private static final Class<?>[] TAB_FRAGMENTS = { FragemntSearch.class, FragmentMmsConv.class,
			FragmentSettings.class };

	private static final int[] TAB_ICONS = { R.drawable.n_ic_maintab_search_selector,
			R.drawable.n_ic_maintab_mms_selector, R.drawable.n_ic_maintab_me_selector };

	private MainTabWidget tabs;

	private TextView txtUnReadMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isLogin()) return;
		setContentView(R.layout.activity_main);
		// From now on every setCurrentFragment also redraws the title bar.
		mIsNeedRefreshTitleLayout = true;
		tabs = (MainTabWidget) findViewById(R.id.tabs);
		tabs.setIndicatorIconArray(TAB_ICONS);
		tabs.setIndicatorTitleArray(getResources().getTextArray(R.array.ARRAY_HOME_BUTTONS));
		tabs.setOnTabClickListener(this);
		txtUnReadMail = (TextView) findViewById(R.id.txtUnReadMail);

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_close_main_vyuan");
		filter.addAction("action_req_mms_box_unread_count");
		filter.addAction("action_request_base_check_vyuan");
		registerReceiver(mHomeReceiver, filter);

		if (isFromMms(getIntent())) {
			tabs.toMMSTab();
		} else {
			tabs.toSearchTab();
		}
		queryUnReadCount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isFromMms(intent)) {
			tabs.toMMSTab();
		}
	}

	/** extra_activity_from is 1 when a message notification led here. */
	private boolean isFromMms(Intent intent) {
		return intent.getIntExtra("extra_activity_from", SystemUITranCode.TRAN_CODE_NULL) == SystemUITranCode.TRAN_CODE_MMS;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Every added fragment, hidden ones too, redraws the title bar on resume; the shown one
		// takes it back.
		if (getCurrentFragment() != null) {
			setCurrentFragment(getCurrentFragment());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mHomeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onTabClick(int op, View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FragmentCommon shown = null;
		// Tabs are created on first use and then only hidden, so each keeps its list and state.
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			String tag = TAB_FRAGMENTS[i].getName();
			Fragment fragment = fm.findFragmentByTag(tag);
			if (i != op) {
				if (fragment != null) {
					ft.hide(fragment);
				}
			} else if (fragment == null) {
				ft.add(R.id.tabcontent, Fragment.instantiate(this, tag), tag);
			} else {
				ft.show(fragment);
				shown = (FragmentCommon) fragment;
			}
		}
		ft.commit();
		// A newly added fragment becomes current when it attaches.
		if (shown != null) {
			setCurrentFragment(shown);
		}
	}

	private void queryUnReadCount() {
		requestData(RequestApi.queryMmsUnReadCount, CGI009.class);
	}

	@Override
	public void onComplate(CGI cgi) {
		// The badge is refreshed silently: a failed count shows no toast.
		if (cgi.getThreadId() == RequestApi.queryMmsUnReadCount.id() && cgi.isRetSuccess()) {
			CGI009 localBean = (CGI009) cgi;
			int count = localBean.getData() != null ? localBean.getData().getReceiveCount() : 0;
			txtUnReadMail.setText(StringUtils.getUnReadCount(count));
			txtUnReadMail.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if ("action_close_main_vyuan".equals(intent.getAction())) {
				// logout: no home may stay under the new welcome screen
				finish();
			} else {
				queryUnReadCount();
			}
		}
	};

	/**
	 * Opens the running home if there is one (its onNewIntent gets the extras), else a new one.
	 */
	public static Intent getGotoMainActivityIntent(Activity activity) {
		Intent intent = new Intent(activity, ActivityHome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Leaves the app for the launcher without ending the process, so a download just started
	 * keeps running.
	 */
	public static void goOutApp(ActivityCommon activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
