/*
 * Profile response mapped by Gson. The "data" object splits into four parts: the user's profile as
 * display texts and as dictionary codes, and the wanted mate as codes and as texts.
 * @SerializedName binds server keys such as "userId" or "workCity" to differently named fields,
 * while the other fields use their own names as keys. Any part whose key is absent stays null and
 * absent primitive fields keep 0, so callers check before use. Only PhotoInfo and Location are
 * Serializable.
 */
package com.quateren.vyuan.net.api.cgi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 查询用户资料 (own profile without params, another user's with userId)
 *
 */
public class CGI044 extends CGI {

	/**
	 * Gson binds the response's "data" object to this field; this class adds nothing beyond its
	 * getter.
	 */
	@SerializedName("data")
	private CGI044_C01 extras;

	/**
	 * Null when the response has no "data" object.
	 */
	public CGI044_C01 getExtras() {
		return extras;
	}

	/**
	 * Display and code forms come in pairs, UserDetail with UserCode and MateDetail with MateCode.
	 * Each is a separate object that may be present without the other.
	 */
	public static class CGI044_C01 {
		private UserDetail userDetail;
		private UserCode userCode;
		private MateCode mateCode;
		private MateDetail mateDetail;

		public UserDetail getUserDetail() {
			return userDetail;
		}

		public UserCode getUserCode() {
			return userCode;
		}

		public MateCode getMateCode() {
			return mateCode;
		}

		public MateDetail getMateDetail() {
			return mateDetail;
		}
	}

	/**
	 * The profile as shown: texts, not codes. uid is read from "userId", name from "nickname",
	 * signature from "introduce", sex from "gender", livingIn from "workCity", isVip from
	 * "isVipUser" and isMms from "isReplyUser".
	 */
	public static class UserDetail {
		@SerializedName("userId")
		private String uid;
		@SerializedName("nickname")
		private String name;
		@SerializedName("introduce")
		private String signature; //内心独白
		@SerializedName("gender")
		private int sex; //性别
		/**
		 * Age and height are ints here, while MateCode keeps its bounds as strings.
		 */
		private int age;
		private int height;
		/**
		 * birthday is kept as the server's string, with no parsing here.
		 */
		private String birthday;
		@SerializedName("workCity")
		private String livingIn; //城市名称
		private String marriage;
		private String education;
		private String nation;
		private String occupation;
		private String salary;
		private String bloodType;
		private String house;
		private String car;
		private String avatar;
		@SerializedName("isVipUser")
		private int isVip;
		@SerializedName("isReplyUser")
		private int isMms;
		/**
		 * photoCount is a server count; nothing here derives it from the size of photoList.
		 */
		private int photoCount;
		/**
		 * The three counters are plain numbers from the server; nothing here resets or changes
		 * them.
		 */
		private int attentionCount; //我喜欢的人数
		private int attentionedTipCount; //新的喜欢我
		private int visitedTipCount; //新的访客
		/**
		 * Null when the key is absent; an empty array gives an empty list.
		 */
		private ArrayList<PhotoInfo> photoList;

		public String getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		/**
		 * The setters change only this object; nothing here sends the change to the server.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public int getSex() {
			return sex;
		}

		public int getAge() {
			return age;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getLivingIn() {
			return livingIn;
		}

		public void setLivingIn(String livingIn) {
			this.livingIn = livingIn;
		}

		public String getMarriage() {
			return marriage;
		}

		public String getEducation() {
			return education;
		}

		public String getNation() {
			return nation;
		}

		public String getOccupation() {
			return occupation;
		}

		public String getSalary() {
			return salary;
		}

		public String getBloodType() {
			return bloodType;
		}

		public String getHouse() {
			return house;
		}

		public String getCar() {
			return car;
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

		public int getPhotoCount() {
			return photoCount;
		}

		public int getAttentionCount() {
			return attentionCount;
		}

		public int getAttentionedTipCount() {
			return attentionedTipCount;
		}

		public int getVisitedTipCount() {
			return visitedTipCount;
		}

		public ArrayList<PhotoInfo> getPhotoList() {
			return photoList;
		}
	}

	/**
	 * The profile as dictionary keys (decimal strings); livingIn is the 8-digit city code, read
	 * from "workCity".
	 */
	public static class UserCode {
		/**
		 * Same key "workCity" as UserDetail.livingIn, but here it holds the city code, not the
		 * name.
		 */
		@SerializedName("workCity")
		private String livingIn;
		private String marriage;
		private String education;
		private String nation;
		private String occupation;
		private String salary;
		private String bloodType;
		private String house;
		private String car;

		public String getLivingIn() {
			return livingIn;
		}

		public void setLivingIn(String livingIn) {
			this.livingIn = livingIn;
		}

		public String getMarriage() {
			return marriage;
		}

		public void setMarriage(String marriage) {
			this.marriage = marriage;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(String education) {
			this.education = education;
		}

		public String getNation() {
			return nation;
		}

		public void setNation(String nation) {
			this.nation = nation;
		}

		public String getOccupation() {
			return occupation;
		}

		public void setOccupation(String occupation) {
			this.occupation = occupation;
		}

		public String getSalary() {
			return salary;
		}

		public void setSalary(String salary) {
			this.salary = salary;
		}

		public String getBloodType() {
			return bloodType;
		}

		public void setBloodType(String bloodType) {
			this.bloodType = bloodType;
		}

		public String getHouse() {
			return house;
		}

		public void setHouse(String house) {
			this.house = house;
		}

		public String getCar() {
			return car;
		}

		public void setCar(String car) {
			this.car = car;
		}
	}

	/**
	 * The wanted mate as codes; an empty value or "0" means any. sex is read from "gender",
	 * livingIn1 from "workCity1".
	 */
	public static class MateCode {
		/**
		 * Unlike UserDetail.sex this is a string, so an empty value can stand for any and a
		 * missing key stays null.
		 */
		@SerializedName("gender")
		private String sex;
		private String photo;
		/**
		 * Kept as strings, so "0", "" and a missing key (null) remain three distinct states for
		 * callers to test.
		 */
		private String age1;
		private String age2;
		private String height1;
		private String height2;
		private String education1;
		private String education2;
		@SerializedName("workCity1")
		private String livingIn1;

		public String getSex() {
			return sex;
		}

		public String getPhoto() {
			return photo;
		}

		public String getAge1() {
			return age1;
		}

		public void setAge1(String age1) {
			this.age1 = age1;
		}

		public String getAge2() {
			return age2;
		}

		public void setAge2(String age2) {
			this.age2 = age2;
		}

		public String getHeight1() {
			return height1;
		}

		public void setHeight1(String height1) {
			this.height1 = height1;
		}

		public String getHeight2() {
			return height2;
		}

		public void setHeight2(String height2) {
			this.height2 = height2;
		}

		public String getEducation1() {
			return education1;
		}

		public void setEducation1(String education1) {
			this.education1 = education1;
		}

		public String getEducation2() {
			return education2;
		}

		public void setEducation2(String education2) {
			this.education2 = education2;
		}

		public String getLivingIn1() {
			return livingIn1;
		}

		public void setLivingIn1(String livingIn1) {
			this.livingIn1 = livingIn1;
		}
	}

	/**
	 * The wanted mate as display texts; livingIn1..3 are read from "workCity1".."workCity3".
	 */
	public static class MateDetail {
		/**
		 * Texts for the same fields as MateCode, plus up to three cities from "workCity1" to
		 * "workCity3"; it has no setters, so it is read-only here.
		 */
		private String age1;
		private String age2;
		private String height1;
		private String height2;
		private String education1;
		private String education2;
		@SerializedName("workCity1")
		private String livingIn1;
		@SerializedName("workCity2")
		private String livingIn2;
		@SerializedName("workCity3")
		private String livingIn3;

		public String getAge1() {
			return age1;
		}

		public String getAge2() {
			return age2;
		}

		public String getHeight1() {
			return height1;
		}

		public String getHeight2() {
			return height2;
		}

		public String getEducation1() {
			return education1;
		}

		public String getEducation2() {
			return education2;
		}

		public String getLivingIn1() {
			return livingIn1;
		}

		public String getLivingIn2() {
			return livingIn2;
		}

		public String getLivingIn3() {
			return livingIn3;
		}
	}

	/**
	 * avatar is 1 for the current avatar photo, verified 2 while the photo awaits review.
	 */
	public static class PhotoInfo implements Serializable {

		/**
		 * A fixed serialVersionUID keeps serialized PhotoInfo readable after recompiles, as long
		 * as the fields stay compatible.
		 */
		private static final long serialVersionUID = -2817593530114863125L;

		private String photoId;
		private String photo; //图片地址
		/**
		 * Both are ints compared against fixed codes, avatar 1 and verified 2 as the class comment
		 * gives; other values are not interpreted here.
		 */
		private int avatar;
		private int verified;

		public String getPhotoId() {
			return photoId;
		}

		public String getPhoto() {
			return photo;
		}

		public int getAvatar() {
			return avatar;
		}

		public int getVerified() {
			return verified;
		}
	}

	/**
	 * A negative value means the position is unknown.
	 */
	public static class Location implements Serializable {

		/**
		 * Fixed for the same reason as PhotoInfo's, so stored Location objects deserialize across
		 * builds.
		 */
		private static final long serialVersionUID = 5402317948861420711L;

		/**
		 * Gson fills these from "longitude" and "latitude"; a missing key leaves 0.0.
		 */
		private double longitude;
		private double latitude;

		public double getLongitude() {
			return longitude;
		}

		public double getLatitude() {
			return latitude;
		}
	}
}
