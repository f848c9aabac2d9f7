/*
 * Unread message count response: ret and memo come from CGI, and data carries receiveCount.
 */
package com.quateren.vyuan.net.api.cgi;

/**
 * 查询未读短信数量
 *
 */
public class CGI009 extends CGI {

	/**
	 * Null if the reply has no data key.
	 */
	private CGI009_C01 data;

	public CGI009_C01 getData() {
		return data;
	}

	public void setData(CGI009_C01 data) {
		this.data = data;
	}

	public static class CGI009_C01 {
		private int receiveCount; //未读短信的数量

		public int getReceiveCount() {
			return receiveCount;
		}

		public void setReceiveCount(int receiveCount) {
			this.receiveCount = receiveCount;
		}
	}
}
