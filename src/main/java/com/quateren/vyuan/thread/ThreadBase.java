/*
 * Serves as a base AsyncTask that produces a CGI and observes a ThreadObserver for cancellation.
 * onPostExecute stamps the result with the api id and hands it to the listener. update cancels the
 * task when the broadcast id matches this api while it is still running.
 */
package com.quateren.vyuan.thread;

import android.os.AsyncTask;

import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;

import java.util.Observable;
import java.util.Observer;

public abstract class ThreadBase extends AsyncTask<String, Object, CGI> implements Observer {
	protected ThreadPostListener threadPostListener = null;
	protected RequestApi api;
	public ThreadBase(RequestApi api, ThreadPostListener threadPostListener) {
		super();
		this.api = api;
		this.threadPostListener = threadPostListener;
	}

	@Override
	protected void onPostExecute(CGI cgi) {
		super.onPostExecute(cgi);
		// A null result skips the stamp but is still passed on, so the listener must handle null.
		if(cgi != null) {
			cgi.setThreadId(api.id());
		}
		threadPostListener.onResult(cgi);
	}

	@Override
	public void update(Observable observable, Object data) {
		if(api.id() == (Integer) data && getStatus() == Status.RUNNING) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener
			// is not notified.
			this.cancel(true);
		}
	}
}
