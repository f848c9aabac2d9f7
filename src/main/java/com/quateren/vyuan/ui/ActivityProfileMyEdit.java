/*
 * Shows the logged-in user's own profile for editing: a grid of photos, personal fields and
 * partner-preference ranges, and sends the changes back to the server. onCreate loads the picker
 * dictionaries, binds views and requests the profile. onComplate stores the reply in `data`,
 * builds the photo grid and fills every field through refreshViews. Each picker writes both the
 * shown text and the matching code into `data`, and sets isRequiredBaseSubmit or
 * isRequiredMateSubmit when the value differs. The action button sends both edit requests through
 * submit. onDestroy sends only the groups whose flag is set. Long-press, delete and upload
 * broadcasts each refetch the photo list.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLib;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI031;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.net.api.cgi.CGI604;
import com.quateren.vyuan.net.backstage.BackstageCallbackHandler;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.BaiduLocation;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.ImageOptionsUtils;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.quateren.vyuan.utils.ViewUtils;
import com.quateren.vyuan.view.common.BaseScrollDialog;
import com.quateren.vyuan.view.common.CityScrollDialog;
import com.quateren.vyuan.view.common.CustomDialog;
import com.quateren.vyuan.view.common.DoubleScrollDialog;
import com.quateren.vyuan.view.common.SingleScrollDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Network calls go out through requestData or requestDataBackstage with a RequestApi, and every
 * reply comes back to onComplate, which tells the calls apart by comparing cgi.getThreadId() with
 * each RequestApi id.
 */
public class ActivityProfileMyEdit extends ActivityCommonThread implements View.OnClickListener {

	private static final boolean DEBUG = false;
	private static final String TAG = "ActivityProfileMyEdit";

	/**
	 * Holds the rows that showAvatarList builds, four photo slots per row; it is emptied and
	 * rebuilt on every render.
	 */
	private LinearLayout photoListView;

	private View baseProfileView, locationView, heightView, birthdayView, maritalView;
	private View educationalView, nationView, occupationView;
	private View salaryView, bloodView, carView, houseView, complateView;
	private View ageMateView, locationMateView, educationMateView, heightMateView;
	private TextView locationText, heightText, birthdayText, maritalText;
	private TextView educationalText, nationText, occupationText;
	private TextView houseText, salaryText, bloodText, carText;
	private TextView ageMateText, locationMateText, educationMateText, heightMateText;

	private EditText introduceEdit, nicknameEdit;
	private TextView errorNicknameText;
	
	/**
	 * Dictionary lists read from DaoLib. Each entry pairs a numeric key with a display value. The
	 * pickers show the values and store String.valueOf(key) in data.getUserCode(), so codes and
	 * keys must compare as strings.
	 */
	private ArrayList<CGI604.CGI604_C01> educationData, marriageData, salaryData;
	private ArrayList<CGI604.CGI604_C01> nationData, occupationData, bloodData;
	private ArrayList<CGI604.CGI604_C01> houseData, carData;

	/**
	 * heightData feeds the single height wheel. The L arrays are the lower-bound wheels of the
	 * partner range dialogs, and the U arrays are the same lists without their first entry, used
	 * for the upper bound.
	 */
	private String[] heightData, heightDataL, heightDataU;
	private String[] ageData, ageDataL, ageDataU;
	/**
	 * Profile returned by queryProfile. It stays null until that reply succeeds, and the click
	 * handlers, the pickers and both param builders read it directly, so they rely on the profile
	 * having loaded.
	 */
	private CGI044.CGI044_C01 data;
	/**
	 * Placeholder texts. refreshTextViewTextColor gives hint colouring to any TextView that still
	 * shows one of them, and the partner range code treats anyString as "no bound".
	 */
	private String uninputString, anyString;

	/**
	 * photoListPadding serves both as the gap between slots and as the bottom margin of each row;
	 * photoListItemSize is the square side of one slot.
	 */
	private int photoListItemSize, photoListPadding;
	/**
	 * Besides real photos, this list can end in one null entry that showAvatarList appends as the
	 * "add photo" slot, so code that reads it must skip nulls.
	 */
	private ArrayList<CGI044.PhotoInfo> photoData = new ArrayList<CGI044.PhotoInfo>();
	/**
	 * Count of real photos at the last grid render, taken before the null slot is added; zero
	 * makes the add slot upload an avatar instead of an ordinary photo.
	 */
	private int photoSize = 0;
	/**
	 * Dirty flag for the personal fields; once true it stays true, and onDestroy then sends
	 * editProfile.
	 */
	private boolean isRequiredBaseSubmit = false;
	/**
	 * Dirty flag for the partner-preference ranges; once true it stays true, and onDestroy then
	 * sends editMateProfile.
	 */
	private boolean isRequiredMateSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here skips setContentView and receiver registration, so views and data stay
		// null; onDestroy copes with that through its try block and its data check.
		if (!isLogin()) {
			return;
		}
		setContentView(R.layout.activity_profile_my_edit);
		initActionBar(View.VISIBLE);
		setActionBarSingleTitle(R.string.STRING_PROFILE_INFO);
		setActionBarBack(true);

		// The placeholders must be loaded before any field is filled, because
		// refreshTextViewTextColor compares against them.
		uninputString = getString(R.string.STRING_COMMON_PLEASE_SELECT);
		anyString = getResources().getString(R.string.STRING_COMMON_ANY);

		// The padding must be read before getPhotoListItemSize, which subtracts it from the screen
		// width.
		photoListPadding = getResources().getDimensionPixelSize(R.dimen.my_profile_avatar_list_padding);
		photoListItemSize = getPhotoListItemSize();

		// Dictionaries come first, then views, then listeners; the profile request goes last so
		// that its reply finds all of them ready.
		initData();
		findViews();
		setListeners();
		findProfileData();

