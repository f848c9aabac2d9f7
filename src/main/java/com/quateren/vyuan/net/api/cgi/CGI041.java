package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 喜欢我的人列表
 *
 */
public class CGI041 extends CGI {

	@SerializedName("data")
	private CGI041_C01 extras;

	public CGI041_C01 getExtras() {
		return extras;
	}

	/**
	 * One page of the list; rowCount is the server's total.
	 */
	public static class CGI041_C01 {
		private ArrayList<CGI041_C01_01> list;
		private int rowCount;

		public ArrayList<CGI041_C01_01> getList() {
			return list;
		}

		public int getRowCount() {
			return rowCount;
		}
	}

	/**
	 * A row of the list: the same keys as a row of CGI040.
	 */
	public static class CGI041_C01_01 extends CGI040.CGI040_C01 {
	}
}
