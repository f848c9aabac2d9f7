/*
 * Loads an image file named by the intent, scales it to about the screen size and turns it upright
 * from its EXIF orientation, then lets the user rotate and crop it. On upload the crop is written
 * to a local file and sent by FileUploadUtils, with an avatar flag taken from the intent.
 * mUiHandler is handed to both CropImage and the uploader and drives the progress dialog; either
 * upload outcome shows the server memo if there is one and closes the screen. Every exit runs
 * through finish(boolean), which sets RESULT_CANCELED with the launching intent and uses the
 * zoom-out animation.
 */
package com.quateren.vyuan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.FileUploadUtils;
import com.quateren.vyuan.utils.ImageUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.view.crop.CropImage;
import com.quateren.vyuan.view.crop.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class ActivityPhotoCrop extends ActivityCommon implements
		View.OnClickListener {

	private CropImageView cropImage;
	private Button uploadButton, backButton;
	private String path = "";
	/**
	 * Display size in pixels, filled by getWindowWH and used as the target bounds when decoding.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;
	private Bitmap bitmap;
	public static final String TAG = "ActivityPhotoCrop";
	private CropImage crop;

	private ProgressBar mProgressBar;

	private boolean isAvatar = false;

	/**
	 * Created on the main thread, so its cases run there: the progress codes toggle the dialog and
	 * both upload results end the screen.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLog.d("my image crop", "what=" + msg.what);
			switch (msg.what) {

			case ImageUtils.SHOW_PROGRESS:
				showProgressDialog();
				break;
			// upload finished, 177 means success
			case FileUploadUtils.UPLOAD_FILE_SUCCESS:
			case FileUploadUtils.UPLOAD_FILE_FAILED:
				dismissProgressDialog();

				// msg.obj carries the CGI reply for both outcomes; a non-empty memo is shown
				// whatever the result.
				CGI cgi = (CGI) msg.obj;
				if (!TextUtils.isEmpty(cgi.getMemo())) {
					showToast(cgi.getMemo());
				}

				boolean isuploadSuccess = false;
				if (msg.what == FileUploadUtils.UPLOAD_FILE_SUCCESS) {
					isuploadSuccess = true;
					// On success the new photo is announced by broadcast and the upload is counted
					// as a Umeng event.
					sendBroadcast(new Intent(
							"action.broadcast.photo.upload"));

					UmengUtils.onEvent(ActivityPhotoCrop.this,
							UmengUtils.EventCount.ActMyCorp,
							UmengUtils.EventCount.UploadSuccessSysCorp);
				}
				finish(isuploadSuccess);
				break;
			case ImageUtils.DISMISS_PROGRESS:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_crop);
		path = getIntent().getStringExtra("extra_file_path");
		isAvatar = getIntent().getBooleanExtra("extra_is_avatar", false);
		initActionBar(View.VISIBLE);
		setActionBarSingleTitle("裁剪图片");
		setActionBarImageButton(ActionButtonIds.FIRST,
				R.drawable.n_ic_rotation);
		initViews();

	}

	@Override
	public void onFirstActionButtonClick(View view) {
		super.onFirstActionButtonClick(view);
		// Each tap turns the crop by another 90 degrees.
		crop.startRotate(90);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bitmap != null) {
			bitmap = null;
		}
	}

	private void initViews() {
		// Screen size must be known first because createBitmap uses it as the bounds to scale
		// toward.
		getWindowWH();
		AppLog.i(
				TAG,
				AppLog.getJsonLogs("imageCorp", "mPath", path, "screenWidth",
						screenWidth, "screenHeight", screenHeight));
		cropImage = (CropImageView) findViewById(R.id.cropImage);
		uploadButton = (Button) findViewById(R.id.uploadButton);
		backButton = (Button) findViewById(R.id.backButton);
		uploadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		try {
			bitmap = createBitmap(path, screenWidth, screenHeight);
			// A null decode and any exception both end with the same not-found toast and an
			// immediate close.
			if (bitmap == null) {
				showToast("图片不存在");
				finish(false);
			} else {
				resetImageView(bitmap);
			}
		} catch (Exception e) {
			showToast("图片不存在");
			finish(false);
		}
	}

	private void getWindowWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void resetImageView(Bitmap b) {
		// Resets the view onto the new bitmap, then builds a fresh CropImage bound to mUiHandler
		// and starts cropping that same bitmap.
		cropImage.clear();
		cropImage.setImageBitmap(b);
		cropImage.setImageBitmapResetBase(b, true);
		crop = new CropImage(this, cropImage, mUiHandler);
		crop.crop(b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploadButton:

			// Disabled at once so a second tap cannot start a second save and upload; the screen
			// closes when the upload reports back.
			v.setEnabled(false);
			String filePath = ImageUtils.createUploadAvatarFile(false)
					.getAbsolutePath();
			// The crop is written to disk before the upload thread starts, since only the file
			// path is handed to the uploader.
			CropImage.saveToLocal(filePath, crop.cropAndSave());

			showProgressDialog();

			AppLog.d("photo crop", "photo crop: avatar=" + isAvatar);
			// isAvatar is sent as "1" or "0" under the avatar parameter; the outcome comes back
			// through mUiHandler.
			new FileUploadUtils(mUiHandler, RequestApi.editPhotoUpload.api(),
					filePath, RequestParams.avatar.get(),
					isAvatar ? "1" : "0").start();

			break;
		case R.id.backButton:
			finish(false);
			break;
		}

	}

	private void finish(boolean uploadSuccess) {
		setResult(RESULT_CANCELED, getIntent());
		finish(ScreenAnim.ZOON_OUT);
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise rotation; an unreadable file or any other tag
	 * value, including the mirrored ones, gives 0.
	 */
	private int getDegrees(String path) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int orientation = 0;
		int degrees = 0;
		if (exif != null) {
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
			}
		}
		return degrees;
	}

	/**
	 * Reads only the bounds first, swaps them for 90 or 270 degree photos so they are compared
	 * upright with the screen, picks a sample size, decodes, and finally rotates. Returns null if
	 * the file cannot be decoded.
	 */
	public Bitmap createBitmap(String pathName, int reqWidth, int reqHight) {
		Bitmap bm = null;
		try {
			int degrees = getDegrees(pathName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			int width = options.outWidth;
			int hight = options.outHeight;
			if (degrees == 90 || degrees == 270) {
				width = options.outHeight;
				hight = options.outWidth;
			}
			int resultHight = 0;
			int resultWidth = 0;
			double s = 0;
			// A photo smaller than the bounds on either side keeps s at 0. Example: a 4000x3000
			// photo tagged 90 degrees on a 1080x1920 screen is treated as 3000x4000; both sides
			// exceed the bounds and it is taller, so s = 4000/1920 ≈ 2.08 and the target is
			// 1440x1920.
			if (width < reqWidth || hight < reqHight) {
				resultWidth = width;
				resultHight = hight;
			} else {
				if (width > hight) {
					s = (double) width / reqWidth;
					resultWidth = reqWidth;
					resultHight = (int) (hight / s);
				} else {
					s = (double) hight / reqHight;
					resultHight = reqHight;
					resultWidth = (int) (width / s);
				}
			}

			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			// The whole part of s plus one, so never below 1: the 2.08 example gives 3, and a
			// small photo with s = 0 decodes at 1.
			bfOptions.inSampleSize = (int) s + 1;
			bfOptions.inJustDecodeBounds = false;
			bfOptions.outHeight = resultHight;
			bfOptions.outWidth = resultWidth;
			bm = BitmapFactory.decodeFile(pathName, bfOptions);
			// rotate to match the EXIF orientation
			if (degrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				// Rotation produces a new bitmap; the unrotated one is recycled straight away to
				// free its memory.
				Bitmap b2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, true);
				bm.recycle();
				bm = b2;
			}
		} catch (Exception e) {
			AppLog.e(TAG, "error:", e);
		}

		return bm;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TAG is the page name, so Umeng reports this screen on its own.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
