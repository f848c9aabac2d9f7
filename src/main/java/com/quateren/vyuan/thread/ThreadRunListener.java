/*
 * Declares a boolean check taking a code and a ThreadBase, plus a completion callback that
 * receives a CGI.
 */
package com.quateren.vyuan.thread;

import com.quateren.vyuan.net.api.cgi.CGI;

/**
 * Thread任务的状态监听类
 */
public interface ThreadRunListener {

	boolean onThreadCreateable(int code, ThreadBase runner);

	void onComplate(CGI cgi);

}
