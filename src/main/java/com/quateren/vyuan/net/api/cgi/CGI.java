/*
 * Base of the response objects: Gson fills ret from the JSON key status and memo from msg, and the
 * is-methods classify ret against the fixed codes. api, threadId and requestId carry no
 * annotation, so under default naming Gson binds them only to keys of those exact names.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.utils.AppLog;

public class CGI {
	
	public static final int RET_SUCCESS = 1;
	public static final int RET_FAILED = -1;
	public static final int RET_NODATA = -2;
	public static final int RET_EXCEPTION = -3;
	public static final int RET_ENDPAGE = 11;
	
	private RequestApi api;

	/**
	 * If status is missing, ret stays 0, which matches none of the codes, so all four is-methods
	 * return false.
	 */
	@SerializedName("status")
	private int ret;
	
	@SerializedName("msg")
	private String memo;
	private int threadId;
	private long requestId;
	
	public RequestApi getApi() {
		return api;
	}

	public void setApi(RequestApi api) {
		this.api = api;
	}

	public int getRet() {
		return ret;
	}
	
	public void setRet(int ret) {
		this.ret = ret;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getThreadId() {
		return threadId;
	}
	
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
	
	public boolean isRetSuccess() {
		return (RET_SUCCESS == ret);
	}

	public long getRequestId() {
		return requestId;
	}
	
	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	/**
	 * Both -1 and -3 count as failure; -2 and 11 do not.
	 */
	public boolean isRetFailed() {
		return (RET_EXCEPTION == ret || RET_FAILED == ret);
	}
	
	public boolean isRetNoData() {
		return (RET_NODATA == ret);
	}

	public boolean isRetEndPage(){
		return (RET_ENDPAGE == ret);
	}

	@Override
	public String toString() {
		// getClass() gives the runtime subclass, so a CGI028 logs under the name CGI028.
		return AppLog.getJsonLogs(this.getClass().getSimpleName(), "ret", ret, 
									"message", memo,
									"threadId", threadId,
									"requestId", requestId,
									"api", api);
	}
	
}
