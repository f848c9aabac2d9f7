/*
 * Shows another member's profile screen. The target user id, nickname and distance come from the
 * launching intent, and a queryProfile request fetches the rest. A successful reply is stored as a
 * CGI044 and fills the header badges, the detail sections and up to twelve photo thumbnails. The
 * action bar buttons send a say-hi or like request or open the message box, but only once a
 * profile with a uid has loaded. Replies arrive in onComplate, which tells requests apart by
 * thread id. The isRequestData flag is set on each load and cleared by a broadcast, and it decides
 * whether onResume fetches again.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.ImageOptionsUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Requests go out through requestData from ActivityCommonThread, and their replies come back
 * through onComplate on this class; onLoadRefreshData is the base class hook for re-querying.
 */
public class ActivityProfileOther extends ActivityCommonThread implements View.OnClickListener {

	private static final String TAG = "ActivityProfileOther";
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	
	/**
	 * These keys are read in both onCreate and onNewIntent; an empty user id makes loadData close
	 * the screen instead of querying.
	 */
	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_NICKNAME = "extra_nickname";
	public static final String EXTRA_DISTANCE = "extra_distance";
	
	/**
	 * photoListPadding serves as the left margin of every thumbnail and the bottom margin of every
	 * row; photoListItemSize is the square edge of one thumbnail.
	 */
	private int photoListPadding,photoListItemSize;
	private View profileWallpaperImage;
	private ViewGroup baseProfileView;
	private TextView cityText, ageText, heightText, memberText, memberSectionText;
	private ImageView vipImage, mmsImage, sexImage;
	private LinearLayout photoListView, profileDetailView;
	private String userID;
	private String userName;
	private String distance;
	private View photoView;
	private ViewGroup memberView;
	/**
	 * When true, onResume skips loading; loadData sets it and the broadcast receiver clears it.
	 */
	private boolean isRequestData = false;
	/**
	 * Holds the last successful profile reply; it stays null until one arrives, and the action
	 * buttons and refreshViews do nothing while it is null.
	 */
	private CGI044 cgi044;
	private TextView locationText;
	
	private ProfileUtils profileUtils = new ProfileUtils();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before views, extras and the receiver are set up, so onDestroy must cope with a
		// receiver that was never registered.
		if(!isLogin()) return;
		getImageLolder().clearMemoryCache();
		
		setSwipeRefreshLayoutEnable(true);
		
		setContentView(R.layout.activity_profile_other);
		initActionBar(View.VISIBLE);
	    setActionBarBack(true);
	    setActionBarImageButton(ActionButtonIds.FIRST, R.drawable.n_ic_rect_sayhi_pressed); 
	    setActionBarImageButton(ActionButtonIds.SECOND, R.drawable.n_ic_rect_like_pressed); 
	    setActionBarImageButton(ActionButtonIds.THIRD, R.drawable.n_ic_rect_mms_pressed); 
		userID = getIntent().getStringExtra(EXTRA_USER_ID);
		userName = getIntent().getStringExtra(EXTRA_NICKNAME);
		distance = getIntent().getStringExtra(EXTRA_DISTANCE);
		
		photoListPadding = getResources().getDimensionPixelSize(R.dimen.my_profile_avatar_list_padding);
		// getAvatarListItemSize reads photoListPadding, so the item size uses the padding value
		// assigned just above, while the thumbnail margins use the value assigned below.
		photoListItemSize = getAvatarListItemSize();
		
		setActionBarDoubleTitle(StringUtils.getNonNullString(userName), getResources().getString(R.string.STRING_PROFILE_UID_FORMAT, userID));
		
		photoListPadding = getResources().getDimensionPixelSize(R.dimen.user_profile_avatar_list_padding);
		
