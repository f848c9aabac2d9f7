/*
 * Builds Universal Image Loader display options for avatar images, with one configuration for each
 * ImageOptionsStyle value. A lazily created singleton hands out getAvatarOptions. Each call reads
 * three corner-radius dimensions from the application context's resources and builds a new
 * DisplayImageOptions for the requested style. MyApp.appContext must therefore be set before the
 * first call.
 */
package com.quateren.vyuan.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.HttpRequestMethod;
import com.quateren.vyuan.view.SquareBitmapDisplayer;

/**
 * @description 创建DisplayImageOptions工具类
 */
public class ImageOptionsUtils implements HttpRequestMethod{

    /**
     * Created on the first getInstance call and never reset in this class. The instance carries no
     * other state.
     */
    private static ImageOptionsUtils mManager = null;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public synchronized static final ImageOptionsUtils getInstance() {
        if (mManager == null) {
            mManager = new ImageOptionsUtils();
        }
        return mManager;
    }

    /**
     * Each of the five values has its own case in getAvatarOptions, so each value yields a
     * non-null options object.
     */
    public enum ImageOptionsStyle {
        AVATAR_LARGE, AVATAR_GALLARY, AVATAR_CIRCLE, ROUND_AVATAR,ROUND_AVATAR_MALE
    }

    private ImageOptionsUtils() {
    }

    /**
     * All three radii are read on every call, though each style uses at most one of them. A null
     * style throws NullPointerException at the switch.
     */
    public DisplayImageOptions getAvatarOptions(ImageOptionsStyle style) {
        DisplayImageOptions options = null;
        int rad = MyApp.appContext.getResources().getDimensionPixelSize(R.dimen.avatar_radius);
        final int rad_small = MyApp.appContext.getResources().getDimensionPixelSize(R.dimen.avatar_radius_small);
        final int circleRadius = MyApp.appContext.getResources().getDimensionPixelSize(R.dimen.avatar_circle_radius);

        switch (style) {
            case AVATAR_LARGE:
                // Shows the launcher icon for an empty or failed URI and stretches the image to
                // the view size. RGB_565 stores no alpha and uses half the memory per pixel of
                // ARGB_8888.
                options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_launcher)
                        .showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading()
                        .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                break;
            case AVATAR_GALLARY:
                // ARGB_8888 with ImageScaleType.NONE decodes at full size and keeps alpha. The
                // displayer is given a radius of 0, while the other displayer styles pass a
                // dimension.
                options = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .imageScaleType(ImageScaleType.NONE)
                        .cacheOnDisc().resetViewBeforeLoading()
                        .displayer(new SquareBitmapDisplayer(0)).build();
                break;
            // Same as the gallery style, except that the displayer gets avatar_circle_radius.
            case AVATAR_CIRCLE:
                options = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .imageScaleType(ImageScaleType.NONE)
                        .cacheOnDisc().resetViewBeforeLoading()
                        .displayer(new SquareBitmapDisplayer(circleRadius))
                        .build();
                break;
            // Uses avatar_radius. The rad_small value read above is not passed to any style.
            case ROUND_AVATAR:
                options = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .imageScaleType(ImageScaleType.NONE)
                        .cacheOnDisc().resetViewBeforeLoading()
                        .displayer(new SquareBitmapDisplayer(rad)).build();
                break;
            case ROUND_AVATAR_MALE:
                // Adds the male placeholder for three states: while loading, for an empty URI and
                // on failure. The rounded style above shows nothing in these states.
                options = new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.n_ic_male)
                        .showImageForEmptyUri(R.drawable.n_ic_male)
                        .showImageOnFail(R.drawable.n_ic_male)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .imageScaleType(ImageScaleType.NONE)
                        .cacheOnDisc().resetViewBeforeLoading()
                        .displayer(new SquareBitmapDisplayer(rad)).build();
                break;
        }

        return options;
    }

}
