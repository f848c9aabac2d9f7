package com.quateren.vyuan.ui;

/**
 * 需注册Fragment的Activity接口
 */
public interface CommonFragmentTabListener {
	
	/**
	 * 注册
	 * @param fragment
	 */
	public void registerFragment(FragmentCommon fragment);
	
	/**
	 * 反注册
	 * @param fragment
	 */
	public void unregisterFragment(FragmentCommon fragment);
}
