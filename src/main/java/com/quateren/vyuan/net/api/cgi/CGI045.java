package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 最近访客列表
 *
 */
public class CGI045 extends CGI {

	@SerializedName("data")
	private CGI045_C01 extras;

	public CGI045_C01 getExtras() {
		return extras;
	}

	/**
	 * One page of the list; rowCount is the server's total.
	 */
	public static class CGI045_C01 {
		private ArrayList<CGI045_C01_01> list;
		private int rowCount;

		public ArrayList<CGI045_C01_01> getList() {
			return list;
		}

		public int getRowCount() {
			return rowCount;
		}
	}

	/**
	 * A row of the list: the keys of a row of CGI040, with the time of the last visit.
	 */
	public static class CGI045_C01_01 extends CGI040.CGI040_C01 {
		private long _lastVisitTime; //毫秒

		public long get_lastVisitTime() {
			return _lastVisitTime;
		}
	}
}
