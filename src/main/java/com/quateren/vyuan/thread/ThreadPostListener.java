package com.quateren.vyuan.thread;

import com.quateren.vyuan.net.api.cgi.CGI;

/**
 * Thread任务执行完成后的回调类，返回回调类
 */
public interface ThreadPostListener {

	/**
	 * Called by ThreadBase from onPostExecute on the main thread, with a CGI that may be null.
	 */
	void onResult(CGI cgi);
}
