package com.quateren.vyuan.net.api.cgi;

/**
 * 自动登陆
 *
 */
public class CGI004 extends CGI001 {
	
}
