/*
 * Collects pending changes for one Android view (visibility, text, colours, images, background,
 * padding, listeners, checked state, progress and fields of a profile layout) and applies them in
 * one pass. A caller gets a fresh instance, chains setters that each store one value under a
 * FormatType key, and hands the result to configView together with the target view. configView
 * reads every stored entry, checks the value's runtime type and the view's class, and calls the
 * matching view method. PhotoLoadOption carries what an avatar needs for a remote load: the URL,
 * the loader, display options and an optional listener.
 */
package com.quateren.vyuan.view.swipe;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.ImageOptionsUtils.ImageOptionsStyle;
import com.quateren.vyuan.utils.UrlUtils;
import com.quateren.vyuan.view.UserProfileFirstLayout;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * widget formats collection. <br>
 * Format the {@link View}, including visibility, enable, text, text-color, src, background, listener, etc.
 * <br>
 * 
 */
public class WidgetFormat {
	
	/**
	 * Each constant is a map key, so a format holds at most one value per constant; setting it
	 * again replaces the earlier value, and overloads that share a key (the two setAvatar, the
	 * three setSrcResId) overwrite each other.
	 */
	public enum FormatType {
		VISIBLE,
		ENABLE,
		TEXT,
		TEXT_COLOR,
		AVATAR,
		SRC,
		BACKGROUND,
		CHECKED,
		CLICKABLE,
		LISTENER_CLICK,
		LISTENER_LONG_CLICK,
		LISTENER_TOUCH,
		LISTENER_CHECKED_CHANGE,
		PROGRESS,
		PADDING,
		COMPOUND_DRAWABLE,
		USER_PROFILE_NICKNAME,
		USER_PROFILE_NICKNAME_TEXTCOLOR,
		USER_PROFILE_TIME,
		USER_PROFILE_VIP_VISIBLE,
		USER_PROFILE_MMS_VISIBLE,
		USER_PROFLIE_REQUEST_LAYOUT
	}
	
	
	/**
	 * Values are stored as Object and checked by type only in configView, so a value of the wrong
	 * type is skipped there rather than rejected here. Entries come back in HashMap order, which
	 * need not match the order of the setter calls.
	 */
	private HashMap<FormatType, Object> formats;
	
	/**
	 * Private, so instance() is the only way to create one; the small initial capacity fits
	 * formats that set only a couple of properties.
	 */
	private WidgetFormat() {
		formats = new HashMap<FormatType, Object>(2);
	}
	
	/**
	 * Returns a new, empty format on every call, so chained setters never affect another caller's
	 * format.
	 */
	public static WidgetFormat instance() {
		return new WidgetFormat();
	}
	
	/**
	 * Getters return boxed values and give null when the property was never set, so callers must
	 * check before unboxing.
	 */
	public Integer isVisible() {
		return (Integer) formats.get(FormatType.VISIBLE);
	}
	
	public WidgetFormat setVisible(int visible) {
		formats.put(FormatType.VISIBLE, visible);
		return this;
	}
	
	public Boolean isEnable() {
		return (Boolean) formats.get(FormatType.ENABLE);
	}
	
	public WidgetFormat setProgress(int progress) {
		formats.put(FormatType.PROGRESS, progress);
		return this;
	}
	
	public Integer getProgress() {
		return (Integer) formats.get(FormatType.PROGRESS);
	}
	
	public WidgetFormat setEnable(boolean enable) {
		formats.put(FormatType.ENABLE, enable);
		return this;
	}
	
	public String getText() {
		return (String) formats.get(FormatType.TEXT);
	}
	
	public WidgetFormat setText(String text) {
		formats.put(FormatType.TEXT, text);
		return this;
	}
	
	public Integer getTextColor() {
		return (Integer) formats.get(FormatType.TEXT_COLOR);
	}
	
	/**
	 * A null colour is stored as given, but configView's instanceof check skips it, so the view
	 * keeps its current colour.
	 */
	public WidgetFormat setTextColor(Integer color) {
		formats.put(FormatType.TEXT_COLOR, color);
		return this;
	}
	
