/*
 * Shows one message conversation with another user. Server rows are fetched page by page by offset
 * and merged into one list, which the inner adapter draws as sent or received bubbles. A reply to
 * the first-page query rebuilds the list and then appends the unsent local records from the DAO;
 * later pages are inserted ahead of the rows already held. Sending stores a local record, shows it
 * as sending and issues a background request: success reloads from the first page, and failure
 * marks the row failed so its resend icon re-enters the same path. Drafts are kept in shared
 * preferences per target user between pause and the next start.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.background.SystemUIContralReceiver;
import com.quateren.vyuan.background.SystemUITranCode;
import com.quateren.vyuan.database.DaoMmsLocal;
import com.quateren.vyuan.database.DaoMmsLocal.MmsLocal;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI014;
import com.quateren.vyuan.net.api.cgi.CGI014.MmsBoxItem;
import com.quateren.vyuan.net.backstage.BackstageCallbackHandler;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.ImageOptionsUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.TimeFormatUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UmengUtils.EventCount;
import com.quateren.vyuan.utils.UrlUtils;
import com.quateren.vyuan.view.MMSLayout;
import com.quateren.vyuan.view.common.CustomDialog;
import com.quateren.vyuan.view.swipe.SwipeLayoutListView;
import com.quateren.vyuan.view.swipe.item.OnListViewPositionChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityMmsBox extends ActivityCommonThread implements View.OnClickListener, OnListViewPositionChangeListener {

	private static final String TAG = "ActivityMmsBox";

	/**
	 * Layout that receives uiHandler so it can ask the list to scroll to the bottom.
	 */
	private MMSLayout rootView;
	private View sendButton;
	private EditText mmsEdit;
	private MmsBoxAdapter adapter;
	private SwipeLayoutListView list;

	/**
	 * Rows shown by the adapter, oldest first: server rows first, then any local unsent rows added
	 * on a first-page load or by a send.
	 */
	private ArrayList<MmsBoxItem> data = new ArrayList<MmsBoxItem>();
	/**
	 * Signed-in user's details from the last query reply; stays null until the first successful
	 * load, so sending does nothing before then.
	 */
	private CGI014.User userInfo;
	/**
	 * Other party's details from the same reply; its name becomes the title.
	 */
	private CGI014.User objUserInfo;
	/**
	 * Offset sent with the next query. It equals the number of server rows received since the last
	 * resetState.
	 */
	private int startIndex = 0;

	/**
	 * False until the first query reply is handled. onResume starts a load only while it is false,
	 * and it decides whether a reply scrolls to the end or keeps the position.
	 */
	private boolean isRequestData = false;
	/**
	 * Set once the server reports the end of the pages or returns no data; resetState clears it.
	 */
	private boolean isEndPage = false;

	/**
	 * Id of the first received row with a non-empty id in a first-page reply; cleared when the
	 * first page is rebuilt.
	 */
	private String objEmailId;
	public static final String EXTRA_OBJ_MEMBER_ID = "extra_obj_member_id";
	public static final String EXTRA_REQUEST_UNREAD_COUNT = "extra_request_unread_count";
	public static final String EXTRA_IS_SYSTEM_MMS = "extra_is_system_mms";
	private String objUserId;
	private boolean isRequestUnreadCount = false;
	private boolean isSystemMms = false;
	private String progressMsg = null;

	/**
	 * Gap that starts a new time header: 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
	 */
	public static final int CONV_SEGMENTATION_DURATION = 1000 * 60 * 30;

	private static String KEY_MMS_PROGRESS = "KEY_MMS_PROGRESS";
	private static String KEY_MMS_EDIT = "KEY_MMS_EDIT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup runs only for a signed-in user, so the receiver is registered only in that case.
		if (isLogin()) {
			setSwipeRefreshLayoutEnable(true);
			setContentView(R.layout.activity_mms_box);

			initActivity(getIntent());

			// Broadcast actions handled by mUIBroadcastReceiver: a request to refresh one
			// conversation, plus two actions that only reset the paging state.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_req_mms_box_unread_count");
			intentFilter.addAction("action.create.local.mms");
			intentFilter.addAction("action.service.change_vyuan");
			registerReceiver(mUIBroadcastReceiver, intentFilter);

			// Removes any pending message notification, because the user is now looking at the
			// conversation box.
			SystemUIContralReceiver.hideNotification(SystemUITranCode.TRAN_CODE_MMS);
		}
	}

	private void refreshTitleBar() {
		initActionBar(View.VISIBLE);
		setActionBarSingleTitle(getResources().getStringArray(R.array.ARRAY_HOME_BUTTONS)[1]);
		setActionBarBack(true);
		// Conversations with the system have no profile button, since there is no user profile to
		// open.
		if (!isSystemMms) {
			setActionBarTextButton(ActivityCommon.ActionButtonIds.FIRST, R.string.STRING_PROFILE_INFO);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The next onResume loads the new conversation from its first page.
		resetState();
		initActivity(intent);
	}

	/**
	 * Reads the target user and flags from the intent, then builds the views. Both onCreate and
	 * onNewIntent call it, so each call creates a fresh adapter over the same data list.
	 */
	private void initActivity(Intent intent) {
		objUserId = intent.getStringExtra(EXTRA_OBJ_MEMBER_ID);
		isRequestUnreadCount = intent.getBooleanExtra(EXTRA_REQUEST_UNREAD_COUNT, false);
		isSystemMms = intent.getBooleanExtra(EXTRA_IS_SYSTEM_MMS, false);

		refreshTitleBar();
		// Without a target user id there is no conversation to load, so the screen closes.
		if (TextUtils.isEmpty(objUserId)) {
			finish();
		} else {
			adapter = new MmsBoxAdapter();
			findViews();
			setListeners();

			// Restores a draft saved by onPause under a key built from the user id key plus "_"
			// and objUserId, then blanks it so it is restored only once.
			try {
				String editString = SharedPreferencesUtils.getString(SharedPreferencesUtils.getIdKey(KEY_MMS_EDIT) + "_"
						+ objUserId, null);
				if (!TextUtils.isEmpty(editString)) {
					mmsEdit.setText(editString);
					mmsEdit.setSelection(editString.length());

					SharedPreferencesUtils.put(SharedPreferencesUtils.getIdKey(KEY_MMS_EDIT) + "_" + objUserId, "");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the other user's profile, but only after a query reply has filled objUserInfo.
	 */
	@Override
	public void onFirstActionButtonClick(View v) {
		super.onFirstActionButtonClick(v);
		if (objUserInfo != null) {
			Intent intent = new Intent(ActivityMmsBox.this, ActivityProfileOther.class);
			intent.putExtra("extra_user_id", objUserId);
			intent.putExtra("extra_nickname", objUserInfo.getName());
			intent.putExtra("extra_distance", "");
			gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wrapped in try because the receiver is never registered when onCreate found no login,
		// and unregistering it then would throw.
		try {
			unregisterReceiver(mUIBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	private void findViews() {
		// The input bar is hidden for system conversations, which cannot be answered.
		findViewById(R.id.bottomSendView).setVisibility(isSystemMms ? View.GONE : View.VISIBLE);
		rootView = (MMSLayout) findViewById(R.id.rootView);
		// The layout gets the handler before the list is looked up, which is why the handler
		// checks list for null.
		rootView.bindUiHandler(uiHandler);
		mmsEdit = (EditText) findViewById(R.id.mmsEdit);
		sendButton = findViewById(R.id.sendButton);

		list = (SwipeLayoutListView) findViewById(R.id.list);
	}

	private void setListeners() {
		list.setAdapter(adapter);
		list.setOnListViewPositionChangeListener(this);

		sendButton.setOnClickListener(this);
		mmsEdit.setOnClickListener(this);
	}

	@Override
	protected void onLoadRefreshData() {
		findData();
	}

	/**
	 * Puts paging back to the first page and lets the next onResume or findData start over. It
	 * does not clear data itself; the first-page reply does that.
	 */
	private void resetState() {
		isEndPage = false;
		isRequestData = false;
		startIndex = 0;
	}

	/**
	 * Queries the conversation page starting at startIndex. The reply is handled in onComplate.
	 */
	private void findData() {
		requestData(RequestApi.queryMmsConvDetail, CGI014.class, RequestParams.startIndex.get(),
				String.valueOf(startIndex), RequestParams.objUserId.get(), objUserId);
	}

	@Override
	public void onComplateRunOnRequestThread(RequestApi type, CGI request) {
		super.onComplateRunOnRequestThread(type, request);
		BackstageCallbackHandler.callback(request);
	}

	@Override
	public void onComplate(CGI request) {
		// Send results skip the base class handling; every other reply goes through it first.
		if (RequestApi.editMmsSend.id() != request.getThreadId()) {
			super.onComplate(request);
		}

		if (request.getThreadId() == RequestApi.queryMmsConvDetail.id()) {
			setRefreshing(false);
			dismissProgressDialog();

			// Both an end-page and a no-data reply stop further paging. The toast that no more
			// messages exist appears only when an older page was asked for, not on the first page.
			if (request.isRetEndPage() || request.isRetNoData()) {
				isEndPage = true;
			}
			if (startIndex != 0 && request.isRetEndPage()) {
				showToast("已无更多消息");
			}

			if (request.isRetSuccess() || request.isRetEndPage()) {
				// Only the first successful load after an intent that asked for it broadcasts the
				// unread-count action. The broadcast carries no extra_data, so this screen's own
				// receiver ignores it.
				if (isRequestUnreadCount) {
					isRequestUnreadCount = false;
					sendBroadcast(new Intent("action_req_mms_box_unread_count"));
				}

				int currentQueryCount = 0;

				CGI014 cgi = (CGI014) request;
				if (cgi != null && cgi.getExtras() != null) {
					if (cgi.getExtras().getUserInfo() != null) {
						// Both user records are updated only when the reply carries the signed-in
						// user's info.
						userInfo = cgi.getExtras().getUserInfo();

						objUserInfo = cgi.getExtras().getObjUserInfo();
						if (!TextUtils.isEmpty(objUserInfo.getName())) {
							setActionBarSingleTitle(objUserInfo.getName());
						}
					}

					boolean isFirstQuery = false;
					// Offset 0 means a fresh first page, so old rows, including local ones, are
					// dropped and rebuilt below.
					if (startIndex == 0) {
						data.clear();
						objEmailId = null;
						isFirstQuery = true;
					}

					if (cgi.getExtras().getEmailList() != null) {
						currentQueryCount = cgi.getExtras().getEmailList().size();

						MmsBoxItem item;
						for (int i = 0; i < currentQueryCount; i++) {
							// Rows already held are skipped. Each new row is inserted at index 0
							// in turn, so page [a, b, c] put in front of [x] gives [c, b, a, x].
							if (data.contains(cgi.getExtras().getEmailList().get(i)))
								continue;

							// older pages are prepended
							data.add(0, cgi.getExtras().getEmailList().get(i));

							try {
								item = cgi.getExtras().getEmailList().get(i);
								String emailId = item.getEmailId();
								// Keeps the first received row that has a non-empty id; later rows
								// do not replace it.
								if (TextUtils.isEmpty(objEmailId) && !TextUtils.isEmpty(emailId)
										&& "2".equals(item.getEmailType())) {
									objEmailId = emailId;
								}
							} catch (Exception e) {
							}
						}
					}
					// The offset for the next page counts only the server rows received so far; the
					// local unsent rows in data must not shift it.
					startIndex += currentQueryCount;

					// Local records are appended only on a first page, after the server rows, so
					// unsent messages show at the bottom of the conversation.
					if (isFirstQuery) {
						ArrayList<MmsLocal> localMmsList = DaoMmsLocal.getInstance().findMmsLocal(objUserId);

						if (localMmsList.size() > 0) {
							ArrayList<MmsBoxItem> localData = new ArrayList<MmsBoxItem>();
							for (MmsLocal mmsLocal : localMmsList) {
								// Each local record becomes an own-side row whose request id is
								// the record id, which is what getResendMmsBoxItem matches.
								MmsBoxItem item = getSendMmsBoxItem(mmsLocal);
								item.setMmsLocal(mmsLocal);

								localData.add(item);
							}

							data.addAll(localData);
						}
					}

					// Headers are recomputed on every load because inserting older rows changes
					// which row follows which.
					refreshShowItemTime();

					adapter.notifyDataSetChanged();
				}

				// The first reply scrolls to the newest row. A later page selects the index equal
				// to the page size, so the row that was at the top before the insert stays in
				// view, apart from any skipped duplicates.
				if (!isRequestData) {
					moveToLastPosition();
				} else {
					moveToPosition(currentQueryCount);
				}
			}

			// Set after every query reply, even a failed one, so onResume does not repeat the
			// load.
			isRequestData = true;
		} else if (request.getThreadId() == RequestApi.editMmsSend.id()) {
			BackstageCallbackHandler.callback(request);

			// A successful send reloads from offset 0, which rebuilds the list from the server and
			// the remaining local records.
			if (request.isRetSuccess()) {
				resetState();
				findData();
			} else {
				// On failure the row whose request id matches the request's id is marked failed,
				// which shows its resend icon.
				if (request.getRequestId() > 0) {
					MmsBoxItem item = getResendMmsBoxItem(request.getRequestId());
					if (item != null) {
						item.setStatus(MmsLocal.STATUS_FAILED);
					}
				}

				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only when no refresh is running and nothing has loaded yet, or after resetState.
		if (!isRefreshing() && !isRequestData) {
			setRefreshing(true);
			findData();
		}

		MobclickAgent.onPageStart("ActivityMmsBox");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		String editString = mmsEdit.getText().toString();
		// An empty box saves nothing, so a draft saved earlier stays until a send or a restore
		// blanks it.
		if (!TextUtils.isEmpty(editString)) {
			SharedPreferencesUtils.put(SharedPreferencesUtils.getIdKey(KEY_MMS_EDIT) + "_" + objUserId, editString);
		}

		MobclickAgent.onPageEnd("ActivityMmsBox");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendButton:
			sendMMSContral(null);
			break;

		case R.id.mmsEdit:

			break;
		}
	}

	@Override
	public boolean onKeyDownPrepared(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish(ActivityCommon.ScreenAnim.ZOON_OUT);
			}
		}
		return super.onKeyDownPrepared(keyCode, event);
	}

	/**
	 * Sends a new message when mmsLocal is null and resends that record otherwise. A send flag of
	 * 1 sends directly; without it, a positive coin balance offers a one-coin send or the price
	 * list; with no coins it offers only the membership purchase.
	 */
	private void sendMMSContral(final MmsLocal mmsLocal) {
		if (userInfo != null) {
			if (userInfo.getSendFlag() == 1) {
				toSendMms(mmsLocal, false);
			} else if (MyApp.loginUser.getAmount() > 0d) {
				UmengUtils.onEvent(this, EventCount.ActMms, EventCount.ShowSendGoldCoinDialog);
				DialogUtils.buildAlertDialog(ActivityMmsBox.this, 0, getString(R.string.STRING_COMMON_ALERT),
						"只有发信会员和消耗金币才能联系其他优质用户，您可以选择开通发信会员或消耗1金币来发送当前消息。（金币余额："
								+ getString(R.string.STRING_PAYMENT_PRODUCT_GB_PRICE_FORMAT,
										String.valueOf((int) MyApp.loginUser.getAmount())) + "）", "金币发信",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toSendMms(mmsLocal, true);
								UmengUtils.onEvent(ActivityMmsBox.this, EventCount.ActMms, EventCount.GoldSendMms);
							}
						}, "继续单身", null, "购买服务", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ActivityMmsBox.this, ActivityPaymentProductPrice.class);
								intent.putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, ActivityPaymentProductPrice.TYPE_MMS_SERVICE);
								gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
								UmengUtils.onEvent(ActivityMmsBox.this, EventCount.ActMms, EventCount.IntoPriceList);
							}
						}).show();
			} else {
				toPay();
			}
		}
	}

	private void toPay() {
		UmengUtils.onEvent(this, EventCount.ActMms, EventCount.ShowBuyDialog);
		DialogUtils.buildAlertDialog(ActivityMmsBox.this, 0, getString(R.string.STRING_COMMON_ALERT), "只有发信会员才能联系其他优质用户，您确定要立即开通发信会员？", "立即开通",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ActivityMmsBox.this, ActivityPaymentProductPrice.class);
						intent.putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, ActivityPaymentProductPrice.TYPE_MMS_SERVICE);
						gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
						UmengUtils.onEvent(ActivityMmsBox.this, EventCount.ActMms, EventCount.IntoPriceList);
					}
				}, "继续单身", null).show();
	}

	/**
	 * The isGoldCoin flag marks the request as paid with a coin.
	 */
	private void toSendMms(MmsLocal mmsLocal, boolean isGoldCoin) {
		if (mmsLocal == null) {
			// The button is disabled while the record is built and queued, and enabled again
			// afterwards, even when the text is empty and nothing is sent.
			sendButton.setEnabled(false);

			String content = mmsEdit.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				MmsLocal newMmsLocal = MmsLocal.buildSendingMms(MyApp.loginUser.getUid(), objUserId, content);
				// The record is stored first so its database id can serve as the row's request id
				// and as the background request id.
				long recordId = DaoMmsLocal.getInstance().addLocalMms(newMmsLocal);
				newMmsLocal.id = recordId;

				setNewMmsToAdapter(newMmsLocal);
				sendMMS(newMmsLocal, isGoldCoin);
				mmsEdit.setText("");
				// The saved draft is blanked too, so it is not restored after a sent message.
				SharedPreferencesUtils.put(SharedPreferencesUtils.getIdKey(KEY_MMS_EDIT) + "_" + objUserId, "");
				UmengUtils.onEvent(this, EventCount.ActMms, EventCount.mmsSend);
			}
			sendButton.setEnabled(true);
		} else {
			// Resending reuses the existing record and row: the row goes back to sending and the
			// same record id is sent again.
			MmsBoxItem item = getResendMmsBoxItem(mmsLocal.id);
			item.setStatus(MmsLocal.STATUS_SENDING);
			adapter.notifyDataSetChanged();

			sendMMS(mmsLocal, isGoldCoin);
			UmengUtils.onEvent(this, EventCount.ActMms, EventCount.mmsResend);
		}
	}

	/**
	 * Searches from the newest row backwards for the row whose request id equals the local record
	 * id. Server rows are skipped by the requestId > 0 test. Null when no row has it.
	 */
	private MmsBoxItem getResendMmsBoxItem(long recordId) {
		MmsBoxItem item = null;
		int len = data.size();
		for (int i = len - 1; i >= 0; i--) {
			item = data.get(i);
			if (item.getRequestId() > 0 && item.getRequestId() == recordId) {
				break;
			}
			item = null;
		}

		return item;
	}

	/**
	 * Walks rows in list order and shows a header when a row's time differs from the row before it
	 * by more than 30 minutes. The first row compares with 0, so it nearly always shows one.
	 * Example times 10:00, 10:20, 11:00 give shown, hidden, shown.
	 */
	private void refreshShowItemTime() {
		int len = data.size();
		long preItemTime = 0L;
		for (int i = 0; i < len; i++) {
			MmsBoxItem item = data.get(i);
			if (Math.abs(item.get_sendTime() - preItemTime) > CONV_SEGMENTATION_DURATION) {
				item.setShowTime(true);
			} else {
				item.setShowTime(false);
			}

			preItemTime = item.get_sendTime();
		}
	}

	/**
	 * Appends the new own row at the end, recomputes headers, and selects past the last row to
	 * scroll down.
	 */
	private void setNewMmsToAdapter(MmsLocal mmsLocal) {
		MmsBoxItem item = getSendMmsBoxItem(mmsLocal);
		data.add(item);

		refreshShowItemTime();
		adapter.notifyDataSetChanged();

		moveToPosition(data.size());
	}

	/**
	 * Builds an own-side row from a local record. The "-1" ids set it apart from server rows, and
	 * type "1" puts it on the sender side.
	 */
	private MmsBoxItem getSendMmsBoxItem(MmsLocal mmsLocal) {
		MmsBoxItem item = new MmsBoxItem();
		item.set_sendTime(mmsLocal.time);
		item.setContent(mmsLocal.msg);
		item.setContentId("-1");
		item.setEmailId("-1");
		item.setEmailType("1");
		item.setShowTime(false);
		item.setStatus(mmsLocal.status);
		item.setRequestId(mmsLocal.id);
		item.setMmsLocal(mmsLocal);

		return item;
	}

	/**
	 * Runs the send in the background tagged with the record id. The "1" flag asks for a coin
	 * send.
	 */
	private void sendMMS(MmsLocal mmsLocal, boolean isGoldCoin) {
		RequestApi api = RequestApi.editMmsSend;
		// editMmsSend is the same object on every call, so its tag is cleared first; otherwise a
		// coin tag from an earlier send would stay.
		api.setTag(null);
		if (isGoldCoin) {
			api.setTag(1);
			requestDataBackstage(mmsLocal.id, api, CGI.class, RequestParams.objUserId.get(), objUserId,
					RequestParams.content.get(), mmsLocal.msg, RequestParams.sendByJinbi.get(), "1");
		} else {
			requestDataBackstage(mmsLocal.id, api, CGI.class, RequestParams.objUserId.get(), objUserId,
					RequestParams.content.get(), mmsLocal.msg);
		}
	}

	/**
	 * Long-press menu for a message bubble; choice 0 copies the text.
	 */
	class ItemLongClickListener implements View.OnLongClickListener {
		private String mailId;
		private String content;

		ItemLongClickListener(String mailId, String content) {
			this.mailId = mailId;
			this.content = content;
		}

		@Override
		public boolean onLongClick(View v) {
			CustomDialog.Builder builder = new CustomDialog.Builder(ActivityMmsBox.this);
			builder.setTitle(getString(R.string.STRING_COMMON_COMFIRM));
			builder.setItems(getResources().getStringArray(R.array.ARRAY_MMS_ITEM_EDIT), -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						copyToClipboard(content);

						break;
					}
				}
			});
			builder.create().show();
			// Returns false, so the long click is not reported as handled.
			return false;
		}
	}

	/**
	 * Resend icon handler; it goes through sendMMSContral again, so the membership and coin checks
	 * apply to a resend as well.
	 */
	class ItemResendClickListener implements View.OnClickListener {
		private MmsLocal mmsLocal = null;

		ItemResendClickListener(MmsLocal mmsLocal) {
			this.mmsLocal = mmsLocal;
		}

		@Override
		public void onClick(View v) {
			sendMMSContral(mmsLocal);
		}
	}

	private void copyToClipboard(String content) {
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
			showToast(R.string.STRING_COMMON_COPY_2_CLIPBOARD);
		}
	}

	private void moveToLastPosition() {
		moveToPosition(data.size());
	}

	/**
	 * Exceptions from setSelection are swallowed, so a scroll request never fails the caller.
	 */
	private void moveToPosition(final int position) {
		try {
			list.setSelection(position);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds an own-side row with the given text, stamped with the current time.
	 */
	private MmsBoxItem getProgressItem(String progressMsg) {
		MmsBoxItem item = new MmsBoxItem();
		item.set_sendTime(System.currentTimeMillis());
		item.setContent(progressMsg);
		item.setContentId("-1");
		item.setEmailId("-1");
		item.setEmailType("1");
		item.setShowTime(false);

		return item;
	}

	/**
	 * Handles MMSLayout's request to scroll to the newest row.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case MMSLayout.SCROLL_MSG_BOTTOM:
				if (list != null) {
					moveToLastPosition();
				}
				break;
			}
		}
	};

	/**
	 * Cached child views of one bubble row, kept in the row view's tag.
	 */
	public static class Holder {
		public ImageView photoImage;
		public TextView msgText;
		public TextView timeText;
		public ImageView resendImage;
		public ProgressBar sendProgressBar;
		public View itemView;
	}

	/**
	 * Reads the activity's data list directly, so any change to data must be followed by
	 * notifyDataSetChanged.
	 */
	private class MmsBoxAdapter extends BaseAdapter {

		/**
		 * At least two view types are reported, for sent and received layouts, even before the
		 * data holds both kinds.
		 */
		private static final int MIN_TYPES = 2;

		/**
		 * Maps each email type found in data to a view type index; rebuilt on every
		 * notifyDataSetChanged.
		 */
		private HashMap<String, Integer> types = new HashMap<String, Integer>();

		private MmsBoxAdapter() {
			loadMmsTypes();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup viewGroup) {
			MmsBoxItem item = data.get(pos);
			// Type "1" is the signed-in user's own message and type "2" is a received one.
			boolean isMyMsg = "1".equals(item.getEmailType());

			Holder holder = null;
			// A recycled view always comes from the same view type, so its holder matches this
			// layout.
			if (v == null) {
				if ("1".equals(item.getEmailType())) {
					v = getLayoutInflater().inflate(R.layout.layout_mms_box_send, null);
				} else if ("2".equals(item.getEmailType())) {
					v = getLayoutInflater().inflate(R.layout.layout_mms_box_receive, null);
				} else {
					return v;
				}

				holder = new Holder();
				holder.msgText = (TextView) v.findViewById(R.id.msgText);
				holder.timeText = (TextView) v.findViewById(R.id.timeText);
				holder.photoImage = (ImageView) v.findViewById(R.id.photoImage);
				holder.resendImage = (ImageView) v.findViewById(R.id.resendImage);
				holder.sendProgressBar = (ProgressBar) v.findViewById(R.id.sendProgressBar);
				holder.itemView = v.findViewById(R.id.itemView);

				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			// The row itself is neither enabled nor long-clickable; long presses go to itemView
			// below.
			v.setEnabled(false);
			v.setLongClickable(false);

			if (item.isShowTime()) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(TimeFormatUtils.formatShowTime(item.get_sendTime(), true));
			} else {
				holder.timeText.setVisibility(View.GONE);
			}

			holder.msgText.setText(item.getContent());

			if (!isMyMsg) {
				int icRes = 0;
				// Fallback icon is shown under the avatar: admin for system conversations,
				// otherwise by the other user's sex, and female when unknown.
				if (isSystemMms) {
					icRes = R.drawable.n_ic_admin;
				} else if (objUserInfo != null && ProfileUtils.isBoy(objUserInfo.getSex())) {
					icRes = R.drawable.n_ic_male;
				} else {
					icRes = R.drawable.n_ic_female;
				}
				holder.photoImage.setBackgroundResource(icRes);
				if (objUserInfo != null && !TextUtils.isEmpty(objUserInfo.getAvatar()) && !UrlUtils.isDefaultAvatar(objUserInfo.getAvatar())) {
					getImageLolder().displayImage(UrlUtils.transformUrl(objUserInfo.getAvatar(), MyApp.photo40),
							holder.photoImage,
							getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_GALLARY));
				}

				if (objUserInfo != null && objUserInfo.getIsVip() == 1) {
					holder.msgText.setBackgroundResource(R.drawable.n_bg_mms_receive_vip_selector);
				} else {
					holder.msgText.setBackgroundResource(R.drawable.n_bg_mms_receive_selector);
				}

				// Tapping the other user's avatar opens their profile only when the signed-in
				// user's send flag is 1, and offers membership otherwise. System conversations
				// open the about screen.
				holder.photoImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isSystemMms) {
							if (1 == userInfo.getSendFlag()) {
								Intent intent = new Intent(ActivityMmsBox.this, ActivityProfileOther.class);
								intent.putExtra("extra_user_id", objUserInfo.getUid());
								intent.putExtra("extra_nickname", objUserInfo.getName());
								gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
							} else {
								toPay();
							}
						} else {
							Intent intent = new Intent(ActivityMmsBox.this, ActivityAbout.class);
							gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
						}
					}
				});
			} else {
				holder.photoImage.setBackgroundResource(ProfileUtils.isBoy(MyApp.loginUser.getSex()) ? R.drawable.n_ic_male
						: R.drawable.n_ic_female);
				if (!TextUtils.isEmpty(userInfo.getAvatar()) && !UrlUtils.isDefaultAvatar(userInfo.getAvatar())) {
					getImageLolder().displayImage(UrlUtils.transformUrl(userInfo.getAvatar(), MyApp.photo40),
							holder.photoImage,
							getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_GALLARY));
				}

				if (userInfo != null && userInfo.getIsVip() == 1) {
					holder.msgText.setBackgroundResource(R.drawable.n_bg_mms_send_vip_selector);
				} else {
					holder.msgText.setBackgroundResource(R.drawable.n_bg_mms_send_selector);
				}

				// Sending shows the spinner and failed shows the resend icon; any other status,
				// including server rows, shows neither.
				if (item.getStatus() == MmsLocal.STATUS_SENDING) {
					holder.sendProgressBar.setVisibility(View.VISIBLE);
					holder.resendImage.setVisibility(View.GONE);
				} else if (item.getStatus() == MmsLocal.STATUS_FAILED) {
					holder.sendProgressBar.setVisibility(View.GONE);
					holder.resendImage.setVisibility(View.VISIBLE);
					holder.resendImage.setOnClickListener(new ItemResendClickListener(item.getMmsLocal()));
				} else {
					holder.sendProgressBar.setVisibility(View.GONE);
					holder.resendImage.setVisibility(View.GONE);
				}
			}

			holder.itemView.setOnLongClickListener(new ItemLongClickListener(item.getEmailId(), item.getContent()));

			return v;
		}

		@Override
		public int getViewTypeCount() {
			// Count from the current type map, but never below MIN_TYPES.
			return Math.max(types.size(), MIN_TYPES);
		}

		@Override
		public int getItemViewType(int pos) {
			// Looks up the index that loadMmsTypes stored for this row's email type.
			return types.get(data.get(pos).getEmailType());
		}

		@Override
		public void notifyDataSetChanged() {
			loadMmsTypes();
			super.notifyDataSetChanged();
		}

		private void loadMmsTypes() {
			types.clear();
			int dataSize = data.size();
			for (int i = 0; i < dataSize; i++) {
				MmsBoxItem item = data.get(i);
				if (item != null && !types.containsKey(item.getEmailType())) {
					// Own rows keep type 0 and received rows type 1, so a prepended page swaps none.
					types.put(item.getEmailType(), "1".equals(item.getEmailType()) ? 0 : 1);
				}
			}
		}

	}

	@Override
	public void onListViewPositionChange(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// NOP
	}

	/**
	 * Listens for the actions registered in onCreate while the screen exists.
	 */
	private BroadcastReceiver mUIBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				AppLog.d(TAG, "mUIABroadcastReceiver action=" + intent.getAction());
				if ("action_req_mms_box_unread_count".equals(intent.getAction())) {
					String userId = intent.getStringExtra("extra_data");
					// Only a broadcast for this conversation's user reloads it from the first page
					// at once and clears the notification.
					if (!TextUtils.isEmpty(userId) && userId.equals(objUserId)) {
						resetState();
						setRefreshing(true);
						findData();

						SystemUIContralReceiver.hideNotification(SystemUITranCode.TRAN_CODE_MMS);
					}
				} else if ("action.service.change_vyuan".equals(intent.getAction())) {
					resetState();
				} else if ("action.create.local.mms".equals(intent.getAction())) {
					resetState();
				}
			}
		}
	};
}