		// An upload finished elsewhere is announced with this action, and the receiver answers it
		// by refetching the photo list.
		IntentFilter filter = new IntentFilter("action.broadcast.photo.upload");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is not registered when onCreate returned early for a logged-out user, and
		// in that case unregistering throws; the exception is ignored.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		if (this.data != null) {
			// The edit boxes are copied into data because getBaseParams reads only from data, not
			// from the views.
			if (isRequiredBaseSubmit) {
				this.data.getUserDetail().setName(nicknameEdit.getText().toString());
				this.data.getUserDetail().setSignature(introduceEdit.getText().toString());
				// An invalid nickname is blanked rather than blocking the close. getBaseParams
				// adds the nickname only when it is non-empty, so the name stays out of the
				// request.
				if (!TextUtils.isEmpty(this.data.getUserDetail().getName()) && !ProfileUtils.isName(this.data.getUserDetail().getName())) {
					this.data.getUserDetail().setName("");
				}
				// A backstage request is used because the activity is already closing; its reply
				// reaches onComplateRunOnRequestThread, which passes it to
				// BackstageCallbackHandler.
				requestDataBackstage(RequestApi.editProfile, CGI.class, getBaseParams());
				UmengUtils.onEvent(this, UmengUtils.EventCount.ActMyProfile, UmengUtils.EventCount.EditProfile);
			}
			if (isRequiredMateSubmit) {
				requestDataBackstage(RequestApi.editMateProfile, CGI.class, getMateParams());
				UmengUtils.onEvent(this, UmengUtils.EventCount.ActMyProfile, UmengUtils.EventCount.EditMate);
			}
			// After any submission the "profile needs completing" preference is cleared, so
			// onResume hides complateView from then on, and listeners of the profile-change action
			// are told to reload.
			if (isRequiredBaseSubmit || isRequiredMateSubmit) {
				SharedPreferencesUtils.put(SharedPreferencesUtils.getIdKey("ID__REGISTER_NEED_COMPLATE_PRIFILE"), false);
				sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			}

		}
	}

	private void initData() {
		// Plain height and age lists, with no "any" entry, for the single-value wheel; the height
		// handler finds its start position by matching String.valueOf(height) against these
		// entries.
		heightData = ProfileUtils.getHeightArray(false, false);
		ageData = ProfileUtils.getAgeArray(false, false);
		educationData = DaoLib.getInstance().getListDataDictionary("education");
		marriageData = DaoLib.getInstance().getListDataDictionary("marriage");
		salaryData = DaoLib.getInstance().getListDataDictionary("salary");
		nationData = DaoLib.getInstance().getListDataDictionary("nation");
		occupationData = DaoLib.getInstance().getListDataDictionary("occupation");
		bloodData = DaoLib.getInstance().getListDataDictionary("bloodType");
		houseData = DaoLib.getInstance().getListDataDictionary("house");
		carData = DaoLib.getInstance().getListDataDictionary("car");
		heightDataL = ProfileUtils.getHeightArray(true, true);
		heightDataU = StringUtils.removeFirstItem(heightDataL);
		ageDataL = ProfileUtils.getAgeArray(true, true);
		ageDataU = StringUtils.removeFirstItem(ageDataL);
	}

	private void findViews() {
		complateView =  findViewById(R.id.complateView);
		
		// photoView is declared further down, next to refreshViews, but is bound here with the
		// other views.
		photoView = findViewById(R.id.photoView);
		photoListView = (LinearLayout) findViewById(R.id.photoListView);
		baseProfileView = findViewById(R.id.baseProfileView);
		locationView = findViewById(R.id.locationView);
		heightView = findViewById(R.id.heightView);
		birthdayView = findViewById(R.id.birthdayView);
		maritalView = findViewById(R.id.maritalView);
		educationalView = findViewById(R.id.educationalView);
		nationView = findViewById(R.id.nationView);
		occupationView = findViewById(R.id.occupationView);
		salaryView = findViewById(R.id.salaryView);
		bloodView = findViewById(R.id.bloodView);
		houseView = findViewById(R.id.houseView);
		carView = findViewById(R.id.carView);
		errorNicknameText = (TextView) findViewById(R.id.errorNicknameText);
		introduceEdit = (EditText) findViewById(R.id.introduceEdit);
		nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
		locationText = (TextView) findViewById(R.id.locationText);
		heightText = (TextView) findViewById(R.id.heightText);
		birthdayText = (TextView) findViewById(R.id.birthdayText);
		maritalText = (TextView) findViewById(R.id.maritalText);
		educationalText = (TextView) findViewById(R.id.educationalText);
		nationText = (TextView) findViewById(R.id.nationText);
		occupationText = (TextView) findViewById(R.id.occupationText);
		salaryText = (TextView) findViewById(R.id.salaryText);
		bloodText = (TextView) findViewById(R.id.bloodText);
		houseText = (TextView) findViewById(R.id.houseText);
		carText = (TextView) findViewById(R.id.carText);

		ageMateView = findViewById(R.id.ageMateView);
		locationMateView = findViewById(R.id.locationMateView);
		educationMateView = findViewById(R.id.educationMateView);
		heightMateView = findViewById(R.id.heightMateView);
		ageMateText = (TextView) findViewById(R.id.ageMateText);
		locationMateText = (TextView) findViewById(R.id.locationMateText);
		educationMateText = (TextView) findViewById(R.id.educationMateText);
		heightMateText = (TextView) findViewById(R.id.heightMateText);
	}

	/**
	 * Every picker row shares this activity as its listener; onClick tells the rows apart by view
	 * id. The birthday row is wired too, but it only shows a toast.
	 */
	private void setListeners() {
		locationView.setOnClickListener(this);
		heightView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		maritalView.setOnClickListener(this);
		educationalView.setOnClickListener(this);
		nationView.setOnClickListener(this);
		occupationView.setOnClickListener(this);
		salaryView.setOnClickListener(this);
		bloodView.setOnClickListener(this);
		houseView.setOnClickListener(this);
		carView.setOnClickListener(this);

		ageMateView.setOnClickListener(this);
		locationMateView.setOnClickListener(this);
		educationMateView.setOnClickListener(this);
		heightMateView.setOnClickListener(this);

		
	}

	/**
	 * Example: a TextView still showing anyString, or uninputString, turns hint-coloured; once a
	 * picker sets a real value such as a city name, the same call gives it the normal content
	 * colour.
	 */
	private void refreshTextViewTextColor(final TextView tv) {
		if (uninputString.equals(tv.getText().toString()) || anyString.equals(tv.getText().toString())) {
			tv.setTextColor(getResources().getColor(R.color.text_content_hint));
		} else {
			tv.setTextColor(getResources().getColor(R.color.text_content));
		}
	}

	/**
	 * Called only at the end of refreshViews, after the server values are set into the edit boxes,
	 * so filling them from the profile does not count as a user edit.
	 */
	private void setTextListener() {
		introduceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// The check runs only until the flag is first set; a later edit back to the
					// original text does not clear it.
					if (!isRequiredBaseSubmit && data != null) {
						// A null stored signature with any typed text counts as a change; when the
						// text is empty the else branch throws, and the catch leaves the flag
						// unchanged.
						if (data.getUserDetail().getSignature() == null && !TextUtils.isEmpty(s)) {
							isRequiredBaseSubmit = true;
						} else if (!data.getUserDetail().getSignature().equals(s)) {
							isRequiredBaseSubmit = true;
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (!isRequiredBaseSubmit && data != null) {
						// A null stored name never equals the typed text, so any typing then sets
						// the flag.
						if (!s.toString().equals(data.getUserDetail().getName())) {
							isRequiredBaseSubmit = true;
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The nickname is checked when the box loses focus. An empty name passes; a non-empty one
		// that fails ProfileUtils.isName shows the error line and shakes it; a valid name hides
		// the line again.
		nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if(data!=null){
						String name = nicknameEdit.getText().toString();
						if(!TextUtils.isEmpty(name) && !ProfileUtils.isName(name)){
							errorNicknameText.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_TEXT);
							errorNicknameText.setVisibility(View.VISIBLE);
							ViewUtils.viewShakeHorizontal(ActivityProfileMyEdit.this,errorNicknameText);
						}else{
							errorNicknameText.setVisibility(View.GONE);
						}
					}
				}
				
			}
		});
	}

	/**
	 * The action bar's first button is the explicit save path; it runs submit, which also closes
	 * the screen.
	 */
	@Override
	public void onFirstActionButtonClick(View v) {
		super.onFirstActionButtonClick(v);
		submit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner asking the user to complete the profile follows the shared preference;
		// onDestroy clears that preference after any submission.
		if(SharedPreferencesUtils.getBoolean(SharedPreferencesUtils.getIdKey("ID__REGISTER_NEED_COMPLATE_PRIFILE"), false)){
			complateView.setVisibility(View.VISIBLE);
		}else{
			complateView.setVisibility(View.GONE);
		}
		// Page tracking starts here and ends in onPause, so the two calls stay paired across the
		// lifecycle.
		MobclickAgent.onPageStart("ActivityProfileMyEdit");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityProfileMyEdit");
		MobclickAgent.onPause(this);
	}
	

	private void showAvatarList() {
		photoView.setVisibility(View.VISIBLE);
		photoListView.setVisibility(View.VISIBLE);
		// The grid is rebuilt from scratch on each call, so repeated refreshes never stack old
		// slots.
		photoListView.removeAllViews();
		final int listSize = photoData.size();
		// photoSize counts real photos only, because it is read before the null add slot is
		// appended below.
		this.photoSize = listSize;
		final int slotCount;
		// At most 12 slots; below that a trailing null entry becomes the "add photo" slot
		if (listSize >= 12) {
			slotCount = 12;
		} else {
			slotCount = listSize + 1;
			// Appending mutates photoData itself; the photo-list reply clears the list before
			// refilling it, so only one trailing null remains.
			photoData.add(null);
		}
		LinearLayout rowLayout = null;
		LinearLayout.LayoutParams rowLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rowLParams.bottomMargin = photoListPadding;
		// A new row starts at every multiple of four. Example: 5 photos give slotCount 6; rows
		// open at i=0 and i=4, and the second row holds photo 5 and the add slot.
		for (int i = 0; i < slotCount; i++) {
			if (i % 4 == 0) {
				rowLayout = new LinearLayout(this);
				rowLayout.setLayoutParams(rowLParams);
				rowLayout.setMinimumHeight(photoListItemSize);
				photoListView.addView(rowLayout);
			}
			CGI044.PhotoInfo info = photoData.get(i);
			View item;
			ImageView imgAvatar;
			String url;
			// A null entry is the add slot: it shows the add image and its click opens the upload
			// dialog.
			if (info == null) {
				item = getPhotoView(info);
				imgAvatar = (ImageView) item.findViewById(R.id.photoImage);
				imgAvatar.setImageResource(R.drawable.n_bg_profile_my_add_avatar_normal);
			} else {
				// The URL is rewritten for the MyApp.photo50 size before loading, and the same
				// size type is passed to the photo viewer in showPhoto.
				url = UrlUtils.transformUrl(info.getPhoto(), MyApp.photo50);
				item = getPhotoView(info);
				imgAvatar = (ImageView) item.findViewById(R.id.photoImage);
				getImageLolder().displayImage(url, imgAvatar, getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_GALLARY));
				ImageView imgStatus = (ImageView) item.findViewById(R.id.imgStatus);
				// Both markers share one ImageView, so a photo with avatar 1 and verified 2 ends
				// up showing the second icon, because it is set last.
				if (info.getAvatar() == 1) {
					imgStatus.setVisibility(View.VISIBLE);
					imgStatus.setImageResource(R.drawable.n_ic_avatar_tx);
				}
				if (info.getVerified() == 2) {
					imgStatus.setVisibility(View.VISIBLE);
					imgStatus.setImageResource(R.drawable.n_ic_avatar_dsh);
				}
			}
			// Every slot, the add slot included, gets a male or female background chosen by the
			// logged-in user's sex.
			imgAvatar.setBackgroundResource(ProfileUtils.isBoy(MyApp.loginUser.getSex()) ? R.drawable.n_ic_male : R.drawable.n_ic_female);
			rowLayout.addView(item);
		}
	}

	private ViewGroup getPhotoView(final CGI044.PhotoInfo info) {
		// The item is inflated with a null parent, so its layout params are set by hand: a square
		// of photoListItemSize with a left margin of photoListPadding.
		ViewGroup photoItemView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.layout_profile_my_avatar_item, null);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(photoListItemSize, photoListItemSize);
		lParams.leftMargin = photoListPadding;
		photoItemView.setLayoutParams(lParams);
		// The listeners capture info, which is null for the add slot; both listener classes branch
		// on that.
		photoItemView.setOnClickListener(new OnItemClickListener(info));
		photoItemView.setOnLongClickListener(new OnItemLongClickListener(info));
		return photoItemView;
	}

	private int getPhotoListItemSize() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Four slots plus five gaps fill the screen width. Example: 1080 px wide with 20 px
		// padding gives (1080 - 100) / 4 = 245 px per slot.
		return (screenWidth - photoListPadding * 5) / 4;
	}

	private View photoView;
	
	/**
	 * Fields whose profile value is empty keep the text they already had. Every picker row except
	 * birthday gets its colour refreshed after filling.
	 */
	private void refreshViews() {
		if (data != null) {
			baseProfileView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(data.getUserDetail().getSignature())) {
				introduceEdit.setText(data.getUserDetail().getSignature());
				// The cursor is placed at the end of the text; any failure here is ignored.
				try {
					introduceEdit.setSelection(data.getUserDetail().getSignature().length());
				} catch (Exception e) {
				}
			}
			if (!TextUtils.isEmpty(data.getUserDetail().getName())) {
				nicknameEdit.setText(data.getUserDetail().getName());
				try {
					nicknameEdit.setSelection(data.getUserDetail().getName().length());
				} catch (Exception e) {
				}
			}

			// The stored city code wins; when it is empty, the located city from BaiduLocation is
			// used instead, provided locating succeeded.
			String livingInCode = data.getUserCode().getLivingIn();
			String livingText = null;
			LocationUtils locationUtils = new LocationUtils();
			if (!TextUtils.isEmpty(livingInCode)) {
				livingText = locationUtils.getCityAllNameByCityNum(livingInCode);
			} else if (BaiduLocation.getInstance().mIsLocateSuccess) {
				livingInCode = BaiduLocation.getInstance().mCityCode;
				livingText = locationUtils.getCityAllNameByCityNum(livingInCode);
			}
			if (!TextUtils.isEmpty(livingInCode) && !TextUtils.isEmpty(livingText)) {
				locationText.setText(livingText);
				locationText.setTag(livingInCode);
				// A located code is written back into data, so a later submit sends it even though
				// the user never picked a city.
				data.getUserCode().setLivingIn(livingInCode);
			}
			refreshTextViewTextColor(locationText);

			// A height of zero or less counts as unset and leaves the placeholder.
			if (data.getUserDetail().getHeight() > 0) {
				heightText.setText(ProfileUtils.addHeightUnit(String.valueOf(data.getUserDetail().getHeight())));
			}
			refreshTextViewTextColor(heightText);

			if (!TextUtils.isEmpty(data.getUserDetail().getBirthday())) {
				// The birthday is parsed with the EN pattern and shown with the ZH pattern plus
				// its constellation. If parsing fails, date stays null and the row is left
				// untouched.
				SimpleDateFormat formatEn = new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_EN));
				SimpleDateFormat formatZh = new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_ZH));
				Date date = null;
				try {
					date = formatEn.parse(data.getUserDetail().getBirthday());
				} catch (Exception e) {
				}
				if (date != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					String constellation = ProfileUtils.date2Constellation(cal);
					birthdayText.setText(formatZh.format(date)+" ("+constellation+")");
				}
			}

			if (!TextUtils.isEmpty(data.getUserDetail().getMarriage())) {
				maritalText.setText(data.getUserDetail().getMarriage());
			}
			refreshTextViewTextColor(maritalText);

			if (!TextUtils.isEmpty(data.getUserDetail().getEducation())) {
				educationalText.setText(data.getUserDetail().getEducation());
			}
			refreshTextViewTextColor(educationalText);

			if (!TextUtils.isEmpty(data.getUserDetail().getNation())) {
				nationText.setText(data.getUserDetail().getNation());
			}
			refreshTextViewTextColor(nationText);

			String code;
			String key = null;
			String value = null;
			// Occupation is shown by looking up its code in the dictionary. Most other rows take
			// ready-made text from getUserDetail; a code with no dictionary match leaves the
			// placeholder.
			code = data.getUserCode().getOccupation();
			if (!TextUtils.isEmpty(code)) {
				for (CGI604.CGI604_C01 cgi604_C01 : occupationData) {
					if (code.equals(String.valueOf(cgi604_C01.getKey()))) {
						key = String.valueOf(cgi604_C01.getKey());
						value = cgi604_C01.getValue();
						break;
					}
				}
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					occupationText.setText(value);
				}
			}
			refreshTextViewTextColor(occupationText);
			if (!TextUtils.isEmpty(data.getUserDetail().getSalary())) {
				salaryText.setText(data.getUserDetail().getSalary());
			}
			refreshTextViewTextColor(salaryText);

			if (!TextUtils.isEmpty(data.getUserDetail().getBloodType())) {
				bloodText.setText(data.getUserDetail().getBloodType());
			}
			refreshTextViewTextColor(bloodText);

			if (!TextUtils.isEmpty(data.getUserDetail().getHouse())) {
				houseText.setText(data.getUserDetail().getHouse());
			}
			refreshTextViewTextColor(houseText);

			if (!TextUtils.isEmpty(data.getUserDetail().getCar())) {
				carText.setText(data.getUserDetail().getCar());
			}
			refreshTextViewTextColor(carText);

			String age1String, age2String;
			// An empty or "0" bound means no limit. Example: age1 "25" and age2 "0" give the
			// unit-added "25" and anyString, and getFilterString joins them for display.
			age1String = (TextUtils.isEmpty(data.getMateCode().getAge1()) || "0".equals(data.getMateCode().getAge1())) ? anyString : ProfileUtils.addAgeUnit(data
					.getMateCode().getAge1());
			age2String = (TextUtils.isEmpty(data.getMateCode().getAge2()) || "0".equals(data.getMateCode().getAge2())) ? anyString : ProfileUtils.addAgeUnit(data
					.getMateCode().getAge2());
			ageMateText.setText(ProfileUtils.getFilterString(age1String, age2String, anyString));
			refreshTextViewTextColor(ageMateText);

			String height1String, height2String;
			height1String = (TextUtils.isEmpty(data.getMateCode().getHeight1()) || "0".equals(data.getMateCode().getHeight1())) ? anyString : ProfileUtils
					.addHeightUnit(data.getMateCode().getHeight1());
			height2String = (TextUtils.isEmpty(data.getMateCode().getHeight2()) || "0".equals(data.getMateCode().getHeight2())) ? anyString : ProfileUtils
					.addHeightUnit(data.getMateCode().getHeight2());
			heightMateText.setText(ProfileUtils.getFilterString(height1String, height2String, anyString));
			refreshTextViewTextColor(heightMateText);

			// The partner city's code is kept as the TextView tag; the city dialog later reads
			// that tag to position its wheels.
			String liv = data.getMateCode().getLivingIn1();
			String mateLivingIn = null;
			if (!TextUtils.isEmpty(liv)) {
				mateLivingIn = locationUtils.getCityAllNameByCityNum(liv);
			}
			if (!TextUtils.isEmpty(mateLivingIn)) {
				locationMateText.setText(mateLivingIn);
				locationMateText.setTag(liv);
			} else {
				locationMateText.setText(anyString);
			}
			refreshTextViewTextColor(locationMateText);

			String education1String, education2String;
			education1String = anyString;
			education2String = anyString;
			String education1Code, education2Code;
			education1Code = data.getMateCode().getEducation1();
			education2Code = data.getMateCode().getEducation2();
			// Both codes are matched in one pass over all entries; a code that matches nothing
			// keeps anyString for that bound.
			for (CGI604.CGI604_C01 entry : educationData) {
				if (String.valueOf(entry.getKey()).equals(education1Code)) {
					education1String = entry.getValue();
				}
				if (String.valueOf(entry.getKey()).equals(education2Code)) {
					education2String = entry.getValue();
				}
			}
			educationMateText.setText(ProfileUtils.getFilterString(education1String, education2String, anyString));
			refreshTextViewTextColor(educationMateText);
			// The text listeners go on only now, after the edit boxes have been filled.
			setTextListener();
		}
	}

	/**
	 * The progress dialog shown here is dismissed in the queryPhotoList branch of onComplate.
	 */
	private void findPhotoListData() {
		showProgressDialog();
		requestData(RequestApi.queryPhotoList, CGI031.class);
	}

	private void findProfileData() {
		showProgressDialog();
		requestData(RequestApi.queryProfile, CGI044.class);
	}

	/**
	 * The action-button path: an invalid nickname stops the save with a toast, whereas onDestroy
	 * blanks it. Both requests are sent whatever the dirty flags say, and then the screen closes.
	 * onDestroy still runs after finish and checks the flags on its own.
	 */
	private void submit() {
		if (data != null) {
			data.getUserDetail().setName(nicknameEdit.getText().toString());
			data.getUserDetail().setSignature(introduceEdit.getText().toString());
			if (!TextUtils.isEmpty(data.getUserDetail().getName()) && !ProfileUtils.isName(data.getUserDetail().getName())) {
				showToast(getString(R.string.STRING_ACCOUNT_ERROR_NICKNAME_TEXT));
				return;
			}
			if (data != null) {
				requestDataBackstage(RequestApi.editMateProfile, CGI.class, getMateParams());
				requestDataBackstage(RequestApi.editProfile, CGI.class, getBaseParams());
				finish(ActivityCommon.ScreenAnim.ZOON_OUT);
			}

		}
	}

	/**
	 * Builds a flat key, value, key, value array. Empty or null fields are left out, so a bound
	 * set to null by the range pickers does not appear. Example: only age1 "20" and a city give
	 * [age1, "20", workCity1, code].
	 */
	private String[] getMateParams() {
		ArrayList<String> params = new ArrayList<String>();
		if (!TextUtils.isEmpty(data.getMateCode().getSex())) {
			params.add(RequestParams.gender.get());
			params.add(data.getMateCode().getSex());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getPhoto())) {
			params.add(RequestParams.photo.get());
			params.add(data.getMateCode().getPhoto());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getAge1())) {
			params.add(RequestParams.age1.get());
			params.add(data.getMateCode().getAge1());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getAge2())) {
			params.add(RequestParams.age2.get());
			params.add(data.getMateCode().getAge2());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getHeight1())) {
			params.add(RequestParams.height1.get());
			params.add(data.getMateCode().getHeight1());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getHeight2())) {
			params.add(RequestParams.height2.get());
			params.add(data.getMateCode().getHeight2());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getEducation1())) {
			params.add(RequestParams.education1.get());
			params.add(data.getMateCode().getEducation1());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getEducation2())) {
			params.add(RequestParams.education2.get());
			params.add(data.getMateCode().getEducation2());
		}
		if (!TextUtils.isEmpty(data.getMateCode().getLivingIn1())) {
			params.add(RequestParams.workCity1.get());
			params.add(data.getMateCode().getLivingIn1());
		}
		return params.toArray(new String[params.size()]);
	}

	/**
	 * Same flat key/value layout as getMateParams. Height goes in only when positive and the
	 * nickname only when non-empty, but introduce is always sent, even when the signature is
	 * empty.
	 */
	private String[] getBaseParams() {
		ArrayList<String> params = new ArrayList<String>();
		if (!TextUtils.isEmpty(data.getUserCode().getLivingIn())) {
			params.add(RequestParams.workCity.get());
			params.add(data.getUserCode().getLivingIn());
		}
		if (data.getUserDetail().getHeight() > 0) {
			params.add(RequestParams.height.get());
			params.add(String.valueOf(data.getUserDetail().getHeight()));
		}
		if (!TextUtils.isEmpty(data.getUserCode().getMarriage())) {
			params.add(RequestParams.marriage.get());
			params.add(data.getUserCode().getMarriage());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getEducation())) {
			params.add(RequestParams.education.get());
			params.add(data.getUserCode().getEducation());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getNation())) {
			params.add(RequestParams.nation.get());
			params.add(data.getUserCode().getNation());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getOccupation())) {
			params.add(RequestParams.occupation.get());
			params.add(data.getUserCode().getOccupation());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getSalary())) {
			params.add(RequestParams.salary.get());
			params.add(data.getUserCode().getSalary());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getBloodType())) {
			params.add(RequestParams.bloodType.get());
			params.add(data.getUserCode().getBloodType());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getHouse())) {
			params.add(RequestParams.house.get());
			params.add(data.getUserCode().getHouse());
		}
		if (!TextUtils.isEmpty(data.getUserCode().getCar())) {
			params.add(RequestParams.car.get());
			params.add(data.getUserCode().getCar());
		}
		params.add(RequestParams.introduce.get());
		params.add(data.getUserDetail().getSignature());
		if (!TextUtils.isEmpty(data.getUserDetail().getName())) {
			params.add(RequestParams.nickname.get());
			params.add(data.getUserDetail().getName());
		}

		return params.toArray(new String[params.size()]);
	}

	@Override
	public void onComplateRunOnRequestThread(RequestApi api, CGI cgi) {
		super.onComplateRunOnRequestThread(api, cgi);
		BackstageCallbackHandler.callback(cgi);
	}

	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		// A failed profile load closes the screen. The photo list is replaced only when the reply
		// carries photos, and the grid is built before the fields are filled.
		if (cgi.getThreadId() == RequestApi.queryProfile.id()) {
			dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				CGI044 localBean = (CGI044) cgi;
				data = localBean.getExtras();
				if (localBean.getExtras().getUserDetail().getPhotoList() != null && localBean.getExtras().getUserDetail().getPhotoList().size() > 0) {
					photoData.clear();
					photoData.addAll(localBean.getExtras().getUserDetail().getPhotoList());
				}
				showAvatarList();
				refreshViews();
			} else {
				finish();
			}
		} else if (cgi.getThreadId() == RequestApi.editMateProfile.id()) {
			// A finished partner edit tells listeners that the profile changed. The base edit only
			// forwards its result.
			sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			BackstageCallbackHandler.callback(cgi);
		} else if (cgi.getThreadId() == RequestApi.editProfile.id()) {
			BackstageCallbackHandler.callback(cgi);
		} else if (cgi.getThreadId() == RequestApi.queryPhotoList.id()) {
			dismissProgressDialog();
			// A no-data reply counts as success: the list is cleared and the grid shows just the
			// add slot. Any other failure closes the screen.
			if (!cgi.isRetSuccess() && !cgi.isRetNoData()) {
				finish();
			} else {
				CGI031 localBean = (CGI031) cgi;
				photoData.clear();
				if (localBean.getExtras() != null && localBean.getExtras().getPhotoList() != null) {
					photoData.addAll(localBean.getExtras().getPhotoList());
				}
				showAvatarList();
			}
		} else if (cgi.getThreadId() == RequestApi.editPhotoSetAvatar.id()) {
			// On success the photo list is refetched and its reply dismisses the progress dialog.
			// On failure no refetch follows, so the dialog is dismissed here.
			if (cgi.isRetSuccess()) {
				showToast(R.string.STRING_COMMON_SETTING_SUCCESS);
				findPhotoListData();
				sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			} else {
				dismissProgressDialog();
			}
		} else if (cgi.getThreadId() == RequestApi.deletePhoto.id()) {
			// Same handling as setting the avatar: refetch and broadcast on success, and only
			// dismiss the progress dialog on failure.
			if (cgi.isRetSuccess()) {
				showToast(R.string.STRING_COMMON_DEL_SUCCESS);
				findPhotoListData();
				sendBroadcast(new Intent("action_user_profile_change_vyuan"));
			} else {
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Long-press menu for one photo slot. The add slot has null info, returns false and so leaves
	 * the long-press unconsumed.
	 */
	class OnItemLongClickListener implements View.OnLongClickListener {

		private CGI044.PhotoInfo info;

		public OnItemLongClickListener(CGI044.PhotoInfo info) {
			this.info = info;
		}

		@Override
		public boolean onLongClick(View v) {
			if (info != null) {
				CustomDialog.Builder builder = new CustomDialog.Builder(ActivityProfileMyEdit.this);
				builder.setTitle("选择");
				builder.setTitleIcon(0);
				builder.setItems(getResources().getStringArray(R.array.ARRAY_PHOTO_EDIT), -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The menu positions map to actions: 0 sets this photo as the avatar and 1
						// deletes it, so the order of ARRAY_PHOTO_EDIT must match.
						switch (which) {
						case 0:
							showProgressDialog();
							requestData(RequestApi.editPhotoSetAvatar, CGI.class, RequestParams.photoId.get(), info.getPhotoId());
							break;
						case 1:
							showProgressDialog();
							requestData(RequestApi.deletePhoto, CGI.class, RequestParams.photoId.get(), info.getPhotoId());
							break;
						}
					}

				});
				builder.create().show();
				return true;
			}
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// Each dictionary row follows one pattern. It builds the display array, takes the index of
		// the stored code as the start position (-1 when none), and on selection compares the
		// chosen key with the stored code to set the flag. Then it updates the text, the tag and
		// the code in data.
		switch (v.getId()) {
		case R.id.birthdayView:
			showToast("生日不可修改！");
			break;
		case R.id.heightView:
			// If the stored height text matches no entry of heightData, the wheel starts at index
			// 0.
			int defaultHeight = 0;
			String height = String.valueOf(data.getUserDetail().getHeight());
			if (!TextUtils.isEmpty(height)) {
				for (int i = 0; i < heightData.length; i++) {
					if (height.equals(heightData[i])) {
						defaultHeight = i;
						break;
					}
				}
			}
			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_HEIGHT), "厘米", heightData, defaultHeight, new SingleScrollDialog.OnSingleWheelChangeListener() {
				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					// The chosen text is parsed as a whole number, so heightData entries must be
					// bare digits without a unit.
					if (!isRequiredBaseSubmit && data.getUserDetail().getHeight() != Integer.parseInt(text)) {
						isRequiredBaseSubmit = true;
					}
					heightText.setText(ProfileUtils.addHeightUnit(text));
					data.getUserDetail().setHeight(Integer.parseInt(text));
					refreshTextViewTextColor(heightText);
				}
			}).show();
			break;
		case R.id.nationView:
			String code = data.getUserCode().getNation();
			int size = nationData.size();
			String[] arr = new String[size];
			int defPos = -1;
			for (int i = 0; i < size; i++) {
				// Inside these loops the local variable data shadows the profile field; inside the
				// listener, data again means the field.
				CGI604.CGI604_C01 data = nationData.get(i);
				arr[i] = data.getValue();
				if (!TextUtils.isEmpty(code) && code.equals(String.valueOf(data.getKey()))) {
					defPos = i;
				}
			}

			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_NATION), null, arr, defPos, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = nationData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getNation())) {
						isRequiredBaseSubmit = true;
					}
					nationText.setText(cgi604_C01.getValue());
					nationText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setNation(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(nationText);
				}
			}).show();
			break;
		case R.id.bloodView:
			String code2 = data.getUserCode().getBloodType();
			int size2 = bloodData.size();
			String[] arr2 = new String[size2];
			int defPos2 = -1;
			for (int i = 0; i < size2; i++) {
				CGI604.CGI604_C01 data = bloodData.get(i);
				arr2[i] = data.getValue();
				if (!TextUtils.isEmpty(code2) && code2.equals(String.valueOf(data.getKey()))) {
					defPos2 = i;
				}
			}

			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_BLOODTYPE), null, arr2, defPos2, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = bloodData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getBloodType())) {
						isRequiredBaseSubmit = true;
					}
					bloodText.setText(cgi604_C01.getValue());
					bloodText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setBloodType(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(bloodText);
				}

			}).show();
			break;
		case R.id.locationView:
			String currentCode = data.getUserCode().getLivingIn();
			// With no stored code, a successful location fix gives the dialog its starting city.
			if (BaiduLocation.getInstance().mIsLocateSuccess && TextUtils.isEmpty(currentCode)) {
				currentCode = BaiduLocation.getInstance().mCityCode;
			}
			DialogUtils.buildCityDialog(this, getString(R.string.STRING_PROFILE_LIVING_IN), currentCode, new BaseScrollDialog.OnCitySettingListener() {
				@Override
				public void onCitySetting(String provinCode, String provinName, String cityCode, String cityName) {
					// The shown text joins province and city names, for example province "A" and
					// city "B" give "AB". It shows the city alone when the province is the
					// overseas entry or has the same name as the city.
					String local = provinName + cityName;
					if ("海外".equals(provinName) || provinName.equals(cityName)) {
						local = cityName;
					}
					if (!isRequiredBaseSubmit && !cityCode.equals(data.getUserCode().getLivingIn())) {
						isRequiredBaseSubmit = true;
					}
					locationText.setText(local);
					// Both the display name in getUserDetail and the code in getUserCode are
					// updated; only the code is sent by getBaseParams.
					data.getUserDetail().setLivingIn(local);
					data.getUserCode().setLivingIn(cityCode);
					refreshTextViewTextColor(locationText);
				}
			}).show();
			break;
		case R.id.educationalView:
			String educationCode = data.getUserCode().getEducation();
			int size3 = educationData.size();
			String[] educationalArr = new String[size3];
			int defPos3 = -1;
			for (int i = 0; i < size3; i++) {
				CGI604.CGI604_C01 data = educationData.get(i);
				educationalArr[i] = data.getValue();
				if (!TextUtils.isEmpty(educationCode) && educationCode.equals(String.valueOf(data.getKey()))) {
					defPos3 = i;
				}
			}
			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_EDUCATIONAL), null, educationalArr, defPos3, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = educationData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getEducation())) {
						isRequiredBaseSubmit = true;
					}
					educationalText.setText(cgi604_C01.getValue());
					educationalText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setEducation(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(educationalText);
				}
			}).show();
			break;
		case R.id.salaryView:
			String salaryCode = data.getUserCode().getSalary();
			int size4 = salaryData.size();
			String[] salaryArr = new String[size4];
			int defPos4 = -1;
			for (int i = 0; i < size4; i++) {
				CGI604.CGI604_C01 data = salaryData.get(i);
				salaryArr[i] = data.getValue();
				if (!TextUtils.isEmpty(salaryCode) && salaryCode.equals(String.valueOf(data.getKey()))) {
					defPos4 = i;
				}
			}

			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_SALARY), null, salaryArr, defPos4, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = salaryData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getSalary())) {
						isRequiredBaseSubmit = true;
					}
					salaryText.setText(cgi604_C01.getValue());
					salaryText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setSalary(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(salaryText);
				}

			}).show();
			break;
		case R.id.occupationView:
			String code4 = data.getUserCode().getOccupation();
			int size5 = occupationData.size();
			String[] occArr = new String[size5];
			int defPos5 = -1;
			for (int i = 0; i < size5; i++) {
				CGI604.CGI604_C01 data = occupationData.get(i);
				occArr[i] = data.getValue();
				if (!TextUtils.isEmpty(code4) && code4.equals(String.valueOf(data.getKey()))) {
					defPos5 = i;
				}
			}

			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_OCCUPATION), null, occArr, defPos5, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = occupationData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getOccupation())) {
						isRequiredBaseSubmit = true;
					}
					occupationText.setText(cgi604_C01.getValue());
					occupationText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setOccupation(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(occupationText);
				}
			}).show();
			break;
		case R.id.maritalView:
			String marriageCode = data.getUserCode().getMarriage();
			int size6 = marriageData.size();
			String[] marriageArr = new String[size6];
			int defPos6 = -1;
			for (int i = 0; i < size6; i++) {
				CGI604.CGI604_C01 data = marriageData.get(i);
				marriageArr[i] = data.getValue();
				if (!TextUtils.isEmpty(marriageCode) && marriageCode.equals(String.valueOf(data.getKey()))) {
					defPos6 = i;
				}
			}
			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_MARRAGE), null, marriageArr, defPos6, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = marriageData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getMarriage())) {
						isRequiredBaseSubmit = true;
					}
					maritalText.setText(cgi604_C01.getValue());
					maritalText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setMarriage(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(maritalText);
				}

			}).show();
			break;
		case R.id.houseView:
			String code6 = data.getUserCode().getHouse();
			int size8 = houseData.size();
			String[] arr6 = new String[size8];
			int defPos8 = -1;
			for (int i = 0; i < size8; i++) {
				CGI604.CGI604_C01 data = houseData.get(i);
				arr6[i] = data.getValue();
				if (!TextUtils.isEmpty(code6) && code6.equals(String.valueOf(data.getKey()))) {
					defPos8 = i;
				}
			}
			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_HOUSE), null, arr6, defPos8, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = houseData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getHouse())) {
						isRequiredBaseSubmit = true;
					}
					houseText.setText(cgi604_C01.getValue());
					houseText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setHouse(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(houseText);
				}
			}).show();
			break;
		case R.id.carView:
			String code7 = data.getUserCode().getCar();
			int size7 = carData.size();
			String[] arr7 = new String[size7];
			int defPos7 = -1;
			for (int i = 0; i < size7; i++) {
				CGI604.CGI604_C01 data = carData.get(i);
				arr7[i] = data.getValue();
				if (!TextUtils.isEmpty(code7) && code7.equals(String.valueOf(data.getKey()))) {
					defPos7 = i;
				}
			}

			DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_CAR), null, arr7, defPos7, new SingleScrollDialog.OnSingleWheelChangeListener() {

				@Override
				public void onSingleWheelChangeListener(int position, String text) {
					CGI604.CGI604_C01 cgi604_C01 = carData.get(position);
					if (!isRequiredBaseSubmit && !String.valueOf(cgi604_C01.getKey()).equals(data.getUserCode().getCar())) {
						isRequiredBaseSubmit = true;
					}
					carText.setText(cgi604_C01.getValue());
					carText.setTag(String.valueOf(cgi604_C01.getKey()));
					data.getUserCode().setCar(String.valueOf(cgi604_C01.getKey()));
					refreshTextViewTextColor(carText);
				}

			}).show();
			break;
		case R.id.ageMateView:
			// The current display text is split back into its two bounds, which become the start
			// positions of the wheels.
			String[] ageStrings = ProfileUtils.parseFilterString(ageMateText.getText().toString(), anyString);
			new DoubleScrollDialog(this, DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY, getString(R.string.STRING_PROFILE_AGE), anyString, ageDataL, ageDataU, ageStrings[0], ageStrings[1],
					new DoubleScrollDialog.OnDoubleWheelChangeListener() {
						@Override
						public void onDoubleWheelChangeListener(String text1, String text2) {
							ageMateText.setText(ProfileUtils.getFilterString(text1, text2, anyString));
							// An "any" bound becomes null, which clears that bound in data. The
							// dirty flag is set when either bound differs from the stored one.
							String gapMin = anyString.equals(text1) ? null : ProfileUtils.removeAgeUnit(text1);
							String gapMax = anyString.equals(text2) ? null : ProfileUtils.removeAgeUnit(text2);
							if (!isRequiredMateSubmit
									&& (!TextUtils.equals(gapMin, data.getMateCode().getAge1()) || !TextUtils.equals(gapMax, data.getMateCode().getAge2()))) {
								isRequiredMateSubmit = true;
							}
							data.getMateCode().setAge1(gapMin);
							data.getMateCode().setAge2(gapMax);
							refreshTextViewTextColor(ageMateText);
						}
					}).build().show();
			break;
		case R.id.heightMateView:
			String[] heightStrings = ProfileUtils.parseFilterString(heightMateText.getText().toString(), anyString);
			new DoubleScrollDialog(this, DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY, getString(R.string.STRING_PROFILE_HEIGHT), anyString, heightDataL, heightDataU, heightStrings[0],
					heightStrings[1], new DoubleScrollDialog.OnDoubleWheelChangeListener() {
						@Override
						public void onDoubleWheelChangeListener(String text1, String text2) {
							heightMateText.setText(ProfileUtils.getFilterString(text1, text2, anyString));
							// Same handling as the age range: anyString becomes null, otherwise
							// the unit is stripped before comparing and storing.
							String gapMin = anyString.equals(text1) ? null : ProfileUtils.removeHeightUnit(text1);
							String gapMax = anyString.equals(text2) ? null : ProfileUtils.removeHeightUnit(text2);
							if (!isRequiredMateSubmit
									&& (!TextUtils.equals(gapMin, data.getMateCode().getHeight1()) || !TextUtils.equals(gapMax, data.getMateCode()
											.getHeight2()))) {
								isRequiredMateSubmit = true;
							}
							data.getMateCode().setHeight1(gapMin);
							data.getMateCode().setHeight2(gapMax);
							refreshTextViewTextColor(heightMateText);
						}

					}).build().show();
			break;
		case R.id.educationMateView:
			int size9 = educationData.size();
			// The lower wheel gets anyString in front of the dictionary values; the upper wheel
			// has the values only. Example: 3 levels give 4 lower entries and 3 upper ones.
			String[] educationalL = new String[size9 + 1];
			String[] educationalU = new String[size9];
			educationalL[0] = anyString;
			for (int i = 0; i < size9; i++) {
				CGI604.CGI604_C01 localData = educationData.get(i);
				educationalL[i + 1] = localData.getValue();
				educationalU[i] = localData.getValue();
			}
			String[] educationStrings = ProfileUtils.parseFilterString(educationMateText.getText().toString(), anyString);
			new DoubleScrollDialog(this, DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER_BOUNDARY_ANY, getString(R.string.STRING_PROFILE_EDUCATIONAL), anyString, educationalL, educationalU,
					educationStrings[0], educationStrings[1], new DoubleScrollDialog.OnDoubleWheelChangeListener() {

						@Override
						public void onDoubleWheelChangeListener(String text1, String text2) {
							educationMateText.setText(ProfileUtils.getFilterString(text1, text2, anyString));
							// Text is mapped back to a key by value; anyString or an unknown text
							// leaves 0, which is stored as an empty string, and getMateParams then
							// leaves it out.
							int code1, code2;
							code1 = 0;
							code2 = 0;
							for (int i = 0; i < educationData.size(); i++) {
								CGI604.CGI604_C01 entry = educationData.get(i);
								if (entry.getValue().equals(text1)) {
									code1 = (int) entry.getKey();
								}
								if (entry.getValue().equals(text2)) {
									code2 = (int) entry.getKey();
								}
							}
							String education1Code, education2Code;
							education1Code = code1 > 0 ? String.valueOf(code1) : "";
							education2Code = code2 > 0 ? String.valueOf(code2) : "";
							if (!isRequiredMateSubmit
									&& (((education1Code != null && !education1Code.equals(data.getMateCode().getEducation1())) || (education2Code != null && !education2Code.equals(data.getMateCode()
											.getEducation2()))))) {
								isRequiredMateSubmit = true;
							}
							data.getMateCode().setEducation1(education1Code);
							data.getMateCode().setEducation2(education2Code);
							refreshTextViewTextColor(educationMateText);

						}
					}).build().show();
			break;
		case R.id.locationMateView:
			// The tag set by refreshViews or by an earlier selection positions the dialog; it is
			// null when no partner city was ever set.
			String currentTag = (String) locationMateText.getTag();
			DialogUtils.buildCityDialog(this, getString(R.string.STRING_PROFILE_LIVING_IN), currentTag, new BaseScrollDialog.OnCitySettingListener() {

				@Override
				public void onCitySetting(String provinCode, String provinName, String cityCode, String cityName) {
					// The shown text is the province alone, the city alone for the overseas entry,
					// or province plus city unless the city equals the province or is anyString.
					String localText = provinName;
					if ("海外".equals(provinName)) {
						localText = cityName;
					} else if (!provinName.equals(cityName) && !anyString.equals(cityName)) {
						localText += cityName;
					}
					locationMateText.setText(localText);
					// The stored code prefers the city code, then the province code, and falls
					// back to this fixed code when both are empty.
					String cCode = "10100000";
					if (!TextUtils.isEmpty(cityCode)) {
						cCode = cityCode;
					} else if (!TextUtils.isEmpty(provinCode)) {
						cCode = provinCode;
					}
					locationMateText.setTag(cCode);
					if (!isRequiredMateSubmit && !cCode.equals(data.getMateCode().getLivingIn1())) {
						isRequiredMateSubmit = true;
					}
					data.getMateCode().setLivingIn1(cCode);
					refreshTextViewTextColor(locationMateText);
				}
			}, CityScrollDialog.CityDialogStyle.SHOW_ANY).show();
			break;
		}
	}

	/**
	 * A tap on a real photo opens the viewer. A tap on the add slot opens the upload dialog,
	 * asking for an avatar when the last render had no photos.
	 */
	class OnItemClickListener implements View.OnClickListener {

		private CGI044.PhotoInfo info;

		public OnItemClickListener(CGI044.PhotoInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if (info != null) {
				showPhoto(info);
				UmengUtils.onEvent(ActivityProfileMyEdit.this, UmengUtils.EventCount.ActMyProfile, UmengUtils.EventCount.IntoPhotoView);
			} else {
				boolean isUploadAvatar = photoSize > 0 ? false : true;
				Intent intent = new Intent(ActivityProfileMyEdit.this, ActivityCommonDialog.class);
				intent.putExtra(ActivityCommonDialog.EXTRA_TYPE, ActivityCommonDialog.TYPE_UPLOAD_AVATAR);
				intent.putExtra("extra_is_avatar", isUploadAvatar);
				startActivity(intent);
				if (isUploadAvatar) {
					UmengUtils.onEvent(ActivityProfileMyEdit.this, UmengUtils.EventCount.ActMyProfile, UmengUtils.EventCount.BtnUploadAvatar);
				} else {
					UmengUtils.onEvent(ActivityProfileMyEdit.this, UmengUtils.EventCount.ActMyProfile, UmengUtils.EventCount.BtnUploadPhoto);
				}
			}
		}
	}

	/**
	 * Nulls are skipped when building the list. Because the only null is the trailing add slot,
	 * index i in photoData equals the photo's index in list, so position_array can be passed as
	 * is.
	 */
	private void showPhoto(CGI044.PhotoInfo info) {
		ArrayList<CGI044.PhotoInfo> list = new ArrayList<CGI044.PhotoInfo>();
		int position_array = 0;
		for (int i = 0; i < photoData.size(); i++) {
			CGI044.PhotoInfo infoLocal = photoData.get(i);
			if (infoLocal != null) {
				list.add(infoLocal);
				if (info.getPhotoId().equals(infoLocal.getPhotoId())) {
					position_array = i;
				}
			}
		}
		Intent intent = new Intent(ActivityProfileMyEdit.this, ActivityPhotoView.class);
		intent.putExtra("extra_avatar_set", list);
		intent.putExtra("extra_default_position", position_array);
		intent.putExtra("extra_is_my_self", true);
		intent.putExtra("extra_photo_size_type", MyApp.photo50);
		gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
	}

	/**
	 * Refetches the photo list whenever an upload-finished broadcast arrives while this screen is
	 * registered.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.d(TAG, "mBroadcastReceiver=" + intent.getAction());
			if (intent != null && "action.broadcast.photo.upload".equals(intent.getAction())) {
				findPhotoListData();
			}
		}
	};
}
