/*
 * Fragment for the messages tab. It loads the conversation list through requestAsync, turns each
 * MmsItem into a WidgetFormatCollection in formats, and lets the auto-loading adapter draw those
 * rows. Loads start on the first resume, on a pull-to-refresh through onLoadRefreshData, and on
 * every unread-count broadcast. Results arrive in onComplate, which tells the list query from the
 * delete query by thread id. A successful delete sends that same broadcast, so the list reloads
 * after it.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI012;
import com.quateren.vyuan.net.api.cgi.CGI012.MmsItem;
import com.quateren.vyuan.ui.ActivityCommon.ScreenAnim;
import com.quateren.vyuan.utils.ImageOptionsUtils.ImageOptionsStyle;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.TimeFormatUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.quateren.vyuan.view.swipe.CommonAutoLoadingAdapter;
import com.quateren.vyuan.view.swipe.SwipeLayoutListView;
import com.quateren.vyuan.view.swipe.WidgetFormat;
import com.quateren.vyuan.view.swipe.WidgetFormat.PhotoLoadOption;
import com.quateren.vyuan.view.swipe.WidgetFormatCollection;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Messages tab: one row per conversation partner from queryMmsConv. A tap opens the conversation,
 * a long press deletes it.
 */
public class FragmentMmsConv extends FragmentCommonThread {

	private static final String TAG = "FragmentMmsConv";
	private View parentView;
	private SwipeLayoutListView list;
	private CommonAutoLoadingAdapter adapter;
	/**
	 * The adapter keeps this same list, so clearing or filling it and then calling
	 * notifyDataSetChanged changes what the list shows.
	 */
	private ArrayList<WidgetFormatCollection> formats = new ArrayList<WidgetFormatCollection>();

