/*
 * A base fragment that keeps a reference to its ActivityCommon host between onAttach and onDetach.
 * When the host implements CommonFragmentTabListener, the fragment registers with it on attach and
 * unregisters on detach. It passes synchronous requests to RequestUtils and starts activities for
 * result, asking the host to play an enter animation. It can also wrap a subclass's content view
 * in a SwipeRefreshLayout whose pull gesture calls onLoadRefreshData. Subclasses fill in
 * onRefreshTitleBar, called on every resume, and onLoadRefreshData.
 */
package com.quateren.vyuan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.RequestUtils;
import com.quateren.vyuan.view.UIKyeDownListener;

public class FragmentCommon extends Fragment implements UIKyeDownListener {

	/**
	 * This is null before attach, after detach, and for hosts that are not ActivityCommon;
	 * getCommonActivity returns that null as is.
	 */
	private ActivityCommon mCommonActivity;

	protected FragmentCommonTab mParentFragment;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null && activity instanceof ActivityCommon) {
			mCommonActivity = (ActivityCommon) activity;
			if (mCommonActivity instanceof CommonFragmentTabListener) {
				((CommonFragmentTabListener) mCommonActivity).registerFragment(this);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mCommonActivity != null) {
			// Unregisters with the same host it registered with in onAttach, then drops the
			// reference.
			if (mCommonActivity instanceof CommonFragmentTabListener) {
				((CommonFragmentTabListener) mCommonActivity).unregisterFragment(this);
			}
			mCommonActivity = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs the title-bar hook each time the fragment resumes, so a subclass's title is
		// refreshed when its tab comes back.
		onRefreshTitleBar();
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	public void onRefreshTitleBar(){
	}

	/**
	 * 获得附属activity
	 * 
	 * @return
	 */
	protected ActivityCommon getCommonActivity() {
		return mCommonActivity;
	}

	/**
	 * 返回监听事件
	 * 
	 * @return
	 */
	@Override
	public boolean onKeyDonw(int keyCode) {
		return false;
	}

	/**
	 * 设置HomeFragment
	 * 
	 * @param fragment
	 */
	public void setBaseFragment(FragmentCommonTab fragment) {
		mParentFragment = fragment;
	}

	/**
	 * 获取HomeFragment
	 */
	public FragmentCommonTab getBaseFragment() {
		return mParentFragment;
	}

	/**
	 * 同步请求数据
	 * 
	 * @param cgi
	 * @return
	 */
	public CGI requestDataSync(RequestApi api, String reqestMethod, Class<? extends CGI> cgi, String... params) {
		// Passes straight to the RequestUtils singleton and returns its result unchanged.
		return RequestUtils.getInstance().requestDataSync(api, reqestMethod, cgi, params);
	}

	/**
	 * 同步请求数据
	 * 
	 * @param cgi
	 * @return
	 */
	public CGI requestDataSync(RequestApi api, Class<? extends CGI> cgi, String... params) {
		// Uses "POST" as the request method.
		return requestDataSync(api, "POST", cgi, params);
	}

	/**
	 * 通过startActivityForResult跳转到另一个Activity
	 */
	public void gotoActivityForResult(Context from, Class<? extends Activity> to, int requestCode, ActivityCommon.ScreenAnim... anim) {
		Intent intent = new Intent(from, to);
		startActivityForResult(intent, requestCode);
		// The varargs array is empty when no animation is given. Only the first element is used,
		// and it is applied through the host after startActivityForResult.
		if (anim != null && anim.length > 0) {
			getCommonActivity().inActivityAnim(anim[0]);
		}
	}

	/**
	 * 通过startActivityForResult跳转到另一个Activity
	 */
	public void gotoActivityForResult(Intent intent, int requestCode, ActivityCommon.ScreenAnim... anim) {
		startActivityForResult(intent, requestCode);
		if (anim != null && anim.length > 0) {
			getCommonActivity().inActivityAnim(anim[0]);
		}
	}
	
	
	//////////////////////////////SwipeRefreshLayout///////////////////////////////////
	
	private SwipeRefreshLayout swipeRefreshLayout;
	
	public View onCreateSwipeRefreshView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, View contentView) {
		
		// Inflating with a null parent means the wrapper's root layout parameters from XML are not
		// applied until it is attached by the caller, which should return this from onCreateView.
		ViewGroup rootSwipeLayout = (ViewGroup) inflater.inflate(R.layout.layout_common_swipe_content_view, null);
		swipeRefreshLayout = (SwipeRefreshLayout) rootSwipeLayout.findViewById(R.id.swipeRefreshLayout);
		FrameLayout swipeContent = (FrameLayout) rootSwipeLayout.findViewById(R.id.swipeContent);
		swipeContent.addView(contentView);
		
		// setColorScheme takes color resource ids, which the four references here are.
		swipeRefreshLayout.setColorScheme(R.color.swipe_refresh_color_1,
				R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3,
				R.color.swipe_refresh_color_4
				);
		swipeRefreshLayout.setOnRefreshListener(onSwipeRefreshListener);
		return rootSwipeLayout; 
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the field turns setRefreshing and setRefreshViewEnable into no-ops once the
		// view is gone, and makes isRefreshing return false.
		swipeRefreshLayout = null;
	}

	public void setRefreshing(boolean refresh){
		// Does nothing when onCreateSwipeRefreshView was never used or the view has been
		// destroyed.
		if(swipeRefreshLayout!=null){
			swipeRefreshLayout.setRefreshing(refresh);
		}
	}
	
	public boolean isRefreshing(){
		return swipeRefreshLayout !=null ? swipeRefreshLayout.isRefreshing() : false;
	}
	
	/**
	 * 是否允许下拉刷新数据
	 * @param enable
	 */
	public void setRefreshViewEnable(boolean enable){
		if(swipeRefreshLayout!=null){
			swipeRefreshLayout.setEnabled(enable);
		}
	}
	
	/**
	 * Every pull-to-refresh gesture is routed to onLoadRefreshData.
	 */
	private SwipeRefreshLayout.OnRefreshListener onSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			onLoadRefreshData();
		}
	};
	
	/**
	 * Empty hook; subclasses load their data here and call setRefreshing(false) when finished.
	 */
	protected void onLoadRefreshData() {
		
	}
}
