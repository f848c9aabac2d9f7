/*
 * Shows the logged-in user's profile summary and a menu of entries such as membership, recharge,
 * visitors, likes, version check, password and settings. onCreateView looks up the views, attaches
 * the click handler and draws any cached profile. onResume or a pull-to-refresh then starts an
 * async profile request. Results come back through onComplate, matched by request id, which stores
 * the profile in mUserInfo and redraws. A broadcast receiver registered in onCreate either reloads
 * at once or sets the static isUserProfileChange flag, so the next onResume reloads. A separate
 * version query saves the latest version string, and onResume compares it with the running version
 * to show a badge.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLoginUser;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI037;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.ImageOptionsUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.SDCardUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UpgradeUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * description  设置主页Fragment
 */
public class FragmentSettings extends FragmentCommonThread implements View.OnClickListener {

    private static final boolean DEBUG = false;
    /**
     * Used as the log tag and as the analytics page name; onResume and onPause must pass the same
     * value so each page start is matched by its end.
     */
    private static final String TAG = "SettingsFragment";

    /**
     * Static, so it is shared by every instance of this fragment. The receiver sets it while the
     * fragment is hidden; only a successful profile load clears it. If a load fails it stays true,
     * so the next onResume tries again.
     */
    public static boolean isUserProfileChange = false;

	private ImageView photoImage;
	private ImageView defaultPhotoImage;
	private ImageView photoCoverImage;
    private TextView uploadPhotoText;
	private View likeView;
	private TextView likeCountText;
	private TextView sexText;
	private TextView ageText;
	private TextView heightText;
	private TextView marriageText;
	private TextView educationText;
	private TextView checkVersionText;
	private TextView modifyPwdText;
	private ImageView vipImage;
	private ImageView mmsImage;
	private TextView rechargeText;
	private TextView recentVisitorsText;
	private TextView likeMeText;
	private View rchargeView;
	private View recentVisitorsView;
	private View likeMeView;
	private View checkVersionView;
	private View modifyPwdView;
	private View settingsView;
	private View feedbackView;
	private View memberView;
		
	/**
	 * Inflated layout before onCreateSwipeRefreshView wraps it; the fields below are looked up
	 * inside it.
	 */
	private View contentView;

    /**
     * Last successful profile response. It stays null until the first success, and while it is
     * null refreshViews draws nothing and the avatar tap only shows a toast.
     */
    public CGI044 mUserInfo;
	