	/**
	 * The four values are resource ids passed in this order to
	 * TextView.setCompoundDrawablesWithIntrinsicBounds, where Android treats 0 as no drawable on
	 * that side.
	 */
	public WidgetFormat setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		formats.put(FormatType.COMPOUND_DRAWABLE, new int[] {left, top, right, bottom});
		return this;
	}
	
	/**
	 * Throws ClassCastException if the avatar was last set with setAvatar(int), because that
	 * stores an Integer under the same key.
	 */
	public PhotoLoadOption getAvatar() {
		return (PhotoLoadOption) formats.get(FormatType.AVATAR);
	}
	
	public WidgetFormat setAvatar(PhotoLoadOption avatarLoadOption) {
		formats.put(FormatType.AVATAR, avatarLoadOption);
		return this;
	}
	
	/**
	 * Storing a resource id makes configView clear the ImageView's tag and show the local image
	 * instead of loading a URL.
	 */
	public WidgetFormat setAvatar(int iconId) {
		formats.put(FormatType.AVATAR, iconId);
		return this;
	}
	
	/**
	 * set user nickname for profile option.
	 * @param nickname
	 * @return
	 */
	public WidgetFormat setProfileNickname(String nickname) {
		formats.put(FormatType.USER_PROFILE_NICKNAME, nickname);
		return this;
	}
	
	/**
	 * set user nickname text color for profile option.
	 * @param color
	 * @return
	 */
	public WidgetFormat setProfileNicknameColor(ColorStateList color) {
		formats.put(FormatType.USER_PROFILE_NICKNAME_TEXTCOLOR, color);
		return this;
	}
	
	/**
	 * set profile is update time.
	 * @param time
	 * @return
	 */
	public WidgetFormat setProfileTime(String time) {
		formats.put(FormatType.USER_PROFILE_TIME, time);
		return this;
	}
	
	/**
	 * set vip icon is visible.
	 * @param visible more details <code>{@link View#setVisibility(int)}</code>
	 * @return
	 */
	public WidgetFormat setProfileVipIconVisibility(Integer visible) {
		// configView turns this into a boolean, so only View.VISIBLE shows the icon; INVISIBLE and
		// GONE both hide it.
		formats.put(FormatType.USER_PROFILE_VIP_VISIBLE, visible);
		return this;
	}
	
	/**
	 * set mms icon is visible.
	 * @param visible more details <code>{@link View#setVisibility(int)}</code>
	 * @return
	 */
	public WidgetFormat setProfileMmsIconVisibility(Integer visible) {
		formats.put(FormatType.USER_PROFILE_MMS_VISIBLE, visible);
		return this;
	}
	
	/**
	 * ProfileLayout request relayout.
	 * @param requestLayout whether the profile layout should request a new layout pass
	 * @return
	 */
	public WidgetFormat setProfileRequestLayout(boolean requestLayout) {
		// Only true has an effect; false is stored but configView then does nothing.
		formats.put(FormatType.USER_PROFLIE_REQUEST_LAYOUT, requestLayout);
		return this;
	}
	
	public Boolean isChecked() {
		return (Boolean) formats.get(FormatType.CHECKED);
	}
	
	public WidgetFormat setChecked(boolean checked) {
		formats.put(FormatType.CHECKED, checked);
		return this;
	}
	
	public Boolean isClickable() {
		return (Boolean) formats.get(FormatType.CLICKABLE);
	}
	
	public WidgetFormat setClickable(boolean clickable) {
		formats.put(FormatType.CLICKABLE, clickable);
		return this;
	}
	
	public Object getSrc() {
		return formats.get(FormatType.SRC);
	}
	
	/**
	 * configView picks the ImageView call by the stored type: Integer uses setImageResource,
	 * Bitmap setImageBitmap and Drawable setImageDrawable.
	 */
	public WidgetFormat setSrcResId(int srcResId) {
		formats.put(FormatType.SRC, srcResId);
		return this;
	}
	
	/**
	 * @deprecated
	 * @param srcDrawable
	 * @see {@link #setSrcResId(int)}
	 * @return
	 */
	@Deprecated
	public WidgetFormat setSrcResId(Drawable srcDrawable) {
		formats.put(FormatType.SRC, srcDrawable);
		return this;
	}
	
	/**
	 * @deprecated
	 * @param srcBitmap
	 * @see {@link #setSrcResId(int)}
	 * @return
	 */
	@Deprecated
	public WidgetFormat setSrcResId(Bitmap srcBitmap) {
		formats.put(FormatType.SRC, srcBitmap);
		return this;
	}
	
	public Object getBackground() {
		return formats.get(FormatType.BACKGROUND);
	}
	
	public WidgetFormat setBackground(int bgResId) {
		formats.put(FormatType.BACKGROUND, bgResId);
		return this;
	}
	
	/**
	 * @deprecated
	 * @param bgDrawable
	 * @see {@link #setBackground(int)}
	 * @return
	 */
	@Deprecated
	public WidgetFormat setBackground(Drawable bgDrawable) {
		formats.put(FormatType.BACKGROUND, bgDrawable);
		return this;
	}
	
	/**
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return
	 * @see {@link View#setPadding(int, int, int, int)}
	 */
	public WidgetFormat setPadding(int left, int top, int right, int bottom) {
		formats.put(FormatType.PADDING, new int[] {left, top, right, bottom});
		return this;
	}
	
	/**
	 * {@link View#getPaddingLeft()} <br>
	 * {@link View#getPaddingTop()} <br>
	 * {@link View#getPaddingRight()} <br>
	 * {@link View#getPaddingBottom()} <br>
	 * @return
	 */
	public int[] getPadding() {
		// Returns the four-element array in left, top, right, bottom order, or null when
		// setPadding was never called.
		return (int[]) formats.get(FormatType.PADDING);
	}
	
	public OnClickListener getOnClickListener() {
		return (OnClickListener) formats.get(FormatType.LISTENER_CLICK);
	}
	
	/**
	 * Passing null stores null, which configView skips, so a listener already on the view stays
	 * attached rather than being removed.
	 */
	public WidgetFormat setOnClickListener(OnClickListener listener) {
		formats.put(FormatType.LISTENER_CLICK, listener);
		return this;
	}
	
	public OnLongClickListener getOnLongClickListener() {
		return (OnLongClickListener) formats.get(FormatType.LISTENER_LONG_CLICK);
	}
	
	public WidgetFormat setOnLongClickListener(OnLongClickListener listener) {
		formats.put(FormatType.LISTENER_LONG_CLICK, listener);
		return this;
	}

	public OnTouchListener getOnTouchListener() {
		return (OnTouchListener) formats.get(FormatType.LISTENER_TOUCH);
	}
	
	public WidgetFormat setOnTouchListener(OnTouchListener listener) {
		formats.put(FormatType.LISTENER_TOUCH, listener);
		return this;
	}
	
	public OnCheckedChangeListener getOnCheckedChangeListener() {
		return (OnCheckedChangeListener) formats.get(FormatType.LISTENER_CHECKED_CHANGE);
	}
	
	public WidgetFormat setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		formats.put(FormatType.LISTENER_CHECKED_CHANGE, listener);
		return this;
	}
	
	/**
	 * Empties the map and drops the reference when the object is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		formats.clear();
		formats = null;
	}
	
	/**
	 * configure view with {@link WidgetFormat}
	 * @param view
	 * @param rule
	 */
	public final static void configView(View view, WidgetFormat rule) {
		
		// A null view or format is a no-op rather than an error.
		if (view == null || rule == null) {
			return;
		}
		
		// An instance with nothing set returns before the loop.
		if (rule.formats.size() <= 0) {
			return;
		}
		
		// Every case checks the value's type with instanceof, so any null value and any value of
		// an unexpected type is skipped, leaving that property of the view unchanged.
		for (Entry<FormatType, Object> entry : rule.formats.entrySet()) {
			FormatType key = entry.getKey();
			Object value = entry.getValue();
			
			switch (key) {
			case VISIBLE:
				// Visibility and enabled apply to any View; the text, checked, progress and
				// profile cases also require a matching view subclass and silently do nothing
				// otherwise.
				if (value instanceof Integer) {
					view.setVisibility((Integer) value);
				}
				break;
			case ENABLE:
				if (value instanceof Boolean) {
					view.setEnabled((Boolean) value);
				}
				break;
			case TEXT:
				// For example, TEXT set on an ImageView passes the value check but fails the
				// TextView check, so nothing is applied.
				if (view instanceof TextView && value instanceof String) {
					((TextView) view).setText((String) value);
				}
				break;
			case TEXT_COLOR:
				if (view instanceof TextView && value instanceof Integer) {
					((TextView) view).setTextColor((Integer) value);
				}
				break;
			// A SRC value on a view that is not an ImageView is ignored.
			case SRC:
				if (view instanceof ImageView) {
					if (value instanceof Integer) {
						((ImageView) view).setImageResource((Integer) value);
					} else if (value instanceof Bitmap) {
						((ImageView) view).setImageBitmap((Bitmap) value);
					} else if (value instanceof Drawable) {
						((ImageView) view).setImageDrawable((Drawable) value);
					}
				}
				break;
			// Applies to any View; an Integer is read as a resource id, while a Drawable is set
			// directly.
			case BACKGROUND:
				if (value instanceof Integer) {
					view.setBackgroundResource((Integer) value);
				} else if (value instanceof Drawable) {
					view.setBackgroundDrawable((Drawable) value);
				}
				break;
			case CHECKED:
				if (view instanceof CompoundButton && value instanceof Boolean) {
					((CompoundButton) view).setChecked((Boolean) value);
				}
				break;
			case CLICKABLE:
				if (value instanceof Boolean) {
					view.setClickable((Boolean) value);
				}
				break;
			case LISTENER_CLICK:
				if (value instanceof OnClickListener) {
					view.setOnClickListener((OnClickListener) value);
				}
				break;
			case LISTENER_LONG_CLICK:
				if (value instanceof OnLongClickListener) {
					view.setOnLongClickListener((OnLongClickListener) value);
				}
				break;
			case LISTENER_TOUCH:
				if (value instanceof OnTouchListener) {
					view.setOnTouchListener((OnTouchListener) value);
				}
				break;
			case LISTENER_CHECKED_CHANGE:
				if (view instanceof CompoundButton && value instanceof OnCheckedChangeListener) {
					((CompoundButton) view).setOnCheckedChangeListener((OnCheckedChangeListener) value);
				}
				break;
			case PROGRESS:
				if (view instanceof ProgressBar && value instanceof Integer) {
					((ProgressBar) view).setProgress((Integer) value);
				}
				break;
			case PADDING:
				// The array always comes from setPadding, so it has exactly four entries in left,
				// top, right, bottom order.
				if (value instanceof int[]) {
					int[] paddings = (int[]) value;
					view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
				}
				break;
			case COMPOUND_DRAWABLE:
				// The ids come from setCompoundDrawablesWithIntrinsicBounds in the same left, top,
				// right, bottom order.
				if (view instanceof TextView && value instanceof int[]) {
					int[] drawableResId = (int[]) value;
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							drawableResId[0], drawableResId[1], drawableResId[2], drawableResId[3]);
				}
				break;
			// Unlike the other cases, AVATAR casts the view without an instanceof check, so the
			// target view must be an ImageView or the cast throws.
			case AVATAR:
				if (value instanceof PhotoLoadOption) {
					PhotoLoadOption imageLoadOption = ((PhotoLoadOption) value);
					ImageView img = (ImageView) view;
					// When UrlUtils recognises the URL as a default-avatar URL, a local resource
					// derived from that URL is shown and no network load starts.
					if (UrlUtils.isStartWithDefaultAvatar(imageLoadOption.getUrl())) {
						img.setTag(null);
						img.setImageResource(UrlUtils.getDefaultAvatar1FormDefaultUrl(imageLoadOption.getUrl()));
					} else if (UrlUtils.isLockUserAvatar(imageLoadOption.getUrl())) {
						img.setTag(null);
						// Reads MyApp.loginUser, so this branch needs a logged-in user to be set.
						img.setImageResource(UrlUtils.getDefaultAvatar1FormGender(MyApp.loginUser.getSex() == 1 ? 2 : 1));
					} else if (imageLoadOption.getImageLoader() != null 
							&& imageLoadOption.getUrl() != null
							&& !imageLoadOption.getUrl().equals((String) img.getTag())) {
						// Tagging the view with the URL before displayImage means a later bind
						// with the same URL, as on a reused row, is skipped instead of starting
						// another load; a local avatar clears the tag. A null loader or null URL
						// leaves the view unchanged.
						img.setTag(imageLoadOption.getUrl());
						imageLoadOption.getImageLoader().displayImage(
								imageLoadOption.getUrl(), img, imageLoadOption.getOptions(), imageLoadOption.getImageLoadingListener());
					}
				} else if (value instanceof Integer) {
					// Same precondition as above: the view must be an ImageView. Clearing the tag
					// means a later PhotoLoadOption with any non-null URL is loaded again.
					ImageView img = (ImageView) view;
					img.setTag(null);
					img.setImageResource((Integer) value);
				}
				break;
			case USER_PROFILE_NICKNAME:
				if (view instanceof UserProfileFirstLayout && value instanceof String) {
					((UserProfileFirstLayout) view).setNickname((String) value);
				}
				break;
			case USER_PROFILE_NICKNAME_TEXTCOLOR:
				if (view instanceof UserProfileFirstLayout && value instanceof ColorStateList) {
					((UserProfileFirstLayout) view).setNicknameColor((ColorStateList) value);
				}
				break;
			case USER_PROFILE_TIME:
				if (view instanceof UserProfileFirstLayout && value instanceof String) {
					((UserProfileFirstLayout) view).setTime((String) value);
				}
				break;
			case USER_PROFILE_VIP_VISIBLE:
				// For example, setProfileVipIconVisibility(View.GONE) stores 8, which is not
				// View.VISIBLE (0), so the layout gets false.
				if (view instanceof UserProfileFirstLayout && value instanceof Integer) {
					((UserProfileFirstLayout) view).setVipIconVisible((Integer) value == View.VISIBLE);
				}
				break;
			case USER_PROFILE_MMS_VISIBLE:
				if (view instanceof UserProfileFirstLayout && value instanceof Integer) {
					((UserProfileFirstLayout) view).setMmsIconVisible((Integer) value == View.VISIBLE);
				}
				break;
			case USER_PROFLIE_REQUEST_LAYOUT:
				if (view instanceof UserProfileFirstLayout && value instanceof Boolean) {
					// Requests a new layout pass after any profile fields in this format are
					// applied, but only if this entry happens to come last in the map's order.
					if (((Boolean) value)) {
						view.requestLayout();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Image load option.
	 *
	 */
	public static class PhotoLoadOption {
		private String url;
		private DisplayImageOptions options;
		private ImageLoader imageLoader;
		private ImageLoadingListener imageLoadingListener;
		/**
		 * Only the third constructor sets this; the other two leave it null.
		 */
		private ImageOptionsStyle style = null;
		
		/**
		 * Leaves the loading listener null, so displayImage gets a null listener.
		 */
		public PhotoLoadOption(ImageLoader imageLoader, String url, DisplayImageOptions options) {
			this.imageLoader = imageLoader;
			this.url = url;
			this.options = options;
		}
		
		public PhotoLoadOption(ImageLoader imageLoader, String url, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
			this.imageLoader = imageLoader;
			this.url = url;
			this.options = options;
			this.imageLoadingListener = imageLoadingListener;
		}
		
		/**
		 * Leaves the loading listener null; the style is stored alongside the URL, options and
		 * loader.
		 */
		public PhotoLoadOption(ImageLoader imageLoader, String url, DisplayImageOptions options, ImageOptionsStyle style) {
			this.imageLoader = imageLoader;
			this.url = url;
			this.options = options;
			this.style = style;
		}
		
		public String getUrl() {
			return url;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public DisplayImageOptions getOptions() {
			return options;
		}
		
		public void setOptions(DisplayImageOptions options) {
			this.options = options;
		}
		
		public ImageLoadingListener getImageLoadingListener() {
			return imageLoadingListener;
		}
		
		public void setImageLoadingListener(
				ImageLoadingListener imageLoadingListener) {
			this.imageLoadingListener = imageLoadingListener;
		}

		public ImageLoader getImageLoader() {
			return imageLoader;
		}

		public void setImageLoader(ImageLoader imageLoader) {
			this.imageLoader = imageLoader;
		}
	}

}