	// 是否已成功请求过数据
	private boolean isRequestData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView, so it and its rows live on when the view is
		// torn down and rebuilt. onCreateView only attaches it again.
		adapter = new CommonAutoLoadingAdapter(getActivity(),
				R.layout.layout_mms_item, formats);
		adapter.invisibleFooterDevider();
		// Sent when a conversation was read, a message was pushed or a conversation was deleted.
		getActivity().registerReceiver(mMmsChangeReceiver,
				new IntentFilter("action_req_mms_box_unread_count"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That error is ignored so that destroy can finish.
		try {
			getActivity().unregisterReceiver(mMmsChangeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the view is attached later, inside the view returned by
		// onCreateSwipeRefreshView.
		parentView = inflater.inflate(R.layout.fragment_mms, null);
		list = (SwipeLayoutListView) parentView.findViewById(R.id.list);
		list.setAdapter(adapter);
		return onCreateSwipeRefreshView(inflater, container, savedInstanceState,
				parentView);
	}

	@Override
	public void onRefreshTitleBar() {
		super.onRefreshTitleBar();
		// The title bar is redrawn only when the host is an ActivityCommon, since initActionBar
		// and setActionBarSingleTitle belong to that class.
		if (getActivity() != null
				&& (getActivity() instanceof ActivityCommon)) {
			ActivityCommon activity = ((ActivityCommon) getActivity());
			activity.initActionBar(View.VISIBLE);
			// Index 1 of ARRAY_HOME_BUTTONS is the messages title, the same array ActivityHome
			// uses for its tab titles.
			activity.setActionBarSingleTitle(getResources().getStringArray(
					R.array.ARRAY_HOME_BUTTONS)[1]);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Only the first successful load starts here. Once isRequestData is true, later reloads
		// come only from the broadcast or a pull-to-refresh, so switching tabs does not query
		// again.
		if (!isRefreshing() && !isRequestData) {
			onLoadRefreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void onLoadRefreshData() {
		// The refresh indicator is switched on before the request, so isRefreshing in onResume
		// blocks a second load while this one runs.
		setRefreshing(true);
		requestAsync(RequestApi.queryMmsConv, CGI012.class);
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		if (cgi.getThreadId() == RequestApi.queryMmsConv.id()) {
			// The indicator stops on every list result, failures included.
			setRefreshing(false);
			// No data (-2) empties the list, as after the last conversation was deleted.
			if (cgi.isRetSuccess() || cgi.isRetEndPage() || cgi.isRetNoData()) {
				isRequestData = true;
				// Rows are cleared only on a usable result, so a failed reload leaves the old rows
				// in place.
				formats.clear();
				formatConvData(((CGI012) cgi).getExtras());
			}
			// The empty text is attached only after the first response, so it does not flash
			// before any data has come.
			if (list.getEmptyView() == null) {
				TextView emptyText = (TextView) parentView
						.findViewById(R.id.emptyText);
				emptyText.setText(R.string.STRING_MMS_DATA_EMPTY);
				list.setEmptyView(emptyText);
			}
			adapter.notifyDataSetChanged();
		} else if (cgi.getThreadId() == RequestApi.deleteMmsConv.id()) {
			// The progress dialog from onLongClick is closed on every delete result; only success
			// shows a toast.
			getCommonActivity().dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				getCommonActivity().showToast(R.string.STRING_COMMON_DEL_SUCCESS);
				// reloads this list and the unread count of the home tab
				getActivity().sendBroadcast(
						new Intent("action_req_mms_box_unread_count"));
			}
		}
	}

	/**
	 * Builds one row collection per item, in response order, and appends it to formats. A null
	 * list adds nothing, which leaves the list empty after the clear.
	 */
	private void formatConvData(ArrayList<MmsItem> returnData) {
		if (returnData != null) {
			for (int i = 0, size = returnData.size(); i < size; i++) {
				MmsItem item = returnData.get(i);
				WidgetFormatCollection widgetFormat = WidgetFormatCollection
						.buildWidgetFormatCollection(item.getUid());
				// When formats already contains a collection equal to the one built for this uid,
				// the item is skipped.
				if (formats.contains(widgetFormat))
					continue;

				WidgetFormat imgPhoto = WidgetFormat.instance();
				widgetFormat.addFormat(R.id.imgPhoto, imgPhoto);
				// The frame is chosen from the sex through ProfileUtils.isBoy: the male drawable
				// when true, otherwise the female one.
				imgPhoto.setBackground(ProfileUtils.isBoy(item.getSex()) ? R.drawable.n_ic_male
						: R.drawable.n_ic_female);
				// The avatar URL is passed through UrlUtils.transformUrl with MyApp.photo40 before
				// loading.
				imgPhoto.setAvatar(new PhotoLoadOption(getCommonActivity()
						.getImageLolder(), UrlUtils.transformUrl(item.getAvatar(),
						MyApp.photo40), getCommonActivity().getImageOptions(
						ImageOptionsStyle.AVATAR_GALLARY)));

				WidgetFormat layoutProfile = WidgetFormat.instance();
				widgetFormat.addFormat(R.id.layoutProfile, layoutProfile);
				layoutProfile.setProfileNickname(TextUtils.isEmpty(item
						.getName()) ? "" : item.getName());
				// An isVip of 0 gives the normal colour and hides the VIP icon. Any other value
				// counts as VIP.
				layoutProfile.setProfileNicknameColor(getResources()
						.getColorStateList(item.getIsVip() == 0 ? R.color.item_first_text_color
								: R.color.item_first_text_color_vip));
				layoutProfile.setProfileVipIconVisibility(item.getIsVip() == 0 ? View.GONE
						: View.VISIBLE);
				layoutProfile.setProfileMmsIconVisibility(item.getIsMms() == 0 ? View.GONE
						: View.VISIBLE);
				layoutProfile.setProfileTime(TimeFormatUtils.formatShowTime(
						item.get_sendTime(), false));
				layoutProfile.setProfileRequestLayout(true);

				WidgetFormat txtSummary = WidgetFormat.instance();
				widgetFormat.addFormat(R.id.txtSummary, txtSummary);
				txtSummary.setText(TextUtils.isEmpty(item.getEmailSummary()) ? ""
						: item.getEmailSummary());

				WidgetFormat txtUnReadCount = WidgetFormat.instance();
				widgetFormat.addFormat(R.id.txtUnReadCount, txtUnReadCount);
				// The badge text comes from StringUtils.getUnReadCount. The badge is hidden when
				// the count is 0 or less.
				txtUnReadCount.setText(StringUtils.getUnReadCount(item.getNotReadCount()));
				txtUnReadCount.setVisible(item.getNotReadCount() > 0 ? View.VISIBLE
						: View.GONE);

				// One listener holds the item and serves both the tap and the long press on the
				// whole row.
				ItemListener itemListener = new ItemListener(item);
				WidgetFormat itemView = WidgetFormat.instance();
				widgetFormat.addFormat(R.id.itemView, itemView);
				itemView.setOnClickListener(itemListener);
				itemView.setOnLongClickListener(itemListener);

				widgetFormat.setTag(item.getUid());
				formats.add(widgetFormat);
			}
		}
	}

	private class ItemListener implements View.OnClickListener,
			View.OnLongClickListener {

		private MmsItem item;

		public ItemListener(MmsItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ActivityMmsBox.class);
			intent.putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, item.getUid());
			// dataType 1 marks the system sender's conversation
			intent.putExtra(ActivityMmsBox.EXTRA_IS_SYSTEM_MMS, item.getDataType() == 1);
			// The box asks for a new unread count once it has read the unread messages.
			intent.putExtra(ActivityMmsBox.EXTRA_REQUEST_UNREAD_COUNT,
					item.getNotReadCount() > 0);
			getCommonActivity().gotoActivity(intent, ScreenAnim.ZOON_IN);
		}

		@Override
		public boolean onLongClick(View v) {
			getCommonActivity().showProgressDialog();
			// The delete request sends the partner's uid as the objUserId parameter. Its result is
			// handled in onComplate under deleteMmsConv.
			requestAsync(RequestApi.deleteMmsConv, CGI.class,
					RequestParams.objUserId.get(), item.getUid());
			// Returning true consumes the long press, so no tap is handled after it.
			return true;
		}
	}

	private BroadcastReceiver mMmsChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast reloads, including the one this fragment sends after a delete.
			onLoadRefreshData();
		}
	};
}
