/*
 * A transparent activity that hosts one dialog, chosen by EXTRA_TYPE: either an APK install prompt
 * or a camera/gallery chooser for uploading a photo. Any other type, including the default 0,
 * shows nothing. In the photo path the chosen image request returns through onActivityResult,
 * which passes it to ImageUtils. Progress and upload results come back as messages on mUiHandler,
 * which helpers reach through getDialogHandler. That handler dismisses progress, shows the server
 * memo, broadcasts on success and finishes the activity.
 */
package com.quateren.vyuan.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.FileUploadUtils;
import com.quateren.vyuan.utils.ImageUtils;
import com.quateren.vyuan.utils.OnlineUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.view.common.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 业务用的弹窗，可以与其他页面进行交互, 充当dialog的作用
 * 
 * Class Name : ActivityCommonDialog
 * 
 */
public class ActivityCommonDialog extends ActivityCommon {

	private static final String TAG = "ActivityCommonDialog";

	/**
	 * Values for EXTRA_TYPE.
	 */
	public static final int TYPE_UPGRADE = 1;
	public static final int TYPE_UPLOAD_AVATAR = 2;

	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_FORCE_UPDATE = "extra_force_update";
	public static final String EXTRA_IS_AVATAR = "extra_is_avatar";

	/**
	 * Read from the intent in showPhotoDialog and passed to both the camera and gallery requests.
	 */
	private boolean isAvatar;

	/**
	 * Created without a Looper, so it binds to the thread building the activity (the main thread),
	 * and handleMessage runs on the UI thread.
	 */
	private Handler mUiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AppLog.d("my image crop", "what=" + msg.what);
			switch (msg.what) {
			case FileUploadUtils.UPLOAD_FILE_SUCCESS:
			case FileUploadUtils.UPLOAD_FILE_FAILED:

				// Success and failure both dismiss the progress, show a non-empty memo and finish;
				// only success broadcasts and logs the event.
				dismissProgressDialog();
				// msg.obj is expected to be a CGI for both upload outcomes.
				CGI entity = (CGI) msg.obj;
				if (!TextUtils.isEmpty(entity.getMemo())) {
					showToast(entity.getMemo());
				}
				// 177: 上传成功
				if (msg.what == FileUploadUtils.UPLOAD_FILE_SUCCESS) {
					// Notifies receivers registered for this action that a photo upload finished.
					sendBroadcast(new Intent("action.broadcast.photo.upload"));
					UmengUtils.onEvent(ActivityCommonDialog.this, UmengUtils.EventCount.ActPhotoDialog,
							UmengUtils.EventCount.UploadSuccessSysCorp);
				}
				finish();

				break;

			case ImageUtils.SHOW_PROGRESS:
				showProgressDialog();
				break;

			case ImageUtils.DISMISS_PROGRESS:
				dismissProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Lets image and upload helpers post SHOW_PROGRESS, DISMISS_PROGRESS and upload results back
	 * to this activity.
	 */
	public Handler getDialogHandler() {
		return mUiHandler;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		// Keeps the host invisible so only the dialog appears.
		setRootViewBackgroundColor(Color.TRANSPARENT);

		int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
		if (type == TYPE_UPGRADE) {
			// 1 means forced upgrade; any other value is treated as optional.
			int isForceUpdate = getIntent().getIntExtra(EXTRA_FORCE_UPDATE, 0);
			showApkDialog(isForceUpdate);
		} else if (type == TYPE_UPLOAD_AVATAR) {
			showPhotoDialog();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected boolean checkLogin() {
		return false;
	}

	/**
	 * 版本升级的弹框
	 * 
	 * @param isForceUpdate 是否强制升级
	 * 
	 */
	private void showApkDialog(int isForceUpdate) {
		// When this path is empty, the OK button only logs the analytics event and launches
		// nothing.
		final String filePath = getIntent().getStringExtra("extra_download_filepath");
		String cancelButtonText = getString(R.string.STRING_COMMON_CANCEL);
		DialogInterface.OnClickListener cancelListener = null;

		// In a forced upgrade the cancel button is labelled exit and gets a listener that does
		// nothing.
		if (isForceUpdate == 1) {
			// 如果是强制升级，不能返回，取消按钮显示为退出
			cancelButtonText = getString(R.string.STRING_DOWNLOAD_UPGRADE_EXIT);

			cancelListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
		}

		CustomDialog dialog = DialogUtils.buildAlertDialog(this, 0, getString(R.string.STRING_COMMON_COMFIRM),
				getString(R.string.STRING_DOWNLOAD_INSTALL_APK), getString(R.string.STRING_COMMON_OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(filePath)) {
							Intent installIntent = new Intent(Intent.ACTION_VIEW);
							// A file URI with the APK MIME type lets the system package installer
							// open the downloaded file.
							installIntent.setDataAndType(Uri.parse("file://" + filePath),
									"application/vnd.android.package-archive");
							startActivity(installIntent);
						}
						UmengUtils.onEvent(ActivityCommonDialog.this, UmengUtils.EventCount.ActInstallDialog,
								UmengUtils.EventCount.InstallApk);
					}
				}, cancelButtonText, cancelListener, null, null);

		// Forced: the dialog cannot be cancelled and has no dismiss listener, so the host does not
		// finish when the dialog is dismissed. Optional: any dismissal finishes the host.
		if (isForceUpdate == 1) {
			dialog.setCancelable(false);
		} else {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		dialog.show();
	}

	/**
	 * 显示上传图片的dialog
	 * 
	 */
	private void showPhotoDialog() {
		// Defaults to true when the extra is absent.
		isAvatar = getIntent().getBooleanExtra(EXTRA_IS_AVATAR, true);

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.STRING_COMMON_CHOICE_MODE);
		builder.setTitleIcon(0);
		// Item 0 starts the camera and item 1 the gallery, so the order of ARRAY_CHOICE_PHOTO must
		// match the switch.
		builder.setItems(getResources().getStringArray(R.array.ARRAY_CHOICE_PHOTO), -1,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Dialog) dialog).setOnDismissListener(null);
				switch (which) {
				case 0:
					// The flag passed is the negation of online setting OP0001, which defaults to
					// false, so it is true when the setting is missing.
					ImageUtils.requestCameraCorp(ActivityCommonDialog.this,
							!MyApp.onlineConfig.getBoolean(OnlineUtils.OnlineKey.OP0001, false), isAvatar);
					UmengUtils.onEvent(ActivityCommonDialog.this, UmengUtils.EventCount.ActPhotoDialog,
							UmengUtils.EventCount.BtnTakePhoto);
					break;

				case 1:
					ImageUtils.requestGalleryCorp(ActivityCommonDialog.this,
							!MyApp.onlineConfig.getBoolean(OnlineUtils.OnlineKey.OP0001, false), isAvatar);
					UmengUtils.onEvent(ActivityCommonDialog.this, UmengUtils.EventCount.ActPhotoDialog,
							UmengUtils.EventCount.BtnChoiceGallary);
					break;

				default:
					break;
				}
			}
		});

		CustomDialog dialog = builder.create();
		// Dismissing without picking an item, such as by back, finishes the host.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to ImageUtils with true as its first argument; super is not
		// called.
		ImageUtils.onActivityResultForImageRequest(true, this, requestCode, resultCode, data);
	}
}
