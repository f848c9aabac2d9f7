package com.quateren.vyuan.net.api.cgi;

/**
 * 快捷登陆
 * 
 */
public class CGI002 extends CGI001 {

}
