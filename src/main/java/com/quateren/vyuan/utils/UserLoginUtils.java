/*
 * Holds login state through a lazily created singleton. Session cookies are kept in shared
 * preferences as one entry per cookie, plus a comma-joined list of their keys under ID_COOKIE_IDS;
 * getLocalCookie rebuilds the map from that list. login and relogin both save the cookies, install
 * the user and cookies on MyApp through initAccount, submit the location, set the push alias and
 * store the user's sex and id. Only login also records the user in DaoLoginUser.
 */
package com.quateren.vyuan.utils;

import android.text.TextUtils;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLoginUser;
import com.quateren.vyuan.net.api.cgi.CGI001;

import java.util.HashMap;
import java.util.Map;

public class UserLoginUtils {

	/**
	 * Created on the first getInatance call and reused afterwards.
	 */
	private static UserLoginUtils manager;

	/**
	 * 保持请求cgi可用的cookie
	 * 
	 * @return
	 */
	public HashMap<String, String> getLocalCookie() {
		HashMap<String, String> cookieMap = new HashMap<String, String>();
		String keyString = SharedPreferencesUtils.getString("ID_COOKIE_IDS", null);
		if (!TextUtils.isEmpty(keyString)) {
			// A saved list such as "a,b," splits to a and b, because split drops trailing empty
			// strings. Empty keys and the key "s" are skipped.
			String[] keyArray = keyString.split(",");
			for (int i = 0; i < keyArray.length; i++) {
				if (!TextUtils.isEmpty(keyArray[i]) && !"s".equals(keyArray[i])) {
					cookieMap.put(keyArray[i], SharedPreferencesUtils.getString(keyArray[i], null));
				}
			}
		}
		return cookieMap;
	}

	/**
	 * 新用户登录成功后，记录状态
	 * 
	 * @param cgi
	 */
	public void login(CGI001 cgi) {
		saveCookie(cgi.getExtras().getCookieMap());
		// The password is kept only when remember-password is set; otherwise an empty string is
		// stored.
		DaoLoginUser.getInstance().login(cgi.getUid(),
				cgi.isRememberPassword() ? cgi.getPwd() : "", cgi.getOpenId(),
				cgi.isAutoCreatePwd(), cgi.getAccessToken(), cgi.getExpiresIn());
		initAccount(cgi);
		BaiduLocation.getInstance().submitLocation();
		PushUtils.setJpushAlias(cgi.getExtras().getUid());
		SharedPreferencesUtils.put("ID_LOGIN_USER_SEX", cgi.getExtras().getSex());
		SharedPreferencesUtils.put("ID_PRIVIOUS_LOGIN_USER_ID", cgi.getExtras().getUid());
	}
	
	/**
	 * 之前登过
	 * 
	 * @param cgi
	 */
	public void relogin(CGI001 cgi) {
		saveCookie(cgi.getExtras().getCookieMap());
		initAccount(cgi);
		BaiduLocation.getInstance().submitLocation();
		PushUtils.setJpushAlias(cgi.getExtras().getUid());
		SharedPreferencesUtils.put("ID_LOGIN_USER_SEX", cgi.getExtras().getSex());
		SharedPreferencesUtils.put("ID_PRIVIOUS_LOGIN_USER_ID", cgi.getExtras().getUid());
	}

	/**
	 * 登出账号
	 */
	public void logout() {
		clearCookie();
		DaoLoginUser.getInstance().logout();
		MyApp.loginUser = null;
		if (MyApp.httpClient.getCookie() != null) {
			MyApp.httpClient.getCookie().clear();
		}
	}

	/**
	 * 初始化账户信息
	 * 
	 * @param cgi
	 */
	public void initAccount(CGI001 cgi) {
		// MyApp.loginUser points at the response's extras object itself, marked as logged in.
		MyApp.loginUser = cgi.getExtras();
		MyApp.loginUser.setLogin(true);
		MyApp.httpClient.setCookie(cgi.getExtras().getCookieMap());
		SharedPreferencesUtils.put("ID_CURRENT_USER_LIVING_IN_CODE", cgi.getExtras().getLivingIn());
	}

	/**
	 * 清空cookie
	 */
	public void clearCookie() {
		// Only the key list is emptied; the cookie values stay in preferences. getLocalCookie
		// still returns an empty map afterwards.
		SharedPreferencesUtils.put("ID_COOKIE_IDS", "");
	}

	/**
	 * 保存cookie
	 * 
	 * @param cookieMap
	 */
	public void saveCookie(Map<String, String> cookieMap) {
		// A null map leaves the previously stored cookies untouched.
		if (cookieMap != null) {
			StringBuffer cookieKeys = new StringBuffer();

			for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
				cookieKeys.append(entry.getKey() + ",");
				SharedPreferencesUtils.put(entry.getKey(), entry.getValue());
			}
			// Replaces the whole key list, so keys from an earlier login that are absent now are
			// no longer read back.
			SharedPreferencesUtils.put("ID_COOKIE_IDS", cookieKeys.toString());
		}
	}
	
	private UserLoginUtils() {
	}
	
	public static UserLoginUtils getInatance() {
		if (manager == null) {
			manager = new UserLoginUtils();
		}
		return manager;
	}
}
