/*
 * Balance response in three levels: data becomes extras, whose serviceTime holds vip and mms
 * periods, each a CGI028_C01_01 with start and end strings. The two lower classes sit beside
 * CGI028_C01 in CGI028 rather than inside it.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

public class CGI028 extends CGI {

	@SerializedName("data")
	private CGI028_C01 extras;

	public CGI028_C01 getExtras() {
		return extras;
	}

	public void setExtras(CGI028_C01 extras) {
		this.extras = extras;
	}

	public static class CGI028_C01 {
		@SerializedName("isVipUser")
		private int isVip;
		@SerializedName("isReplyUser")
		private int isMms;
		/**
		 * Gson leaves any object whose key is absent as null, so serviceTime, vip and mms each
		 * need a null check before use.
		 */
		private ServiceTime serviceTime;
		private double account;

		public int getIsVip() {
			return isVip;
		}

		public void setIsVip(int isVip) {
			this.isVip = isVip;
		}

		public int getIsMms() {
			return isMms;
		}

		public void setIsMms(int isMms) {
			this.isMms = isMms;
		}

		public double getAccount() {
			return account;
		}

		public void setAccount(double account) {
			this.account = account;
		}

		public ServiceTime getServiceTime() {
			return serviceTime;
		}

		public void setServiceTime(ServiceTime serviceTime) {
			this.serviceTime = serviceTime;
		}
	}

	public static class ServiceTime {
		private CGI028_C01_01 vip;
		@SerializedName("reply")
		private CGI028_C01_01 mms;

		public CGI028_C01_01 getMms() {
			return mms;
		}

		public void setMms(CGI028_C01_01 mms) {
			this.mms = mms;
		}

		public CGI028_C01_01 getVip() {
			return vip;
		}

		public void setVip(CGI028_C01_01 vip) {
			this.vip = vip;
		}
	}

	public static class CGI028_C01_01 {
		@SerializedName("beginDate")
		private String start;
		@SerializedName("endDate")
		private String end;

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}
	}
}
