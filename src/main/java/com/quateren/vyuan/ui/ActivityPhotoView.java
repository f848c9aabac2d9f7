/*
 * Shows a swipeable full-screen gallery of the photos passed in the intent, starting at a given
 * position and titled with the 1-based index and the total. Each page shows a thumbnail at the
 * size type from the intent right away and loads the larger photo100 version in the background.
 * pagerViewCache links the adapter and the load listener: pages are stored under their large-image
 * URL so the listener, which receives only that URL, can find the page's progress bar, thumbnail
 * and gesture image. Pages dropped by the pager leave the cache and have their bitmaps recycled,
 * and the image loader's memory cache is cleared on entry and on destroy.
 */
package com.quateren.vyuan.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.ImageOptionsUtils;
import com.quateren.vyuan.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPhotoView extends ActivityCommon {

	private static final String TAG="ActivityPhotoView";

	private ViewPager viewPager;
	private String smallPhotoSizeType;

	public static final String EXTRA_IS_MY_SELF = "extra_is_my_self";
	public static final String EXTRA_AVATAR_SET = "extra_avatar_set";
	public static final String EXTRA_DEFAULT_POSITION = "extra_default_position";
	public static final String EXTRA_PHOTO_SIZE_TYPE = "extra_photo_size_type";
	/**
	 * Photo list from the intent; its size is both the page count and the total in the title.
	 */
	private ArrayList<CGI044.PhotoInfo> mAvatarDatas = new ArrayList<CGI044.PhotoInfo>();
	/**
	 * Live pages keyed by large-image URL; two entries for the same photo share a key, so the page
	 * instantiated last is the one found.
	 */
	private HashMap<String, View> pagerViewCache = new HashMap<String, View>();

	private int mCurrentPosition = 0;
	private boolean isMySelf = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isLogin()){
			getImageLolder().clearMemoryCache();
			setContentView(R.layout.activity_photo_view);
			// findData must run before findViews, because the adapter's count and the starting
			// item come from it.
			findData(savedInstanceState);
			findViews();
			setListeners();
			initActionBar(View.VISIBLE);
			setActionBarBack(true);
			// The title is 1-based: position 0 of 5 photos reads 照片 1/5.
			setActionBarSingleTitle("照片 " + (mCurrentPosition + 1) + "/"
					+ mAvatarDatas.size());
		}

	}

	@Override
	public void onFirstActionButtonClick(View view) {
	}

	private void findViews(){
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(mCurrentPosition);
		viewPager.setOnPageChangeListener(mOnPageChangeListener);
	}

	private void setListeners(){
	}

	@SuppressWarnings("unchecked")
	private void findData(Bundle savedInstanceState){
		Bundle bundle = getIntent().getExtras();
		// The extras are read without null checks, so callers must supply the list under
		// EXTRA_AVATAR_SET.
		ArrayList<CGI044.PhotoInfo> datas = (ArrayList<CGI044.PhotoInfo>) bundle.getSerializable(EXTRA_AVATAR_SET);
		mAvatarDatas.clear();
		mAvatarDatas.addAll(datas);
		mCurrentPosition = bundle.getInt(EXTRA_DEFAULT_POSITION);
		isMySelf = bundle.getBoolean(EXTRA_IS_MY_SELF);
		smallPhotoSizeType = bundle.getString(EXTRA_PHOTO_SIZE_TYPE);

		if (savedInstanceState != null) {
			// A position saved before recreation overrides the intent's default.
			mCurrentPosition = savedInstanceState.getInt(EXTRA_DEFAULT_POSITION);
		}

		// With no photos the screen closes rather than show an empty pager.
		if (mAvatarDatas == null || mAvatarDatas.size() == 0) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getImageLolder().clearMemoryCache();
	}

	public void closeActivity(View view){
		finish(ScreenAnim.ZOON_OUT);
	}


	@Override
	public boolean onKeyDownFinish(int keyCode, KeyEvent event) {
		// Back is consumed here so the screen closes with the zoom-out animation.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity(null);
			return true;
		}
		return super.onKeyDownFinish(keyCode, event);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();
		private ImageLoadListener imageLoadListener = new ImageLoadListener();

		private String getLargeImageUrl(String photoId) {
			return UrlUtils.transformUrl(photoId, MyApp.photo100);
		}

		private String getSmallImageUrl(String photoId, String sizeType) {
			return UrlUtils.transformUrl(photoId, sizeType);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// The cache entry goes first so late load callbacks for this page find nothing; both
			// bitmaps are recycled only after the view is detached.
			pagerViewCache.remove(getLargeImageUrl(mAvatarDatas.get(position).getPhoto()));
			container.removeView(view);
			recycleItem(view, R.id.image);
			recycleItem(view, R.id.imageSmall);
		}

		@Override
		public int getCount() {
			return mAvatarDatas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.layout_photo_view_item, view,
					false);
			ImageView imageSmall = (ImageView) imageLayout.findViewById(R.id.imageSmall);
			// Registered before the large load starts, so onLoadingStarted can already find this
			// page's progress bar.
			pagerViewCache.put(getLargeImageUrl(mAvatarDatas.get(position).getPhoto()), imageLayout);

			getImageLolder().displayImage(
					getSmallImageUrl(mAvatarDatas.get(position).getPhoto(), smallPhotoSizeType),
					imageSmall, getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_GALLARY));

			// loadImage hands the bitmap to the listener rather than into a view; the listener
			// places it by URL.
			getImageLolder().loadImage(
					getLargeImageUrl(mAvatarDatas.get(position).getPhoto()),
					getImageOptions(ImageOptionsUtils.ImageOptionsStyle.AVATAR_LARGE), imageLoadListener);
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself, so the page view and its key
			// object are the same.
			return view.equals(object);
		}

		private void recycleItem(View view, int recycleImageViewId){
			// Expects the image views to hold BitmapDrawables; an empty view or an already
			// recycled bitmap is skipped.
			BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(recycleImageViewId)).getDrawable();
			if (drawable != null) {
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

	}

	private  class ImageLoadListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ProgressBar progress = getProgressView(imageUri);
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
			// On failure the memory cache is cleared and the progress bar hidden, leaving the
			// thumbnail as the page's image.
			getImageLolder().clearMemoryCache();
			ProgressBar progress = getProgressView(imageUri);
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {

			// Each lookup returns null when the page was destroyed before loading finished, and
			// the result is then dropped.
			ProgressBar progress = getProgressView(imageUri);
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}

			// The thumbnail is hidden so the full-size image shows in its place.
			ImageView imageSmall = getSmallImageView(imageUri);
			if (imageSmall != null) {
				imageSmall.setVisibility(View.GONE);
			}

			GestureImageView image = getImageView(imageUri);
			if (image != null) {
				image.setImageBitmap(loadedImage);
			}
		}

		private View getItemPagerView(String imageUri) {
			return pagerViewCache.get(imageUri);
		}

		private ProgressBar getProgressView(String imageUri) {
			View v = getItemPagerView(imageUri);
			ProgressBar progress = null;
			if (v != null) {
				progress = (ProgressBar) v.findViewById(R.id.progress);
			}
			return progress;
		}

		private ImageView getSmallImageView(String imageUri) {
			View v = getItemPagerView(imageUri);
			ImageView smallImageView = null;
			if (v != null) {
				smallImageView = (ImageView) v.findViewById(R.id.imageSmall);
			}
			return smallImageView;
		}

		private GestureImageView getImageView(String imageUri) {
			View v = getItemPagerView(imageUri);
			GestureImageView image = null;
			if (v != null) {
				image = (GestureImageView) v.findViewById(R.id.image);
			}
			return image;
		}

	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the title's index in step with the visible page.
			mCurrentPosition = position;
			setActionBarSingleTitle("照片 " + (mCurrentPosition + 1) + "/"
					+ mAvatarDatas.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's current item under the same key that findData reads back.
		outState.putInt(EXTRA_DEFAULT_POSITION, viewPager.getCurrentItem());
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