	@Override
	public void onRefreshTitleBar() {
	    super.onRefreshTitleBar();
	    if(getActivity() != null && getActivity() instanceof ActivityCommon) {
            ActivityCommon activity = (ActivityCommon) getActivity();
            activity.initActionBar(View.VISIBLE);
            if(MyApp.loginUser != null) {
                getCommonActivity().setActionBarDoubleTitle(MyApp.loginUser.getName(),
                        getString(R.string.STRING_PROFILE_UID_FORMAT, MyApp.loginUser.getUid()));
            } else {
                activity.setActionBarSingleTitle(getResources().getStringArray(R.array.ARRAY_HOME_BUTTONS)[2]);    
            }
            activity.setActionBarTextButton(ActivityCommon.ActionButtonIds.FIRST, R.string.STRING_PROFILE_INFO, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActivityProfileMyEdit.class);
                    getCommonActivity().gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
                }
            });
        } 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    IntentFilter filter=new IntentFilter();
	    filter.addAction("action_user_profile_change_vyuan");
        filter.addAction("action.service.change_vyuan");
        filter.addAction("action.broadcast.photo.upload");
        getActivity().registerReceiver(mUserProfileChangeReceiver, filter);
	}
	
	@Override
    public void onDestroy() {
	    super.onDestroy();
        try {
            getActivity().unregisterReceiver(mUserProfileChangeReceiver);
        } catch (Exception e) {
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();

		AppLog.d(TAG, "mUserInfo is null "+(mUserInfo == null));
        // Loads the profile on the first resume and whenever a change broadcast arrived while the
        // fragment was hidden; otherwise it reuses mUserInfo.
        if(mUserInfo == null || isUserProfileChange) {
            findData();
        }

        MobclickAgent.onPageStart(TAG);

        // Written by onComplate after a successful version query. The empty default means no check
        // has run, so the badge stays hidden.
        String newVersion = SharedPreferencesUtils.getString("ID_APP_CURRENT_VERSION", "");
        // The badge shows "NEW" only when a stored version exists and UpgradeUtils judges it newer
        // than MyApp.versionName.
        if(!TextUtils.isEmpty(newVersion) && UpgradeUtils.isVersionUpgrade(MyApp.versionName, newVersion)) {
            checkVersionText.setVisibility(View.VISIBLE);
            checkVersionText.setText("NEW");
        } else {
            checkVersionText.setVisibility(View.INVISIBLE);
        }
        
        // The hint shows only when an initial password is stored for this uid; with no login user
        // the value is null and the hint is GONE.
        String defaultPwd = MyApp.loginUser == null ? null : DaoLoginUser.getInstance().findInitalPwd(MyApp.loginUser.getUid());
        if(!TextUtils.isEmpty(defaultPwd)) {
            modifyPwdText.setVisibility(View.VISIBLE);
        } else {
            modifyPwdText.setVisibility(View.GONE);
        }
        
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        contentView = inflater.inflate(R.layout.fragment_settings, null);
        findViews(contentView);
        setListeners();
        refreshViews();
        return onCreateSwipeRefreshView(inflater, container, savedInstanceState, contentView);
    }
    
    /**
     * Besides the lookups, it applies first styling from the cached login user before any server
     * data arrives. That covers the like background and default avatar by sex, and the upload hint
     * when the photo count is 0. It also hides the password row for users that DaoLoginUser
     * reports as QQ users. With no login user, all of this is skipped and the layout defaults
     * remain.
     */
    private void findViews(View rootView) {
        photoImage = (ImageView) rootView.findViewById(R.id.photoImage);
        defaultPhotoImage = (ImageView) rootView.findViewById(R.id.defaultPhotoImage);
        photoCoverImage = (ImageView) rootView.findViewById(R.id.photoCoverImage);
        uploadPhotoText =  (TextView) rootView.findViewById(R.id.uploadPhotoText);
        likeView = rootView.findViewById(R.id.likeView);
        likeCountText = (TextView) rootView.findViewById(R.id.likeCountText);
        sexText = (TextView) rootView.findViewById(R.id.sexText);
        ageText = (TextView) rootView.findViewById(R.id.ageText);
        heightText = (TextView) rootView.findViewById(R.id.heightText);
        marriageText = (TextView) rootView.findViewById(R.id.marriageText);
        educationText = (TextView) rootView.findViewById(R.id.educationText);
        checkVersionText = (TextView) rootView.findViewById(R.id.checkVersionText); 
        modifyPwdText = (TextView) rootView.findViewById(R.id.modifyPwdText); 
       
        memberView = rootView.findViewById(R.id.memberView);
        vipImage = (ImageView) rootView.findViewById(R.id.vipImage);
        mmsImage = (ImageView) rootView.findViewById(R.id.mmsImage);

        rchargeView = rootView.findViewById(R.id.rchargeView);
        rechargeText = (TextView) rootView.findViewById(R.id.rechargeText);
        recentVisitorsView = rootView.findViewById(R.id.recentVisitorsView);
        recentVisitorsText = (TextView) rootView.findViewById(R.id.recentVisitorsText);
        
        likeMeView = rootView.findViewById(R.id.likeMeView);
        likeMeText = (TextView) rootView.findViewById(R.id.likeMeText);
        
        checkVersionView = rootView.findViewById(R.id.checkVersionView);
        modifyPwdView = rootView.findViewById(R.id.modifyPwdView);
        settingsView = rootView.findViewById(R.id.settingsView);
        feedbackView = rootView.findViewById(R.id.feedbackView);
        
        if(MyApp.loginUser != null) {
            if(ProfileUtils.isBoy(MyApp.loginUser.getSex())) {
                likeView.setBackgroundResource(R.drawable.n_bg_me_like_male_selector);
                defaultPhotoImage.setImageResource(R.drawable.n_ic_me_male_avatar);
                
            } else {
                likeView.setBackgroundResource(R.drawable.n_bg_me_like_female_selector);
                defaultPhotoImage.setImageResource(R.drawable.n_ic_me_female_avatar);
            }
            uploadPhotoText.setVisibility(MyApp.loginUser.getPhotoCount() ==0 ?  View.VISIBLE:View.INVISIBLE);
            if(DaoLoginUser.getInstance().isQQUser(MyApp.loginUser.getUid())) {
                modifyPwdView.setVisibility(View.GONE);
            } else {
                modifyPwdView.setVisibility(View.VISIBLE);
            }
        }
    
    }
    
    /**
     * All ten rows share this fragment as their listener; onClick tells them apart by view id.
     */
    private void setListeners(){
        photoCoverImage.setOnClickListener(this);
        likeView.setOnClickListener(this);
        memberView.setOnClickListener(this);
        rchargeView.setOnClickListener(this);
        recentVisitorsView.setOnClickListener(this);
        likeMeView.setOnClickListener(this);
        checkVersionView.setOnClickListener(this);
        modifyPwdView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }
    
    /**
     * Does nothing until mUserInfo and its extras are present. After that, server values override
     * the login-user styling from findViews, including the action bar title.
     */
    private void refreshViews() {
        
         if(mUserInfo != null && mUserInfo.getExtras()!=null){
             // The avatar is loaded only for a non-empty URL that UrlUtils does not class as the
             // default avatar. Otherwise photoImage is left as it is and the default avatar image
             // remains.
             if(!TextUtils.isEmpty(mUserInfo.getExtras().getUserDetail().getAvatar()) 
                     && !UrlUtils.isDefaultAvatar(mUserInfo.getExtras().getUserDetail().getAvatar())) {
                 DisplayImageOptions options = getCommonActivity().getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_CIRCLE);
                 getCommonActivity().getImageLolder().displayImage(UrlUtils.transformUrl(mUserInfo.getExtras().getUserDetail().getAvatar(), MyApp.photo50), photoImage, options);
             }
             uploadPhotoText.setVisibility(mUserInfo.getExtras().getUserDetail().getPhotoCount() == 0 ? View.VISIBLE : View.INVISIBLE);
             getCommonActivity().setActionBarDoubleTitle(mUserInfo.getExtras().getUserDetail().getName(),
                     getString(R.string.STRING_PROFILE_UID_FORMAT, mUserInfo.getExtras().getUserDetail().getUid()));
             sexText.setText(ProfileUtils.isBoy(mUserInfo.getExtras().getUserDetail().getSex()) ? "男": "女");
             sexText.setVisibility(View.VISIBLE);
             ageText.setText(getString(R.string.STRING_PROFILE_AGE_FORMAT, String.valueOf(mUserInfo.getExtras().getUserDetail().getAge())));
             ageText.setVisibility(View.VISIBLE);
             // A height of zero or less counts as unset and hides the field, rather than showing
             // "0".
             if(mUserInfo.getExtras().getUserDetail().getHeight() <= 0) {
                 heightText.setVisibility(View.GONE);
             } else {
                 heightText.setVisibility(View.VISIBLE);
                 heightText.setText(getString(R.string.STRING_PROFILE_HEIGHT_FORMAT, mUserInfo.getExtras().getUserDetail().getHeight()));
             }
             
             // Empty marriage and education values hide their fields with GONE, so neighbouring
             // tags close the gap.
             if(TextUtils.isEmpty(mUserInfo.getExtras().getUserDetail().getMarriage())) {
                 marriageText.setVisibility(View.GONE);
             } else {
                 marriageText.setVisibility(View.VISIBLE);
                 marriageText.setText(mUserInfo.getExtras().getUserDetail().getMarriage());
             }
             if(TextUtils.isEmpty(mUserInfo.getExtras().getUserDetail().getEducation())) {
                 educationText.setVisibility(View.GONE);
             } else {
                 educationText.setVisibility(View.VISIBLE);
                 educationText.setText(mUserInfo.getExtras().getUserDetail().getEducation());
             }
             // Negative attention counts are clamped, so -3 shows as "0" and 5 shows as "5".
             likeCountText.setText(String.valueOf(mUserInfo.getExtras().getUserDetail().getAttentionCount()>0 ? mUserInfo.getExtras().getUserDetail().getAttentionCount(): 0));
             // The balance comes from the cached login user, not from the profile response, and is
             // shown as an int; with no login user it shows 0.
             rechargeText.setText(getString(R.string.STRING_PAYMENT_GB_FORMAT, String.valueOf(MyApp.loginUser == null ? 0 : (int)MyApp.loginUser.getAmount())));
             // Only the exact value 1 turns on the VIP and MMS icons; any other value shows the
             // disabled icon.
             vipImage.setImageResource(mUserInfo.getExtras().getUserDetail().getIsVip() == 1 ?R.drawable.n_ic_vip : R.drawable.n_ic_vip_disable);
             mmsImage.setImageResource(mUserInfo.getExtras().getUserDetail().getIsMms() == 1 ?R.drawable.n_ic_mms : R.drawable.n_ic_mms_disable);
             // Unread counts above zero are formatted by StringUtils.getUnReadLookMe. Zero or less
             // uses INVISIBLE instead of GONE, so the row layout keeps its space.
             if(mUserInfo.getExtras().getUserDetail().getAttentionedTipCount() > 0) {
                 likeMeText.setVisibility(View.VISIBLE);
                 likeMeText.setText(StringUtils.getUnReadLookMe(mUserInfo.getExtras().getUserDetail().getAttentionedTipCount()));
             } else {
                 likeMeText.setVisibility(View.INVISIBLE);
             }
             if(mUserInfo.getExtras().getUserDetail().getVisitedTipCount() > 0) {
                 recentVisitorsText.setVisibility(View.VISIBLE);
                 recentVisitorsText.setText(StringUtils.getUnReadLookMe(mUserInfo.getExtras().getUserDetail().getVisitedTipCount()));
             } else {
                 recentVisitorsText.setVisibility(View.INVISIBLE);
             }
         }
    }
    
    /**
     * Turns on the refresh indicator, which only onComplate turns off when the queryProfile result
     * arrives.
     */
    private void findData() {
        setRefreshing(true);
        requestAsync(RequestApi.queryProfile, CGI044.class);
    }
    
    @Override
    public void onComplate(CGI cgi) {
        super.onComplate(cgi);
        if (RequestApi.queryProfile.id() == cgi.getThreadId()) {
            setRefreshing(false);
            if (cgi.isRetSuccess()) {
                // The result is cast to CGI044 because queryProfile was requested with that class
                // in findData.
                mUserInfo = (CGI044) cgi;
                refreshViews();
                isUserProfileChange = false;
            }
        } else  if(RequestApi.queryVersion.id() == cgi.getThreadId()) {
            getCommonActivity().dismissProgressDialog();
            if(cgi.isRetSuccess()) {
                CGI037 localBean = (CGI037) cgi;
                // Hands the version response to UpgradeUtils with two flags fixed as false and
                // true, then saves the version string for the badge check in onResume.
                UpgradeUtils.checkAppUpgrade(getCommonActivity(), localBean, false, true);
                SharedPreferencesUtils.put("ID_APP_CURRENT_VERSION", localBean.getExtras().getVersion());
             }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.memberView:
            getCommonActivity().gotoActivity(getActivity(), ActivityPaymentPriceAll.class, ActivityCommon.ScreenAnim.ZOON_IN);
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoMember);
            break;
        case R.id.photoCoverImage:
            // Without a loaded profile there is no photo count to check, so a toast is shown. The
            // upload dialog opens for counts 0 to 11; at 12 or more a limit toast appears instead.
            if(mUserInfo == null) {
                getCommonActivity().showToast("个人数据未加载结束");
                UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.NoLoadFinish);
            }else if(mUserInfo.getExtras().getUserDetail().getPhotoCount() < 12) {
                Intent intent = new Intent(getActivity(), ActivityCommonDialog.class);
                intent.putExtra(ActivityCommonDialog.EXTRA_TYPE, ActivityCommonDialog.TYPE_UPLOAD_AVATAR);
                intent.putExtra("extra_is_avatar", true);
                startActivity(intent);
                UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.BtnUploadAvatar);
            } else {
                getCommonActivity().showToast(R.string.STRING_PROFILE_UPLOAD_PHOTO_MAX);
                UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.MaxPhoto);
            }
            break;
        case R.id.likeView:{
            Intent intent = new Intent(getActivity(), ActivityHistoryList.class);
            intent.putExtra("EXTRA_DATA_TYPE", "type_like");
            getCommonActivity().gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoMeLike);
            break;
        }
        case R.id.rchargeView:
            getCommonActivity().gotoActivity(new Intent(getActivity(), ActivityPaymentProductPrice.class).putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, ActivityPaymentProductPrice.TYPE_GB_SERVICE), ActivityCommon.ScreenAnim.ZOON_IN);
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoGBPrice);
            break;
        case R.id.recentVisitorsView:{
            Intent intent = new Intent(getActivity(), ActivityHistoryList.class);
            intent.putExtra("EXTRA_DATA_TYPE", "type_recent_visitors");
            getCommonActivity().gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
            // Hides the unread badge locally on entry. The count in mUserInfo is unchanged, so a
            // refreshViews with the same data would show it again until the profile reloads.
            if(mUserInfo != null) {
                recentVisitorsText.setVisibility(View.INVISIBLE);
            }
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoVistor);
            break;
        }
        case R.id.likeMeView:{
            Intent intent = new Intent(getActivity(), ActivityHistoryList.class);
            intent.putExtra("EXTRA_DATA_TYPE", "type_like_me");
            getCommonActivity().gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
            if(mUserInfo != null) {
                likeMeText.setVisibility(View.INVISIBLE);
            }
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoLikeMe);
            break;
        }
        case R.id.feedbackView:
            getCommonActivity().gotoActivity(getCommonActivity(), ActivityFeedback.class, ActivityCommon.ScreenAnim.ZOON_IN);
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoFeedback);
            break;
        case R.id.checkVersionView:
            // The install dialog opens only when the badge is visible and its text equals the
            // install-APK string. The APK path is built from the stored version string. In every
            // other case, including the "NEW" text set by onResume, a GET version query runs, and
            // onComplate dismisses its progress dialog.
            if(checkVersionText.getVisibility() == View.VISIBLE && getString(R.string.STRING_SETTING_INSTALL_LOADAPK).equals(checkVersionText.getText())) {
                String newVersion = SharedPreferencesUtils.getString("ID_APP_CURRENT_VERSION", "");
                String filePath = SDCardUtils.PATH_FILE + SDCardUtils.getDownloadUpgradeApkName(newVersion);
                Intent showDialogIntent = new Intent(getActivity(), ActivityCommonDialog.class);
                showDialogIntent.putExtra("extra_download_filepath", filePath);
                showDialogIntent.putExtra(ActivityCommonDialog.EXTRA_TYPE, ActivityCommonDialog.TYPE_UPGRADE);
                getActivity().startActivity(showDialogIntent);
                UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoInstallDialog);
            } else {
                getCommonActivity().showProgressDialog();
                requestAsync(RequestApi.queryVersion, "GET", CGI037.class);
                UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.CheckVersion);
            }
            break;
        case R.id.modifyPwdView: {
            Intent intent = new Intent(getActivity(), ActivityPasswordModify.class);
            getCommonActivity().gotoActivity(intent, ActivityCommon.ScreenAnim.ZOON_IN);
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoChangePwd);
        }
            break;
        case R.id.settingsView:
            getCommonActivity().gotoActivity(getActivity(), ActivitySettings.class, ActivityCommon.ScreenAnim.ZOON_IN);
            UmengUtils.onEvent(getActivity(), UmengUtils.EventCount.MeFragment, UmengUtils.EventCount.IntoSetting);
            break;
        default:
            break;

        }
    }

    /**
     * Created with the instance so it already exists when onCreate registers it. onReceive checks
     * the action again, besides the filter, before acting.
     */
    private BroadcastReceiver mUserProfileChangeReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null 
                    && ("action_user_profile_change_vyuan".equals(intent.getAction())
                            || "action.service.change_vyuan".equals(intent.getAction())
                            || "action.broadcast.photo.upload".equals(intent.getAction()))) {
                // reload now if shown, otherwise defer until the next onResume
                if(isVisible()) {
                    findData();
                } else {
                    isUserProfileChange = true;
                }
            }
        }
    }; 

    @Override
    protected void onLoadRefreshData() {
        findData();
    }
}
