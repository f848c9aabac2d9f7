/*
 * Plays the horizontal shake animation resource on the given view, loading it with the supplied
 * context.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quateren.vyuan.R;

public class ViewUtils {
	
	public static void viewShakeHorizontal(Context ctx, View view) {
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.n_shake_horizontal);
		view.startAnimation(animation);
	}
	
}
