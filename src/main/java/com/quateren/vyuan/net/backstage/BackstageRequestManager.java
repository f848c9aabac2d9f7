/*
 * Runs queued background requests one at a time on a single worker thread, which starts when the
 * singleton is first created. Callers add a RequestBackstage through requestDataByBackstage, which
 * appends under the queue's monitor and notifies the worker. The worker pops the highest-priority
 * item and performs a POST Request. It then stamps the resulting CGI with the api id and request
 * id and passes it to runCallbackListener, which decides whether the listener runs on the UI
 * thread or on the worker. The queue object is the lock that producers and the worker share.
 */
package com.quateren.vyuan.net.backstage;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.AppLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 后台请求管理器
 */
public class BackstageRequestManager {

    private static final String TAG = "BackstageRequestManager";
    private static final boolean DEBUG = true;

    private static BackstageRequestManager manager;
    private BackstageRequestThread thread;

    /**
     * Guarded by its own monitor; every read and write synchronizes on it.
     */
    private LinkedList<RequestBackstage> backstageQueue;

    private BackstageRequestManager() {
        backstageQueue = new LinkedList<>();
        thread = new BackstageRequestThread();
        thread.start();
    }

    /**
     * Synchronized so that concurrent first calls build one manager and therefore one worker
     * thread.
     */
    public static synchronized BackstageRequestManager getInstance() {
        if (manager == null) {
            manager = new BackstageRequestManager();
        }
        return manager;
    }

    /**
     * 执行请求完成后的回调。
     * 监听为未结束的Activity或可见的Fragment时，在主线程中回调；
     * 否则直接在请求线程中回调。
     *
     * @param request
     * @param cgi
     * @throws Exception
     */
    private void runCallbackListener(RequestBackstage request, CGI cgi) throws Exception {
        // With a null listener the result is dropped and no callback runs.
        if (request.getListener() != null) {
            if (request.getListener() instanceof Activity) {
                Activity act = (Activity) request.getListener();
                // A finishing Activity falls through to the request-thread callback below instead
                // of posting to the UI.
                if (!act.isFinishing()) {
                    act.runOnUiThread(new RunOnUiThread(request.getApi(), cgi, request.getListener()));
                    return;
                }
            } else if (request.getListener() instanceof Fragment) {
                Fragment fragment = (Fragment) request.getListener();
                // A Fragment that is not visible also falls through to the request-thread
                // callback.
                if (fragment.isVisible()) {
                    fragment.getActivity().runOnUiThread(new RunOnUiThread(request.getApi(), cgi, request.getListener()));
                    return;
                }
            }
            // Reached for listeners that are neither an Activity nor a Fragment, or whose UI is
            // finishing or not visible. It runs on the worker thread, so the listener must not
            // touch views here.
            request.getListener().onComplateRunOnRequestThread(request.getApi(), cgi); // 界面不可用时在请求线程中回调
        }
    }

    /**
     * 描述：按优先级从队列中取后台请求，队列为空时返回null
     **/
    private RequestBackstage pop() {
        RequestBackstage request;
        synchronized (backstageQueue) {
            if (backstageQueue.size() > 0) {
                // The whole list is re-sorted on each pop so the head has the highest priority.
                // The sort is stable, so equal priorities keep insertion order. Example:
                // priorities 10, 20, 10 become 20, then the first 10, then the second 10.
                Collections.sort(backstageQueue, new Comparator<RequestBackstage>() {

                    @Override
                    public int compare(RequestBackstage lhs, RequestBackstage rhs) {
                        // Descending order: a larger priority number is served earlier.
                        return rhs.getPriority() - lhs.getPriority();
                    }
                });
                request = backstageQueue.remove();
            } else {
                request = null;
            }
        }
        return request;
    }

    /**
     * 描述：将请求加入后台队列并唤醒请求线程
     **/
    public void requestDataByBackstage(RequestBackstage request) {
        // Null requests are ignored instead of queued.
        if (request == null) return;
        synchronized (backstageQueue) {
            backstageQueue.add(request);
            // Wakes the worker if it is blocked in wait() on this same monitor.
            backstageQueue.notify();
        }
    }


    private class BackstageRequestThread extends Thread {

        @Override
        public void run() {
            while (true) {
                AppLog.d(TAG, "BackstageRequestThread Running");
                RequestBackstage request;
                synchronized (backstageQueue) {
                    // pop synchronizes on the same queue again; the lock is re-entrant, so this
                    // does not block.
                    request = pop();
                    if (request == null) {
                        AppLog.d(TAG, "BackstageRequestThread Request prepared:[null]");
                    } else {
                        AppLog.d(TAG, "BackstageRequestThread Request prepared:[" + request.getApi().id() + "]");
                    }
                    // wait() releases the monitor so producers can enqueue. After a notify or an
                    // interrupt, the loop goes round and pops again.
                    if (null == request) {
                        try {
                            backstageQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The network call and the callback run outside the lock, so enqueueing is not
                // blocked while a request is in flight.
                if (request != null) {
                    AppLog.d(TAG, "BackstageRequestThread Request [start]");

                    // Always sent as POST; getCgi supplies the response class that Request builds.
                    CGI cgi = new Request(request.getApi(), "POST", request.getCgi(), request.getParams()).request();
                    // The api id and the caller's request id let listeners match the result to the
                    // request that produced it.
                    cgi.setThreadId(request.getApi().id());
                    cgi.setRequestId(request.getRequestId());

                    try {
                        runCallbackListener(request, cgi);
                    } catch (Exception e) {
                        AppLog.e(TAG, "callback error:", e);
                    }
                    AppLog.d(TAG, "BackstageRequestThread Request [finish]");
                }
            }
        }
    }

    /**
     * Carries the api, result and listener onto the UI thread for onComplateRunOnUiThread.
     */
    public static class RunOnUiThread implements Runnable {

        private RequestApi api;
        private CGI cgi;
        private OnBackstageRequestListener listener;

        RunOnUiThread(RequestApi api, CGI cgi, OnBackstageRequestListener listener) {
            this.api = api;
            this.cgi = cgi;
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onComplateRunOnUiThread(api, cgi);
        }
    }

}
