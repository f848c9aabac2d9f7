/*
 * Gson-read response that carries a version number and, under the JSON key "data", lists of key
 * and text entries grouped by a string name.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地数据字典. "data" maps each subclass (education, marriage, ...) to its entries.
 */
public class CGI604 extends CGI {

	/**
	 * Read only through getVersion; nothing in this class compares it.
	 */
	private int version;

	@SerializedName("data")
	private HashMap<String, ArrayList<CGI604_C01>> extras;

	public int getVersion() {
		return version;
	}

	public HashMap<String, ArrayList<CGI604_C01>> getExtras() {
		return extras;
	}

	/**
	 * One entry: a numeric key and its display text. The setters let entries be built in code as
	 * well as by Gson.
	 */
	public static class CGI604_C01 {
		private long key;
		private String value;

		public long getKey() {
			return key;
		}

		public void setKey(long key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
