package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 搜索用户列表
 *
 */
public class CGI035 extends CGI {

	@SerializedName("data")
	private ArrayList<CGI035_C01> extras;

	public ArrayList<CGI035_C01> getExtras() {
		return extras;
	}

	/**
	 * Keys as in CGI012.MmsItem: uid is read from "userId", name from "nickname", sex from
	 * "gender", isVip from "isVipUser", isMms from "isReplyUser" and livingIn (a city name) from
	 * "workCity"; LocationInfo keeps its capitalised key.
	 */
	public static class CGI035_C01 {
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
		private int age;
		private int height;
		private int photoCount;
		private String education;
		@SerializedName("workCity")
		private String livingIn;
		private CGI044.Location LocationInfo;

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

		public int getAge() {
			return age;
		}

		public int getHeight() {
			return height;
		}

		public int getPhotoCount() {
			return photoCount;
		}

		public String getEducation() {
			return education;
		}

		public String getLivingIn() {
			return livingIn;
		}

		public CGI044.Location getLocationInfo() {
			return LocationInfo;
		}
	}
}
