/*
 * Abstract fragment base that tracks its own background threads and sends network requests with
 * itself as the callback. Before a thread starts, onThreadCreateable refuses an id that is still
 * running in this fragment; otherwise the task is registered with the app-wide thread observer and
 * stored in this fragment's queue under that id. Results reach onComplate, which removes the task
 * from the queue and shows error messages. onDetach cancels and unregisters every task still
 * queued.
 */
package com.quateren.vyuan.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.backstage.OnBackstageRequestListener;
import com.quateren.vyuan.net.backstage.RequestBackstage;
import com.quateren.vyuan.thread.ThreadBase;
import com.quateren.vyuan.thread.ThreadRunListener;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.RequestUtils;
import com.quateren.vyuan.utils.ToastUtils;

public abstract class FragmentCommonThread extends FragmentCommon implements ThreadRunListener,
		OnBackstageRequestListener {

	private final static String TAG = "FragmentCommonThread";

	/**存放活动线程的列队*/
	private SparseArray<ThreadBase> taskQueue = new SparseArray<ThreadBase>();

	@Override
	public boolean onThreadCreateable(int threadId, ThreadBase task) {
		ThreadBase taskInMap = taskQueue.get(threadId);//从fragment所持有的任务队列中找到和线程id相同的任务
		// A task is refused only while the stored one is unfinished; for example, if id 5 is still
		// running, a second id 5 is rejected, but once it is FINISHED the new task overwrites it.
		if (taskInMap != null && taskInMap.getStatus() != AsyncTask.Status.FINISHED) {
			AppLog.w(TAG, "Repeat the task presented in this fragment threadId=" + threadId);
			return false;
		}
		MyApp.threadObserver.addObserver(task);//把新的任务放入全局任务管理器，也一并放入fragment自身的任务队列
		taskQueue.put(threadId, task);
		return true;
	}

	@Override
	public void onDetach() {
		if (taskQueue != null && taskQueue.size() > 0) {
			int size = taskQueue.size();
			for (int i = 0; i < size; i++) {
				// keyAt gives the thread id, which is then used both to cancel the global thread
				// and to look up the task to unregister.
				Integer threadId = taskQueue.keyAt(i);
				MyApp.threadObserver.cancelThread(threadId);
				MyApp.threadObserver.deleteObserver(taskQueue.get(threadId));
			}
			// Clearing the queue means a fragment that is attached again starts with no stale ids.
			taskQueue.clear();
		}
		super.onDetach();
	}

	/**
	 * 异步请求数据（单一）
	 * 
	 * @param api
	 *            api接口
	 * @param requestMethod
	 *            请求方式
	 * @param cgiCls
	 *            cgi类型
	 * @param params
	 *            参数组
	 */
	public void requestAsync(final RequestApi api, String requestMethod, Class<? extends CGI> cgiCls, String... params) {
		// This fragment is passed as the listener, so results come back through the onComplate
		// callbacks.
		RequestUtils.getInstance().requestData(api, requestMethod, this, cgiCls, params);
	}

	public void requestAsync(final RequestApi api, String requestMethod, Class<? extends CGI> cgiCls) {
		RequestUtils.getInstance().requestData(api, requestMethod, this, cgiCls);
	}

	public void requestAsync(final RequestApi api, Class<? extends CGI> cgiCls, String... params) {
		// Overloads without a request method send "POST".
		requestAsync(api, "POST", cgiCls, params);
	}

	public void requestAsync(final RequestApi api, Class<? extends CGI> cgiCls) {
		requestAsync(api, "POST", cgiCls);
	}

	/**
	 * 发起一次后台请求
	 * 
	 * @param api
	 * @param cgiCls
	 * @param params
	 */
	public void requestDataBackstage(RequestApi api, Class<? extends CGI> cgiCls, String... params) {
		// Without an explicit id, the backstage request uses id 0.
		requestDataBackstage(0, api, cgiCls, params);
	}

	/**
	 * 请求后台数据 传入请求ID
	 * 
	 * @param requestId
	 * @param api
	 * @param cgiCls
	 * @param params
	 */
	public void requestDataBackstage(int requestId, RequestApi api, Class<? extends CGI> cgiCls, String... params) {
		// The fragment is the callback for the backstage request, so its result also ends in
		// onComplate.
		MyApp.getBackstageRequestManager().requestDataByBackstage(
				new RequestBackstage(requestId, api, cgiCls, this, params));
	}

	/**
	 * 接收到cgi数据回调事件
	 */
	@Override
	public void onComplate(CGI cgi) {
		// 从队列中删除该任务
		taskQueue.remove(cgi.getThreadId());
		// 返回码为-3或-1且带有提示信息时显示提示
		if ((cgi.getRet() == CGI.RET_EXCEPTION || cgi.getRet() == CGI.RET_FAILED)
				&& !TextUtils.isEmpty(cgi.getMemo())) {
			ToastUtils.showToast(cgi.getMemo());
		}
	}

	/**
	 * 请求线程完成
	 */
	@Override
	public void onComplateRunOnRequestThread(RequestApi api, CGI cgi) {

	}

	/**
	 * UI线程接受到数据
	 */
	@Override
	public void onComplateRunOnUiThread(RequestApi api, CGI cgi) {
		// Results delivered on the UI thread go through onComplate, so a subclass overriding it
		// should call super to keep the queue entry removed and the error toast shown.
		onComplate(cgi);
	}
}
