/*
 * A feedback form for logged-in users, with a text field and a commit button in the action bar.
 * The button sends the trimmed text as an editFeedback request. A successful reply to that request
 * shows a toast and closes the screen.
 */
package com.quateren.vyuan.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户反馈
 * 
 */
public class ActivityFeedback extends ActivityCommonThread {

	private static final String TAG = "ActivityFeedback";
	
	private EditText feedbackEdit;
	
	private Button feedbackButton;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and feedbackEdit are set only when logged in; otherwise feedbackEdit stays
		// null.
		if (isLogin()) {
			setContentView(R.layout.activity_feedback);
			initActionBar(View.VISIBLE);
			setActionBarBack(true);
			setActionBarSingleTitle(R.string.STRING_SETTING_FEEDBACK);
			setActionBarTextButton(ActionButtonIds.FIRST, R.string.STRING_COMMON_COMMIT);
			feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
		}
	}
	
	/** {@inheritDoc} */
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
	
	private void  submit(){
		// Trimming makes text that is only whitespace count as empty.
		if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
			showToast(R.string.STRING_SETTING_FEEDBACK_ERROR_EMPTY);
		}else{
			// Parameters alternate key and value: type "3", then detail with the trimmed text.
			requestData(RequestApi.editFeedback, CGI.class, 
					RequestParams.type.get(),
					"3",
					RequestParams.detail.get(),
					feedbackEdit.getText().toString().trim());
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onComplate(CGI cgi) {
		// super shows the failure toasts; the success branch then acts only on a successful
		// editFeedback reply.
		super.onComplate(cgi);
		if (cgi.getThreadId() == RequestApi.editFeedback.id() && cgi.isRetSuccess()) {
			showToast(R.string.STRING_COMMON_SUBMIT_SUCCESS);
			finish(ScreenAnim.ZOON_OUT);
		}
	}
	
}
