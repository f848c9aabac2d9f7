/*
 * Reports analytics events to Umeng through MobclickAgent, using EventCount constant names as
 * event ids. The two-key overload joins the names with an underscore, so onEvent(ctx, ActLogin,
 * BtnLogin) sends "ActLogin_BtnLogin". The class only adds static helpers and enums.
 */
package com.quateren.vyuan.utils;

import android.content.Context;

import com.quateren.vyuan.net.api.cgi.CGI;
import com.umeng.analytics.MobclickAgent;

public class UmengUtils extends CGI {

	public static void onEvent(Context ctx, EventCount eventKey) {
		// Without an override, an enum's toString() returns the constant name, so the id matches
		// the declared identifier.
		MobclickAgent.onEvent(ctx, eventKey.toString());
	}

	public static void onEvent(Context ctx, EventCount eventKey,
			EventCount action) {
		MobclickAgent.onEvent(ctx, eventKey.toString() + "_" + action.toString());
	}

	/**
	 * Has no constants, so it cannot be passed a value.
	 */
	public static enum EventTotal {

	}


	/**
	 * Each constant's name is sent verbatim as an event id, so renaming one changes the id
	 * recorded in Umeng.
	 */
	public static enum EventCount {

		SearchFragment,

		MmsFragment,

		MeFragment,

		PriceFragment,


		ActMyProfile,

		ActOtherProfile,

		ActMms,

		ActInstallDialog,

		ActPhotoDialog,

		ActMyCorp,

		ActPhotoView,

		ActHistoryList,

		ActPayOrder,
		
		ActWel,
		
		ActReg,

		ActRegQQ,

		ActLogin,

		BtnRegQQ,

		BtnRegOther,

		BtnLogin,

		BtnLike,

		BtnHi,

		BtnMms,

		BtnFilter,

		BtnFilterSearch,

		IntoRegQQ,

		RegQQComplate,

		IntoRegOther,

		RegOtherS1Complate,

		RegOtherS2Complate,

		RegCancel,

		IntoOProfile,

		IntoSystemMms,

		IntoMms,

		IntoMmsUnRead,

		IntoMyProfile,

		IntoMeLike,

		IntoLikeMe,

		IntoMember,

		IntoGBPrice,

		IntoVistor,

		IntoFeedback,

		IntoSetting,

		IntoAbout,

		IntoPhotoView,

		BtnUploadAvatar,

		BtnUploadPhoto,

		BtnTakePhoto,

		BtnChoiceGallary,

		EditProfile,

		EditMate,

		IntoChangePwd,

		InstallApk,

		IntoInstallDialog,

		CheckVersion,

		NoLoadFinish,

		MaxPhoto,

		UploadSuccessSysCorp,

		UploadSuccessMyCorp,

		ShowBuyDialog,

		ShowSendGoldCoinDialog,

		IntoPriceList,

		BtnBuyVipVisitor,

		BtnBuyVipLikeMe,

		NotifyMmsRec,

		NotifyMmsShow,

		setTagFailed,

		setTagSuccess,
		
		mmsSend,
		
		mmsResend,
		
		IntoPayOrder,
		
		payOrderSuccess,
		
		GoldSendMms
		
	}

}
