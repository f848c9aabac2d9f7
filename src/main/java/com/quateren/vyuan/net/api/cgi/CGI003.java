package com.quateren.vyuan.net.api.cgi;

/**
 * 快捷登陆,更新个人信息
 * 
 */
public class CGI003 extends CGI001 {

}
