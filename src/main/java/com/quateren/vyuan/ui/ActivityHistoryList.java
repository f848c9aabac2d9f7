/*
 * Shows one of three paginated user lists, chosen by the EXTRA_DATA_TYPE intent extra: recent
 * visitors, users the current user liked, and users who liked the current user. onResume or a
 * pull-to-refresh calls findData, which sends the list request for the current type. onComplate
 * receives the response, turns each returned user into a WidgetFormatCollection row in the shared
 * formats list, and then updates the footer, the empty view and the VIP banner. Scrolling to the
 * last item requests the next page until a response is treated as the end page. Only the liked
 * list lets a row be swiped open to cancel the like, and that request's result removes the row by
 * user id.
 */
package com.quateren.vyuan.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI040;
import com.quateren.vyuan.net.api.cgi.CGI041;
import com.quateren.vyuan.net.api.cgi.CGI045;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.ImageOptionsUtils.ImageOptionsStyle;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.TimeFormatUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.quateren.vyuan.view.swipe.CommonAutoLoadingAdapter;
import com.quateren.vyuan.view.swipe.CommonAutoLoadingAdapter.LoadItemStyle;
import com.quateren.vyuan.view.swipe.OnLastItemVisibleListener;
import com.quateren.vyuan.view.swipe.WidgetFormat;
import com.quateren.vyuan.view.swipe.WidgetFormatCollection;
import com.quateren.vyuan.view.swipe.item.BaseSwipeListViewListener;
import com.quateren.vyuan.view.swipe.item.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Handles its own button clicks and the list reaching its last item; the rows get their own
 * listener classes further down.
 */
