/*
 * Shows a paged list of other users found by search filters, with a slide-in panel for age,
 * height, education and city filters and row buttons to open a profile, send a greeting or
 * message, or like someone. Each filter dialog in onClick saves its choice as display text in
 * SharedPreferences, and getBaseParams parses that text back into request parameters when a search
 * runs. Requests go out through requestAsync and responses arrive in onComplate, which picks the
 * handler by thread id. List responses become one WidgetFormatCollection per user in formats,
 * which the adapter draws. currentPageIndex and isLastPage drive paging: a search or a
 * pull-to-refresh restarts at page 1, and reaching the last row asks for the next page until the
 * server reports the end page.
 */
package com.quateren.vyuan.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLib;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI035;
import com.quateren.vyuan.net.api.cgi.CGI035.CGI035_C01;
import com.quateren.vyuan.net.api.cgi.CGI604.CGI604_C01;
import com.quateren.vyuan.ui.ActivityCommon.ActionButtonIds;
import com.quateren.vyuan.ui.ActivityCommon.ScreenAnim;
import com.quateren.vyuan.utils.BaiduLocation;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.ImageOptionsUtils.ImageOptionsStyle;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.quateren.vyuan.view.common.BaseScrollDialog.OnCitySettingListener;
import com.quateren.vyuan.view.common.CityScrollDialog.CityDialogStyle;
import com.quateren.vyuan.view.common.DoubleScrollDialog;
import com.quateren.vyuan.view.common.DoubleScrollDialog.OnDoubleWheelChangeListener;
import com.quateren.vyuan.view.swipe.CommonAutoLoadingAdapter;
import com.quateren.vyuan.view.swipe.CommonAutoLoadingAdapter.LoadItemStyle;
import com.quateren.vyuan.view.swipe.OnLastItemVisibleListener;
import com.quateren.vyuan.view.swipe.SwipeLayoutListView;
import com.quateren.vyuan.view.swipe.WidgetFormat;
import com.quateren.vyuan.view.swipe.WidgetFormat.PhotoLoadOption;
import com.quateren.vyuan.view.swipe.WidgetFormatCollection;
import com.quateren.vyuan.view.swipe.item.OnListViewPositionChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FragemntSearch extends FragmentCommonThread implements
		OnClickListener, OnLastItemVisibleListener,
		OnListViewPositionChangeListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "FragemntSearch";
	private View parentView;
	private View filterView;
	private EditText uidEdit;
	private View uidView;
	private View txtSection;
	private View ageView;
	private TextView ageText;
	private View cityView;
	private TextView cityText;
	private View eduView;
	private TextView eduText;
	private View heightView;
	private TextView heightText;
	private View btnSearch;
	private SwipeLayoutListView list;
	private CommonAutoLoadingAdapter adapter;
	/**
	 * currentPageIndex is the 1-based page the next list request will ask for. It goes up by one
	 * after each response that carries rows, and searchSetting and onLoadRefreshData reset it to
	 * 1. listviewPosition holds the first visible row as reported by onListViewPositionChange.
	 */
	private int currentPageIndex = 1, listviewPosition = 0;
	/**
	 * Set once a response reports the end page. While it is set, onLastItemVisible sends no
	 * further page request.
	 */
	private boolean isLastPage = false;

	private String uid, anyString;
	/**
	 * Wheel values for the range dialogs. Each upper array is its lower array with the first item
	 * removed.
	 */
	private String[] heightDataLower, heightDataUpper, ageDataLower,
			ageDataUpper;
	/**
	 * Dictionary entries whose values are display text and whose keys are the codes sent to the
	 * server. salaryData gets an extra entry at the front with key -1.
	 */
	private ArrayList<CGI604_C01> eduData, salaryData;
	/**
	 * Rows shown by the list, one collection per user id. This list is passed to the adapter in
	 * onCreate, and onComplate changes it and then calls notifyDataSetChanged.
	 */
	private ArrayList<WidgetFormatCollection> formats = new ArrayList<WidgetFormatCollection>();

	// 是否已成功请求过数据
	private boolean isRequestData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter and the filter data are built here, before any view exists, so that
		// onCreateView can bind them right away.
		adapter = new CommonAutoLoadingAdapter(getActivity(),
				R.layout.layout_search_list_item, formats);
		adapter.invisibleFooterDevider();
		findFilterData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, null);

		// findViews must run first, because setListeners and refreshFilterViews use the fields it
		// fills.
		findViews(view);
		setListeners();
		refreshFilterViews();
		return onCreateSwipeRefreshView(inflater, container, savedInstanceState,
				view);
	}

	private void findFilterData() {
		// anyString is the marker text for an unbounded side of a range. The dialogs,
		// parseFilterString and the checks in getBaseParams all compare against it.
		anyString = getResources().getString(R.string.STRING_COMMON_ANY);

		heightDataLower = ProfileUtils.getHeightArray(true, true);
		heightDataUpper = StringUtils.removeFirstItem(heightDataLower);

		ageDataLower = ProfileUtils.getAgeArray(true, true);
		ageDataUpper = StringUtils.removeFirstItem(ageDataLower);

		eduData = DaoLib.getInstance().getListDataDictionary("education");
		salaryData = DaoLib.getInstance().getListDataDictionary("salary");

		// build any marriage and salary
		CGI604_C01 anyMarriage = new CGI604_C01();
		anyMarriage.setKey(-1L);
		anyMarriage.setValue(anyString);

		CGI604_C01 anySalary = new CGI604_C01();
		anySalary.setKey(-1L);
		anySalary.setValue(anyString);
		// Only the salary list gets the "any" entry at position 0. eduData is left as loaded, and
		// onClick puts anyString in front of it when building the education wheel.
		salaryData.add(0, anySalary);
	}

	private void findViews(View parentView) {
		this.parentView = parentView;

		list = (SwipeLayoutListView) parentView.findViewById(R.id.list);
		filterView = parentView.findViewById(R.id.filterView);
		ageView = parentView.findViewById(R.id.ageView);
		cityView = parentView.findViewById(R.id.cityView);
		eduView = parentView.findViewById(R.id.eduView);
		heightView = parentView.findViewById(R.id.heightView);

		ageText = (TextView) parentView.findViewById(R.id.ageText);
		cityText = (TextView) parentView.findViewById(R.id.cityText);
		eduText = (TextView) parentView.findViewById(R.id.eduText);
		heightText = (TextView) parentView.findViewById(R.id.heightText);
		uidEdit = (EditText) parentView.findViewById(R.id.uidEdit);
		txtSection = parentView.findViewById(R.id.sectionText);
		uidView = parentView.findViewById(R.id.uidView);

		btnSearch = parentView.findViewById(R.id.searchButton);
	}

	private void setListeners() {
		list.setAdapter(adapter);
		list.setOnLastItemVisibleListener(this);
		list.setOnListViewPositionChangeListener(this);
		adapter.setOnLastItemVisibleListener(this);
		adapter.notifyDataSetChanged();

		ageView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		eduView.setOnClickListener(this);
		heightView.setOnClickListener(this);

		txtSection.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The user-id entry row can only be shown or hidden when MyApp.APP_DEBUG is set.
				// The long click is consumed either way because the method returns true.
				if (MyApp.APP_DEBUG)
					uidView.setVisibility(uidView.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
				return true;
			}
		});

		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onRefreshTitleBar() {
		super.onRefreshTitleBar();
		if (getActivity() != null
				&& (getActivity() instanceof ActivityCommon)) {
			ActivityCommon activity = ((ActivityCommon) getActivity());
			activity.initActionBar(View.VISIBLE);

			// The filter button in the action bar opens or closes the filter panel. The title is
			// the first entry of ARRAY_HOME_BUTTONS.
			activity.setActionBarImageButton(ActionButtonIds.FIRST,
					R.drawable.n_ic_search_filter,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							refreshSearchFilterView();
						}
					});
			activity.setActionBarSingleTitle(getResources().getStringArray(
					R.array.ARRAY_HOME_BUTTONS)[0]);
		}
	}

	/**
	 * Fills the filter labels from the saved filter text. A label with no saved text keeps its
	 * layout default.
	 */
	private void refreshFilterViews() {
		String tmp = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_AGE_TEXT", "");
		if (!TextUtils.isEmpty(tmp))
			ageText.setText(tmp);

		tmp = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_HEIGHT_TEXT", "");
		if (!TextUtils.isEmpty(tmp))
			heightText.setText(tmp);

		tmp = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_EDUCATION_TEXT", "");
		if (!TextUtils.isEmpty(tmp))
			eduText.setText(tmp);

		String code = null, text = null;
		code = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_LIVINGIN_CODE", null);
		text = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_LIVINGIN_TEXT", null);
		// With no saved city, the label falls back first to the user's own living-in code and then
		// to the located city code. For the located code, the text and tag are set directly. For
		// the user's code, they are set by the check below, which runs only when both code and
		// text are non-empty. A saved code of "" is not null, so it skips both fallbacks.
		if (code == null) {
			if (!TextUtils.isEmpty(MyApp.loginUser.getLivingIn())) {
				text = new LocationUtils().getCompleteCitiName(
						MyApp.loginUser.getLivingIn(), "");
				code = MyApp.loginUser.getLivingIn();
			} else if (!TextUtils.isEmpty(BaiduLocation.getInstance().mCityCode)) {
				cityText.setText(new LocationUtils().getCompleteCitiName(
						BaiduLocation.getInstance().mCityCode, ""));
				cityText.setTag(BaiduLocation.getInstance().mCityCode);
			}
		}
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(text)) {
			cityText.setText(text);
			cityText.setTag(code);
		}
	}

	/**
	 * Toggles the filter panel. Hiding it plays n_translate_down, and showing it plays
	 * n_translate_up.
	 */
	private void refreshSearchFilterView() {
		if (filterView.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.n_translate_down);
			filterView.setAnimation(anim);
			anim.start();
			filterView.setVisibility(View.GONE);
		} else {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.n_translate_up);
			filterView.setAnimation(anim);
			anim.start();
			filterView.setVisibility(View.VISIBLE);
		}
	}

	public void searchSetting() {
		// A new search may page again past where the last one ended.
		isLastPage = false;
		// A non-empty user id overrides the filters: that search uses querySearchListById with
		// only the page and user id. The field is then cleared, so the next search goes by the
		// saved filters.
		if (!TextUtils.isEmpty(uidEdit.getText().toString())) {
			uid = uidEdit.getText().toString();
			uidEdit.setText("");
			currentPageIndex = 1;

			// The list is only scrolled back to the top when it has rows.
			if (this.formats.size() > 0)
				list.setSelection(0);
			setRefreshing(true);
			String[] params = {
					RequestParams.pageIndex.get(),
					String.valueOf(currentPageIndex),
					RequestParams.userId.get(), uid, };
			requestAsync(RequestApi.querySearchListById, CGI035.class, params);
		} else {
			currentPageIndex = 1;

			if (this.formats.size() > 0)
				list.setSelection(0);

			setRefreshing(true);
			searchByBaseInfo();
		}

		// This toggles the panel rather than forcing it closed. A call made while the panel is
		// visible hides it.
		refreshSearchFilterView();
	}

	private void searchByBaseInfo() {
		requestAsync(RequestApi.querySearchListBySetting, CGI035.class,
				getBaseParams());
	}

	/**
	 * Builds the request as a flat array of alternating parameter name and value. Any bound that
	 * is unset is left out entirely rather than sent empty.
	 */
	private String[] getBaseParams() {
		ArrayList<String> searchList = new ArrayList<String>();

		// 异性优先
		DaoLib.getInstance();
		// Always asks for the opposite sex: if the logged-in user is a boy, SEX_GIRL is sent,
		// otherwise SEX_BOY.
		String sex = String
				.valueOf(ProfileUtils.isBoy(MyApp.loginUser.getSex()) ? ProfileUtils.SEX_GIRL
						: ProfileUtils.SEX_BOY);
		searchList.add(RequestParams.gender.get());
		searchList.add(sex);

		// 年龄
		String ageString = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_AGE_TEXT", "");
		// parseFilterString splits the saved text into lower and upper parts. A part equal to
		// anyString means no bound, so its age1 or age2 pair is skipped, and the unit is stripped
		// from the others.
		String[] ages = ProfileUtils.parseFilterString(ageString, anyString);
		String ageMin = null, ageMax = null;
		if (!anyString.equals(ages[0]))
			ageMin = ProfileUtils.removeAgeUnit(ages[0]);
		if (!anyString.equals(ages[1]))
			ageMax = ProfileUtils.removeAgeUnit(ages[1]);
		if (!TextUtils.isEmpty(ageMin)) {
			searchList.add(RequestParams.age1.get());
			searchList.add(ageMin);
		}
		if (!TextUtils.isEmpty(ageMax)) {
			searchList.add(RequestParams.age2.get());
			searchList.add(ageMax);
		}

		// 身高
		String heightString = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_HEIGHT_TEXT", "");
		String[] heights = ProfileUtils.parseFilterString(heightString,
				anyString);
		String heightMin = null, heightMax = null;
		if (!anyString.equals(heights[0]))
			heightMin = ProfileUtils.removeHeightUnit(heights[0]);
		if (!anyString.equals(heights[1]))
			heightMax = ProfileUtils.removeHeightUnit(heights[1]);
		if (!TextUtils.isEmpty(heightMin)) {
			searchList.add(RequestParams.height1.get());
			searchList.add(heightMin);
		}
		if (!TextUtils.isEmpty(heightMax)) {
			searchList.add(RequestParams.height2.get());
			searchList.add(heightMax);
		}

		// 学历
		String eduString = SharedPreferencesUtils.getString(
				"ID_SEARCH_PARAMS_EDUCATION_TEXT", "");
		String[] educations = ProfileUtils.parseFilterString(eduString,
				anyString);
		// Education is saved as display text and turned back into codes by matching it against
		// eduData values. A code stays 0 and is not sent when its text matches nothing, for
		// example anyString. For example, if the parts match entries with keys 3 and 5, then
		// education1=3 and education2=5 are sent.
		int educationMinCode = 0, educationMaxCode = 0;
		CGI604_C01 entry;
		for (int i = 0; i < eduData.size(); i++) {
			entry = eduData.get(i);
			if (entry.getValue().equals(educations[0]))
				educationMinCode = (int) entry.getKey();
			if (entry.getValue().equals(educations[1]))
				educationMaxCode = (int) entry.getKey();
		}
		if (educationMinCode > 0) {
			searchList.add(RequestParams.education1.get());
			searchList.add(String.valueOf(educationMinCode));
		}
		if (educationMaxCode > 0) {
			searchList.add(RequestParams.education2.get());
			searchList.add(String.valueOf(educationMaxCode));
		}

		// 当前位置
		String cityCode = SharedPreferencesUtils.getString("ID_SEARCH_PARAMS_LIVINGIN_CODE", null);
		// Same fallback order as refreshFilterViews: the saved code, then the user's living-in
		// code, then the located city code. A saved empty code stops the fallback and leads to no
		// workCity parameter.
		if (cityCode == null) {
			cityCode = MyApp.loginUser.getLivingIn();
			if (TextUtils.isEmpty(cityCode)) {
				if (!TextUtils.isEmpty(BaiduLocation.getInstance().mCityCode))
					cityCode = BaiduLocation.getInstance().mCityCode;
			}
		}
		
		if (!TextUtils.isEmpty(cityCode)) {
			searchList.add(RequestParams.workCity.get());
			searchList.add(cityCode);
		}

		// avatar, page
		searchList.add(RequestParams.avatar.get());
		searchList.add("0");

		searchList.add(RequestParams.pageIndex.get());
		// The page number is read at call time, so onLastItemVisible gets the next page just by
		// calling searchByBaseInfo again.
		searchList.add(String.valueOf(currentPageIndex));

		return searchList.toArray(new String[searchList.size()]);
	}

	@Override
	public boolean onKeyDonw(int keyCode) {
		// Back only closes an open filter panel and otherwise goes to the parent handler. Menu
		// always toggles the panel and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filterView.getVisibility() == View.VISIBLE) {
				refreshSearchFilterView();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			refreshSearchFilterView();
			return true;
		}
		return super.onKeyDonw(keyCode);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);
		// The first load happens here with a progress dialog, and only until a list request has
		// succeeded once. This stops later resumes from reloading.
		if (!isRefreshing() && !isRequestData) {
			// 第一次进入, 没有数据
			getCommonActivity().showProgressDialog();
			searchByBaseInfo();
		}
		// Pull-to-refresh is enabled only when the list is at its top row, using the position
		// recorded by onListViewPositionChange.
		setRefreshViewEnable(list.getFirstVisiblePosition() >= 0
				&& listviewPosition <= 0);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onLoadRefreshData() {
		currentPageIndex = 1;
		isLastPage = false;
		setRefreshing(true);
		searchByBaseInfo();
	}

	@Override
	public void onLastItemVisible() {
		if (!isLastPage) {
			searchByBaseInfo();
			// Shows the loading footer while the next page is fetched with the current
			// currentPageIndex.
			adapter.setLoadItemStyle(LoadItemStyle.Loading, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ageView:
			// The current label text is split into two parts so that the wheels open on the saved
			// bounds. The new choice is saved straight away, but no search runs until the search
			// button is pressed.
			String[] ages = ProfileUtils.parseFilterString(ageText.getText()
					.toString(), anyString);

			new DoubleScrollDialog(getActivity(),
					DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY,
					getString(R.string.STRING_PROFILE_AGE), anyString,
					ageDataLower, ageDataUpper, ages[0], ages[1],
					new OnDoubleWheelChangeListener() {

						@Override
						public void onDoubleWheelChangeListener(String text1,
								String text2) {
							String sub = ProfileUtils.getFilterString(text1,
									text2, anyString);
							ageText.setText(sub);
							SharedPreferencesUtils.put(
									"ID_SEARCH_PARAMS_AGE_TEXT", sub);
						}
					}).build().show();
			break;
		case R.id.cityView:
			String originalCode = (String) cityText.getTag();
			DialogUtils.buildCityDialog(getActivity(),
					getString(R.string.STRING_PROFILE_LIVING_IN),
					originalCode, new OnCitySettingListener() {

						@Override
						public void onCitySetting(String provinCode,
								String provinName, String cityCode,
								String cityName) {
							// The label is the province name, plus the city name unless it repeats
							// the province or is anyString. For example, province "P" with city
							// "C" gives "PC". When the province equals the fixed literal checked
							// here, only the city name is shown.
							String sub = provinName;
							if ("海外".equals(provinName))
								sub = cityName;
							else if (!provinName.equals(cityName)
									&& !anyString.equals(cityName))
								sub += cityName;

							cityText.setText(sub);
							// The saved code prefers the city code, then the province code, then
							// "". The label tag keeps the same value so the dialog reopens on it.
							String cCode = "";
							if (!TextUtils.isEmpty(cityCode))
								cCode = cityCode;
							else if (!TextUtils.isEmpty(provinCode))
								cCode = provinCode;

							cityText.setTag(cCode);
							SharedPreferencesUtils
									.put("ID_SEARCH_PARAMS_LIVINGIN_CODE",
											cCode);
							SharedPreferencesUtils
									.put("ID_SEARCH_PARAMS_LIVINGIN_TEXT",
											sub);
						}
					}, CityDialogStyle.SHOW_ANY).show();
			break;
		case R.id.eduView:
			int size = eduData.size();
			// The lower wheel is anyString followed by every education value, and the upper wheel
			// is the values alone. So with 4 entries, the lower wheel has 5 items and the upper
			// has 4.
			String[] educationalL = new String[size + 1];
			String[] educationalU = new String[size];
			educationalL[0] = anyString;
			CGI604_C01 entry;
			for (int i = 0; i < size; i++) {
				entry = eduData.get(i);
				educationalL[i + 1] = entry.getValue();
				educationalU[i] = entry.getValue();
			}
			String[] educations = ProfileUtils.parseFilterString(eduText
					.getText().toString(), anyString);
			new DoubleScrollDialog(getActivity(),
					DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY,
					getString(R.string.STRING_PROFILE_EDUCATIONAL), anyString,
					educationalL, educationalU, educations[0], educations[1],
					new OnDoubleWheelChangeListener() {

						@Override
						public void onDoubleWheelChangeListener(String text1,
								String text2) {
							String sub = ProfileUtils.getFilterString(text1,
									text2, anyString);
							eduText.setText(sub);
							SharedPreferencesUtils
									.put("ID_SEARCH_PARAMS_EDUCATION_TEXT",
											sub);
						}
					}).build().show();
			break;
		case R.id.heightView:
			String[] heights = ProfileUtils.parseFilterString(heightText
					.getText().toString(), anyString);

			new DoubleScrollDialog(getActivity(),
					DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY,
					getString(R.string.STRING_PROFILE_HEIGHT), anyString,
					heightDataLower, heightDataUpper, heights[0], heights[1],
					new OnDoubleWheelChangeListener() {

						@Override
						public void onDoubleWheelChangeListener(String text1,
								String text2) {
							String sub = ProfileUtils.getFilterString(text1,
									text2, anyString);
							heightText.setText(sub);
							SharedPreferencesUtils
									.put("ID_SEARCH_PARAMS_HEIGHT_TEXT",
											sub);
						}
					}).build().show();
			break;

		case R.id.searchButton:
			searchSetting();
			UmengUtils.onEvent(getActivity(),
					UmengUtils.EventCount.SearchFragment,
					UmengUtils.EventCount.BtnFilterSearch);
			break;
		}
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);

		// Both list queries share one handler. The failed footer is set on failure, and success or
		// the end page count as data received.
		if (cgi.getThreadId() == RequestApi.querySearchListById.id()
				|| cgi.getThreadId() == RequestApi.querySearchListBySetting
						.id()) {
			setRefreshing(false);
			getCommonActivity().dismissProgressDialog();

			if (cgi.isRetFailed())
				adapter.setLoadItemStyle(LoadItemStyle.Failed, false);

			if (cgi.isRetSuccess() || cgi.isRetEndPage()) {
				// 第一次请求数据成功
				isRequestData = true;

				// A response for page 1 replaces the list instead of appending to it, and it sends
				// the action_request_base_check_vyuan broadcast.
				if (currentPageIndex == 1) {
					formats.clear();
					// 消除底部红点
					getActivity().sendBroadcast(
							new Intent("action_request_base_check_vyuan"));
				}
				CGI035 localBean = (CGI035) cgi;
				if (localBean.getExtras() != null) {
					formatSearchData(localBean.getExtras());
					// The page only moves forward when the response carried a row list. A reply
					// with no extras leaves currentPageIndex as it was.
					currentPageIndex++;
					// On the end page, the refresh footer is hidden and the list's own footer
					// dividers are turned on. Otherwise the loading footer stays visible for the
					// next page.
					if (cgi.isRetEndPage()) {
						// 这里的情况是，恰好是最后一页
						isLastPage = true;
						adapter.invisibleRefreshItem();
						list.setFooterDividersEnabled(true);
					} else {
						adapter.visibleRefreshItem();
						adapter.visibleFooterDevider();
						adapter.setLoadItemStyle(LoadItemStyle.Loading, false);
						list.setFooterDividersEnabled(false);
					}
				} else if (cgi.isRetEndPage()) {
					isLastPage = true;
					adapter.invisibleRefreshItem();
				}
			}
			// The empty-state text is attached the first time a list response arrives, so it does
			// not show before the first load finishes.
			if (list.getEmptyView() == null) {
				TextView emptyText = (TextView) parentView
						.findViewById(R.id.emptyText);
				emptyText.setText(R.string.STRING_SEARCH_EMPTY);
				list.setEmptyView(emptyText);
			}
			adapter.notifyDataSetChanged();
		} else if (cgi.getThreadId() == RequestApi.editLike.id()) {
			getCommonActivity().dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				getCommonActivity().showToast(R.string.STRING_MMS_LIKE_SUCCESS);
				getActivity()
						.sendBroadcast(
								new Intent(
										"action_user_profile_change_vyuan"));
			}
		} else if (cgi.getThreadId() == RequestApi.editSayHi.id()) {
			getCommonActivity().dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				getCommonActivity()
						.showToast(R.string.STRING_MMS_SAYHI_SUCCESS);
				getActivity().sendBroadcast(
						new Intent("action.create.local.mms"));
			}
		}
	}

	/**
	 * Turns each returned user into a WidgetFormatCollection. Each collection holds one
	 * WidgetFormat per child view id in the row layout, and the adapter applies these rules to the
	 * row.
	 */
	private void formatSearchData(ArrayList<CGI035_C01> returnData) {
		if (returnData != null) {
			CGI035_C01 item;
			String avatarUrl;
			for (int i = 0, size = returnData.size(); i < size; i++) {
				item = returnData.get(i);

				// 第一步，根据UID创建一个集合
				WidgetFormatCollection widgetFormat = null;
				widgetFormat = WidgetFormatCollection
						.buildWidgetFormatCollection(item.getUid());

				// A user is skipped when formats.contains reports a collection for that id
				// already. This keeps rows from a later page from showing the same user twice.
				if (!formats.contains(widgetFormat)) {
					// 列表中还没有这个UID
					// 第二步，对每个UID中的Item布局设置自己特有的属性；
					WidgetFormat photoImageRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.photoImage, photoImageRule);
					int drawableId = ProfileUtils.isBoy(item.getSex()) ? R.drawable.n_ic_male
							: R.drawable.n_ic_female;
					photoImageRule.setBackground(drawableId);
					avatarUrl = UrlUtils.transformUrl(item.getAvatar(),
							MyApp.photoFix50);
					photoImageRule.setAvatar(new PhotoLoadOption(
							getCommonActivity().getImageLolder(), avatarUrl,
							getCommonActivity().getImageOptions(
									ImageOptionsStyle.AVATAR_GALLARY)));

					// photoclickView.
					WidgetFormat photoclickViewRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.photoclickView,
							photoclickViewRule);
					// One listener per row serves every clickable child. It picks its action from
					// the id of the clicked view.
					ItemOnClickListener itemClickListener = new ItemOnClickListener(
							item);
					photoclickViewRule.setOnClickListener(itemClickListener);

					// profileFirstView
					int nicknameColorResId = R.color.rect_nickname_text_color;
					if (item.getIsVip() != 0)
						nicknameColorResId = R.color.rect_nickname_vip_text_color;
					ColorStateList colors = getResources()
							.getColorStateList(nicknameColorResId);

					WidgetFormat profileFirstViewRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.profileFirstView,
							profileFirstViewRule);
					profileFirstViewRule
							.setProfileNickname(TextUtils.isEmpty(item
									.getName()) ? "" : item.getName());
					profileFirstViewRule.setProfileNicknameColor(colors);
					profileFirstViewRule
							.setProfileVipIconVisibility(item.getIsVip() == 0 ? View.GONE
									: View.VISIBLE);
					profileFirstViewRule
							.setProfileMmsIconVisibility(item.getIsMms() == 0 ? View.GONE
									: View.VISIBLE);
					profileFirstViewRule.setProfileRequestLayout(true);
					profileFirstViewRule.setOnClickListener(itemClickListener);

					// ageText
					WidgetFormat ageTextRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.ageText, ageTextRule);
					// An age or height of 0 or less leaves its label empty instead of formatting
					// the number.
					ageTextRule
							.setText(item.getAge() > 0 ? getResources()
									.getString(R.string.STRING_PROFILE_AGE_FORMAT,
											item.getAge()) : "");

					// heightText
					WidgetFormat heightTextRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.heightText, heightTextRule);
					heightTextRule
							.setText(item.getHeight() > 0 ? getResources()
									.getString(
											R.string.STRING_PROFILE_HEIGHT_FORMAT,
											item.getHeight()) : "");

					// photoCountText
					WidgetFormat photoCountTextRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.photoCountText,
							photoCountTextRule);
					photoCountTextRule.setText(getString(
							R.string.STRING_PROFILE_PHOTOCOUNT_FORMAT,
							item.getPhotoCount()));
					photoCountTextRule.setVisible(View.VISIBLE);

					// eduText
					WidgetFormat eduTextRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.eduText, eduTextRule);
					eduTextRule
							.setText(TextUtils.isEmpty(item.getEducation()) ? ""
									: item.getEducation());

					// cityText
					WidgetFormat cityTextRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.cityText, cityTextRule);
					cityTextRule
							.setText(TextUtils.isEmpty(item.getLivingIn()) ? ""
									: item.getLivingIn());

					// locationText
					WidgetFormat locationTextRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.locationText, locationTextRule);
					String distance = null;
					if (item.getLocationInfo() != null)
						distance = LocationUtils.getDistance(item
								.getLocationInfo().getLongitude(), item
								.getLocationInfo().getLatitude());

					// With no location or no distance, the label is made INVISIBLE rather than
					// GONE, so it still takes up its space in the row.
					if (TextUtils.isEmpty(distance))
						locationTextRule.setVisible(View.INVISIBLE);
					else {
						locationTextRule.setVisible(View.VISIBLE);
						locationTextRule.setText(distance);
					}

					// rootItemView
					WidgetFormat rootItemViewRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.rootItemView, rootItemViewRule);
					rootItemViewRule.setClickable(true);
					rootItemViewRule.setOnClickListener(itemClickListener);
					rootItemViewRule
							.setBackground(R.drawable.n_bg_list_item_nor);

					// hiButton
					WidgetFormat hiButtonRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.hiButton, hiButtonRule);
					hiButtonRule.setOnClickListener(itemClickListener);

					// mmsButton
					WidgetFormat mmsButtonRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.mmsButton, mmsButtonRule);
					mmsButtonRule.setOnClickListener(itemClickListener);

					// likeButton
					WidgetFormat likeButtonRule = WidgetFormat.instance();
					widgetFormat.addFormat(R.id.likeButton, likeButtonRule);
					likeButtonRule.setOnClickListener(itemClickListener);

					// 所有属性填充完毕，添加唯一标识。
					widgetFormat.setTag(item.getUid());
					// 最后，所有都集合到一起了。
					formats.add(widgetFormat);
				}
			}
		}
	}

	/**
	 * Holds the row's user data so that each button in the row can act on that user. Like and
	 * greeting requests are answered in onComplate through the editLike and editSayHi thread ids.
	 */
	private class ItemOnClickListener implements OnClickListener {

		private CGI035_C01 item;

		public ItemOnClickListener(CGI035_C01 item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rootItemView:
			case R.id.photoclickView:
			case R.id.profileFirstView:
			case R.id.photoImage:
				// The distance is worked out again from the item's coordinates and passed to the
				// profile screen. It stays "" when the item has no location.
				String distance = "";
				if (item.getLocationInfo() != null) {
					distance = LocationUtils.getDistance(item
							.getLocationInfo().getLongitude(), item
							.getLocationInfo().getLatitude());
				}
				Intent intent = new Intent(getActivity(),
						ActivityProfileOther.class);
				intent.putExtra("extra_user_id", item.getUid());
				intent.putExtra("extra_nickname", item.getName());
				intent.putExtra("extra_distance", distance);
				getCommonActivity().gotoActivity(intent,
						ScreenAnim.ZOON_IN);
				UmengUtils.onEvent(getActivity(),
						UmengUtils.EventCount.SearchFragment,
						UmengUtils.EventCount.IntoOProfile);
				break;
			case R.id.mmsButton:
				intent = new Intent(getActivity(), ActivityMmsBox.class);
				intent.putExtra("extra_obj_member_id",
						item.getUid());
				getCommonActivity().gotoActivity(intent,
						ScreenAnim.ZOON_IN);
				UmengUtils.onEvent(getActivity(),
						UmengUtils.EventCount.SearchFragment,
						UmengUtils.EventCount.BtnMms);
				break;
			case R.id.hiButton:
				// A greeting or like to a user of the same sex as the logged-in user is refused
				// with a toast, and no request is sent.
				if (MyApp.loginUser.getSex() == item.getSex())
					getCommonActivity().showToast(R.string.STRING_PROFILE_SAME_SEX);
				else {
					getCommonActivity().showProgressDialog();
					requestAsync(RequestApi.editSayHi, CGI.class,
							RequestParams.objMemberId.get(), item.getUid());
					UmengUtils.onEvent(getActivity(),
							UmengUtils.EventCount.SearchFragment,
							UmengUtils.EventCount.BtnHi);
				}
				break;
			case R.id.likeButton:
				if (MyApp.loginUser.getSex() == item.getSex())
					getCommonActivity().showToast(R.string.STRING_PROFILE_SAME_SEX);
				else {
					getCommonActivity().showProgressDialog();
					requestAsync(RequestApi.editLike, CGI.class,
							RequestParams.userId.get(), item.getUid());

					UmengUtils.onEvent(getActivity(),
							UmengUtils.EventCount.SearchFragment,
							UmengUtils.EventCount.BtnLike);
				}
				break;
			}
		}
	}

	@Override
	public void onListViewPositionChange(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The first visible row is kept so that onResume can decide whether pull-to-refresh should
		// be enabled.
		listviewPosition = firstVisibleItem;
	}

}
