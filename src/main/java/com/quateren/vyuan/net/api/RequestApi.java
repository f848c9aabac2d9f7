/*
 * Catalogue of server endpoints: each constant pairs an integer id with a relative script path,
 * read back through id() and api(). Both are fixed in the constructor, while tag is a mutable slot
 * on the constant itself.
 */
package com.quateren.vyuan.net.api;

public enum RequestApi {

	/**
	 * Paths are relative, with no host and no leading slash.
	 */
	queryLogin(1, "api/cgi1.cgi"),
	queryloginQQ(2, "api/cgi2.cgi"),
	editloginQQSaveProfile(3, "api/cgi3.cgi"),
	queryloginAuto(4, "api/cgi4.cgi"),//自动登录
	editRegister(7, "api/cgi7.cgi"),
	editSayHi(8, "api/cgi8.cgi"),
	queryMmsUnReadCount(9, "api/cgi9.cgi"),
	editMmsSend(10, "api/cgi10.cgi"),
	queryMmsConv(12, "api/cgi12.cgi"),
	deleteMmsConv(13, "api/cgi13.cgi"),
	queryMmsConvDetail(14, "api/cgi14.cgi"),
	editAddLbs(16, "api/cgi16.cgi"),
	editBuyProductByMobileCard(22, "api/cgi22.cgi"),
	queryAlipayOrder(23, "api/cgi23.cgi"),
	queryAlipayMiniOrder(24, "api/cgi24.cgi"),
	queryAlipayWapOrder(25, "api/cgi25.cgi"),
	queryProductVipList(26, "api/cgi26.cgi"),
	queryProductMmsList(27, "api/cgi27.cgi"),
	queryMemberBalance(28, "api/cgi28.cgi"),
	editPhotoUpload(29, "api/cgi29.cgi"),
	editPhotoSetAvatar(30,"api/cgi30.cgi"),
	queryPhotoList(31,"api/cgi31.cgi"),
	deletePhoto(32,"api/cgi32.cgi"),
	querySearchListById(33,"api/cgi33.cgi"),
	querySearchGetSetting(34,"api/cgi34.cgi"),
	querySearchListBySetting(35,"api/cgi35.cgi"),
	querySysConfig(36,"api/cgi36.cgi"),
	queryVersion(37,"api/cgi37.cgi"),
	editLike(38, "api/cgi38.cgi"),
	deleteLike(39, "api/cgi39.cgi"),
	queryLikeList(40, "api/cgi40.cgi"),
	queryLikeMeList(41, "api/cgi41.cgi"),
	editMateProfile(42,"api/cgi42.cgi"),
	editProfile(43,"api/cgi43.cgi"),
	queryProfile(44,"api/cgi44.cgi"),
	queryVisitMeList(45,"api/cgi45.cgi"),
	editPasswrod(46,"api/cgi46.cgi"),
	editBuyProductByGoldCoin(500,"api/cgi47.cgi"),
	editFeedback(500,"api/cgi500.cgi"),
	queryProductGoldCoin(500,"api/cgi500.cgi");

	private final int id;
	private final String api;
	/**
	 * An enum constant exists once per class loader, so a tag set on a constant is seen by every
	 * later getTag call on that same constant until it is overwritten; it starts as null.
	 */
	private Object tag;

	/**
	 * Runs once per constant when the enum class initialises; id and api are final, so they cannot
	 * change afterwards.
	 */
	RequestApi(int id, String api) {
		this.id = id;
		this.api = api;
	}

	public int id(){
		return id;
	}

	public String api(){
		return api;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
