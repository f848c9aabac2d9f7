package com.quateren.vyuan.net.backstage;

import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;

/**
 * 后台请求监听类
 * 用于获取请求完成的反馈
 */
public interface OnBackstageRequestListener{

    /**
     * 完成请求并在主线程中返回结果
     * @param api
     * @param cgi
     */
    public void onComplateRunOnUiThread(RequestApi api, CGI cgi);

    /**
     * 完成请求并在请求线程中返回结果
     * @param api
     * @param cgi
     */
    public void onComplateRunOnRequestThread(RequestApi api, CGI cgi);

}
