/*
 * Runs the launch screen, which either forwards a logged-in user to the home screen or plays a
 * guide animation and offers register, login and QQ login. Every step is driven by messages on
 * uiHandler: auto-login replies posted from onComplate choose between going home and building the
 * guide grid, whose cells are then filled one at a time until the button panel appears and a
 * version check is sent. QQ login goes through the Tencent SDK listener, then a server login
 * request, then either going home or fetching the QQ profile and opening the QQ registration
 * screen. The fields openId, accessToken and expiresIn carry the QQ credentials between these
 * callbacks.
 */
package com.quateren.vyuan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.background.MainCheckService;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI002;
import com.quateren.vyuan.net.api.cgi.CGI004;
import com.quateren.vyuan.net.api.cgi.CGI037;
import com.quateren.vyuan.net.api.cgi.CGI605;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.SystemInitialUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UpgradeUtils;
import com.quateren.vyuan.utils.UserLoginUtils;
import com.quateren.vyuan.view.WelUserLayout;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcome extends ActivityCommonThread implements
		OnClickListener {
	private static final String TAG = "ActivityWelcome";
	private static final boolean DEBUG = true;
	/** 首屏启动的最小时间间隔 **/
	public static final long WELCOME_SHOW_MIN_DURATION = 1500;

	/** 跳过登录直接进入主页面 **/
	public static final String EXTRA_GO_HOME_ACTIVITY = "extra_go_home_activity";
	/**
	 * Holds the launch intent and is replaced in onNewIntent, so onResume and the go-home step
	 * always read the intent delivered most recently.
	 */
	private Intent currentIntent = null;

	private SystemInitialUtils initalUtils;

	private Tencent tencent;

	private String openId;

	private String accessToken;

	private long expiresIn;

	public static final int HANDLER_GOTO_HOME = 1;
	public static final int HANDLER_SHOW_GUIDE = 2;
	public static final int HANDLER_GET_LOGIN_USER_PROFILE = 3;
	public static final int HANDLER_SHOW_PHOTO = 4;
	public static final int HANDLER_SHOW_PANNEL = 5;
	public static final int HANDLER_SHOW_WELCOME_BG = 6;
	private Item[] data;

	/**
	 * Every message is ignored once the activity is finishing, so delayed steps queued before a
	 * transition cannot start a second screen or touch views that are being torn down. The handler
	 * leaves this class only through initalUtils.loadData.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.d(TAG, "handleMessage() what=" + msg.what);
			if (!isFinishing()) {
				switch (msg.what) {
				case HANDLER_GOTO_HOME:
					// Extras of the intent that opened this screen are copied onto the home
					// intent, so data passed to the launch screen reaches the home screen.
					Intent intent = ActivityHome
							.getGotoMainActivityIntent(ActivityWelcome.this);
					if (currentIntent != null
							&& currentIntent.getExtras() != null) {
						intent.putExtras(currentIntent.getExtras());
					}
					gotoActivityAndFinish(intent, ScreenAnim.ZOON_IN);
					break;
				case HANDLER_SHOW_GUIDE:
					loadChoiceItems();
					// Sizes the grid from the screen with three square cells per row and as many
					// rows as fill the height, rounded up and capped at MAX_ROW_COUNT. For
					// example, 1080x1920 gives photoSize 360; 1920/360 is 5 with remainder 120, so
					// 6 rows, capped to 5, giving 15 cells.
					photoSize = getResources().getDisplayMetrics().widthPixels / ROW_PHOTO_COUNT;
					photoVerticalCount = getResources().getDisplayMetrics().heightPixels
							/ photoSize;
					if (getResources().getDisplayMetrics().heightPixels
							% photoSize > 0) {
						photoVerticalCount += 1;
					}
					if (photoVerticalCount > MAX_ROW_COUNT) {
						photoVerticalCount = MAX_ROW_COUNT;
					}
					photoCount = photoVerticalCount * ROW_PHOTO_COUNT;
					// All cells start null, and the adapter hides null cells, so the grid begins
					// empty and showPhoto fills it.
					data = new Item[photoCount];
					isViewShown = true;
					gridView.setAdapter(adapter);
					uiHandler.sendEmptyMessage(HANDLER_SHOW_PHOTO);
					break;
				case HANDLER_GET_LOGIN_USER_PROFILE:
					requestData(RequestApi.queryloginAuto, CGI004.class);
					break;
				case HANDLER_SHOW_PHOTO:
					showPhoto();
					break;
				case HANDLER_SHOW_PANNEL:
					showPannel();
					// The version check is sent only once the panel is shown, i.e. after the whole
					// grid has been filled.
					requestData(RequestApi.queryVersion, CGI037.class);
					break;
				case HANDLER_SHOW_WELCOME_BG:
					findViewById(R.id.rootBackgroundView)
							.setBackgroundResource(
									R.drawable.n_wallpaper_welcome);
					break;
				default:
					break;
				}
			}
		}
	};

	private boolean isViewShown = false;
	private int photoSize = 0;
	private int photoVerticalCount = 0;
	private static final int MAX_ROW_COUNT = 5;
	private static final int ROW_PHOTO_COUNT = 3;
	private View bottomButtonsView;
	private GridView gridView;
	private ArrayList<ChoiceItem> choiceItems = new ArrayList<ChoiceItem>();
	private GridViewAdapter adapter = new GridViewAdapter();
	private TextView registerText;
	private TextView loginText;
	private View qqLoginView;
	private int maleCount = 0;
	private boolean isPreviousMale = false;
	private int photoCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentIntent = getIntent();
		// With no logged-in user the window goes full screen; this must happen before
		// setContentView. Otherwise a go-home message is queued, and it runs after onCreate
		// returns because the handler uses the main looper.
		if (MyApp.loginUser == null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			uiHandler.sendEmptyMessage(HANDLER_GOTO_HOME);
		}
		setContentView(R.layout.activity_welcome);
		findViews();
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		MainCheckService.setRunningTime();
		initalUtils = new SystemInitialUtils();
		initalUtils.loadData(uiHandler);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent runs before onResume, so the EXTRA_GO_HOME_ACTIVITY check in onResume sees
		// this intent.
		currentIntent = intent;
	}

	private void findViews() {
		gridView = (GridView) findViewById(R.id.gridView);
		bottomButtonsView = findViewById(R.id.bottomButtonsView);
		loginText = (TextView) findViewById(R.id.loginText);
		registerText = (TextView) findViewById(R.id.registerText);

		// Both links are underlined across their whole text by rebuilding it as a SpannableString.
		SpannableString regStr = new SpannableString(registerText.getText()
				.toString());
		regStr.setSpan(new UnderlineSpan(), 0, regStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		registerText.setText(regStr);

		SpannableString loginStr = new SpannableString(loginText.getText()
				.toString());
		loginStr.setSpan(new UnderlineSpan(), 0, loginStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loginText.setText(loginStr);
		registerText.setOnClickListener(this);
		loginText.setOnClickListener(this);
		qqLoginView = findViewById(R.id.qqLoginView);
		qqLoginView.setOnClickListener(this);

		View leftView = findViewById(R.id.leftView);
		// The tags "L" and "R" are what onClick appends to tempRule for the tap sequence.
		leftView.setTag("L");
		leftView.setOnClickListener(this);

		View rightView = findViewById(R.id.rightView);
		rightView.setTag("R");
		rightView.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// An intent built by gotoMainActivityIntent carries this extra, so returning to this
		// screen that way goes straight on to the home screen.
		if (currentIntent != null
				&& currentIntent.getBooleanExtra(EXTRA_GO_HOME_ACTIVITY, false)) {
			uiHandler.sendEmptyMessage(HANDLER_GOTO_HOME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public boolean onKeyDownFinish(int keyCode, KeyEvent event) {
		return super.onKeyDownFinish(keyCode, event);
	}

	@Override
	protected boolean checkLogin() {
		return false;
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		// A successful auto-login refreshes the stored session and goes home; any failure shows
		// the guide grid. In both cases the delay comes from initalUtils.getDelayTime with the
		// current time.
		if (cgi.getThreadId() == RequestApi.queryloginAuto.id()) {
			if (cgi.isRetSuccess()) {
				CGI004 localBean = (CGI004) cgi;
				UserLoginUtils.getInatance().relogin(localBean);
				uiHandler.sendEmptyMessageDelayed(HANDLER_GOTO_HOME, initalUtils
						.getDelayTime(System.currentTimeMillis()));
			} else {
				uiHandler.sendEmptyMessageDelayed(HANDLER_SHOW_GUIDE,
						initalUtils.getDelayTime(System.currentTimeMillis()));
			}
		} else if (cgi.getThreadId() == RequestApi.queryloginQQ.id()) {
			if (cgi.isRetSuccess()) {
				CGI001 cgi001 = (CGI001) cgi;
				// On a first QQ login the QQ profile is fetched and the flow goes on in
				// BaseApiListener and qqRegister. Otherwise the QQ session is ended and the saved
				// credentials are attached to the result before it is stored as the login.
				if (cgi001.getExtras().isFirstLogin()) {
					// 第一次登录
					getQQUserInfo();
				} else {
					logoutQQ();
					// 登录成功
					cgi001.setOpenId(openId);
					cgi001.setAccessToken(accessToken);
					cgi001.setExpiresIn(expiresIn);
					cgi001.setUid(cgi001.getExtras().getUid());
					UserLoginUtils.getInatance().login(cgi001);
					uiHandler.sendEmptyMessageDelayed(HANDLER_GOTO_HOME,
							initalUtils.getDelayTime(System.currentTimeMillis()));
				}
			} else {
				// The progress dialog opened in BaseUiListener is closed here on failure; on
				// success it is closed by qqRegister or when the screen changes.
				dismissProgressDialog();
			}
		} else if (RequestApi.queryVersion.id() == cgi.getThreadId()) {
			if (cgi.isRetSuccess()) {
				CGI037 cgi037 = (CGI037) cgi;
				UpgradeUtils.checkAppUpgrade(ActivityWelcome.this, cgi037,
						true, false);
				// The version from a successful reply is saved under ID_APP_CURRENT_VERSION after
				// the upgrade check runs.
				SharedPreferencesUtils.put("ID_APP_CURRENT_VERSION", cgi037
						.getExtras().getVersion());
			}
		}
	}

	/**
	 * Serves the data array, so the grid has photoCount cells and each cell shows whatever Item
	 * showPhoto has placed there so far.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The two view types split even and odd positions, so a recycled view is never reused
			// across the setLeft(true) and setLeft(false) layouts.
			return position % 2;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Item item = data[position];
			Holder holder = null;
			if (view == null) {
				WelUserLayout itemView = (WelUserLayout) getLayoutInflater()
						.inflate(R.layout.layout_guide_item, null);
				// 0, 2, 4, 6...
				itemView.setLeft(position % 2 == 0);
				// Each cell is wrapped in a FrameLayout sized photoSize by photoSize, which keeps
				// cells square whatever the inflated layout asks for.
				FrameLayout frameLayout = new FrameLayout(ActivityWelcome.this);
				LayoutParams params = new LayoutParams(photoSize, photoSize);
				frameLayout.addView(itemView, params);

				view = frameLayout;
				holder = new Holder();
				holder.photoImage = (ImageView) view
						.findViewById(R.id.photoImage);
				holder.sexImage = (ImageView) view.findViewById(R.id.sexImage);
				holder.locationText = (TextView) view
						.findViewById(R.id.locationText);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// Cells whose item is still null stay INVISIBLE, so they keep their slot in the grid
			// while the photos appear one by one. A zero resource id or an empty distance leaves
			// that part of a reused view as it was.
			view.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
			if (item != null) {
				if (item.avatarResId > 0) {
					holder.photoImage.setImageResource(item.avatarResId);
				}
				if (item.sexResId > 0) {
					holder.sexImage.setImageResource(item.sexResId);
				}
				if (!TextUtils.isEmpty(item.distance)) {
					holder.locationText.setText(item.distance);
				}
			}

			return view;
		}

	}

	private Item randomItem() {
		Item item = new Item();
		Random r = new Random();
		// The distance is a random fraction plus abs(nextInt % 15 + 2), and that term lies between
		// 0 and 16. For example, 0.4712 + 5 formats as "5.47km"; the letters k and m are literal
		// text in the DecimalFormat pattern.
		item.distance = new DecimalFormat("0.##km").format(r.nextFloat()
				+ Math.abs(r.nextInt() % 15 + 2));
		int choiceSize = choiceItems.size();
		try {
			int position = 0;
			// Draws until it gets an acceptable pick: a male avatar is refused right after a male
			// pick or once two males have been chosen. So at most two males appear and never in
			// consecutive draws. Each chosen entry is removed, so an avatar is never repeated.
			do {
				position = Math.abs(r.nextInt() % choiceSize);
			} while (isPreviousMale && choiceItems.get(position).isMale
					|| choiceItems.get(position).isMale && maleCount >= 2);
			if (choiceItems.get(position).isMale) {
				maleCount++;
				isPreviousMale = true;
				item.sexResId = R.drawable.n_ic_sex_male;
			} else {
				isPreviousMale = false;
				item.sexResId = R.drawable.n_ic_sex_female;
			}
			item.avatarResId = choiceItems.get(position).imgId;
			choiceItems.remove(position);
		} catch (Exception e) {
			// 可能出错的情况，先捕捉异常，不能影响照片的显示
		}
		return item;
	}

	private void showPannel() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.n_welcome_input_zoon_in);
		// The animation is attached before the panel becomes visible, so the panel appears with
		// the zoom-in instead of popping in.
		bottomButtonsView.setAnimation(anim);
		bottomButtonsView.setVisibility(View.VISIBLE);
		anim.start();
	}

	private void showPhoto() {
		Random r = new Random();
		int position = 0;
		// Precondition: at least one cell is still null, or this loop never ends. That holds
		// because the first call comes right after the array is created and later calls are queued
		// only while hasNext is true.
		do {
			position = Math.abs(r.nextInt() % photoCount);
		} while (data[position] != null);
		data[position] = randomItem();

		boolean hasNext = false;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == null) {
				hasNext = true;
				break;
			}
		}
		// The grid fills every 180 ms, so 15 cells take about 2.7 s, and the panel follows 600 ms
		// after the last cell.
		if (hasNext) {
			uiHandler.sendEmptyMessageDelayed(HANDLER_SHOW_PHOTO, 180);
		} else {
			uiHandler.sendEmptyMessageDelayed(HANDLER_SHOW_PANNEL, 600);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds 13 female and 7 male avatars, 20 in all. With at most two males picked, the 13 females
	 * are enough to fill the largest grid of 15 cells.
	 */
	private void loadChoiceItems() {
		ChoiceItem item;
		// 13 个女用户
		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_1;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_2;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_3;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_4;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_5;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_6;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_7;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_8;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_9;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_10;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_11;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_12;
		item.isMale = false;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_f_13;
		item.isMale = false;
		choiceItems.add(item);

		// 7个男用户
		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_1;
		item.isMale = true;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_2;
		item.isMale = true;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_3;
		item.isMale = true;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_4;
		item.isMale = true;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_5;
		item.isMale = true;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_6;
		item.isMale = true;
		choiceItems.add(item);

		item = new ChoiceItem();
		item.imgId = R.drawable.default_avatar_m_7;
		item.isMale = true;
		choiceItems.add(item);
	}

	private class Holder {
		ImageView photoImage;
		ImageView sexImage;
		TextView locationText;
	}

	private class Item {
		int avatarResId;
		int sexResId;
		String distance;
	}

	private class ChoiceItem {
		int imgId;
		boolean isMale;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qqLoginView:
			loginQQ();
			UmengUtils.onEvent(this, UmengUtils.EventCount.ActWel,
					UmengUtils.EventCount.BtnRegQQ);
			break;
		case R.id.registerText:
			gotoActivity(this, ActivityRegister.class, ScreenAnim.ZOON_IN);
			UmengUtils.onEvent(this, UmengUtils.EventCount.ActWel,
					UmengUtils.EventCount.BtnRegOther);
			break;
		case R.id.loginText:
			gotoActivity(this, ActivityLogin.class, ScreenAnim.ZOON_IN);
			UmengUtils.onEvent(this, UmengUtils.EventCount.ActWel,
					UmengUtils.EventCount.BtnLogin);
			break;
		case R.id.leftView:
		case R.id.rightView:
			// 左右点击序列与 result 相同时进入测试页面
			tempRule += String.valueOf(v.getTag());
			System.out.println("-->tempRule=" + tempRule);
			if (result.equals(tempRule)) {
				startActivity(new Intent(this, ActivityTest.class));
			}
			break;
		}
	}

	/****************** QQ登录 下面是qq登录逻辑 *****************************/

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject jason) {
			if (DEBUG) {
				AppLog.d(TAG, "-->BaseUiListener:onComplete:ret="
						+ jason.optInt("ret"));
			}
			CGI605 loginBean = null;
			try {
				// A parse failure leaves loginBean null, which is reported below like a non-zero
				// ret.
				loginBean = new Gson().fromJson(jason.toString(), CGI605.class);
			} catch (Exception e) {
				AppLog.e(TAG, "qq_login_jason_conver_error:", e);
			}
			if (loginBean != null && loginBean.getRet() == 0) {
				openId = loginBean.getOpenid();
				accessToken = loginBean.getAccess_token();
				expiresIn = loginBean.getExpires_in();
				if (TextUtils.isEmpty(openId)) {
					openId = tencent.getOpenId();
				}
				if (TextUtils.isEmpty(accessToken)) {
					accessToken = tencent.getAccessToken();
				}
				if (expiresIn == 0) {
					expiresIn = tencent.getExpiresIn();
				}
				if (DEBUG) {
					AppLog.d(TAG, AppLog.getJsonLogs(TAG, "mOpenId", openId,
							"mExpiresIn", expiresIn, "getOpenId",
							tencent.getOpenId(), "getExpiresIn",
							tencent.getExpiresIn()));
				}
				if (!TextUtils.isEmpty(openId)
						&& !TextUtils.isEmpty(accessToken)) {
					showProgressDialog();
					requestData(RequestApi.queryloginQQ, CGI002.class,
							RequestParams.openId.get(), openId,
							RequestParams.accessToken.get(), accessToken);
				} else {
					showToast("获取QQ用户信息失败！");
				}
			} else {
				AppLog.e(TAG,
						"QQLoginError-->BaseUiListener:onComplete:ret="
								+ jason.optInt("ret"));
				showToast(R.string.STRING_ACCOUNT_ERROR_LOGIN_FAILED);
			}
		}

		@Override
		public void onError(UiError error) {
			AppLog.e(TAG, "qq_login_onError:" + error.toString());
			showToast(R.string.STRING_ACCOUNT_ERROR_LOGIN_FAILED);
		}

		@Override
		public void onCancel() {

		}
	}

	private void loginQQ() {
		// Asks only for the get_simple_userinfo scope; the reply comes back through
		// BaseUiListener, which onActivityResult makes possible.
		tencent.login(this, "get_simple_userinfo", new BaseUiListener());
	}

	private void logoutQQ() {
		tencent.logout(this);
	}

	private void getQQUserInfo() {
		// Fetches the QQ profile in the background; the reply, or any failure, goes to
		// BaseApiListener, and every path ends in qqRegister.
		tencent.requestAsync(
				"user/get_simple_userinfo",
				null,
				"GET",
				new BaseApiListener("get_simple_userinfo", false),
				null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Tencent SDK can deliver the login result to the listener given in
		// loginQQ.
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 异步请求监听者。
	 */
	private class BaseApiListener implements IRequestListener {
		public BaseApiListener(String scope, boolean needReAuth) {
			// Field initializers run before this body, so the constructor arguments replace the
			// defaults declared below.
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public void onComplete(JSONObject response, Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onComplete:"
						+ response.toString());
			}
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				// Maps the QQ gender string against the localized man and woman strings to 1 and
				// 2, and anything else to 0. A non-zero ret, a missing key or any other exception
				// falls through to registration with no nickname and gender 1.
				int ret = response.getInt("ret");
				if (ret == 0) {
					String nickname = response.getString("nickname");
					String gender = response.getString("gender");
					int genderInt = 0;
					if (getString(R.string.STRING_PROFILE_MAN).equals(gender)) {
						genderInt = 1;
					} else if (getString(R.string.STRING_PROFILE_WOMEN).equals(
							gender)) {
						genderInt = 2;
					}
					qqRegister(nickname, genderInt);
					return;
				}
			} catch (Exception e) {
				AppLog.e(TAG, "doComplete error", e);
			}
			qqRegister(null, 1); // 默认男
		}

		/**
		 * Every transport or parse failure below takes the same fallback as a failed reply, so the
		 * user still reaches QQ registration with default values.
		 */
		public void onIOException(final IOException e, Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onIOException:" + e.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onMalformedURLException(final MalformedURLException e,
				Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onMalformedURLException"
						+ e.toString());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onJSONException(final JSONException e, Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onJSONException:"
						+ e.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onConnectTimeoutException(
				ConnectTimeoutException connectTimeoutException, Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onConnectTimeoutException:"
						+ connectTimeoutException.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.SocketTimeoutException:"
						+ e.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onUnknowException(final Exception e, Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onUnknowException:"
						+ e.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onHttpStatusException(final HttpStatusException e,
				Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.HttpStatusException:"
						+ e.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

		public void onNetworkUnavailableException(
				final NetworkUnavailableException e, Object state) {
			if (DEBUG) {
				AppLog.d(TAG, "IRequestListener.onNetworkUnavailableException:"
						+ e.getMessage());
			}
			qqRegister(null, 1); // 默认男
		}

	}

	private void qqRegister(String nickname, int gender) {
		if (DEBUG) {
			AppLog.d(TAG, AppLog.getJsonLogs("qqRegister", "mOpenId", openId,
					"nickname", nickname, "gender", gender));
		}
		// Ends the QQ SDK session and closes the progress dialog before leaving. The nickname may
		// be null on the fallback paths, and the gender is passed as a string.
		logoutQQ();
		dismissProgressDialog();
		// 跳转到qq注册页面
		Intent intent = new Intent(this, ActivityRegisterQQ.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ActivityRegisterQQ.EXTRA_GENDER, String.valueOf(gender));
		intent.putExtra(ActivityRegisterQQ.EXTRA_NICKNAME, nickname);
		intent.putExtra(ActivityRegisterQQ.EXTRA_OPEN_ID, openId);
		intent.putExtra(ActivityRegisterQQ.EXTRA_ACCESS_TOKEN, accessToken);
		gotoActivity(intent, ScreenAnim.ZOON_IN);
		UmengUtils.onEvent(this, UmengUtils.EventCount.ActWel,
				UmengUtils.EventCount.IntoRegQQ);
	}

	/**
	 * The left/right tap sequence that tempRule must equal to open the test screen.
	 */
	private String result = "LRLRLLRR";
	private String tempRule = "";

	public static void gotoMainActivity(Activity activity) {
		activity.startActivity(gotoMainActivityIntent(activity));
	}

	/**
	 * Brings the user back to the existing welcome screen: CLEAR_TOP removes the screens above it,
	 * and on KitKat and later SINGLE_TOP keeps that instance so it gets onNewIntent. The true
	 * extra then makes onResume go straight on to the home screen.
	 */
	public static Intent gotoMainActivityIntent(Activity activity) {
		Intent toMainIntent = new Intent(activity, ActivityWelcome.class);
		toMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			toMainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		toMainIntent.putExtra(ActivityWelcome.EXTRA_GO_HOME_ACTIVITY, true);
		return toMainIntent;
	}
}
