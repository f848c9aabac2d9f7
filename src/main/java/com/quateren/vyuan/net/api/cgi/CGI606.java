package com.quateren.vyuan.net.api.cgi;

import java.io.Serializable;

/**
 * 推送消息. Read by Gson from the push extras; it travels in an Intent, hence Serializable.
 */
public class CGI606 implements Serializable {

	private static final long serialVersionUID = 6060385316514917442L;

	private int tran_code; //交易码
	private String from_id; //发送者ID
	private String title;
	private String subtitle;

	public int getTran_code() {
		return tran_code;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
