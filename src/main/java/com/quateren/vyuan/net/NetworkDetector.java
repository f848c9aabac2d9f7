/*
 * Tracks whether the device has a usable network and tells registered listeners when that changes.
 * As a broadcast receiver, onReceive checks connectivity through ConnectivityManager and keeps the
 * result in the static isAvaliable flag and in MyApp.isNetworkAvaliable. It then calls listeners
 * with the new state and Connectivity.getConnectType. Listeners sit in a static list shared by
 * every instance, so a registration lasts until unregister is called. Static helpers also report
 * whether a connected active network exists, the active network's type name, and whether Wi-Fi is
 * set never to sleep.
 */
package com.quateren.vyuan.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.AppLog;

import java.util.ArrayList;

public class NetworkDetector extends BroadcastReceiver
{
	/** 0 = invalid */
	public static final int NETWORKTYPE_INVALID = 0;
	/**1 = wifi */
	public static final int NETWORKTYPE_WIFI = 1;
	/**2 = 2g*/
	public static final int NETWORKTYPE_2G = NETWORKTYPE_INVALID + 2;
	/** 3 = 3g */
	public static final int NETWORKTYPE_3G = NETWORKTYPE_INVALID + 3;
	/** 4 = other */
	public static final int NETWORKTYPE_OTHER = NETWORKTYPE_INVALID + 4;

	private static String TAG = "NetworkDetector";

	private static ArrayList<NetworkStatusListener> mListenerList = new ArrayList<NetworkStatusListener>();

	/** 注册监听对象 **/
	public static void registerNetworkStatusListener(NetworkStatusListener listener)
	{

		// Duplicates are found with equals, so a listener registered twice is still notified only
		// once.
		if (!mListenerList.contains(listener))
			mListenerList.add(listener);
	}

	/** 解除注册监听对象 **/
	public static void unregisterNetworkStatusListener(NetworkStatusListener listener)
	{
		mListenerList.remove(listener);
	}

	/** 当前网络状态 **/
	private static boolean isAvaliable = false;

	/**
	 * The network counts as usable only when an active network exists and is both available and
	 * connected; otherwise this logs and returns false.
	 */
	public static synchronized boolean isNetworkAvaliable(Context context)
	{
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected())
		{
			result = true;
		}
		else
		{
			AppLog.e(TAG, "网络不可用");
		}
		return result;
	}
	/**
	 * Does the same check as the context variant, but takes the context from MyApp.appContext, so
	 * that must already be set.
	 */
	public static boolean isNetworkAvaliable()
	{
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) MyApp.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isAvailable() && info.isConnected())
		{
			result = true;
		}
		else
		{
			AppLog.e(TAG, "网络不可用");
		}
		return result;
	}

	/**
	 * 网络设置是否为"一直保持连接"
	 */
	public static boolean isWifiAlwaysConnect(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, or a non-Wi-Fi one below, the answer is true; only an active
		// Wi-Fi network can give false.
		if (netInfo == null)
		{
			return true;
		}
		if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			// If the setting is absent, the default policy is used, which differs from NEVER, so
			// the method returns false.
			int sleepPolicy = Settings.System.getInt(context.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			return sleepPolicy == Settings.System.WIFI_SLEEP_POLICY_NEVER;
		}
		return true;
	}

	public static String getNetworkName()
	{
		String ret = "无网络信息";
		ConnectivityManager connectivityManager = (ConnectivityManager) MyApp.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		
		if (netInfo == null)
		{
			return ret;
		}
		ret = netInfo.getTypeName();
		return ret;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// 如果是gtalkservice连上
		if ("android.intent.action.GTALK_CONNECTED".equals(action))
		{
			AppLog.i(TAG, "网络已连接");
			// This branch marks the network available and notifies every listener even when it was
			// already available.
			isAvaliable = true;
			MyApp.isNetworkAvaliable = isAvaliable;
			// 通知网络状态改变
			for (NetworkStatusListener listener : mListenerList)
			{
				listener.onNetworkStatusChanged(isAvaliable, Connectivity.getConnectType(context));
			}
		}
		else
		{
			boolean nextIsAvaliable = isNetworkAvaliable(context);
			MyApp.isNetworkAvaliable = nextIsAvaliable;
			AppLog.i(TAG, "网络变化 原状态是否可用:" +
					isAvaliable + ">>>>>>切换后状态是否可用:" + nextIsAvaliable);// 网络是否可用

			// Listeners hear only real changes; because the two values differ here, flipping
			// isAvaliable makes it equal nextIsAvaliable.
			if (isAvaliable != nextIsAvaliable)
			{
				isAvaliable = isAvaliable ? false : true;
				// 通知网络状态改变
				for (NetworkStatusListener listener : mListenerList)
				{
					listener.onNetworkStatusChanged(isAvaliable, Connectivity.getConnectType(context));
				}
			}
		}
	}

}
