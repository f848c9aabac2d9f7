/*
 * A base activity for screens that make network requests. It tracks background tasks by id in
 * taskQueue and refuses a new task while one with the same id is unfinished. Each accepted task is
 * registered with the app-wide thread observer. On destroy, every tracked task is cancelled and
 * unregistered. Results reach onComplate, which shows the server memo for failure, exception and
 * no-data replies; subclasses override it and call super. Requests can go out directly as POST or
 * through the backstage request manager.
 */
package com.quateren.vyuan.ui;

import android.os.AsyncTask;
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

/**
 * Activity with some thread action
 * 
 */
public abstract class ActivityCommonThread extends ActivityCommon implements ThreadRunListener, OnBackstageRequestListener {

	private static final String TAG = "ActivityBaseTask";

	/** Store this activity all task
	 *  Must add task to this Map**/
	protected SparseArray<ThreadBase> taskQueue = new SparseArray<ThreadBase>();

	@Override
	public boolean onThreadCreateable(int threadId, ThreadBase task) {
		boolean needNewThread = true;
		ThreadBase taskInMap = taskQueue.get(threadId);
		// A task that has reached FINISHED does not block a new one with the same id.
		if (taskInMap != null && taskInMap.getStatus() != AsyncTask.Status.FINISHED) {
			AppLog.w(TAG, "Repeat the task presented in this activity threadId=" + threadId);
			needNewThread = false;
		} else {
			MyApp.threadObserver.addObserver(task);
			taskQueue.put(threadId, task);
		}
		return needNewThread;
	}

	@Override
	public void onComplate(CGI cgi) {
		// Success and any other return code fall to default and show nothing.
		switch (cgi.getRet()) {
		case CGI.RET_EXCEPTION:
		case CGI.RET_FAILED:
			showToast(cgi.getMemo());
			break;

		case CGI.RET_NODATA:
			showToast(cgi.getMemo());
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onComplateRunOnRequestThread(RequestApi api, CGI commonEntity) {
	}

	/**
	 * 默认调用{@link #onComplate(CGI)}<br>
	 * 
	 * @param api
	 * @param commonEntity
	 */
	@Override
	public void onComplateRunOnUiThread(RequestApi api, CGI commonEntity) {
		onComplate(commonEntity);
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so super.onDestroy always runs.
		try {
			if (taskQueue != null && taskQueue.size() > 0) {
				int size = taskQueue.size();
				for (int i = 0; i < size; i++) {
					// keyAt returns the threadId the task was stored under, which is also the id
					// cancelled on the observer.
					Integer key = taskQueue.keyAt(i);
					MyApp.threadObserver.cancelThread(key);
					MyApp.threadObserver.deleteObserver(taskQueue.get(key));
				}
				taskQueue.clear();
			}
		} catch (Exception e) {}
		super.onDestroy();
	}

	public void requestDataBackstage(RequestApi api, Class<? extends CGI> commonEntity, String... params){
		// Uses request id 0.
		requestDataBackstage(0, api, commonEntity, params);
	}
	
	/**
	 * backstage request
	 * @param reqeustId
	 * @param api
	 * @param commonEntity
	 * @param params
	 */
	public void requestDataBackstage(long reqeustId, RequestApi api, Class<? extends CGI> commonEntity, String... params){
		// Passes this as the listener, so results come back through the OnBackstageRequestListener
		// callbacks.
		MyApp.getBackstageRequestManager().requestDataByBackstage(
				new RequestBackstage(reqeustId, api, commonEntity, this, params));
	}
	
	
	public void requestData(RequestApi api, Class<? extends CGI> commonEntity, String... params) {
		// Always sends POST with this activity as the thread listener.
		RequestUtils.getInstance().requestData(api, "POST", this, commonEntity, params);
	}
	
	
}
