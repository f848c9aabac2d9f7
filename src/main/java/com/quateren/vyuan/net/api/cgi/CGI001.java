package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 登陆,登陆用户信息
 *
 */
public class CGI001 extends CGI {

	@SerializedName("data")
	private CGI001_C01 extras;

	/**
	 * Client-side fields, transient so Gson leaves them alone: the login screens set them before
	 * UserLoginUtils stores the account.
	 */
	private transient String uid;
	private transient String pwd;
	private transient boolean rememberPassword;
	private transient String openId;
	private transient String accessToken;
	private transient long expiresIn;
	private transient boolean autoCreatePwd;

	public CGI001_C01 getExtras() {
		return extras;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public boolean isAutoCreatePwd() {
		return autoCreatePwd;
	}

	public void setAutoCreatePwd(boolean autoCreatePwd) {
		this.autoCreatePwd = autoCreatePwd;
	}

	/**
	 * The logged-in user (MyApp.loginUser). uid comes from "userId", name from "nickname", sex
	 * from "gender", livingIn from "workCity", pwd from "password", amount from "goldAmount",
	 * isVip from "isVipUser" and isMms from "isReplyUser".
	 */
	public static class CGI001_C01 implements Serializable {

		private static final long serialVersionUID = 4260851387307195622L;

		@SerializedName("userId")
		private String uid;
		@SerializedName("nickname")
		private String name;
		@SerializedName("gender")
		private int sex; //性别 1男 2女
		@SerializedName("workCity")
		private String livingIn; //城市代码
		@SerializedName("password")
		private String pwd;
		private int photoCount;
		@SerializedName("goldAmount")
		private double amount; //金币余额
		@SerializedName("isVipUser")
		private int isVip;
		@SerializedName("isReplyUser")
		private int isMms;
		private boolean isFirstLogin;
		private HashMap<String, String> cookieMap;
		/**
		 * Set by the client once the account is in use.
		 */
		private boolean login;

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public int getSex() {
			return sex;
		}

		public String getLivingIn() {
			return livingIn;
		}

		public String getPwd() {
			return pwd;
		}

		public int getPhotoCount() {
			return photoCount;
		}

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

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

		public boolean isFirstLogin() {
			return isFirstLogin;
		}

		public HashMap<String, String> getCookieMap() {
			return cookieMap;
		}

		public void setLogin(boolean login) {
			this.login = login;
		}
	}
}
