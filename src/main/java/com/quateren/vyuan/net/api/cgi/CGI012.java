/*
 * Response for the newest message contacts: the JSON data array becomes extras, one MmsItem per
 * contact. Both classes are Serializable with fixed serialVersionUID values, and MmsItem renames
 * several JSON keys while the rest bind by field name.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询最新短信联系人列表
 *
 */

public class CGI012 extends CGI implements Serializable {

	/**
	 * Java serialization writes only fields declared in this class and below; CGI is not
	 * Serializable, so ret, memo and the other inherited fields come back at their defaults after
	 * deserialization.
	 */
	private static final long serialVersionUID = 1052236706744140435L;

	@SerializedName("data")
	private ArrayList<MmsItem> extras;

	public ArrayList<MmsItem> getExtras() {
		return extras;
	}

	public void setExtras(ArrayList<MmsItem> extras) {
		this.extras = extras;
	}

	/**
	 * Keys renamed here are userId, nickname, workCity, isVipUser, isReplyUser and gender; every
	 * other field expects a JSON key spelled like the field.
	 */
	public static class MmsItem implements Serializable {

		private static final long serialVersionUID = -5055451144953350028L;

		@SerializedName("userId")
		private String uid; //用户ID
		@SerializedName("nickname")
		private String name; //姓名
		@SerializedName("workCity")
		private String livingIn; //工作城市
		private String avatar; //头像地址
		private String marriage; //婚姻情况
		private String salary;

		private int age; //年龄
		private int height; //身高
		private int locked; //是否被锁
		@SerializedName("isVipUser")
		private int isVip; //是否是vip
		@SerializedName("isReplyUser")
		private int isMms; //是否是短信用户
		@SerializedName("gender")
		private int sex; //性别
		private int notReadCount; //有多少未读
		private String education; //教育程度
		private int dataType; //数据类型
		private String emailSummary;
		private int emailType;
		/**
		 * The field name starts with a capital, so under default naming the JSON key must be
		 * LocationInfo; its shape comes from CGI044.Location.
		 */
		private CGI044.Location LocationInfo;
		private String sendTime;
		/**
		 * A numeric send time beside the string sendTime; nothing here derives one from the other,
		 * so they agree only if both are set.
		 */
		private long _sendTime;
		/**
		 * Gson binds this only when the JSON has an isSelected key; otherwise it stays false.
		 */
		private boolean isSelected;

		public long get_sendTime() {
			return _sendTime;
		}

		public void set_sendTime(long _sendTime) {
			this._sendTime = _sendTime;
		}

		public String getEmailSummary() {
			return emailSummary;
		}

		public void setEmailSummary(String emailSummary) {
			this.emailSummary = emailSummary;
		}

		public int getEmailType() {
			return emailType;
		}

		public void setEmailType(int emailType) {
			this.emailType = emailType;
		}

		public int getDataType() {
			return dataType;
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		public CGI044.Location getLocationInfo() {
			return LocationInfo;
		}

		public void setLocationInfo(CGI044.Location locationInfo) {
			// The parameter differs from the field only in case, which is why the unqualified
			// assignment reaches the field; naming the parameter LocationInfo would make it assign
			// to itself.
			LocationInfo = locationInfo;
		}

		public String getMarriage() {
			return marriage;
		}
		public void setMarriage(String marriage) {
			this.marriage = marriage;
		}

		public int getIsMms() {
			return isMms;
		}

		public void setIsMms(int isMms) {
			this.isMms = isMms;
		}

		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getAvatar() {
			return avatar;
		}
		
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		
		public int getAge() {
			return age;
		}
		
		public void setAge(int age) {
			this.age = age;
		}
		
		public int getHeight() {
			return height;
		}
		
		public void setHeight(int height) {
			this.height = height;
		}
		
		public String getLivingIn() {
			return livingIn;
		}
		
		public void setLivingIn(String livingIn) {
			this.livingIn = livingIn;
		}

		public int getLocked() {
			return locked;
		}

		public void setLocked(int locked) {
			this.locked = locked;
		}

		public String getSendTime() {
			return sendTime;
		}

		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}

		public int getNotReadCount() {
			return notReadCount;
		}

		public void setNotReadCount(int notReadCount) {
			this.notReadCount = notReadCount;
		}

		public int getIsVip() {
			return isVip;
		}

		public void setIsVip(int isVip) {
			this.isVip = isVip;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(String education) {
			this.education = education;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public String getSalary() {
			return salary;
		}

		public void setSalary(String salary) {
			this.salary = salary;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

}
