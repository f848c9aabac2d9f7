package com.quateren.vyuan.net;

/**
 * 网络状态监听
 * 
 */
public interface NetworkStatusListener
{
	/**
	 * 网络状态改变
	 */
	public void onNetworkStatusChanged(boolean isNetAvailable, int netType);
}
