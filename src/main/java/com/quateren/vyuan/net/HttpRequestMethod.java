/*
 * createUriRequest builds a form POST for POST and a GET for anything else.
 */
package com.quateren.vyuan.net;

public interface HttpRequestMethod {

	public final static String HTTP_METHOD_POST = "POST";

	public final static String HTTP_METHOD_GET = "GET";
}
