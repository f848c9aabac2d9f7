/*
 * Issues HTTP requests for RequestApi endpoints in one of two ways. One runs on a background
 * HttpRequestThread and passes its CGI result to a ThreadRunListener; the other runs through
 * Request on the caller's thread. A lazily created singleton serves both.
 */
package com.quateren.vyuan.utils;

import com.quateren.vyuan.net.HttpRequestMethod;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.thread.HttpRequestThread;
import com.quateren.vyuan.thread.ThreadPostListener;
import com.quateren.vyuan.thread.ThreadRunListener;

import java.util.Arrays;

public class RequestUtils implements HttpRequestMethod {
    private static final String TAG = "RequestUtils";

    private static RequestUtils mManager = null;

    private RequestUtils() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized RequestUtils getInstance() {
        if (mManager == null) {
            mManager = new RequestUtils();
        }
        return mManager;
    }

    /**
     * Does nothing when taskExecuteListener is null. Otherwise it wraps the listener so that
     * exceptions from onComplate are logged with the result's thread id instead of propagating,
     * and builds the task. It then asks onThreadCreateable, with api.id(), whether to run it; only
     * a true answer logs the request and executes the task with params.
     */
    public void requestData(RequestApi api, String reruestMethod, final ThreadRunListener taskExecuteListener,
                            Class<? extends CGI> commonClass, String... params) {
        if (taskExecuteListener != null) {
            ThreadPostListener taskPostListener = new ThreadPostListener() {
                @Override
                public void onResult(CGI result) {
                    try {
                        taskExecuteListener.onComplate(result);
                    } catch (Exception e) {
                        AppLog.e(TAG, "任务执行错误：thread="
                                + result.getThreadId(), e);
                    }
                }
            };
            HttpRequestThread task = new HttpRequestThread(api, reruestMethod,
                    taskPostListener, commonClass);
            boolean isCreateable = taskExecuteListener
                    .onThreadCreateable(api.id(), task);
            if (AppLog.ENABLE_I && isCreateable) {
                String logs = AppLog.getJsonLogs("同步请求:", "url", api.api(),
                        "isCreateable", isCreateable, "reruestMethod",
                        reruestMethod, "commonClass",
                        commonClass.getSimpleName(), "params",
                        Arrays.toString(params));
                AppLog.i(TAG, logs);
            }
            if (isCreateable) {
                task.execute(params);
            }

        }
    }

    public void requestData(RequestApi api, String reqeustMethod,
                            final ThreadRunListener taskExecuteListener,
                            Class<? extends CGI> commonClass) {
        // Passes an empty parameter array rather than null.
        requestData(api, reqeustMethod, taskExecuteListener, commonClass,new String[]{});
    }

    /**
     * Runs on the calling thread and returns whatever Request.request() produces.
     */
    public CGI requestDataSync(RequestApi api, String reqeustMethod,
                                      Class<? extends CGI> commonClass, String... params) {
        return new Request(api, reqeustMethod, commonClass, params).request();
    }


}
