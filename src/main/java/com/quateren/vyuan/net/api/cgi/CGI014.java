package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;
import com.quateren.vyuan.database.DaoMmsLocal.MmsLocal;

import java.util.ArrayList;

/**
 * 查询短信会话详情
 *
 */
public class CGI014 extends CGI {

	@SerializedName("data")
	private CGI014_C01 extras;

	public CGI014_C01 getExtras() {
		return extras;
	}

	/**
	 * userInfo is the logged-in user, objUserInfo the other side of the conversation, emailList
	 * one page of messages, newest first.
	 */
	public static class CGI014_C01 {
		private User userInfo;
		private User objUserInfo;
		private ArrayList<MmsBoxItem> emailList;

		public User getUserInfo() {
			return userInfo;
		}

		public User getObjUserInfo() {
			return objUserInfo;
		}

		public ArrayList<MmsBoxItem> getEmailList() {
			return emailList;
		}
	}

	/**
	 * uid is read from "userId", name from "nickname", sex from "gender" and isVip from
	 * "isVipUser".
	 */
	public static class User {
		@SerializedName("userId")
		private String uid;
		@SerializedName("nickname")
		private String name;
		@SerializedName("gender")
		private int sex; //性别
		private String avatar; //头像地址
		@SerializedName("isVipUser")
		private int isVip;
		private int sendFlag; //1 可以直接发信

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

		public int getSendFlag() {
			return sendFlag;
		}
	}

	/**
	 * One message. emailType "1" is written by the logged-in user, "2" received. status,
	 * requestId, showTime and mmsLocal are client-side (transient) and only set on local rows.
	 */
	public static class MmsBoxItem {
		private String emailId;
		private String contentId;
		private String emailType;
		private String content;
		private long _sendTime; //毫秒
		private transient boolean showTime;
		private transient int status; //1 发送中 2 发送失败
		private transient long requestId;
		private transient MmsLocal mmsLocal;

		public String getEmailId() {
			return emailId;
		}

		public void setEmailId(String emailId) {
			this.emailId = emailId;
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

		public String getEmailType() {
			return emailType;
		}

		public void setEmailType(String emailType) {
			this.emailType = emailType;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long get_sendTime() {
			return _sendTime;
		}

		public void set_sendTime(long _sendTime) {
			this._sendTime = _sendTime;
		}

		public boolean isShowTime() {
			return showTime;
		}

		public void setShowTime(boolean showTime) {
			this.showTime = showTime;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public long getRequestId() {
			return requestId;
		}

		public void setRequestId(long requestId) {
			this.requestId = requestId;
		}

		public MmsLocal getMmsLocal() {
			return mmsLocal;
		}

		public void setMmsLocal(MmsLocal mmsLocal) {
			this.mmsLocal = mmsLocal;
		}

		/**
		 * Two rows are the same message when they carry the same emailId, so a page that
		 * overlaps the list adds no duplicates.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof MmsBoxItem) || emailId == null) {
				return false;
			}
			return emailId.equals(((MmsBoxItem) o).emailId);
		}

		@Override
		public int hashCode() {
			return emailId == null ? 0 : emailId.hashCode();
		}
	}
}
