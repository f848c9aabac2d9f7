/*
 * Runs a Request as an AsyncTask, using the api, HTTP method and response CGI class given at
 * construction. The strings passed to execute() become the request params in doInBackground.
 * ThreadBase then delivers the result on the main thread.
 */
package com.quateren.vyuan.thread;

import com.quateren.vyuan.net.HttpRequestMethod;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;

public class HttpRequestThread extends ThreadBase implements HttpRequestMethod {

	public static final String TAG = "HttpRequestThread";

	private Class<? extends CGI> responseEntity;
	private RequestApi api;
	private String requestMethod;

	public HttpRequestThread(RequestApi api, String requestMethod, ThreadPostListener taskPostListener, Class<? extends CGI> responseCls) {
		super(api, taskPostListener);
		this.api = api;
		this.requestMethod = requestMethod;
		this.responseEntity = responseCls;
	}

	@Override
	protected CGI doInBackground(final String... params) {
		return new Request(this.api, this.requestMethod, this.responseEntity, params).request();
	}
}
