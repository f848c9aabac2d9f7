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
	 * Keys as in CGI012.MmsItem: uid is read from "userId", name from "nickname", sex from
	 * "gender", isVip from "isVipUser", isMms from "isReplyUser"; LocationInfo keeps its
	 * capitalised key.
	 */
	public static class CGI041_C01_01 {
		@SerializedName("userId")
		private String uid;
		@SerializedName("nickname")
		private String name;
		@SerializedName("gender")
		private int sex; //性别
		private String avatar;
		@SerializedName("isVipUser")
		private int isVip;
		@SerializedName("isReplyUser")
		private int isMms;
		private String age;
		private String height;
		private int photoCount;
		private int locked; //14 或 15 为被锁
		private CGI044.Location LocationInfo;
		private long _attentionTime; //毫秒

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public int getSex() {
			return sex;
		}

		public String getAvatar() {
			return avatar;
		}

		public int getIsVip() {
			return isVip;
		}

		public int getIsMms() {
			return isMms;
		}

		public String getAge() {
			return age;
		}

		public String getHeight() {
			return height;
		}

		public int getPhotoCount() {
			return photoCount;
		}

		public int getLocked() {
			return locked;
		}

		public CGI044.Location getLocationInfo() {
			return LocationInfo;
		}

		public long get_attentionTime() {
			return _attentionTime;
		}
	}
}
