/*
 * Finishes sign-up after a QQ login by collecting a profile and sending it to the server. The open
 * id and access token arrive as intent extras, and the screen closes at once if either is missing.
 * Nickname and gender are prefilled, while birthday, height and city are picked in wheel dialogs.
 * Each picker keeps its raw value in the TextView's tag and shows a formatted version as the text.
 * register() checks those tags in a fixed order, confirms with the user and calls submit().
 * onComplate then logs the user in with the returned uid and password and opens the main screen.
 */
package com.quateren.vyuan.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI003;
import com.quateren.vyuan.utils.BaiduLocation;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UserLoginUtils;
import com.quateren.vyuan.utils.ViewUtils;
import com.quateren.vyuan.view.common.BaseScrollDialog;
import com.quateren.vyuan.view.common.SingleScrollDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityRegisterQQ extends ActivityCommonThread implements
		View.OnClickListener {

	/**
	 * Used as the page name for the Umeng page start and end calls in onResume and onPause.
	 */
	private static final String TAG = "ActivityRegisterQQ";

	/* ------Bundle参数与初始化值 START------ */
	public static String EXTRA_NICKNAME = "extra_nickname";

	public static String EXTRA_GENDER = "extra_gender";

	public static String EXTRA_OPEN_ID = "extra_open_id";

	public static String EXTRA_ACCESS_TOKEN = "extra_access_token";

	private String mNickName = "";
	/**
	 * Defaults to the boy code as a string, and a non-empty gender extra replaces it. onCreate
	 * checks only for the boy code, so any other value checks the female radio.
	 */
	private String mGender = String.valueOf(ProfileUtils.SEX_BOY);

	private String mOpenId;

	private String mAccessToken;

	/* ------Bundle参数与初始化值 END------ */

	/* ------findViewById START------ */
	private Button submitButton;

	private EditText nicknameEdit;

	private TextView errorNicknameText;

	private TextView errorSexText;

	private TextView errorBirthdayText;

	private TextView errorHeightText;

	private TextView errorCityText;

	private TextView agreementText;

	private View maleView;

	private View femaleView;

	private RadioButton maleRadio;

	private RadioButton femaleRadio;

	private TextView birthdayText;

	private TextView heightText;

	private TextView cityText;
	/* ------findViewById END------ */

	/* ------DATA START------ */
	private String[] heightData;

	/* ------DATA END------ */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_qq);
		initActionBar(View.VISIBLE);
		setActionBarBack(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityRegisterQQ.this.goBack();
			}
		});
		setActionBarSingleTitle(R.string.STRING_ACCOUNT_REGISTER_QQ);

		// Both values are required. If either is empty the activity finishes and skips all view
		// setup, so the view fields stay null.
		mOpenId = getIntent().getStringExtra(EXTRA_OPEN_ID);
		mAccessToken = getIntent().getStringExtra(EXTRA_ACCESS_TOKEN);
		if (TextUtils.isEmpty(mOpenId) || TextUtils.isEmpty(mAccessToken)) {
			finish();
		} else {
			String nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
			if (!TextUtils.isEmpty(nickname)) {
				mNickName = nickname;
			}
			String gender = getIntent().getStringExtra(EXTRA_GENDER);
			if (!TextUtils.isEmpty(gender)) {
				mGender = gender;
			}

			// Must run before setListeners and findData, because both of those use the view fields
			// it fills.
			findViews();
			setListeners();

			findData();

			// 处理进入页面UI
			if (!TextUtils.isEmpty(mNickName)) {
				nicknameEdit.setText(mNickName);
				// Moves the cursor to the end of the prefilled nickname. Any exception is ignored
				// and the cursor stays where it is.
				try {
					nicknameEdit.setSelection(mNickName.length());
				} catch (Exception e) {
				}
			}
			// Picks exactly one radio, so the "no gender chosen" branch in register() cannot
			// trigger at start.
			if (String.valueOf(ProfileUtils.SEX_BOY).equals(mGender)) {
				maleRadio.setChecked(true);
			} else {
				femaleRadio.setChecked(true);
			}

		}
	}

	@Override
	public void onFirstActionButtonClick(View v) {
		// Calls submit() directly. Unlike the submit button, it skips the checks and the
		// confirmation dialog in register().
		super.onFirstActionButtonClick(v);
		submit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面停留时间（页面标签、名称）
		MobclickAgent.onPageStart(TAG);
		// 统计用户使用时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计页面停留时间（页面标签、名称）
		MobclickAgent.onPageEnd(TAG);
		// 统计用户使用时长
		MobclickAgent.onPause(this);
	}

	/**
	 * 查找页面中的控件
	 */
	private void findViews() {

		// 注册按钮
		submitButton = (Button) findViewById(R.id.submitButton);
		// 昵称
		nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
		errorNicknameText = (TextView) findViewById(R.id.errorNicknameText);
		// 性别
		errorSexText = (TextView) findViewById(R.id.errorSexText);
		// 生日
		errorBirthdayText = (TextView) findViewById(R.id.errorBirthdayText);
		// 身高
		errorHeightText = (TextView) findViewById(R.id.errorHeightText);
		// 常居地
		errorCityText = (TextView) findViewById(R.id.errorCityText);

		/* ------填写协议 START------ */
		agreementText = (TextView) findViewById(R.id.agreementText);
		/* ------填写协议 END------ */

		// 性别选项
		maleView = findViewById(R.id.maleView);
		femaleView = findViewById(R.id.femaleView);
		maleRadio = (RadioButton) findViewById(R.id.maleRadio);
		femaleRadio = (RadioButton) findViewById(R.id.femaleRadio);

		// 生日
		birthdayText = (TextView) findViewById(R.id.birthdayText);

		// 身高
		heightText = (TextView) findViewById(R.id.heightText);

		// 常居地
		cityText = (TextView) findViewById(R.id.cityText);

		/* ------填写协议 START------ */
		agreementText.setText(getString(R.string.STRING_ACCOUNT_BIRTHDAY_SEX_HINT) + ","
				+ getString(R.string.STRING_ACCOUNT_AGREEMENT_HINT));
		String agreenmentString = agreementText.getText().toString();
		SpannableString ssClause = new SpannableString(agreenmentString);
		// Underlines only the text between the first 《 and 》, not the brackets themselves. For
		// example, with 《 at index 10 and 》 at 15, the span covers indexes 11 to 14. This relies
		// on both brackets being in the combined agreement string.
		int start = agreenmentString.indexOf("《") + 1;
		int end = agreenmentString.indexOf("》");
		ssClause.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(ssClause);
		/* ------填写协议 END------ */
	}

	private void findData() {
		// 初始化城市
		if (BaiduLocation.getInstance().mIsLocateSuccess) {
			LocationUtils locationUtils = new LocationUtils();
			String cityCode = BaiduLocation.getInstance().mCityCode;
			String locationCity = locationUtils
					.getCityAllNameByCityNum(cityCode);
			if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(locationCity)) {
				cityText.setText(locationCity);
				cityText.setTag(cityCode);
				// This colour marks a field that holds a chosen value, and every picker callback
				// uses the same colour.
				cityText.setTextColor(0xff888271);
			}
		}

		// 初始化身高
		heightData = ProfileUtils.getHeightArray(false, false);
	}

	/**
	 * 设置控件的监听器
	 */
	private void setListeners() {
		submitButton.setOnClickListener(this);
		/* ------填写协议 START------ */
		agreementText.setOnClickListener(this);
		/* ------填写协议 END------ */

		// 性别选项
		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		maleRadio.setOnClickListener(this);
		femaleRadio.setOnClickListener(this);

		// 生日
		birthdayText.setOnClickListener(this);

		// 身高
		heightText.setOnClickListener(this);

		// 常居地
		cityText.setOnClickListener(this);

		nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the nickname error that register() may have shown.
				errorNicknameText.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The event is logged after register() returns, whether or not validation passed.
		case R.id.submitButton://注册
			register();
			UmengUtils.onEvent(this,
					UmengUtils.EventCount.ActRegQQ,
					UmengUtils.EventCount.RegQQComplate);
			break;
		case R.id.agreementText:// 注册协议
			DialogUtils.buildAlertDialog(
					this,
					0,
					getString(R.string.law_title),
					getString(R.string.law_content),
					getString(R.string.STRING_COMMON_OK),
					null,
					null,
					null).show();
			break;

		case R.id.maleView://男性
		case R.id.maleRadio:
			errorSexText.setVisibility(View.GONE);
			// Both radios are set explicitly, so exactly one stays checked whichever view or radio
			// was tapped.
			maleRadio.setChecked(true);
			femaleRadio.setChecked(false);
			break;
		case R.id.femaleView://女性
		case R.id.femaleRadio:
			errorSexText.setVisibility(View.GONE);
			femaleRadio.setChecked(true);
			maleRadio.setChecked(false);
			break;

		case R.id.birthdayText://生日
			errorBirthdayText.setVisibility(View.GONE);
			// These are the defaults when no birthday is set: 1 January 1994, because Calendar
			// months start at 0. If the stored tag cannot be parsed, the defaults are kept.
			int year = 1994;
			int month = 0;
			int day = 1;
			Calendar cal = Calendar.getInstance();
			if (birthdayText.getTag() != null) {
				try {
					Date date = new SimpleDateFormat(
							getString(R.string.STRING_COMMON_DATE_FORMAT_ZH))
							.parse((String) birthdayText.getTag());
					cal.setTime(date);
					year = cal.get(Calendar.YEAR);
					month = cal.get(Calendar.MONTH);
					day = cal.get(Calendar.DAY_OF_MONTH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The picked or default date is written back into cal. The dialog title then adds the
			// weekday through the " E" pattern.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			// 初始化时间转换
			SimpleDateFormat formatter = new SimpleDateFormat(
					getString(R.string.STRING_COMMON_DATE_FORMAT_ZH) + " E");
			String dateTime = formatter.format(cal.getTime());

			DialogUtils.buildDateWheelDialog(this, true,
					dateTime, year,
					month, day,
					new BaseScrollDialog.OnWheelDateChangedListener() {
						@Override
						public void onDateChanged(int year, int monthOfYear,
								int dayOfMonth) {

							// 日期修改监听方法
							Calendar iniCal = Calendar.getInstance();
							// 初始化当前日
							iniCal.set(Calendar.YEAR, year);
							iniCal.set(Calendar.MONTH, monthOfYear);
							iniCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							// 时间转换
							SimpleDateFormat formatter1 = new SimpleDateFormat(
									getString(R.string.STRING_COMMON_DATE_FORMAT_ZH));
							// The tag gets the bare formatted date without the constellation
							// suffix. This lets the same format parse it again here and in
							// getBaseParams.
							String date = formatter1.format(iniCal.getTime());
							birthdayText.setText(date
									+ " ("
									+ ProfileUtils.date2Constellation(iniCal)
									+ ")");
							birthdayText.setTag(date);
							birthdayText.setTextColor(0xff888271);
						}
					}).show();
			break;

		case R.id.heightText://身高
			errorHeightText.setVisibility(View.GONE);
			// Falls back to the first entry when the default text is not found in heightData.
			int heightPosition = 0;
			String defaultSelectText = (String) heightText.getTag();
			if (TextUtils.isEmpty(defaultSelectText)) {
				if (femaleRadio.isChecked()) {
					// With no height chosen yet, the wheel starts at 160 if female is checked and
					// at 170 otherwise.
					defaultSelectText = "160";
				} else {
					defaultSelectText = "170";
				}
			}
			for (int i = 0; i < heightData.length; i++) {
				if (defaultSelectText.equals(heightData[i])) {
					heightPosition = i;
					break;
				}
			}
			DialogUtils.buildSingleDialog(
					this,
					getString(R.string.STRING_PROFILE_HEIGHT),
					"厘米",
					heightData,
					heightPosition,
					new SingleScrollDialog.OnSingleWheelChangeListener() {
						@Override
						public void onSingleWheelChangeListener(int position,
								String text) {
							heightText.setText(ProfileUtils
									.addHeightUnit(text));
							// The display text carries a unit, but the tag keeps the raw wheel
							// text that is sent as height.
							heightText.setTag(text);
							heightText
									.setTextColor(0xff888271);
						}
					}).show();
			break;

		case R.id.cityText://现居城市
			errorCityText.setVisibility(View.GONE);
			String cityCode = (String) cityText.getTag();
			// With no city chosen yet, the dialog opens at the located city when location
			// succeeded. Otherwise the code passed in may be null.
			if (BaiduLocation.getInstance().mIsLocateSuccess
					&& TextUtils.isEmpty(cityCode)) {
				cityCode = BaiduLocation.getInstance().mCityCode;
			}
			DialogUtils.buildCityDialog(
					this,
					getString(R.string.STRING_PROFILE_LIVING_IN),
					cityCode,
					new BaseScrollDialog.OnCitySettingListener() {
						@Override
						public void onCitySetting(String provinCode,
								String provinName, String cityCode,
								String cityName) {
							String city = provinName + cityName;
							// Shows only the city name when the province is "海外" or equals the
							// city name. Otherwise the province and city names are joined, for
							// example province "A" and city "B" give "AB".
							if ("海外".equals(provinName)
									|| provinName.equals(cityName)) {
								city = cityName;
							}
							cityText.setText(city);
							cityText.setTag(cityCode);
							cityText.setTextColor(0xff888271);
						}
					}).show();
			break;

		default:
			break;
		}
	}

	private void register() {
		// 1.判断性别
		if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
			errorSexText
					.setText(R.string.STRING_PROFILE_UNSELECT_AGE);
			errorSexText.setVisibility(View.VISIBLE);
			ViewUtils.viewShakeHorizontal(this, errorSexText);
		} else {// 2.判断昵称
			String nickname = nicknameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				errorNicknameText
						.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_EMPTY);
				errorNicknameText.setVisibility(View.VISIBLE);
				ViewUtils.viewShakeHorizontal(this, errorNicknameText);
				nicknameEdit.requestFocus();
			} else if (nickname.length() < 2) {
				errorNicknameText
						.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_SHORT);
				errorNicknameText.setVisibility(View.VISIBLE);
				ViewUtils.viewShakeHorizontal(this, errorNicknameText);
				nicknameEdit.requestFocus();
			} else if (!ProfileUtils.isName(nickname)) {
				errorNicknameText
						.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_TEXT);
				errorNicknameText.setVisibility(View.VISIBLE);
				ViewUtils.viewShakeHorizontal(this, errorNicknameText);
				nicknameEdit.requestFocus();
			} else if (birthdayText.getTag() == null) {// 3.判断生日
				errorBirthdayText
						.setText(R.string.STRING_PROFILE_UNSELECT_BIRTHDAY);
				errorBirthdayText.setVisibility(View.VISIBLE);
				ViewUtils.viewShakeHorizontal(this, errorBirthdayText);
			} else if (heightText.getTag() == null) {// 4.判断身高
				errorHeightText
						.setText(R.string.STRING_PROFILE_UNSELECT_HEIGHT);
				errorHeightText.setVisibility(View.VISIBLE);
				ViewUtils.viewShakeHorizontal(this, errorHeightText);
			} else if (cityText.getTag() == null) {// 5.判断现居城市
				errorCityText
						.setText(R.string.STRING_PROFILE_UNSELECT_LIVINGIN);
				errorCityText.setVisibility(View.VISIBLE);
				ViewUtils.viewShakeHorizontal(this, errorCityText);
			} else {
				// All fields are valid at this point. The request is sent only if the user presses
				// OK, and Cancel just closes the dialog.
				DialogUtils.buildAlertDialog(
						this,
						0,
						getString(R.string.STRING_COMMON_COMFIRM),
						getString(R.string.STRING_ACCOUNT_REG_BASIC_INFO_CANT_MODIFY),
						getString(R.string.STRING_COMMON_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActivityRegisterQQ.this.submit();
							}
						},
						getString(R.string.STRING_COMMON_CANCEL),
						null).show();
			}
		}
	}

	private void submit() {
		// The progress dialog is dismissed in onComplate once a result for this request id
		// arrives.
		showProgressDialog();
		requestData(RequestApi.editloginQQSaveProfile,
				CGI003.class,
				getBaseParams());
	}

	private String[] getBaseParams() {
		// Holds alternating key and value entries, and the order of each pair is what the request
		// builder receives.
		ArrayList<String> params = new ArrayList<String>();
		// openId+argOpenId+accessToken+argAccessToken
		params.add(RequestParams.openId.get());
		params.add(mOpenId);
		params.add(RequestParams.accessToken.get());
		params.add(mAccessToken);
		// nickname
		params.add(RequestParams.nickname.get());
		// Sends the nickname untrimmed, even though register() validated the trimmed text.
		params.add(nicknameEdit.getText().toString());
		// gender
		params.add(RequestParams.gender.get());
		String genderString = maleRadio.isChecked() ? String
				.valueOf(ProfileUtils.SEX_BOY) : String
				.valueOf(ProfileUtils.SEX_GIRL);
		params.add(genderString);
		// year+month+day
		int year = 1994;
		int month = 0;
		int day = 1;
		Calendar cal = Calendar.getInstance();
		if (birthdayText.getTag() != null) {
			try {
				Date date = new SimpleDateFormat(
						getString(R.string.STRING_COMMON_DATE_FORMAT_ZH))
						.parse((String) birthdayText.getTag());
				cal.setTime(date);
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		params.add(RequestParams.year.get());
		params.add(String.valueOf(year));
		params.add(RequestParams.month.get());
		// Calendar months start at 0, so one is added. For example, a March date gives 2 from
		// Calendar and is sent as "3".
		month += 1;
		params.add(String.valueOf(month));
		params.add(RequestParams.day.get());
		params.add(String.valueOf(day));
		// workCity
		params.add(RequestParams.workCity.get());
		// Raw tag values are sent. Through the action-bar path they can still be null, because
		// register() is skipped there.
		params.add((String) cityText.getTag());
		// height
		params.add(RequestParams.height.get());
		params.add((String) heightText.getTag());

		return params.toArray(new String[params.size()]);
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		// Only the profile-save request is handled here. On failure the progress dialog is
		// dismissed and nothing else happens in this method.
		if (cgi.getThreadId() == RequestApi.editloginQQSaveProfile.id()) {
			dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				showToast(cgi.getMemo());
				CGI003 cgi003 = (CGI003) cgi;
				cgi003.setOpenId(mOpenId);
				// Copies uid and password from the response extras into the top-level fields
				// before login, and turns off remember-password.
				cgi003.setUid(cgi003.getExtras().getUid());
				cgi003.setPwd(cgi003.getExtras().getPwd());
				cgi003.setRememberPassword(false);
				UserLoginUtils.getInatance().login(cgi003);
				ActivityWelcome.gotoMainActivity(ActivityRegisterQQ.this);
			}
		}
	}

	@Override
	protected boolean checkLogin() {
		// Always reports false to the base class's login check.
		return false;
	}

	@Override
	public boolean onKeyDownFinish(int keyCode, KeyEvent event) {
		// Only the first, non-repeated down press of Back opens the cancel dialog. Returning true
		// consumes every key that reaches this method.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return true;
	}

	private void goBack() {
		// Asks before leaving. OK logs out the current user data and closes the screen with the
		// zoom-out animation, and Cancel keeps the user on the page.
		DialogUtils.buildAlertDialog(
				ActivityRegisterQQ.this,
				0,
				getString(R.string.STRING_COMMON_COMFIRM),
				getString(R.string.STRING_ACCOUNT_REG_CANCEL),
				getString(R.string.STRING_COMMON_OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserLoginUtils.getInatance().logout();// 清除用户信息
						ActivityRegisterQQ.this
								.finish(ActivityCommon.ScreenAnim.ZOON_OUT);
					}
				},
				getString(R.string.STRING_COMMON_CANCEL),
				null).show();
	}
}
