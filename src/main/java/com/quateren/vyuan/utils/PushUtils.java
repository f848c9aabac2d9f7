/*
 * Starts the JPush client and registers push aliases by handing them to SystemUISettingService.
 * initPushClient sets debug mode from MyApp.APP_DEBUG and initializes the SDK; it registers alias
 * "0" only when no previous login user id is stored.
 */
package com.quateren.vyuan.utils;

import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.background.SystemUISettingService;

public class PushUtils {
    public static void initPushClient() {
        JPushInterface.setDebugMode(MyApp.APP_DEBUG);
        JPushInterface.init(MyApp.appContext);
        String privousLoginUserId = SharedPreferencesUtils.getString(SharedPreferencesIds.ID_PRIVIOUS_LOGIN_USER_ID,
                null);
        if (TextUtils.isEmpty(privousLoginUserId)) {
            setJpushAlias("0");
        }
    }

    public static final void setJpushAlias(String alias) {
        {
            // Null or empty aliases are ignored; otherwise the service receives the action, the
            // alias and MyApp.loginUser as extras.
            if (!TextUtils.isEmpty(alias)) {
                Intent setAliasService = new Intent(MyApp.appContext, SystemUISettingService.class);
                setAliasService.putExtra("extra_action",
                        "action.service.alias.set");
                setAliasService.putExtra("extra_alias",
                        alias);
                setAliasService.putExtra("EXTRA_LOGIN_ACCOUNT",
                        MyApp.loginUser);
                MyApp.appContext.startService(setAliasService);
            }
        }
    }
}
