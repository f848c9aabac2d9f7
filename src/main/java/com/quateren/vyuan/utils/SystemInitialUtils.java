/*
 * Runs welcome-screen startup work on a background thread and reports progress to the UI through a
 * Handler. loadData records the handler and start time, then starts the thread, so one instance
 * can run only once. run asks for the background, does setup, then either restores a saved cookie
 * and requests the user profile at once, or schedules the guide after the remaining minimum
 * display time.
 */
package com.quateren.vyuan.utils;

import android.os.Handler;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoMmsLocal;
import com.quateren.vyuan.ui.ActivityWelcome;

import java.util.HashMap;

public class SystemInitialUtils extends Thread {

    private long startTime;
    private Handler uiHandler;

    public void loadData(Handler uiHandler) {
	this.uiHandler = uiHandler;
	startTime = System.currentTimeMillis();
	start();
    }

    @Override
    public void run() {
	super.run();
	// With zero delay, this is queued before the setup steps below, which may be slow.
	uiHandler.sendEmptyMessageDelayed(ActivityWelcome.HANDLER_SHOW_WELCOME_BG, 0);
	SDCardUtils.createFileDir();
	CommonUtils.initLib();
	DaoMmsLocal.getInstance().modifyStatus(DaoMmsLocal.MmsLocal.STATUS_FAILED);
	HashMap<String, String> cookie = UserLoginUtils.getInatance()
		.getLocalCookie();
	// A non-empty cookie map is applied to the shared HTTP client before the UI is told to fetch
	// the profile.
	if (cookie.size() > 0) {
	    MyApp.httpClient.setCookie(cookie);
	    uiHandler.sendEmptyMessage(ActivityWelcome.HANDLER_GET_LOGIN_USER_PROFILE);
	} else {
	    uiHandler.sendEmptyMessageDelayed(ActivityWelcome.HANDLER_SHOW_GUIDE,
		    getDelayTime(System.currentTimeMillis()));
	}

    }

    // remaining time until 1500 ms have passed since loadData, never negative
    public long getDelayTime(long endTime) {
	// If setup took 400 ms against a 1500 ms minimum, the delay is 1100; if it took 2000 ms, the
	// result is clamped to 0.
	long delayTime = ActivityWelcome.WELCOME_SHOW_MIN_DURATION - (endTime - startTime);
	return delayTime > 0 ? delayTime : 0;
    }

}
