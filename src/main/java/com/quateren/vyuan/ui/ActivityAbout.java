/*
 * Shows the app's version string and closes with a zoom-out when the root view is tapped. Two
 * views tagged "L" and "R" each append their letter to a running sequence on every tap. When the
 * whole sequence equals the stored target, ActivityTest is started. No login is required to open
 * it.
 */
package com.quateren.vyuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 * 
 */
public class ActivityAbout extends ActivityCommon implements View.OnClickListener {

	private static final String TAG = "ActivityAbout";

	/**
	 * Target tap sequence: eight taps mixing the left and right views, compared against tempRule
	 * after each tap.
	 */
	private String result = "LRLRLLRR";

	/**
	 * Holds one letter per tap since the activity was created; nothing here clears it.
	 */
	private String tempRule = "";

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// For example, name 2.1, code 7 and channel abc give "版本号：V2.1.7.build.abc".
		String version = "版本号：V" + MyApp.versionName + "." + MyApp.versionCode + ".build." + MyApp.channelId;
		((TextView) findViewById(R.id.versionText)).setText(version);

		findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(ScreenAnim.ZOON_OUT);
			}
		});

		// The tag is the letter onClick appends, so each view's tag must stay one character
		// matching the target's letters.
		findViewById(R.id.leftView).setTag("L");
		findViewById(R.id.leftView).setOnClickListener(this);
		findViewById(R.id.rightView).setTag("R");
		findViewById(R.id.rightView).setOnClickListener(this);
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

	@Override
	protected boolean checkLogin() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftView:
		case R.id.rightView:
			// equals compares the full tap history, so the taps must match the target from the
			// very first tap.
			tempRule += v.getTag();
			if (result.equals(tempRule)) {
				// 输入正确
				startActivity(new Intent(this, ActivityTest.class));
			}
			break;

		default:
			break;
		}
	}

}
