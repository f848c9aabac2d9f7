/*
 * Changes the signed-in user's password. The old-password field is prefilled with the stored
 * initial password, if there is one. submit checks the input and sends editPasswrod. On success,
 * onComplate stores the new password only when remember is on, clears the image memory cache, logs
 * out and logs in again with the returned result, then closes the screen.
 */
package com.quateren.vyuan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLoginUser;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.UserLoginUtils;
import com.umeng.analytics.MobclickAgent;

public class ActivityPasswordModify extends ActivityCommonThread{
	private static final String TAG = "ActivityPasswordModify";
	private Button button;
	private EditText newPasswordEdit,oldPasswordEdit;
	/**
	 * Kept in fields because onComplate reads newPassword after the request returns.
	 */
	private String newPassword,oldPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		initActionBar(View.VISIBLE);
		setActionBarBack();
		setActionBarSingleTitle(R.string.STRING_SETTING_MODIFY_PWD);
		
		oldPasswordEdit=(EditText) findViewById(R.id.oldPasswordEdit);
		newPasswordEdit=(EditText) findViewById(R.id.newPasswordEdit);
		button=(Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// MyApp.loginUser must already be set when this screen opens.
		String defaultPwd=DaoLoginUser.getInstance().findInitalPwd(MyApp.loginUser.getUid());
		if (!TextUtils.isEmpty(defaultPwd)) {
			oldPasswordEdit.setText(defaultPwd);
			oldPasswordEdit.setSelection(defaultPwd.length());
			newPasswordEdit.requestFocus();
		}
	}
	
	@Override
	public void onFirstActionButtonClick(View view) {
		super.onFirstActionButtonClick(view);
		submit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	private void submit(){
		newPassword=newPasswordEdit.getText().toString();
		oldPassword=oldPasswordEdit.getText().toString();
		if(TextUtils.isEmpty(oldPassword)){
			showToast(R.string.STRING_ACCOUNT_ERROR_PWD_EMPTY);
			oldPasswordEdit.requestFocus();
		}else if(TextUtils.isEmpty(newPassword)){
			showToast(R.string.STRING_COMMON_ERROR_NOTEMPTY_PWD);
			newPasswordEdit.requestFocus();
		}else if(newPassword.length()<6||newPassword.length()>18){
			showToast(R.string.STRING_COMMON_ERROR_PWD_LEN);
			newPasswordEdit.requestFocus();
		}else{
			showProgressDialog();
			requestData(RequestApi.editPasswrod, CGI001.class, RequestParams.oldPassword.get(),oldPassword,RequestParams.newPassword.get(),newPassword);
		}
	}
	
	@Override
	public void onComplate(CGI cgi) {
		super.onComplate(cgi);
		if(RequestApi.editPasswrod.id()==cgi.getThreadId()){
			if (cgi.isRetSuccess()) {
				CGI001 localBean=(CGI001) cgi;
				showToast(R.string.STRING_SETTING_MODIFY_PWD_SUCCESS);
				// With remember off, an empty string is stored instead of the new password; the
				// preference defaults to true.
				String pwd="";
				if (SharedPreferencesUtils.getBoolean("ID_REMMBER_PWD", true)) {
					pwd=newPassword;
				}
				DaoLoginUser.getInstance().modifyOnlinePwd(pwd,false);
				getImageLolder().clearMemoryCache();
				// Logging out comes before relogin so the new session starts from the returned
				// result.
				UserLoginUtils.getInatance().logout();
				UserLoginUtils.getInatance().relogin(localBean);
				finish(ScreenAnim.ZOON_OUT);
			}
			// The dialog is closed for both success and failure responses.
			dismissProgressDialog();
		}
	}
	@Override
	protected boolean checkLogin() {
		return false;
	}
}
