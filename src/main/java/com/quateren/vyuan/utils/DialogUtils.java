/*
 * Static factories that wrap CustomDialog.Builder and the scroll-wheel dialog classes. Each one
 * returns the CustomDialog from its create or build call, and the caller is left to show it.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

import com.quateren.vyuan.view.common.BaseScrollDialog;
import com.quateren.vyuan.view.common.CityScrollDialog;
import com.quateren.vyuan.view.common.CustomDialog;
import com.quateren.vyuan.view.common.DatePickerScrollDialog;
import com.quateren.vyuan.view.common.SingleScrollDialog;

/**
 * Builds the app's dialogs without showing them; callers call show(). A null button text leaves
 * that button out.
 */
public class DialogUtils {

    /**
     * Passes null text and a null listener for the third button, so the dialog has no third
     * button.
     */
    public static CustomDialog buildAlertDialog(Context ctx, int iconResId, String title, String message,
            String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
        return buildAlertDialog(ctx, iconResId, title, message, positiveText, positiveListener, negativeText,
                negativeListener, null, null);
    }

    /**
     * Sets the title, icon, message and the three buttons in one builder chain, then calls create.
     * Any null text leaves out the button it belongs to.
     */
    public static CustomDialog buildAlertDialog(Context ctx, int iconResId, String title, String message,
            String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener,
            String expendText, OnClickListener expendListener) {
        return new CustomDialog.Builder(ctx).setTitle(title).setTitleIcon(iconResId).setMessage(message)
                .setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener)
                .setExpendButton(expendText, expendListener).create();
    }

    /**
     * Shows the given view in place of a message text. This builder chain sets only two buttons.
     */
    public static CustomDialog buildAlertDialog(Context ctx, int iconResId, String title, View contentView,
            String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
        return new CustomDialog.Builder(ctx).setTitle(title).setTitleIcon(iconResId).setContentView(contentView)
                .setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * One wheel over data. defaultPosition is the index in data that is selected first, and
     * listener gets the choice.
     */
    public static CustomDialog buildSingleDialog(Context ctx, String title, String unit, String[] data,
            int defaultPosition, SingleScrollDialog.OnSingleWheelChangeListener listener) {
        return new SingleScrollDialog(ctx, title, unit, data, defaultPosition, listener).build();
    }

    /**
     * The style varargs reach CityScrollDialog as an array, which is empty when no style is given.
     */
    public static CustomDialog buildCityDialog(Context ctx, String title, String defaultCityCode,
            BaseScrollDialog.OnCitySettingListener listener, CityScrollDialog.CityDialogStyle... style) {
        return new CityScrollDialog(ctx, title, defaultCityCode, listener, style).build();
    }

    /**
     * A date wheel that opens on the given year, month and day; isHasUnit is passed on to
     * DatePickerScrollDialog.
     */
    public static CustomDialog buildDateWheelDialog(Context ctx, boolean isHasUnit, String title, int year,
            int monthOfYear, int dayOfMonth, BaseScrollDialog.OnWheelDateChangedListener listener) {
        return new DatePickerScrollDialog(ctx, isHasUnit, title, year, monthOfYear, dayOfMonth, listener).build();
    }
}