public class ActivityHistoryList extends ActivityCommonThread implements
        OnClickListener, OnLastItemVisibleListener {
    /**
     * Used as the log tag and, joined with mType, as the analytics page name, so each list type is
     * counted as its own page.
     */
    private static final String TAG = ActivityHistoryList.class
            .getSimpleName();
    /**
     * When true, swipe open and close events are written to the log.
     */
    private static final boolean DEBUG = true;

    /**
     * Values accepted in EXTRA_DATA_TYPE; any other value, or none, makes onCreate and findData
     * finish the activity.
     */
    public static final String TYPE_LIKE = "type_like";
    public static final String TYPE_LIKE_ME = "type_like_me";
    public static final String TYPE_RECENT_VISITORS = "type_recent_visitors";
    /**
     * Intent extra key, read once in onCreate into mType.
     */
    public static final String EXTRA_DATA_TYPE = "EXTRA_DATA_TYPE";
    private SwipeListView list;
    private CommonAutoLoadingAdapter adapter;
    /**
     * Backing rows of the adapter, one WidgetFormatCollection per user built from the uid; the
     * format methods append to it, a first-page response clears it, and a cancelled like removes
     * from it.
     */
    private ArrayList<WidgetFormatCollection> formats = new ArrayList<WidgetFormatCollection>();
    private View emptyView;
    private TextView emptyText;

    /**
     * One of the TYPE_ constants; it selects the title, the request, the row contents and the
     * banner for the whole lifetime of the screen.
     */
    private String mType;

    /**
     * Page number sent for the visitor and like-me lists; it starts at 1 and goes up by one after
     * each response that carries a list.
     */
    private int mCurrentPageIndex = 1;
    /**
     * Offset sent for the liked list; after every list response it is set to the number of rows
     * held, so with 20 rows on screen the next request asks from offset 20.
     */
    private int mStartIndex = 0;
    /**
     * Set once a response is treated as the end page; it stops onLastItemVisible from requesting
     * more until a refresh resets it.
     */
    private boolean mIsLastPage = false;
    /**
     * Becomes true on the first list response of any outcome, so onResume starts a load only until
     * data has arrived once.
     */
    private boolean isInitData = false;

    /**
     * Banner views offering VIP, made visible only for non-VIP users of the visitor and like-me
     * lists.
     */
    private View buyVipView;
    private TextView buyVipBannerText;
    private TextView noVipShowCountText;
    private Button buyVipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs only when isLogin() returns true; otherwise no views are bound and
        // mType stays null.
        if (isLogin()) {
            setSwipeRefreshLayoutEnable(true);
            mType = getIntent().getStringExtra(EXTRA_DATA_TYPE);
            setContentView(R.layout.activity_history_list);
            initActionBar(View.VISIBLE);
            // The adapter is built on formats itself, so later changes to that list need only
            // notifyDataSetChanged.
            adapter = new CommonAutoLoadingAdapter(this, R.layout.layout_history_list_item, formats);
            // findViews must run before setListeners, which uses list and buyVipButton.
            findViews();
            setListeners();

            // Each type sets its title; only the liked list also gets a custom back action and
            // swipe setup.
            if (TYPE_RECENT_VISITORS.equals(mType)) {
                setActionBarSingleTitle(R.string.STRING_SETTING_RV);
                setActionBarBack(true);
            } else if (TYPE_LIKE.equals(mType)) {
                setActionBarSingleTitle(R.string.STRING_SETTING_ME_LIKE);
                // In the liked list the back arrow first closes any swiped-open row and leaves the
                // screen only when none is open.
                setActionBarBack(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.isHasOpenedItems()) {
                            list.closeOpenedItems();
                        } else {
                            finish(ScreenAnim.ZOON_OUT);
                        }
                    }
                });

                // Both offsets come from the screen width: the right offset is the full width and
                // the left offset two thirds of it, dividing first, so 1080 pixels gives 720 and
                // 1000 gives 666.
                list.setSwipeRightOffset(getResources().getDisplayMetrics().widthPixels);
                list.setSwipeLeftOffset((getResources().getDisplayMetrics().widthPixels / 3) * 2);
                // Only left swipes are enabled, and only in this mode, matching the rows that get
                // the cancel menu in formatLikeData.
                list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
                list.setSwipeListViewListener(swipeListViewListener);
            } else if (TYPE_LIKE_ME.equals(mType)) {
                setActionBarSingleTitle(R.string.STRING_SETTING_LIKE_ME);
                setActionBarBack(true);
            } else {
                // An unknown type has no request and no row rules, so the screen closes.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the load when data already arrived or a refresh is in progress, so coming back
        // from a profile or payment screen does not reload the list.
        if (!isInitData && !isRefreshing()) {
            setRefreshing(true);
            // With mType null, findData reaches its last branch and finishes the activity.
            findData();
        }
        // Page start here is paired with page end in onPause under the same TAG plus type name.
        MobclickAgent.onPageStart(TAG + mType);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
    	super.onPause();
        MobclickAgent.onPageEnd(TAG + mType);
		MobclickAgent.onPause(this);
    }

    /**
     * Must run after setContentView, since every lookup is in the inflated layout.
     */
    private void findViews() {
        buyVipView = findViewById(R.id.buyVipView);
        buyVipBannerText = (TextView) findViewById(R.id.buyVipBannerText);
        buyVipButton = (Button) findViewById(R.id.buyVipButton);
        noVipShowCountText = (TextView) findViewById(R.id.noVipShowCountText);
        list = (SwipeListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.emptyView);
        emptyText = (TextView) findViewById(R.id.emptyText);
    }

    /**
     * Empty state for the liked list, used both after a load and after the last row is deleted.
     */
    private void showLikeEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.STRING_MMS_LIKE_EMPTY);
    }

    /**
     * Banner for non-VIP users on the visitor list. count is the total row count from the
     * response, not the rows shown: with count 10 the extra tip appears because at most six rows
     * are listed, and the banner text gets a phrase built from 10; with count 0 the format
     * argument is an empty string. The empty view is hidden either way, so the banner stands in
     * for it.
     */
    private void showRecentVisitorsBuyVip(int count) {
        buyVipView.setVisibility(View.VISIBLE);
        if (count > 6) {
            noVipShowCountText.setVisibility(View.VISIBLE);
            noVipShowCountText.setText(R.string.STRING_PAYMENT_BUY_VIP_RS_TIP);
        } else {
            noVipShowCountText.setVisibility(View.GONE);
        }
        buyVipBannerText.setText(Html
                .fromHtml(getString(
                        R.string.STRING_PAYMENT_BUY_VIP_RS_TIP_FORMAT,
                        count > 0 ? "所有" + count + "个" : "")));
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Used for VIP users: the banner is hidden, and the empty message appears only when the
     * response reports zero rows.
     */
    private void showRecentVisitorsNotBuyVip(int count) {
        buyVipView.setVisibility(View.GONE);
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.STRING_MMS_RS_EMPTY);
        }
    }
    /**
     * VIP case of the like-me list, following the same rules as showRecentVisitorsNotBuyVip with
     * its own empty message.
     */
    private void showLikeMeNoBuyVip(int count) {
        buyVipView.setVisibility(View.GONE);
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.STRING_MMS_LIKE_ME_EMPTY);
        }
    }
    /**
     * Non-VIP case of the like-me list, with the same rules as showRecentVisitorsBuyVip: the tip
     * shows above six rows and the count phrase is empty when count is 0.
     */
    private void showLikeMeBuyVip(int count) {
        buyVipView.setVisibility(View.VISIBLE);
        if (count > 6) {
            noVipShowCountText.setVisibility(View.VISIBLE);
            noVipShowCountText.setText(R.string.STRING_PAYMENT_BUY_VIP_LIKEME_TIP);
        } else {
            noVipShowCountText.setVisibility(View.GONE);
        }
        buyVipBannerText.setText(Html
                .fromHtml(getString(
                        R.string.STRING_PAYMENT_BUY_VIP_LIKEME_TIP_FORMAT,
                        count > 0 ? "所有" + count + "个" : "")));
        emptyView.setVisibility(View.GONE);
    }

    private void setListeners() {
        // The last-item listener is set on both the list and the adapter; either path calls
        // onLastItemVisible, which itself guards against loading past the last page.
        list.setAdapter(adapter);
        list.setOnLastItemVisibleListener(this);
        adapter.setOnLastItemVisibleListener(this);

        buyVipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyVipButton:
                buyVip();
                break;
        }
    }

    /**
     * Opens the VIP payment screen and records an analytics event for the visitor and like-me
     * lists; the liked list records none. Also called when a non-VIP user taps any row.
     */
    private void buyVip() {
        Intent intent = new Intent(this, ActivityPaymentProductPrice.class);
        intent.putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, ActivityPaymentProductPrice.TYPE_VIP_SERVICE);
        gotoActivity(intent, ScreenAnim.ZOON_IN);

        if (TYPE_RECENT_VISITORS.equals(mType)) {
            UmengUtils.onEvent(this,
                    UmengUtils.EventCount.ActHistoryList,
                    UmengUtils.EventCount.BtnBuyVipVisitor);
        } else if (TYPE_LIKE_ME.equals(mType)) {
            UmengUtils.onEvent(this,
                    UmengUtils.EventCount.ActHistoryList,
                    UmengUtils.EventCount.BtnBuyVipLikeMe);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Requests the next page with the current counters and shows the loading footer; after an
        // end page nothing happens.
        if (!mIsLastPage) {
            findData();
            adapter.setLoadItemStyle(LoadItemStyle.Loading, true);
        }
    }

    // 刷新
    @Override
    protected void onLoadRefreshData() {
        if (TYPE_LIKE.equals(mType)) {
            list.closeOpenedItems();
        }
        // Resetting both counters makes the next response clear formats before adding rows, and
        // clearing the last-page flag lets scrolling load again.
        mCurrentPageIndex = 1;
        mStartIndex = 0;
        mIsLastPage = false;
        findData();
    }

    private void findData() {
        // Visitor and like-me lists page by page number, the liked list by row offset; each
        // response arrives in onComplate under the matching RequestApi id.
        if (TYPE_RECENT_VISITORS.equals(mType)) {
            requestData(RequestApi.queryVisitMeList, CGI045.class, RequestParams.pageIndex.get(), String.valueOf(mCurrentPageIndex));
        } else if (TYPE_LIKE.equals(mType)) {
            requestData(RequestApi.queryLikeList, CGI040.class, RequestParams.startIndex.get(), String.valueOf(mStartIndex));
        } else if (TYPE_LIKE_ME.equals(mType)) {
            requestData(RequestApi.queryLikeMeList, CGI041.class, RequestParams.pageIndex.get(), String.valueOf(mCurrentPageIndex));
        } else {
            finish();
        }
    }

    /**
     * User id of the row whose cancel button was tapped; set before the delete request and cleared
     * once a successful reply has been handled.
     */
    private String mUserId;
    @Override
    public void onComplate(CGI cgi) {
        super.onComplate(cgi);
        // Responses are told apart by thread id: the delete request first, then any of the three
        // list requests.
        if (cgi.getThreadId() == RequestApi.deleteLike.id()) {
            /*XXX 删除赞*/
            dismissProgressDialog();
            // On failure the row stays, and only the open swipe is closed below.
            if (cgi.isRetSuccess()) {
                showToast(R.string.STRING_MMS_LIKE_CANCEL_SUCCESS);

                if (!TextUtils.isEmpty(mUserId)) {
                    // Builds a collection from the same id so remove can find the row through
                    // WidgetFormatCollection equality; notify runs only if a row was actually
                    // removed.
                    WidgetFormatCollection itemRule = WidgetFormatCollection.buildWidgetFormatCollection(mUserId);
                    if (formats.remove(itemRule)) {
                        adapter.notifyDataSetChanged();
                    }
                    if (formats.size() == 0) {
                        // 显示空视图
                        showLikeEmpty();
                    }
                    mUserId = null;
                }

                // Announces the change with a broadcast so any receiver registered for this action
                // can react.
                Intent intent = new Intent("action_user_profile_change_vyuan");
                sendBroadcast(intent);
            }
            // Runs on success and failure alike, closing the row whose cancel menu was tapped.
            list.closeOpenedItems();
        }else if ((cgi.getThreadId() == RequestApi.queryVisitMeList.id())
                || (cgi.getThreadId() == RequestApi.queryLikeList.id())
                || (cgi.getThreadId() == RequestApi.queryLikeMeList.id())) {

            // Any list response ends the refresh spinner and marks the first load as done, even a
            // failed one.
            dismissProgressDialog();
            setRefreshing(false);
            isInitData = true;

            // A failure keeps the current rows and shows the failed footer; the branch below is
            // skipped.
            if (cgi.isRetFailed()) {
                adapter.setLoadItemStyle(LoadItemStyle.Failed, true);
            }

            // No-data and end-page replies are handled like success, so an empty first page still
            // clears old rows and shows the empty state.
            if (cgi.isRetSuccess() || cgi.isRetNoData() || cgi.isRetEndPage()) {

                // Clears old rows when either counter is at its start: after a refresh both are,
                // and for the liked list mStartIndex is 0 while no rows are held.
                if (mCurrentPageIndex == 1 || mStartIndex == 0) {
                    formats.clear();
                }

                if (TYPE_RECENT_VISITORS.equals(mType)) {
                    /*XXX 格式化最近来访数据*/
                    CGI045 cgi045 = (CGI045) cgi;
                    if ((cgi045.getExtras() != null)
                            && (cgi045.getExtras().getList() != null)) {
                        // The page counter advances only when the response carries a list, so a
                        // reply without one requests the same page next time.
                        mCurrentPageIndex++;
                        // Non-VIP users get only the first six rows, and a successful reply is
                        // then rewritten to end page so no further pages are requested; for
                        // example, 15 visitors returned to a non-VIP user show 6 rows and end
                        // paging.
                        formatRecentVisitorsData(cgi045.getExtras().getList(), MyApp.loginUser.getIsVip() == 1);

                        if (cgi.isRetSuccess() && MyApp.loginUser.getIsVip() != 1) {
                            cgi.setRet(CGI.RET_ENDPAGE);
                        }
                    }
                } else if (TYPE_LIKE.equals(mType)) {
                    /*XXX 格式化我喜欢数据*/
                    CGI040 cgi040 = (CGI040) cgi;
                    if (cgi040.getExtras() != null) {
                        // The liked list sends mStartIndex, not this counter; since the counter
                        // reaches 2 after the first reply, the clear check above then depends only
                        // on mStartIndex for this type.
                        mCurrentPageIndex++;
                        formatLikeData(cgi040.getExtras());
                    }
                } else if (TYPE_LIKE_ME.equals(mType)) {
                    /*XXX 格式化喜欢我数据*/
                    CGI041 cgi041 = (CGI041) cgi;
                    if ((cgi041.getExtras() != null)
                            && (cgi041.getExtras().getList() != null)) {
                        mCurrentPageIndex++;
                        formatLikeMeData(cgi041.getExtras().getList(), MyApp.loginUser.getIsVip() == 1);

                        if (cgi.isRetSuccess() && MyApp.loginUser.getIsVip() != 1) {
                            cgi.setRet(CGI.RET_ENDPAGE);
                        }
                    }
                }

                // At the end page the loading row is hidden and footer dividers are turned on;
                // otherwise the loading row is shown with the Loading style for the next scroll.
                if (cgi.isRetEndPage()) {
                    mIsLastPage = true;
                    adapter.invisibleRefreshItem();
                    list.setFooterDividersEnabled(true);
                } else {
                    adapter.visibleRefreshItem();
                    adapter.setLoadItemStyle(LoadItemStyle.Loading, false);
                    list.setFooterDividersEnabled(false);
                }

                // One notify covers every row added or cleared above.
                adapter.notifyDataSetChanged();

                // count is the row count reported in the response extras, not the number of rows
                // in formats, so the banner can mention rows a non-VIP user cannot see.
                int count = 0;
                if (TYPE_RECENT_VISITORS.equals(mType)) {
                    CGI045 localBean = (CGI045) cgi;
                    if ((localBean != null) && (localBean.getExtras() != null)) {
                        count = localBean.getExtras().getRowCount();
                    }

                    if (MyApp.loginUser.getIsVip() == 1) {
                        showRecentVisitorsNotBuyVip(count);
                    } else {
                        showRecentVisitorsBuyVip(count);
                    }
                } else if (TYPE_LIKE.equals(mType)) {
                    // The liked list has no banner; its empty state depends only on the rows held.
                    if (formats.size() == 0) {
                        // 显示空视图
                        showLikeEmpty();
                    }
                } else if (TYPE_LIKE_ME.equals(mType)) {
                    CGI041 localBean = (CGI041) cgi;
                    if ((localBean != null) && (localBean.getExtras() != null)) {
                        count = localBean.getExtras().getRowCount();
                    }

                    if (MyApp.loginUser.getIsVip() == 1) {
                        showLikeMeNoBuyVip(count);
                    } else {
                        showLikeMeBuyVip(count);
                    }
                }
            }

            // Runs after failures too, so the next liked-list request always starts at the number
            // of rows currently held.
            mStartIndex = formats.size();
        }
    }

    /**
     * 格式化喜欢我数据
     */
    private void formatLikeMeData(ArrayList<CGI041.CGI041_C01_01> returnData, boolean isShowAll) {
        // A null list adds nothing. When isShowAll is false the loop stops at six items: 9 users
        // give 6 rows, 4 users give 4.
        if (returnData != null) {
            int size = returnData.size();
            if (!isShowAll && (size > 6)) {
                size = 6;
            }
            String[] tips = getResources().getStringArray(R.array.ARRAY_LIKE_ME_TIPS);
            for (int i = 0; i < size; i++) {
                CGI041.CGI041_C01_01 item = returnData.get(i);
                WidgetFormatCollection widgetFormat = WidgetFormatCollection.buildWidgetFormatCollection(item.getUid());
                // Users already in formats are skipped, so a user repeated across pages appears
                // once.
                if (!formats.contains(widgetFormat)) {
                    WidgetFormat imgPhoto = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.imgPhoto, imgPhoto);
                    String avatarUri = UrlUtils.transformUrl(item.getAvatar(),MyApp.photo40);
                    // The sex-based drawable is set as the background behind the avatar, which is
                    // loaded from the size-transformed URL.
                    imgPhoto.setBackground(ProfileUtils.isBoy(item.getSex()) ? R.drawable.n_ic_male : R.drawable.n_ic_female);
                    imgPhoto.setAvatar(new WidgetFormat.PhotoLoadOption(
                            getImageLolder(),
                            avatarUri,
                            getImageOptions(ImageOptionsStyle.AVATAR_GALLARY)));

                    // VIP users get the VIP colour list and icon; the MMS icon follows its own
                    // flag the same way.
                    ColorStateList textColor = getResources().getColorStateList(item.getIsVip() == 0 ? R.color.item_first_text_color : R.color.item_first_text_color_vip);
                    WidgetFormat layoutProfile = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.layoutProfile, layoutProfile);
                    layoutProfile.setProfileNickname(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                    layoutProfile.setProfileNicknameColor(textColor);
                    layoutProfile.setProfileVipIconVisibility(item.getIsVip() == 0 ? View.GONE : View.VISIBLE);
                    layoutProfile.setProfileMmsIconVisibility(item.getIsMms() == 0 ? View.GONE : View.VISIBLE);
                    // Uses the attention time field, where the visitor list uses the last visit
                    // time.
                    layoutProfile.setProfileTime(TimeFormatUtils.formatShowTime(item.get_attentionTime(), false));
                    layoutProfile.setProfileRequestLayout(true);

                    WidgetFormat txtAge = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.ageText, txtAge);
                    txtAge.setText(!TextUtils.isEmpty(item.getAge()) ? getResources().getString(R.string.STRING_PROFILE_AGE_FORMAT, item.getAge()) : "");

                    WidgetFormat txtHeight = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.heightText, txtHeight);
                    txtHeight.setText(!TextUtils.isEmpty(item.getHeight()) ? getResources().getString(R.string.STRING_PROFILE_HEIGHT_FORMAT, item.getHeight()) : "");

                    WidgetFormat txtPhotoCount = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.txtPhopoCount, txtPhotoCount);
                    if (item.getPhotoCount() > 0) {
                        txtPhotoCount.setText(getString(R.string.STRING_PROFILE_PHOTOCOUNT_FORMAT, item.getPhotoCount()));
                        txtPhotoCount.setVisible(View.VISIBLE);
                    } else {
                        txtPhotoCount.setText("");
                        txtPhotoCount.setVisible(View.VISIBLE);
                    }

                    WidgetFormat txtSummary = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.txtSummary, txtSummary);
                    String summary = "";
                    try {
                        // Picks a tip by uid modulo the tip count, for example uid 1234 with 5
                        // tips uses tip 4, filled in with the name; a uid that does not parse, or
                        // a negative one giving a negative index, throws and leaves the summary
                        // empty.
                        summary = String.format(tips[Integer.parseInt(item.getUid())%tips.length], item.getName());
                    } catch (Exception e) {}
                    txtSummary.setText(summary);

                    // Distance stays null when the user has no location and is passed on as it is
                    // to the profile screen.
                    String distance = null;
                    if (item.getLocationInfo() != null) {
                        distance = LocationUtils.getDistance(item.getLocationInfo().getLongitude(), item.getLocationInfo().getLatitude());
                    }

                    WidgetFormat layoutItem = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.itemView, layoutItem);
                    // Click behaviour is fixed when the row is built, using the lock state from
                    // this response.
                    layoutItem.setOnClickListener(new ItemOnClickListener(item.getUid(), item.getName(), distance, ProfileUtils.isLocked(item.getLocked())));

                    widgetFormat.setTag(item.getUid());

                    formats.add(widgetFormat);
                }
            }
        }
    }
    /**
     * 格式化我喜欢数据
     */
    private void formatLikeData(ArrayList<CGI040.CGI040_C01> returnData) {
        // Unlike the other two lists there is no six-row cap and no tip array; the summary is a
        // fixed text followed by the name.
        if (returnData != null) {
            int size = returnData.size();
            for (int i = 0; i < size; i++) {
                CGI040.CGI040_C01 item = returnData.get(i);
                WidgetFormatCollection widgetFormat = WidgetFormatCollection.buildWidgetFormatCollection(item.getUid());
                if (!formats.contains(widgetFormat)) {
                    WidgetFormat imgPhoto = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.imgPhoto, imgPhoto);
                    String avatarUri = UrlUtils.transformUrl(item.getAvatar(),MyApp.photo40);
                    imgPhoto.setBackground(ProfileUtils.isBoy(item.getSex()) ? R.drawable.n_ic_male : R.drawable.n_ic_female);
                    imgPhoto.setAvatar(new WidgetFormat.PhotoLoadOption(
                            getImageLolder(),
                            avatarUri,
                            getImageOptions(ImageOptionsStyle.AVATAR_GALLARY)));

                    ColorStateList textColor = getResources().getColorStateList(item.getIsVip() == 0 ? R.color.item_first_text_color : R.color.item_first_text_color_vip);
                    WidgetFormat layoutProfile = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.layoutProfile, layoutProfile);
                    layoutProfile.setProfileNickname(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                    layoutProfile.setProfileNicknameColor(textColor);
                    layoutProfile.setProfileVipIconVisibility(item.getIsVip() == 0 ? View.GONE : View.VISIBLE);
                    layoutProfile.setProfileMmsIconVisibility(item.getIsMms() == 0 ? View.GONE : View.VISIBLE);
                    layoutProfile.setProfileTime(TimeFormatUtils.formatShowTime(item.get_attentionTime(), false));
                    layoutProfile.setProfileRequestLayout(true);

                    WidgetFormat txtAge = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.ageText, txtAge);
                    txtAge.setText(!TextUtils.isEmpty(item.getAge()) ? getResources().getString(R.string.STRING_PROFILE_AGE_FORMAT, item.getAge()) : "");

                    WidgetFormat txtHeight = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.heightText, txtHeight);
                    txtHeight.setText(!TextUtils.isEmpty(item.getHeight()) ? getResources().getString(R.string.STRING_PROFILE_HEIGHT_FORMAT, item.getHeight()) : "");

                    WidgetFormat txtPhotoCount = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.txtPhopoCount, txtPhotoCount);
                    if (item.getPhotoCount() > 0) {
                        txtPhotoCount.setText(getString(R.string.STRING_PROFILE_PHOTOCOUNT_FORMAT, item.getPhotoCount()));
                        txtPhotoCount.setVisible(View.VISIBLE);
                    } else {
                        txtPhotoCount.setText("");
                        txtPhotoCount.setVisible(View.VISIBLE);
                    }

                    WidgetFormat txtSummary = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.txtSummary, txtSummary);
                    txtSummary.setText("你刚刚喜欢了"+item.getName());

                    String distance = null;
                    if (item.getLocationInfo() != null) {
                        distance = LocationUtils.getDistance(item.getLocationInfo().getLongitude(), item.getLocationInfo().getLatitude());
                    }

                    // The swipe menu shows a cancel entry with a delete icon; tapping it sends the
                    // delete request for this user.
                    WidgetFormat menuCancel = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.swipeMenuText1, menuCancel);
                    menuCancel.setVisible(View.VISIBLE);
                    menuCancel.setText(getString(R.string.STRING_COMMON_CANCEL));
                    menuCancel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.n_ic_ab_delete, 0, 0, 0);

                    WidgetFormat swipeMenu1 = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.swipeMenu1, swipeMenu1);
                    swipeMenu1.setOnClickListener(new ItemButtonOnClickListener(item.getUid()));

                    WidgetFormat layoutItem = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.itemView, layoutItem);
                    layoutItem.setOnClickListener(new ItemOnClickListener(item.getUid(), item.getName(), distance, ProfileUtils.isLocked(item.getLocked())));
                    // A long press opens the same swipe menu without swiping.
                    layoutItem.setOnLongClickListener(new ItemOnLongClickListener(item.getUid()));

                    widgetFormat.setTag(item.getUid());

                    formats.add(widgetFormat);
                }
            }
        }
    }

    /**
     * 格式化最近来访数据
     */
    private void formatRecentVisitorsData(ArrayList<CGI045.CGI045_C01_01> returnData, boolean isShowAll) {
        // Same six-row cap for non-VIP users as formatLikeMeData, with the visitor tip array and
        // the last visit time.
        if (returnData != null) {
            int size = returnData.size();
            if (!isShowAll && (size > 6)) {
                size = 6;
            }
            String[] tips = getResources().getStringArray(R.array.ARRAY_RECENT_VISITORS_TIPS);
            for (int i = 0; i < size; i++) {
                CGI045.CGI045_C01_01 item = returnData.get(i);
                WidgetFormatCollection widgetFormat = WidgetFormatCollection.buildWidgetFormatCollection(item.getUid());
                if (!formats.contains(widgetFormat)) {
                    WidgetFormat imgPhoto = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.imgPhoto, imgPhoto);
                    String avatarUri = UrlUtils.transformUrl(item.getAvatar(),MyApp.photo40);
                    imgPhoto.setBackground(ProfileUtils.isBoy(item.getSex()) ? R.drawable.n_ic_male : R.drawable.n_ic_female);
                    imgPhoto.setAvatar(new WidgetFormat.PhotoLoadOption(
                            getImageLolder(),
                            avatarUri,
                            getImageOptions(ImageOptionsStyle.AVATAR_GALLARY)));

                    ColorStateList textColor = getResources().getColorStateList(item.getIsVip() == 0 ? R.color.item_first_text_color : R.color.item_first_text_color_vip);
                    WidgetFormat layoutProfile = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.layoutProfile, layoutProfile);
                    layoutProfile.setProfileNickname(TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                    layoutProfile.setProfileNicknameColor(textColor);
                    layoutProfile.setProfileVipIconVisibility(item.getIsVip() == 0 ? View.GONE : View.VISIBLE);
                    layoutProfile.setProfileMmsIconVisibility(item.getIsMms() == 0 ? View.GONE : View.VISIBLE);
                    layoutProfile.setProfileTime(TimeFormatUtils.formatShowTime(item.get_lastVisitTime(), false));
                    layoutProfile.setProfileRequestLayout(true);

                    WidgetFormat txtAge = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.ageText, txtAge);
                    txtAge.setText(!TextUtils.isEmpty(item.getAge()) ? getResources().getString(R.string.STRING_PROFILE_AGE_FORMAT, item.getAge()) : "");

                    WidgetFormat txtHeight = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.heightText, txtHeight);
                    txtHeight.setText(!TextUtils.isEmpty(item.getHeight()) ? getResources().getString(R.string.STRING_PROFILE_HEIGHT_FORMAT, item.getHeight()) : "");

                    WidgetFormat txtPhotoCount = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.txtPhopoCount, txtPhotoCount);
                    if (item.getPhotoCount() > 0) {
                        txtPhotoCount.setText(getString(R.string.STRING_PROFILE_PHOTOCOUNT_FORMAT, item.getPhotoCount()));
                        txtPhotoCount.setVisible(View.VISIBLE);
                    } else {
                        txtPhotoCount.setText("");
                        txtPhotoCount.setVisible(View.VISIBLE);
                    }

                    WidgetFormat txtSummary = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.txtSummary, txtSummary);
                    String summary = "";
                    try {
                        summary = String.format(tips[Integer.parseInt(item.getUid())%tips.length], item.getName());
                    } catch (Exception e) {}
                    txtSummary.setText(summary);

                    String distance = null;
                    if (item.getLocationInfo() != null) {
                        distance = LocationUtils.getDistance(item.getLocationInfo().getLongitude(), item.getLocationInfo().getLatitude());
                    }

                    WidgetFormat layoutItem = WidgetFormat.instance();
                    widgetFormat.addFormat(R.id.itemView, layoutItem);
                    layoutItem.setOnClickListener(new ItemOnClickListener(item.getUid(), item.getName(), distance, ProfileUtils.isLocked(item.getLocked())));

                    widgetFormat.setTag(item.getUid());

                    formats.add(widgetFormat);
                }
            }
        }
    }

    /**
     * Row tap: a locked user only gets a toast; otherwise non-VIP users are sent to buyVip and VIP
     * users open the profile with id, nickname and distance extras.
     */
    private class ItemOnClickListener implements OnClickListener {
        String userId;
        String distance;
        String nickname;
        boolean isLocked;
        ItemOnClickListener(String userId, String nickname, String distance, boolean isLocked) {
            this.userId = userId;
            this.isLocked = isLocked;
            this.distance = distance;
            this.nickname = nickname;
        }
        @Override
        public void onClick(View v) {
            if (isLocked) {
                showToast(R.string.STRING_PROFILE_LOCK_USER);
            } else {
                if (MyApp.loginUser.getIsVip() != 1) {
                    buyVip();
                } else {
                    Intent intent = new Intent(ActivityHistoryList.this, ActivityProfileOther.class);
                    intent.putExtra("extra_user_id", userId);
                    intent.putExtra("extra_nickname", nickname);
                    intent.putExtra("extra_distance", distance);
                    gotoActivity(intent, ScreenAnim.ZOON_IN);
                }
            }
        }
    }

    /**
     * Cancel button of a liked row; it stores the id in mUserId so onComplate knows which row to
     * remove, then sends the delete request behind a progress dialog.
     */
    private class ItemButtonOnClickListener implements OnClickListener {
        String userId;
        ItemButtonOnClickListener(String userId) {
            this.userId = userId;
        }
        @Override
        public void onClick(View v) {
            // Only one id is held, so a second tap before the first reply replaces it.
            mUserId = userId;
            showProgressDialog();
            requestData(RequestApi.deleteLike, CGI.class, RequestParams.userId.get(), userId);
        }
    }

    /**
     * Finds the row's current position by a linear search on the id, since positions shift when
     * rows are removed; does nothing if the user is no longer listed.
     */
    private class ItemOnLongClickListener implements OnLongClickListener {
        private String userId;

        private ItemOnLongClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public boolean onLongClick(View v) {
            int size = formats.size();
            int pos = -1;

            for (int i = 0; i < size; i++) {
                WidgetFormatCollection item = formats.get(i);
                if (userId.equals(item.getId())) {
                    pos = i;
                    break;
                }
            }

            if (pos >= 0) {
                list.openAnimate(pos);
            }
            // Consumes the long press, so lifting the finger does not also click the row.
            return true;
        }
    }

    /**
     * An open row gets the plain background and a closed row the selector; any exception, for
     * example from a position outside formats, is ignored.
     */
    private void setSwipeBackground(int position, boolean isOpen) {
        try {
            WidgetFormat layoutItem = formats.get(position).get(R.id.itemView);
            layoutItem.setBackground(isOpen ? R.drawable.n_bg_list_item_nor
                    : R.drawable.n_bg_list_item_selector);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Attached to the list only in the liked mode.
     */
    private BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener() {

        @Override
        public void onOpened(int position, boolean toRight) {
            super.onOpened(position, toRight);

            if (DEBUG)
                AppLog.d(TAG, AppLog.getJsonLogs("onOpened", "position",
                        position, "toRight", toRight));
            setSwipeBackground(position, true);
            // Asks the list to close every other open row once this one is open.
            list.closeOtherOpenedItems(position);
        }

        // Overridden with an empty body, so the base class handler is not called for this event.
        @Override
        public void onStartOpen(int position, int action, boolean right) {
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
            super.onClosed(position, fromRight);
            if (DEBUG)
                AppLog.d(TAG, AppLog.getJsonLogs("onClosed", "position",
                        position, "fromRight", fromRight));
            setSwipeBackground(position, false);
        }
    };

    /**
     * In the liked list, a first back press with an open row closes it and returns true without
     * the base handler; with no open row it finishes with the zoom-out animation and still passes
     * the event to the base handler. Other types go straight to the base handler.
     */
    @Override
    public boolean onKeyDownPrepared(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (TYPE_LIKE.equals(mType)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && list.isHasOpenedItems()) {
                        list.closeOpenedItems();
                        return handled;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK){
                        finish(ScreenAnim.ZOON_OUT);
                    }
                }
            }
        }
        handled =  super.onKeyDownPrepared(keyCode, event);
        return handled;
    }
}
