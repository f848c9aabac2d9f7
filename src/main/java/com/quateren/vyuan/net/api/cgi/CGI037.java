/*
 * Latest-version response: Gson reads "data" into extras. It holds the version name, package
 * address and release notes, plus forceUpdate, where 1 marks a forced upgrade.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

/**
 * 查询最新版本
 *
 */
public class CGI037 extends CGI {

	@SerializedName("data")
	private CGI037_C01 extras;

	public CGI037_C01 getExtras() {
		return extras;
	}

	public static class CGI037_C01 {
		private String version; //版本名
		private String url; //安装包地址
		private int forceUpdate; //1 强制升级
		private String content; //更新说明

		public String getVersion() {
			return version;
		}

		public String getUrl() {
			return url;
		}

		public int getForceUpdate() {
			return forceUpdate;
		}

		public String getContent() {
			return content;
		}
	}
}
