/*
 * On any broadcast it receives, starts MainCheckService with no action, which only logs. It then
 * asks SystemUISettingService to re-check the push alias, passing the logged-in user so tags can
 * be built.
 */
package com.quateren.vyuan.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quateren.vyuan.app.MyApp;

public class MainReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent checkRecommend = new Intent(context, MainCheckService.class);
		context.startService(checkRecommend);

		/*
		 * 检查推送别名
		 */
		Intent setAliasService = new Intent(context, SystemUISettingService.class);
		setAliasService.putExtra(SystemUISettingService.EXTRA_ACTION, SystemUISettingService.ACTION_CHECK_ALIAS);
		setAliasService.putExtra(SystemUISettingService.EXTRA_LOGIN_ACCOUNT, MyApp.loginUser);
		context.startService(setAliasService);
	}

}
