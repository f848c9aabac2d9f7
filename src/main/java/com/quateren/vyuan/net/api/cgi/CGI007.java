package com.quateren.vyuan.net.api.cgi;

/**
 * 编辑个人信息,注册
 *
 */
public class CGI007 extends CGI001 {
	
}
