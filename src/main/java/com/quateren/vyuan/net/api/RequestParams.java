/*
 * Names of request parameters: each constant carries the key string sent to the server, and get()
 * returns it. In every constant the key is spelled exactly like the constant name.
 */
package com.quateren.vyuan.net.api;

public enum RequestParams {
	account("account"),
	password("password"),
	openId("openId"),
	accessToken("accessToken"),
	nickname("nickname"),
	gender("gender"),
	year("year"),
	month("month"),
	day("day"),
	workCity("workCity"),
	workCity1("workCity1"),
	height("height"),
	regType("regType"),
	userId("userId"),
	longitude("longitude"),
	latitude("latitude"),
    age1("age1"),
    age2("age2"),
    marriage("marriage"),
    height1("height1"),
	height2("height2"),
	salary("salary"),
	education2("education2"),
	education1("education1"),
	isAvatar("isAvatar"),
	avatar("avatar"),
	pageIndex("pageIndex"),
	objMemberId("objMemberId"),
	startIndex("startIndex"),
	photo("photo"),
	education("education"),
	nation("nation"),
	occupation("occupation"),
	bloodType("bloodType"),
	house("house"),
	car("car"),
	introduce("introduce"),
	photoId("photoId"),
	objUserId("objUserId"),
	content("content"),
	oldPassword("oldPassword"),
	newPassword("newPassword"),
	productId("productId"),
	money("money"),
	cardNo("cardNo"),
	cardPwd("cardPwd"),
	cardType("cardType"),
	type("type"),
	detail("detail"),
	sendByJinbi("sendByJinbi");

	/**
	 * Kept apart from name(), so a constant can be renamed in Java while the key the server
	 * receives stays as written here.
	 */
	private final String param;

	RequestParams(String param) {
		this.param = param;
	}

	public String get(){
		return param;
	}
}
