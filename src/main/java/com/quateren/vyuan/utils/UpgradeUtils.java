/*
 * Decides whether a server-reported app version should prompt an upgrade, shows the upgrade
 * dialog, or starts a silent background download. checkAppUpgrade first validates the CGI037
 * response. It then compares versions with isVersionUpgrade and drops non-forced prompts on the
 * welcome screen, as well as automatic prompts already dismissed today. That dismissal date is
 * written to shared preferences by the dialog's "not now" button. The dialog's upgrade button and
 * slientDownload both check network and external storage, and they start a DownloadFileUtils only
 * while its static isDownload flag is false.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.cgi.CGI037;
import com.quateren.vyuan.ui.ActivityCommon;
import com.quateren.vyuan.ui.ActivityHome;
import com.quateren.vyuan.ui.ActivityWelcome;
import com.quateren.vyuan.view.common.CustomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpgradeUtils {

	private static final String TAG = "UpgradeUtils";
	private static final boolean DEBUG = false;

	/** SD card余量不得低于10M **/
	public static final int MIN_STORAGE_SIZE = 10;

	/**
	 * 检查更新
	 * 
	 * @param activity
	 * @return
	 */
	public static final boolean checkAppUpgrade(ActivityCommon activity, CGI037 cgi,
			boolean isAutoCheck, boolean isHomePage) {
		boolean isUpgrade = false;
		// All four conditions must hold. A null response, null extras, an empty version or URL, or
		// a finishing activity goes to the else branch, which returns false.
		if (cgi != null && cgi.getExtras() != null
				&& !TextUtils.isEmpty(cgi.getExtras().getVersion())
				&& !TextUtils.isEmpty(cgi.getExtras().getUrl())
				&& !activity.isFinishing()) {
			/**
			 * 是否强制更新
			 */
			boolean isForceUpdate = cgi.getExtras().getForceUpdate() == 1 ? true
					: false;
			isUpgrade = true;
			// isVersionUpgrade is false for an equal, older or unparsable server version, so no
			// prompt is shown. Only a manual check (isAutoCheck false) tells the user with a
			// toast.
			if (isUpgrade && !isVersionUpgrade(MyApp.versionName, cgi.getExtras().getVersion())) {
				isUpgrade = false;
				if (!isAutoCheck) {
					ToastUtils.showToast(R.string.STRING_DOWNLOAD_NEW_VERSION);
				}
			}
			// On the welcome screen only a forced update can reach the dialog. A newer but
			// optional version returns false there.
			if (activity instanceof ActivityWelcome && !isForceUpdate) {
				/**
				 * 欢迎界面非强制更新不检查
				 */
				isUpgrade = false;
			} else {
				/**
				 * 当前日期如果是一天之内弹过的就不再弹了
				 */
				String currentDate = CommonUtils.getCurrentDateString();
				/**
				 * 如果不是强制更新，自动检查的版本，默认只允许每天检测提示一次
				 */
				if (isUpgrade && MyApp.isNetworkAvaliable && cgi.getExtras().getForceUpdate() == 0 &&
						isAutoCheck && currentDate.equals(SharedPreferencesUtils.getString("ID_PRIVIOUS_UPGRADE_SHOW_DATE", ""))) {
					// Suppression needs every condition at once: still upgradable, network flag
					// set, not forced, automatic check, and a stored date equal to today. For
					// example, after "not now" was pressed today, an automatic check returns
					// false, but a manual check still shows the dialog.
					isUpgrade = false;
				}
				if (isUpgrade) {
					showUpgradeDialog(activity, cgi, isHomePage);
				}
			}
		} else {
			isUpgrade = false;
			if (!isAutoCheck) {
				ToastUtils.showToast(R.string.STRING_DOWNLOAD_NEW_VERSION);
			}
		}
		// True only when showUpgradeDialog was called.
		return isUpgrade;
	}

	/**
	 * 网络是否可以用
	 * 
	 * @return
	 */
	public static final boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) MyApp.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, so the null check comes
		// before the state checks.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected()) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断网络是否wifi
	 * 
	 * @return
	 */
	public static final boolean isWifiConnected() {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) MyApp.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Same test as isNetworkConnected, with the extra condition that the active network is of
		// Wi-Fi type.
		if (info != null && info.isAvailable() && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI) {
			result = true;
		}
		return result;
	}

	/**
	 * Builds the message as a version header followed by the server's change text, or a generic
	 * text when that is empty. Forced updates get an Exit button, and other updates get a "not
	 * now" button.
	 */
	private static void showUpgradeDialog(final ActivityCommon activity, final CGI037 cgi,
			final boolean isHomePage) {
		/**
		 * 是否强制更新
		 */
		final boolean isForceUpdate = cgi.getExtras().getForceUpdate() == 1 ? true
				: false;
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("(" + MyApp.appContext
				.getString(R.string.STRING_DOWNLOAD_UPGRADE_NEW_VERSION) + "\t" + cgi.getExtras().getVersion()
				+ ")\n");
		if (!TextUtils.isEmpty(cgi.getExtras().getContent())) {
			sBuilder.append(MyApp.appContext
					.getString(R.string.STRING_DOWNLOAD_UPGRADE_NEW_VERSION_DESC)
					+ "\n" + cgi.getExtras().getContent());
		} else {
			sBuilder.append(MyApp.appContext
					.getString(R.string.STRING_DOWNLOAD_UPGRADE_BASE_INFO));
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.STRING_DOWNLOAD_UPGRADE_TITLE))
				.setMessage(sBuilder.toString());
		builder.setPositiveButton(R.string.STRING_DOWNLOAD_UPGRADE_NOW,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An active download only adds a toast here. The checks below still run,
						// and the start at the end is skipped.
						if (DownloadFileUtils.isDownload) {
							ToastUtils.showToast(R.string.STRING_DOWNLOAD_UPGRADING);
						}
						if (!isNetworkConnected()) {
							ToastUtils.showToast(R.string.STRING_DOWNLOAD_UPGRADE_NO_NET);
						} else if (!SDCardUtils.diskSpaceAvailable()) {
							ToastUtils.showToast(R.string.STRING_DOWNLOAD_SD_NOT_EXISTS);
						} else {
							// Less than MIN_STORAGE_SIZE free space only shows a warning; the
							// download below is still started.
							if (getSDFreeSize() < MIN_STORAGE_SIZE) {
								ToastUtils.showToast(R.string.STRING_DOWNLOAD_SD_NOT_EMPTY);
							}
							if (!DownloadFileUtils.isDownload) {
								new DownloadFileUtils(cgi, false).start();
							}
							/**
							 * 强制更新退出整个APP
							 */
							if (isForceUpdate) {
								if (isHomePage) {
									ActivityHome.goOutApp(activity);
								} else {
									activity.finish();
								}
							}
						}
					}
				});
		CustomDialog dialog = null;
		// Both variants are non-cancelable, so the user must press one of the two buttons. With a
		// forced update this means either upgrading or leaving.
		if (isForceUpdate) {
			builder.setNegativeButton(R.string.STRING_DOWNLOAD_UPGRADE_EXIT,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isHomePage) {
								ActivityHome.goOutApp(activity);
							} else {
								activity.finish();
							}
						}
					});
			dialog = builder.create();
			dialog.setCancelable(false);
		} else {
			builder.setNegativeButton(R.string.STRING_DOWNLOAD_UPGRADE_NOT_NOW,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores today's date under the key that checkAppUpgrade reads, which
							// silences further automatic prompts for the rest of the day.
							String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
							SharedPreferencesUtils.put("ID_PRIVIOUS_UPGRADE_SHOW_DATE",
									currentDate);
						}
					});
			dialog = builder.create();
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	/**
	 * 静默下载
	 */
	public static boolean slientDownload(CGI037 cgi) {
		boolean isDownloadStart = false;
		boolean storageAvaiable = true;
		// Missing storage, less than MIN_STORAGE_SIZE megabytes free, or an APK for this version
		// already on disk each block the download. The method returns true only when a new
		// download was started.
		if (!SDCardUtils.diskSpaceAvailable()) {
			storageAvaiable = false;
		} else if (getSDFreeSize() < MIN_STORAGE_SIZE) {
			storageAvaiable = false;
		} else if (upgradeApkExists(cgi.getExtras().getVersion())) {
			storageAvaiable = false;
		}
		if (!storageAvaiable || DownloadFileUtils.isDownload) {
			isDownloadStart = false;
		} else {
			new DownloadFileUtils(cgi, true).start();
			isDownloadStart = true;
		}

		return isDownloadStart;
	}

	public static boolean isSDCardExists() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡可用容量,单位:M
	 */
	public static long getSDFreeSize() {
		// Computes free space as available blocks times block size, truncated to whole megabytes.
		// For example, 5120 free blocks of 4096 bytes give 20971520 bytes, which is 20.
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		return freeBlocks * blockSize / 1024 / 1024;
	}

	/**
	 * 是否需要升级,vLocal当前版本号,vServer服务器版本号
	 * 
	 * @return
	 */
	public static boolean isVersionUpgrade(String vLocal, String vServer) {
		// Compares segment by segment, a missing one counting as 0. "1.2.3" vs "1.3" gives true,
		// and so does "1.2" vs "1.2.1". A non-numeric segment or an empty string gives false.
		boolean isNeedUpgrade = false;
		if (!TextUtils.isEmpty(vLocal) && !TextUtils.isEmpty(vServer)) {
			try {
				String[] vLocalStrings = vLocal.split("\\.");
				String[] vServerStrings = vServer.split("\\.");
				int maxLen = Math.max(vLocalStrings.length, vServerStrings.length);
				// If every segment is equal, the loop ends without a break and the result stays
				// false, so "1.2" against "1.2.0" needs no upgrade.
				for (int i = 0; i < maxLen; i++) {
					int vL = i < vLocalStrings.length ? Integer.parseInt(vLocalStrings[i]) : 0;
					int vS = i < vServerStrings.length ? Integer.parseInt(vServerStrings[i]) : 0;
					if (vS > vL) {
						isNeedUpgrade = true;
						break;
					} else if (vS < vL) {
						isNeedUpgrade = false;
						break;
					}
				}
			} catch (Exception ex) {
				isNeedUpgrade = false;
			}
			return isNeedUpgrade;
		} else {
			return isNeedUpgrade;
		}
	}

	/**
	 * 该版本的升级安装包是否已存在
	 * @param version
	 * @return
	 */
	public static boolean upgradeApkExists(String version) {
		// The file path is PATH_FILE directly concatenated with the version's APK name; no
		// separator is added here.
		File file = new File(SDCardUtils.PATH_FILE + SDCardUtils.getDownloadUpgradeApkName(version));
		return file.exists();
	}
}