		findViews();
		setListeners();
		// Clearing the flag here makes the first onResume after creation trigger loadData.
		isRequestData = false;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.service.change_vyuan");
		// The receiver only clears isRequestData; the actual reload waits for the next onResume.
		registerReceiver(mUIBroadcastReceiver, intentFilter);
		UmengUtils.onEvent(this, UmengUtils.EventCount.ActOtherProfile);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setSwipeRefreshLayoutEnable(true);
		getImageLolder().clearMemoryCache();
		userID = intent.getStringExtra(EXTRA_USER_ID);
		userName = intent.getStringExtra(EXTRA_NICKNAME);
		distance = intent.getStringExtra(EXTRA_DISTANCE);
		setActionBarDoubleTitle(StringUtils.getNonNullString(userName), getResources().getString(R.string.STRING_PROFILE_UID_FORMAT, userID));
		loadData();
	}
	
	@Override
	public void onFirstActionButtonClick(View view) {
		super.onFirstActionButtonClick(view);
		// The click is ignored silently until a profile with a non-empty uid has loaded.
		if(cgi044 != null && cgi044.getExtras() != null && !TextUtils.isEmpty(cgi044.getExtras().getUserDetail().getUid())){
			// The login user's sex is compared by value with the profile's; when they are equal,
			// only a toast is shown and no request is sent.
			if(MyApp.loginUser.getSex() == cgi044.getExtras().getUserDetail().getSex()){
				showToast(R.string.STRING_PROFILE_SAME_SEX);
			}else{
				showProgressDialog();
				// Say-hi sends the uid under the objMemberId key, while like uses the userId key;
				// the progress dialog shown above is dismissed in onComplate.
				requestData(RequestApi.editSayHi, CGI.class, RequestParams.objMemberId.get(), cgi044.getExtras().getUserDetail().getUid());
				UmengUtils.onEvent(this, UmengUtils.EventCount.ActOtherProfile, UmengUtils.EventCount.BtnHi);
			}
		}
	}
	
	@Override
	public void onSecondActionButtonClick(View view) {
		super.onSecondActionButtonClick(view);
		if(cgi044 != null && cgi044.getExtras() != null && !TextUtils.isEmpty(cgi044.getExtras().getUserDetail().getUid())){
			if(MyApp.loginUser.getSex() == cgi044.getExtras().getUserDetail().getSex()){
				showToast(R.string.STRING_PROFILE_SAME_SEX);
			}else{
				showProgressDialog();
				requestData(RequestApi.editLike, CGI.class, RequestParams.userId.get(), cgi044.getExtras().getUserDetail().getUid());
				UmengUtils.onEvent(this, UmengUtils.EventCount.ActOtherProfile, UmengUtils.EventCount.BtnLike);
			}
		}
	}
	
	@Override
	public void onThirdActionButtonClick(View view) {
		super.onThirdActionButtonClick(view);
		// Unlike say-hi and like, there is no same-sex check here; only a loaded uid is required.
		if(cgi044 != null && cgi044.getExtras() != null && !TextUtils.isEmpty(cgi044.getExtras().getUserDetail().getUid())){
			Intent intent = new Intent(this, ActivityMmsBox.class);
			// The message box receives the profile uid under "extra_obj_member_id".
			intent.putExtra("extra_obj_member_id", cgi044.getExtras().getUserDetail().getUid());
			gotoActivity(intent, ScreenAnim.ZOON_IN);
			UmengUtils.onEvent(this, UmengUtils.EventCount.ActOtherProfile, UmengUtils.EventCount.BtnMms);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The data loads only on the first resume after onCreate or after the change broadcast;
		// returning from other screens otherwise keeps the shown profile.
		if(!isRequestData){
			loadData();
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, which is the case when onCreate returned at the login check.
			unregisterReceiver(mUIBroadcastReceiver);
		}catch (Exception e) { }
		getImageLolder().clearMemoryCache();
	}
	
	@Override
	protected void onLoadRefreshData() {
		// Re-issues the query without touching isRequestData or turning the refresh indicator on.
		findData();
	}

	private void loadData() {
		// The flag is set before the id check, so an empty id closes the screen without any later
		// resume retrying.
		isRequestData = true;
		if(TextUtils.isEmpty(userID)) {
			finish();
			return;
		}
		// The indicator turned on here is turned off in onComplate when the queryProfile reply
		// comes back, whether it succeeded or not.
		setRefreshing(true);
		findData();
	}
	
	private void findData(){
		requestData(RequestApi.queryProfile, CGI044.class, RequestParams.userId.get(),userID);
	}
	
	private void findViews(){
		profileWallpaperImage = findViewById(R.id.profileWallpaperImage);
		cityText = (TextView) findViewById(R.id.cityText);
		ageText = (TextView) findViewById(R.id.ageText);
		heightText = (TextView) findViewById(R.id.heightText);
		
		photoView = findViewById(R.id.photoView);
		photoListView = (LinearLayout) findViewById(R.id.photoListView);
		profileDetailView = (LinearLayout) findViewById(R.id.profileDetailView);
		baseProfileView = (ViewGroup) findViewById(R.id.baseProfileView);
		memberView = (ViewGroup) findViewById(R.id.memberView);
		
		memberSectionText = (TextView) findViewById(R.id.memberSectionText);
		memberText = (TextView) findViewById(R.id.memberText);
		vipImage = (ImageView) findViewById(R.id.vipImage);
		mmsImage = (ImageView) findViewById(R.id.mmsImage);
		sexImage = (ImageView) findViewById(R.id.sexImage);
		locationText = (TextView) findViewById(R.id.locationText);
	}
	
	private void refreshViews(){
		if(cgi044 != null && cgi044.getExtras() != null){
			
			profileWallpaperImage.setVisibility(View.VISIBLE);
			baseProfileView.setVisibility(View.VISIBLE);
			memberSectionText.setVisibility(View.VISIBLE);
			memberView.setVisibility(View.VISIBLE);
			
			// Any sex value that isBoy rejects gets the female icon.
			if(ProfileUtils.isBoy(cgi044.getExtras().getUserDetail().getSex())){
				sexImage.setImageResource(R.drawable.n_ic_sex_male);
			}else{
				sexImage.setImageResource(R.drawable.n_ic_sex_female);
			}
			
			String ageStr = "";
			// An age of zero or below leaves the text empty, but the view is still made visible.
			if(cgi044.getExtras().getUserDetail().getAge() > 0){
				ageStr = getResources().getString(R.string.STRING_PROFILE_AGE_FORMAT, cgi044.getExtras().getUserDetail().getAge());
			}
			ageText.setText(ageStr);
			ageText.setVisibility(View.VISIBLE);
			
			String heightStr = "";
			if(cgi044.getExtras().getUserDetail().getHeight() > 0){
				heightStr = getResources().getString(R.string.STRING_PROFILE_HEIGHT_FORMAT, String.valueOf(cgi044.getExtras().getUserDetail().getHeight()));
			}
			heightText.setText(heightStr);
			heightText.setVisibility(View.VISIBLE);
			
			// Distance comes from the intent, not the server; when it is empty the view is left as
			// it was, so a value from an earlier intent stays on screen.
			if(!TextUtils.isEmpty(distance)){
				locationText.setVisibility(View.VISIBLE);
				locationText.setText(distance);
			}
			
			cityText.setText(StringUtils.getNonNullString(cgi044.getExtras().getUserDetail().getLivingIn()));
			cityText.setVisibility(View.VISIBLE);
			// mmsImage is always hidden here; the flags below switch only memberText and vipImage.
			mmsImage.setVisibility(View.GONE);
			
			// With neither flag equal to 1, memberText shows; with isVip 1, vipImage shows
			// instead; with only isMms 1, neither branch runs and memberText and vipImage keep
			// their earlier visibility.
			if(cgi044.getExtras().getUserDetail().getIsVip() != 1 && cgi044.getExtras().getUserDetail().getIsMms() != 1){
				memberText.setVisibility(View.VISIBLE);
				vipImage.setVisibility(View.GONE);
				mmsImage.setVisibility(View.GONE);
			}
			if(cgi044.getExtras().getUserDetail().getIsVip() == 1){
				memberText.setVisibility(View.GONE);
				vipImage.setVisibility(View.VISIBLE);
			}
			showProfileInfo();
			showPhotoGallary();
		}
	}
	
	/**
	 * Builds up to two sections, the user's own details and the mate requirements. A row is added
	 * only when verifyLables returns non-empty for that label number and value, and a section is
	 * dropped when it has no rows.
	 */
	private void showProfileInfo() {
		ArrayList<Item> findList = new ArrayList<Item>();
 		Item inputItem = new Item();
 		inputItem.title = profileUtils.getLabel(64);
 		// The signature is checked directly, not through verifyLables.
 		if(!TextUtils.isEmpty(cgi044.getExtras().getUserDetail().getSignature())){
			inputItem.items.add(new String[]{profileUtils.getLabel(63), cgi044.getExtras().getUserDetail().getSignature()});
		}
 		if(!TextUtils.isEmpty(profileUtils.verifyLables(67, cgi044.getExtras().getUserDetail().getBirthday()))){
 			// The birthday is parsed with the STRING_COMMON_DATE_FORMAT_EN pattern; a parse
 			// failure is swallowed, date stays null, and the row is omitted. The row shows the
 			// constellation rather than the date.
 			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_EN));
			Date date = null;
			try {
				date = sdf.parse(cgi044.getExtras().getUserDetail().getBirthday());
			} catch (Exception e) { }
			if(date != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				String constellation = ProfileUtils.date2Constellation(cal);
				inputItem.items.add(new String[]{profileUtils.getLabel(67), constellation});
			}
		}
 		if(!TextUtils.isEmpty(profileUtils.verifyLables(55, cgi044.getExtras().getUserDetail().getEducation()))){
			inputItem.items.add(new String[]{profileUtils.getLabel(55), cgi044.getExtras().getUserDetail().getEducation()});
		}
 		if(!TextUtils.isEmpty(profileUtils.verifyLables(57, cgi044.getExtras().getUserDetail().getSalary()))){
 			inputItem.items.add(new String[]{profileUtils.getLabel(57), cgi044.getExtras().getUserDetail().getSalary()});
 		}
 		if(!TextUtils.isEmpty(profileUtils.verifyLables(58, cgi044.getExtras().getUserDetail().getOccupation()))){
 			inputItem.items.add(new String[]{profileUtils.getLabel(58), cgi044.getExtras().getUserDetail().getOccupation()});
 		}
 		if(!TextUtils.isEmpty(profileUtils.verifyLables(61, cgi044.getExtras().getUserDetail().getMarriage()))){
 			inputItem.items.add(new String[]{profileUtils.getLabel(61), cgi044.getExtras().getUserDetail().getMarriage()});
 		}
 		if(inputItem.items.size() > 0){
 			findList.add(inputItem);
 		} 
 		//如果结构体MateDetail不为空
 		if(cgi044.getExtras().getMateDetail() != null){
 			CGI044.MateDetail mateDetail = cgi044.getExtras().getMateDetail();
 			String anyText = getString(R.string.STRING_COMMON_ANY);
 			// An empty bound or "0" becomes the "any" text.
 			String age1 = (StringUtils.isEmpty(mateDetail.getAge1()) || "0".equals(mateDetail.getAge1()) )?anyText :mateDetail.getAge1();
 		    String age2 = (StringUtils.isEmpty(mateDetail.getAge2()) || "0".equals(mateDetail.getAge2()) )?anyText :mateDetail.getAge2();
 			// The unit format is applied only when the upper bound is real: "20","30" gives the
 			// age format of "20-30"; "20","0" gives the bare "20-" followed by the any text;
 			// "","30" gives the format of the any text followed by "-30".
 			String ageStr = anyText.equals(age2)?age1+"-"+age2:getString(R.string.STRING_PROFILE_AGE_FORMAT, age1+"-"+age2);
			
			String height1 = (StringUtils.isEmpty(mateDetail.getHeight1()) || "0".equals(mateDetail.getHeight1()) )?anyText :mateDetail.getHeight1();
			String height2 = (StringUtils.isEmpty(mateDetail.getHeight2()) || "0".equals(mateDetail.getHeight2()) )?anyText :mateDetail.getHeight2();
			// Height follows the same rules as age, including "0" meaning any.
			String heightStr = anyText.equals(height2)?height1+"-"+height2:getString(R.string.STRING_PROFILE_HEIGHT_FORMAT, height1+"-"+height2);
			
 			String eduStr; 
 			// Education has no "0" rule, and an "any" upper bound is dropped entirely: "A",""
 			// gives "A", and "A","B" gives "A-B".
 			String education1 = (StringUtils.isEmpty(mateDetail.getEducation1()))?anyText:mateDetail.getEducation1();
			String education2 = (StringUtils.isEmpty(mateDetail.getEducation2()))?anyText:mateDetail.getEducation2();
			eduStr= education1 + (anyText.equals(education2)?"":("-"+education2));
			
 			// The three parts are joined with single spaces: "A","B","C" gives "A B C", and a
 			// missing third part leaves a trailing space, as in "A B ".
 			String livingIn1 = TextUtils.isEmpty(mateDetail.getLivingIn1())?"":(mateDetail.getLivingIn1()+" ");
 			String livingIn2 = TextUtils.isEmpty(mateDetail.getLivingIn2())?"":(mateDetail.getLivingIn2()+" ");
 			String livingIn3 = TextUtils.isEmpty(mateDetail.getLivingIn3())?"":(mateDetail.getLivingIn3());
 			String livingIn = livingIn1 + livingIn2 + livingIn3;
 			
 			Item findItem = new Item();
 			findItem.title = profileUtils.getLabel(66);
 			// verifyLables receives the composed text, such as the age range, not the raw bounds.
 			if(!TextUtils.isEmpty(profileUtils.verifyLables(53, ageStr))){
 				findItem.items.add(new String[]{profileUtils.getLabel(53), ageStr});
 			}
 			if(!TextUtils.isEmpty(profileUtils.verifyLables(54, heightStr))){
 				findItem.items.add(new String[]{profileUtils.getLabel(54), heightStr});
 			}
 			if(!TextUtils.isEmpty(profileUtils.verifyLables(55, eduStr))){
 				findItem.items.add(new String[]{profileUtils.getLabel(55), eduStr});
 			}
 			if(!TextUtils.isEmpty(profileUtils.verifyLables(56, livingIn))){
 				findItem.items.add(new String[]{profileUtils.getLabel(56), livingIn});
 			}
 			if(findItem.items.size() > 0){
 				findList.add(findItem);
 			}
 		}
 		showProfile(findList);
 	}
 	
 	/**
 	 * Clears the container first, so a repeated refresh replaces the sections instead of appending
 	 * duplicates.
 	 */
 	private void showProfile(ArrayList<Item> items) {
		profileDetailView.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			// Sections with no title, or with neither content nor rows, are skipped.
			if(item == null || TextUtils.isEmpty(item.title) || (TextUtils.isEmpty(item.content) && item.items.size() == 0)){
				continue;
			}
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_profile_other_category_item, null);
			TextView categoryTitleText = (TextView) itemView.findViewById(R.id.categoryTitleText);
			TextView txtItemContent = (TextView) itemView.findViewById(R.id.categoryDetailText);
			LinearLayout categoryDetailView = (LinearLayout) itemView.findViewById(R.id.categoryDetailView);
			categoryTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			categoryTitleText.setText(item.title);
			// Content, rendered as HTML, takes precedence over rows; the sections built by
			// showProfileInfo never set content, so they always take the row path.
			if(!TextUtils.isEmpty(item.content)){ 
				txtItemContent.setText(Html.fromHtml(item.content));
				txtItemContent.setVisibility(View.VISIBLE);
			}else if(item.items.size() > 0){
				int size = item.items.size();	
				for (int itemIndex = 0; itemIndex < size; itemIndex++) {
					LinearLayout layoutChildItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_profile_other_category_detail_item, null);
					TextView categoryDetailTitleText = (TextView) layoutChildItem.findViewById(R.id.categoryDetailTitleText);
					TextView categoryDetailText =  (TextView) layoutChildItem.findViewById(R.id.categoryDetailText);
					categoryDetailTitleText.setText(item.items.get(itemIndex)[0]);
					categoryDetailText.setText(item.items.get(itemIndex)[1]);
					LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					categoryDetailView.addView(layoutChildItem,paramsChild);
					categoryDetailView.setVisibility(View.VISIBLE);
					// The divider is hidden under the last row of each section.
					if((itemIndex == size - 1)){
						layoutChildItem.findViewById(R.id.devider).setVisibility(View.GONE);
					}
				}
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			profileDetailView.addView(itemView, params);
		}
 	} 
 	private void showPhotoGallary() {
		photoView.setVisibility(View.VISIBLE);
		// The list keeps a minimum height of two thumbnails even when there are no photos.
		photoListView.setMinimumHeight(photoListItemSize*2);
		photoListView.removeAllViews();
		
		if (cgi044.getExtras().getUserDetail().getPhotoList() == null || cgi044.getExtras().getUserDetail().getPhotoList().size() == 0) {
			return;
		} else {
			int size = cgi044.getExtras().getUserDetail().getPhotoList().size();  
			// No more than the first twelve photos are shown.
			if(size >= 12) {
				size = 12;
			}
			
			LinearLayout rowLayout = null;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = photoListPadding;
			for (int i = 0; i < size; i++) {
				// A new row starts at every fourth index: five photos give rows of four and one,
				// and twelve give three full rows.
				if(i%4 == 0) {
					rowLayout = new LinearLayout(this);
					rowLayout.setLayoutParams(params);
					rowLayout.setMinimumHeight(photoListItemSize);
					photoListView.addView(rowLayout);
				}
				View item = null;
				CGI044.PhotoInfo info = cgi044.getExtras().getUserDetail().getPhotoList().get(i);
				if(info != null) {
					// The thumbnail URL is transformed to the MyApp.photo50 size, the same size
					// type passed to ActivityPhotoView.
					String url = UrlUtils.transformUrl(info.getPhoto(),MyApp.photo50);
					item = getAvatarView(i,info);
					ImageView imgAvatar = (ImageView) item.findViewById(R.id.photoImage);
					final View photoCover = item.findViewById(R.id.photoCover);
					// The tag links the image view to its cover, so the loading listener can reach
					// the cover from the view argument alone.
					imgAvatar.setTag(photoCover);
					
					getImageLolder().displayImage(url, imgAvatar, getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_GALLARY), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) { }
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A thumbnail becomes clickable and shows its cover only after its
							// image loads; a failed or cancelled load leaves it unclickable.
							view.setClickable(true);
							((View)view.getTag()).setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) { }
					});
				}
				rowLayout.addView(item);
			}
		}
	}
 	
	/**
	 * Each thumbnail is square at photoListItemSize with a left margin of photoListPadding; its
	 * click listener starts out disabled until the image loads.
	 */
	private ViewGroup getAvatarView(int pos,CGI044.PhotoInfo info) {
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_profile_other_avatar_item, null);
		ImageView imgAvatar = (ImageView) view.findViewById(R.id.photoImage);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoListItemSize, photoListItemSize);
		params.leftMargin = photoListPadding;
		view.setLayoutParams(params);
		imgAvatar.setOnClickListener(new OnItemClickListener(pos,info));
		imgAvatar.setClickable(false);
		return view;
	}
	
	/**
	 * Captures the thumbnail's index, which is also its index in the full photo list, so the
	 * viewer opens at the tapped photo.
	 */
	class OnItemClickListener implements View.OnClickListener{
		private int pos;
		private CGI044.PhotoInfo info;
		public OnItemClickListener(int pos,CGI044.PhotoInfo info) {
			this.pos = pos;
			this.info = info;
		}
		@Override
		public void onClick(View v) {
			if(info != null) {
				showPhoto(pos,info);
			}
		}
	}
	
	private int getAvatarListItemSize() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;		
		// Four columns with five gaps fill the screen: a width of 1080 with padding 20 gives (1080
		// - 100) / 4 = 245.
		return (screenWidth - photoListPadding*5)/4;
	}

	private void setListeners() {
		memberView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memberView:
			// A non-VIP login user first sees a confirm dialog whose positive button calls
			// toPaymentPrice and whose negative button has no listener; a VIP goes straight to the
			// price list.
			if(MyApp.loginUser.getIsVip() != 1){
				UmengUtils.onEvent(this, UmengUtils.EventCount.ActOtherProfile, UmengUtils.EventCount.ShowBuyDialog);
				DialogUtils.buildAlertDialog(this, 0, getString(R.string.STRING_COMMON_ALERT), "您还不是会员，购买会员可以联系其他优质用户和点亮特权标，您确定要立即购买会员？"
						, "立即开通", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toPaymentPrice();
							}
						}, "继续单身", null).show();
			}else{
				toPaymentPrice();
			}
			break;
		default:
			break;
		}
	}
	private void toPaymentPrice() {
		Intent intent = new Intent(this, ActivityPaymentPriceAll.class);
		// The price list opens at its first position.
		intent.putExtra("extra_default_position", 0);
		gotoActivity(intent, ScreenAnim.ZOON_IN);
		UmengUtils.onEvent(this, UmengUtils.EventCount.ActOtherProfile, UmengUtils.EventCount.IntoPriceList);
	}
	
	private void showPhoto(int pos,CGI044.PhotoInfo info) {
		Intent intent = new Intent(this, ActivityPhotoView.class);
		// The whole photo list is passed, not just the first twelve, together with the tapped
		// index.
		intent.putExtra("extra_avatar_set", cgi044.getExtras().getUserDetail().getPhotoList());
		intent.putExtra("extra_default_position", pos);
		intent.putExtra("extra_photo_size_type",MyApp.photo50);
		gotoActivity(intent, ScreenAnim.ZOON_IN);
	} 
	
	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		if (cgi.getThreadId() == RequestApi.queryProfile.id()) {
			setRefreshing(false);
			if (cgi.isRetSuccess()) {
				// The reply is a CGI044 because findData requests queryProfile with CGI044.class.
				this.cgi044 = (CGI044)cgi;
				refreshViews();
			} else {
				finish(ScreenAnim.ZOON_OUT);
				return;
			}
		}else if (cgi.getThreadId() == RequestApi.editLike.id()) {
			dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				showToast(R.string.STRING_MMS_LIKE_SUCCESS);
			}
		}else if (cgi.getThreadId() == RequestApi.editSayHi.id()) {
			dismissProgressDialog();
			if (cgi.isRetSuccess()) {
				showToast(R.string.STRING_MMS_SAYHI_SUCCESS);
				//创建本地短信
				sendBroadcast(new Intent("action.create.local.mms"));
			}
		}
	}
	
	/**
	 * One section of the detail list: a title plus either HTML content or label/value pairs, where
	 * index 0 of each pair is the label and index 1 is the value.
	 */
	static class Item{
		int icon;
		String title;
		String content;
		ArrayList<String[]> items = new ArrayList<String[]>();
	}
	 
	private BroadcastReceiver mUIBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the change action is acted on; it re-arms loading for the next onResume rather
			// than reloading while the screen is visible.
			if (intent != null && "action.service.change_vyuan".equals(intent.getAction())) {
				isRequestData = false;
			}
		}
	};
}
