/*
 * Signs a user in either with an account and password or through QQ authorization, then opens the
 * main screen or a QQ registration screen. Password login checks both fields and sends queryLogin
 * through requestData. onComplate then hands the result to UserLoginUtils and opens the main
 * activity. QQ login starts with mTencent.login; BaseUiListener stores the openid and access
 * token, then sends queryloginQQ. On a first QQ login, onComplate fetches the QQ profile, and
 * BaseApiListener turns it into a call to qqRegister. The saved accounts from DaoLoginUser are
 * held in loginUsers, which the onCreate prefill, the AccountAdapter dropdown and its delete
 * buttons all share.
 */
package com.quateren.vyuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLoginUser;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI002;
import com.quateren.vyuan.net.api.cgi.CGI605;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.UserLoginUtils;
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
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends ActivityCommonThread implements View.OnClickListener {
	private static final String TAG = "ActivityLogin";
	private static final boolean DEBUG = false;
	private Tencent mTencent;
	private EditText userIdEdit, pwdEdit;
	private CheckBox remberPwdCheckBox;
	private Button loginButton;
	private View qqLoginView;
	private View registerView;
	private ImageView showHstoryImage,clearImage;
	/**
	 * The list is refilled in place by findData, never replaced. The adapter and the popup's item
	 * listener keep reading this one instance, so a dropdown position is also an index into this
	 * list.
	 */
	private ArrayList<DaoLoginUser.User> loginUsers=new ArrayList<DaoLoginUser.User>();
    /**
     * Created lazily on the first showPopupWindow call and reused after that; refreshViews checks
     * it for null before dismissing.
     */
    private PopupWindow mPopupWindow;
    private AccountAdapter adapter=new AccountAdapter();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActionBar(View.VISIBLE);
		setActionBarSingleTitle(R.string.STRING_ACCOUNT_LOGIN);
		setActionBarTextButton(ActionButtonIds.FIRST, R.string.STRING_ACCOUNT_REGISTER);
		setActionBarBack();
		
		// loginQQ, getQQUserInfo and onActivityResult all use this SDK instance.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		findViews();
		setListeners();
		findData();
		
		// findData has already filled loginUsers, so the first saved account is used. For example,
		// with saved users [A, B], A's uid and password fill the fields and the cursor sits at the
		// end of the uid.
		if (loginUsers.size()>0) {
			userIdEdit.setText(loginUsers.get(0).uid);
			userIdEdit.setSelection(loginUsers.get(0).uid.length());
			pwdEdit.setText(loginUsers.get(0).upwd);
		}
		
	}

	@Override
	public void onFirstActionButtonClick(View view) {
		super.onFirstActionButtonClick(view);
		gotoActivity(ActivityLogin.this, ActivityRegister.class, ScreenAnim.ZOON_IN);
	}
	private void findViews() {
		loginButton = (Button) findViewById(R.id.loginButton);
		userIdEdit = (EditText) findViewById(R.id.userIdEdit);
		pwdEdit = (EditText) findViewById(R.id.pwdEdit);
		remberPwdCheckBox = (CheckBox) findViewById(R.id.remberPwdCheckBox);
		qqLoginView = findViewById(R.id.qqLoginView);
		registerView = findViewById(R.id.registerView);
		showHstoryImage=(ImageView) findViewById(R.id.showHstoryImage);
		clearImage=(ImageView) findViewById(R.id.clearImage);
	}

	private void setListeners() {
		loginButton.setOnClickListener(this);
		remberPwdCheckBox.setOnClickListener(this);
		qqLoginView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		showHstoryImage.setOnClickListener(this);
		
		clearImage.setOnClickListener(this);
		userIdEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Enter or D-pad center is consumed on both key down and key up, but focus only
				 // moves on ACTION_UP, so one press moves it once and no newline is typed.
				 if (keyCode == KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
                     if(event.getAction()==KeyEvent.ACTION_UP){  
                         //回车键的处理
                         pwdEdit.requestFocus();
                     }
                     return true;
                 }
                 return false;
			}
		});
		pwdEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // The same key handling applies here; submitting only on ACTION_UP keeps one
				 // press from sending two login requests.
				 if (keyCode == KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
                     if(event.getAction()==KeyEvent.ACTION_UP){  
                         //回车键的处理
                    	 login();
                     }
                     return true;
                 }
                 return false;
			}
		});
		userIdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the account also clears the password, so a saved password is not left
				// behind for a different account.
				if (s.toString().length()==0) {
					pwdEdit.setText("");
				}
			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the password is non-empty; INVISIBLE keeps its
				// layout space, so the field does not shift.
				clearImage.setVisibility(s.toString().length()==0?View.INVISIBLE:View.VISIBLE);
			}
		});
	}
	private void findData() {
		loginUsers.clear();
		loginUsers.addAll(DaoLoginUser.getInstance().findUsers(false));
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume to resync the remember checkbox with the stored preference, which
		// defaults to true, and to close any open dropdown.
		refreshViews();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void refreshViews() {
		remberPwdCheckBox.setChecked(SharedPreferencesUtils.getBoolean("ID_REMMBER_PWD", true));
		// The history arrow appears only in debug builds that have at least one saved account;
		// otherwise it is gone.
		if (MyApp.APP_DEBUG) {
			showHstoryImage.setVisibility(loginUsers.size()>0?View.VISIBLE:View.GONE);
		}else{
			showHstoryImage.setVisibility(View.GONE);
		}
		if (mPopupWindow!=null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the SDK instance so the authorization started in loginQQ can
        // complete.
        mTencent.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onComplate(CGI cgi) {
		// The response is matched to its request by comparing the thread id with the RequestApi
		// id.
		if (cgi.getThreadId()==RequestApi.queryLogin.id()) {
			if (cgi.isRetSuccess()) {//登录成功，获取用户数据
				CGI001 cgi001=(CGI001) cgi;
				// The typed account, password and remember choice are copied onto the result so
				// that UserLoginUtils.login receives them together.
				cgi001.setUid(userIdEdit.getText().toString());
				cgi001.setPwd(pwdEdit.getText().toString());
				cgi001.setRememberPassword(remberPwdCheckBox.isChecked());
				// If the stored initial password equals the typed one, remember is forced on even
				// with the box unchecked. For example, a stored "123456" and a typed "123456" give
				// remember true.
				String defaultPwd=DaoLoginUser.getInstance().findInitalPwd(cgi001.getUid());
				if (!TextUtils.isEmpty(defaultPwd)&&defaultPwd.equals(cgi001.getPwd())) {
					cgi001.setRememberPassword(true);//初始密码已经记住
				}
				// If storing the login fails, the method shows a toast, closes the dialog and
				// returns before super.onComplate.
				try {
					UserLoginUtils.getInatance().login(cgi001);
	        		ActivityWelcome.gotoMainActivity(ActivityLogin.this);
				} catch (Exception e) {
					AppLog.e(TAG, "init login data error:", e);
					showToast(R.string.STRING_ACCOUNT_ERROR_LOGIN_FAILED);
					dismissProgressDialog();
					return;
				}
			}else{
				dismissProgressDialog();
			}
		}else if(cgi.getThreadId()==RequestApi.queryloginQQ.id()){
			// The QQ branch compares getRet with CGI.RET_SUCCESS instead of calling isRetSuccess.
			if (cgi.getRet()==CGI.RET_SUCCESS) {
				CGI001 loginBean=(CGI001) cgi;
				// mOpenId was set by BaseUiListener before this request was sent; the uid comes
				// from the response extras.
				loginBean.setOpenId(mOpenId);
				loginBean.setUid(loginBean.getExtras().getUid());
				UserLoginUtils.getInatance().login(loginBean);
				// A first login returns here without closing the progress dialog or calling super.
				// The dialog stays up until qqRegister closes it after the profile fetch.
				if (loginBean.getExtras().isFirstLogin()) {//QQ用户首次登录，需要补全个人信息，获取昵称和性别
					getQQUserInfo();
					return;
				}else{//成功登录，跳转到首页
	        		ActivityWelcome.gotoMainActivity(this);
				}
			}else{
				dismissProgressDialog();
			}
		}
		super.onComplate(cgi);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showHstoryImage:
			showPopupWindow();
			break;
		case R.id.clearImage:
			pwdEdit.setText("");
			pwdEdit.requestFocus();
			break;
		case R.id.remberPwdCheckBox:
			SharedPreferencesUtils.put("ID_REMMBER_PWD",remberPwdCheckBox.isChecked());
			break;
		case R.id.loginButton:
			login();
			break;
		case R.id.registerView:
			gotoActivity(this, ActivityRegister.class,ScreenAnim.ZOON_IN);
			break;
		case R.id.qqLoginView:
			loginQQ();
			break;
		}

	}
	/**
	 * Closes the dialog and opens QQ registration with the nickname, the gender as a string, and
	 * the stored openid and token. nickname is null when it comes from BaseApiListener's failure
	 * paths.
	 */
	private void qqRegister(String nickname,int gender){
		dismissProgressDialog();
		Intent intent = new Intent(ActivityLogin.this,
				ActivityRegisterQQ.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.putExtra(ActivityRegisterQQ.EXTRA_GENDER,String.valueOf(gender));
		intent.putExtra(ActivityRegisterQQ.EXTRA_NICKNAME,nickname);
		intent.putExtra(ActivityRegisterQQ.EXTRA_OPEN_ID,mOpenId);
		intent.putExtra(ActivityRegisterQQ.EXTRA_ACCESS_TOKEN,mAccessToken);
		
		gotoActivity(intent, ScreenAnim.ZOON_IN);
	}
	/**
	 * 登录
	 */
	private void login(){
		// The account is checked before the password, so only one field error shows at a time. The
		// request goes out only when both fields are non-empty.
		if(TextUtils.isEmpty(userIdEdit.getText().toString())){
			userIdEdit.requestFocus();
			userIdEdit.setError(getString(R.string.STRING_COMMON_ERROR_NOTEMPTY));
		}else if(TextUtils.isEmpty(pwdEdit.getText().toString())){
			pwdEdit.requestFocus();
			pwdEdit.setError(getString(R.string.STRING_COMMON_ERROR_NOTEMPTY));
		}else{
			requestData(RequestApi.queryLogin, CGI001.class, RequestParams.account.get(),userIdEdit.getText().toString(),RequestParams.password.get(),pwdEdit.getText().toString());
			showProgressDialog();
		}
	}
	
	/**
	 * The popup is anchored under userIdView and takes that view's width, measured only when the
	 * popup is first built.
	 */
	private void showPopupWindow(){
		View view = findViewById(R.id.userIdView);
		if (mPopupWindow == null) {  
            ListView listView=new ListView(this) ;
            listView.setAdapter(adapter);
            listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
            listView.setDividerHeight(0);
            listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // position indexes loginUsers directly because the adapter reads from the same
                    // list.
                    DaoLoginUser.User loginUser=loginUsers.get(position);
                    userIdEdit.setText(loginUser.uid);
        			userIdEdit.setSelection(loginUser.uid.length());
        			pwdEdit.setText(loginUser.upwd);
        			mPopupWindow.dismiss();
                }
            });
            // A focusable window that is touchable outside and has a background drawable is
            // dismissed by a tap outside it.
            mPopupWindow = new PopupWindow(listView,view.getWidth(),android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,true);  
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            // Each dismissal, whether by item pick, tap outside, delete or refreshViews, turns the
            // arrow back down; showing it turns the arrow up.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					showHstoryImage.setImageResource(R.drawable.n_ic_arrow_down);
				}
			});
        }  
        
        // Notifying before each show makes the list reflect any reloads since the popup was built.
        adapter.notifyDataSetChanged();
        mPopupWindow.showAsDropDown(view);  
        showHstoryImage.setImageResource(R.drawable.n_ic_arrow_up);
	}
    
    /**
     * Backs the dropdown with loginUsers; each item id is simply its position.
     */
    private class AccountAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return loginUsers.size();
		}
		@Override
		public Object getItem(int position) {
			return loginUsers.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DaoLoginUser.User account = loginUsers.get(position);
			final long id=account.id;
			final String accountId=account.uid;
			Holder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_user_id_item, null);
				holder = new Holder();
				holder.uidText = (TextView) convertView.findViewById(R.id.uidText);
				// Each row's delete button is the view whose id is dividerImage.
				holder.deleteImage = (ImageView) convertView.findViewById(R.id.dividerImage);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			convertView.setLongClickable(false);
			convertView.setEnabled(false);

			holder.uidText.setText(account.uid);
			// The listener is rebuilt on every getView call, so the captured id and accountId
			// always match the row currently bound, even in a recycled view.
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses first, then clears the fields if they hold the deleted account. It
					// then deletes the database row, reloads the list and reruns refreshViews,
					// which hides the arrow once no accounts remain.
					mPopupWindow.dismiss();
					if(userIdEdit.getText().toString().equals(accountId)){
						userIdEdit.setText("");
						pwdEdit.setText("");
					}
					DaoLoginUser.getInstance().deleteLoginUser(id);
					findData();
					refreshViews();
				}
			});
			convertView.setBackgroundResource(R.drawable.n_bg_list_item_selector);
			return convertView;
		}
	}
    
    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    public static class Holder{
    	View item;
    	TextView uidText;
    	ImageView deleteImage;
    }

	// ////////////////////////////////登录QQ部分
	private String mAccessToken;
	/**
	 * Both values are set in BaseUiListener before queryloginQQ is sent, and are read later by
	 * onComplate and qqRegister.
	 */
	private String mOpenId;

	private void loginQQ() {
		mTencent.login(ActivityLogin.this, "get_simple_userinfo", new BaseUiListener());
	}

	private void getQQUserInfo() {
		// Fetches the simple QQ profile asynchronously; the response goes to BaseApiListener with
		// re-authorization turned off.
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", new BaseApiListener("get_simple_userinfo", false), null);
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(JSONObject jason) {
			CGI605 cgi605 = null;
			try {
				// A Gson parse error is only logged; cgi605 stays null and is treated as a failed
				// login below.
				cgi605 = new Gson().fromJson(jason.toString(), CGI605.class);
			} catch (Exception e) {
				AppLog.e(TAG, "qq_login_jason_conver_error:", e);
			}
			// Only ret 0 with a parsed body counts as success; the progress dialog is shown before
			// the backend request.
			if (cgi605 != null && cgi605.getRet() == 0) {
				mOpenId = cgi605.getOpenid();
				mAccessToken = cgi605.getAccess_token();
				showProgressDialog();
				requestData(RequestApi.queryloginQQ, CGI002.class, RequestParams.openId.get(),mOpenId,RequestParams.accessToken.get(),mAccessToken);
			} else {
				AppLog.e(TAG, "QQLoginError-->BaseUiListener:onComplete:" + jason.toString());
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

	@Override
	protected boolean checkLogin() {
		return false;
	}

	/**
	 * Turns the profile response into a qqRegister call. Every error callback calls
	 * qqRegister(null, 1), so the registration screen opens whatever the outcome.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {

			try {
				// 如果用户没有登录或会话过期，应该重新执行登录操作
				int ret = response.getInt("ret");
				// The gender text is compared with the localized man and woman strings, giving 1
				// or 2; any other value gives 0.
				if (ret == 0) {
					String nickname = response.getString("nickname");
					String gender = response.getString("gender");
					int genderInt = 0;
					if (getString(R.string.STRING_PROFILE_MAN).equals(gender)) {
						genderInt = 1;
					} else if (getString(R.string.STRING_PROFILE_WOMEN).equals(gender)) {
						genderInt = 2;
					}
					qqRegister(nickname,genderInt);
					return;
				} else {
					boolean isReAuth = false;
					// 100030 Access token过期
					if (ret == 100030 && isReAuth && mNeedReAuth) {
						Runnable r = new Runnable() {
							public void run() {
								mTencent.reAuth(ActivityLogin.this, mScope,
										new BaseUiListener());
							}
						};
						runOnUiThread(r);
					}
				}
			} catch (Exception e) {
				AppLog.e(TAG, "doComplete error", e);
			}
			// A non-zero ret or an exception ends here, so registration still opens, with no
			// nickname and gender 1.
			qqRegister(null,1);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			// Each transport or parse failure below falls back the same way, to qqRegister(null,
			// 1).
			qqRegister(null,1);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			qqRegister(null,1);
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			qqRegister(null,1);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			qqRegister(null,1);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			qqRegister(null,1);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			qqRegister(null,1);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			qqRegister(null,1);
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e,
				Object state) {
			qqRegister(null,1);
		}
	}
}
