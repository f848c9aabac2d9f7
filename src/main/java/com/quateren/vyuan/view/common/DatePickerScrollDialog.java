/*
 * Shows a dialog with three linked wheels for year, month and day, and reports the chosen date to
 * an OnWheelDateChangedListener when OK is pressed. The constructor stores the starting date and
 * builds the highlight labels; build() must run next, since it fills the wheels, wires the
 * listeners and creates the dialog. When the year or month wheel settles, setDayWheel() recomputes
 * that month's length, rebuilds the day wheel if the length changed, and refreshes the dialog
 * title with the picked date. The indexFinish fields hold the state that the listeners share.
 */
package com.quateren.vyuan.view.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.view.scroll.ArrayScrollAdapter;
import com.quateren.vyuan.view.scroll.OnScrollChangedListener;
import com.quateren.vyuan.view.scroll.OnScrollScrollListener;
import com.quateren.vyuan.view.scroll.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 带有滑轮的日期对话框
 */
public class DatePickerScrollDialog extends BaseScrollDialog {

	private ScrollView scrollYear;
	private ScrollView scrollMonth;
	private ScrollView scrollDay;
	private ArrayScrollAdapter<String> yearAdapter;
	private ArrayScrollAdapter<String> monthAdapter;
	private ArrayScrollAdapter<String> dayAdapter;

	private Context ctx;
	private String title;
	// 当前编辑日期
	private int year;
	/**
	 * Zero-based like Calendar.MONTH, so it doubles as the month wheel index, while the label adds
	 * one.
	 */
	private int monthOfYear;
	private int dayOfMonth;
	// 滚轮滚动的最小与最大年份
	private int minYear;
	private int maxYear;
	// 滚轮中被选择的年，月，日在list中的下标
	private int indexFinishYear;
	/**
	 * Year index counts from minYear, month index runs 0 to 11, and day index is the day minus
	 * one.
	 */
	private int indexFinishMonth;
	private int indexFinishDay;

	/**
	 * Once a drag has started, onChanged only records the new index, and the day wheel is rebuilt
	 * in onScrollingFinished instead.
	 */
	private boolean isYearScrolling = false;
	private boolean isMonthScrolling = false;
	private boolean isDayScrolling = false;

	/**
	 * These stay empty unless isHasUnit is true, so the labels are bare numbers.
	 */
	private String unitYear = "";
	private String unitMonth = "";
	private String unitDay = "";

	private boolean isHasUnit;

	private String highlightYear;// 选中项
	private String highlightMonty;
	private String highlightDay;

	private OnWheelDateChangedListener listener;

	public DatePickerScrollDialog(Context context, boolean isHasUnit,
			String title, int year, int monthOfYear, int dayOfMonth,
			OnWheelDateChangedListener listener) {
		this.ctx = context;
		this.isHasUnit = isHasUnit;
		this.title = title;
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		this.listener = listener;
		if (isHasUnit) {
			unitYear = "年";
			unitMonth = "月";
			unitDay = "日";
		}
		highlightYear = isHasUnit ? year + unitYear : String.valueOf(year);// 选中项
		// Integer addition happens before concatenation, so monthOfYear 2 with units gives "3月".
		highlightMonty = isHasUnit ? monthOfYear + 1 + unitMonth : String.valueOf(monthOfYear + 1);
		highlightDay = isHasUnit ? dayOfMonth + unitDay : String.valueOf(dayOfMonth);
	}

	private CustomDialog dialog;

	public CustomDialog build() {
		// 年份选择滚轮
		minYear = 1960;
		maxYear = 1998;

		int scrollIndex = 0;
		// Finds the wheel offset of the given year; a year outside 1960 to 1998 leaves the index
		// at 0, so the wheel opens on 1960.
		for (int i = 0, len = maxYear - minYear + 1; i < len; ++i) {
			if (minYear + i == year) {
				scrollIndex = i;
				break;
			}
		}
		indexFinishYear = scrollIndex;

		indexFinishMonth = monthOfYear;
		// 根据年月获取每月天数
		currentMonthDayCount = getMaxDay(minYear + indexFinishYear, monthOfYear);
		// Clamps the start day to the month length: day 31 in April gives count 30 and index 29,
		// the 30th.
		indexFinishDay = dayOfMonth > currentMonthDayCount ? currentMonthDayCount - 1 : dayOfMonth - 1;

		View contentView = LayoutInflater.from(MyApp.appContext).inflate(R.layout.layout_dialog_date_scroll, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 初始化年份滚轮
		scrollYear = (ScrollView) contentView.findViewById(R.id.scrollYear);
		scrollYear.setWheelBackground(android.R.color.transparent);
		scrollYear.setDrawShadows(false);
		scrollYear.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

		// 初始化月滚轮
		scrollMonth = (ScrollView) contentView.findViewById(R.id.scrollMonth);
		scrollMonth.setWheelBackground(android.R.color.transparent);
		scrollMonth.setDrawShadows(false);
		scrollMonth.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

		// 初始化日滚轮
		scrollDay = (ScrollView) contentView.findViewById(R.id.scrollDay);
		scrollDay.setWheelBackground(android.R.color.transparent);
		scrollDay.setDrawShadows(false);
		scrollDay.setLineSelector(scrollDeviderHeight, scrollDeviderColor, 0.99f);

		// The inherited helper is given each wheel's number range, its start index, its unit
		// suffix and its highlight text.
		yearAdapter = getArrayWheelAdatter(ctx, scrollYear, minYear, maxYear, indexFinishYear, unitYear, highlightYear);
		monthAdapter = getArrayWheelAdatter(ctx, scrollMonth, 1, 12, indexFinishMonth, unitMonth, highlightMonty);
		dayAdapter = getArrayWheelAdatter(ctx, scrollDay, 1, currentMonthDayCount, indexFinishDay, unitDay, highlightDay);

		scrollYear.addScrollingListener(new OnScrollScrollListener() {
			@Override
			public void onScrollingStarted(ScrollView scroll) {
				isYearScrolling = true;
			}

			@Override
			public void onScrollingFinished(ScrollView scroll) {
				setDayWheel();// 重设日滚轮
			}
		});
		scrollYear.addChangingListener(new OnScrollChangedListener() {
			@Override
			public void onChanged(ScrollView scroll, int oldValue, int newValue) {
				indexFinishYear = newValue;
				// A value change made without a drag, such as one set in code, rebuilds the day
				// wheel at once.
				if (!isYearScrolling) {
					setDayWheel();// 重设日滚轮
				}
			}
		});

		scrollMonth.addScrollingListener(new OnScrollScrollListener() {
			@Override
			public void onScrollingStarted(ScrollView scroll) {
				isMonthScrolling = true;
			}

			@Override
			public void onScrollingFinished(ScrollView scroll) {
				setDayWheel();// 重设日滚轮
			}
		});
		scrollMonth.addChangingListener(new OnScrollChangedListener() {
			@Override
			public void onChanged(ScrollView scroll, int oldValue, int newValue) {
				indexFinishMonth = newValue;
				if (!isMonthScrolling) {
					setDayWheel();// 重设日滚轮
				}
			}
		});

		// Day changes only record the index, because the day count does not depend on the day
		// itself.
		scrollDay.addChangingListener(new OnScrollChangedListener() {
			@Override
			public void onChanged(ScrollView scroll, int oldValue, int newValue) {
				indexFinishDay = newValue;
			}
		});
		scrollDay.addScrollingListener(new OnScrollScrollListener() {

			@Override
			public void onScrollingStarted(ScrollView scroll) {
			}

			@Override
			public void onScrollingFinished(ScrollView scroll) {
				setTitleDate();
			}
		});

		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(ctx);
		dialogBuilder.setTitle(title);
		dialogBuilder.setContentView(contentView);
		// 标题左侧图标设为0,不显示图标
		dialogBuilder.setTitleIcon(0);
		dialogBuilder.setPositiveButton(StringUtils.getString(R.string.STRING_COMMON_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The month passed back is zero-based, as the wheel index is, while the year and
				// day are turned back into calendar values.
				listener.onDateChanged(minYear + scrollYear.getCurrentItem(),
						scrollMonth.getCurrentItem(),
						scrollDay.getCurrentItem() + 1);
			}
		});

		dialogBuilder.setNegativeButton(StringUtils.getString(R.string.STRING_COMMON_CANCEL),
				null);
		dialog = dialogBuilder.create();
		return dialog;
	}

	/**
	 * Length of the month the day wheel currently shows, so setDayWheel rebuilds it only when that
	 * length changes.
	 */
	private int currentMonthDayCount;

	private void setDayWheel() {
		int dayCount = getMaxDay(minYear + indexFinishYear, indexFinishMonth);
		if (currentMonthDayCount != dayCount) {
			currentMonthDayCount = dayCount;
			// 如果月天数变化,则稍微调整选中日的下标
			if (indexFinishDay + 1 > currentMonthDayCount) {
				indexFinishDay = currentMonthDayCount - 1;
			}
			getArrayWheelAdatter(ctx, scrollDay, 1, currentMonthDayCount, indexFinishDay, unitDay, highlightDay);
		}
		setTitleDate();
	}

	/**
	 * Returns early until build() has assigned dialog, so wheel events fired during setup change
	 * nothing.
	 */
	private void setTitleDate() {
		if (null == dialog || null == dialog.getTitleTextView()) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, minYear + scrollYear.getCurrentItem());
		cal.set(Calendar.MONTH, scrollMonth.getCurrentItem());
		cal.set(Calendar.DAY_OF_MONTH, scrollDay.getCurrentItem() + 1);
		// Formats the date with the app's date pattern plus the short weekday name, and reads the
		// live wheel positions rather than the indexFinish fields.
		SimpleDateFormat format = new SimpleDateFormat(ctx.getString(R.string.STRING_COMMON_DATE_FORMAT_ZH) + " E");
		String dateString = format.format(cal.getTime());
		dialog.getTitleTextView().setText(dateString);
	}

	/**
	 * Returns the number of days in a zero-based month: for year 1996 and month 1 it goes from
	 * February 1 to March 1, back one day, and gives 29.
	 */
	private int getMaxDay(int year, int monthOfYear) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		// Setting day 1 first stops an overflow when today is, for example, the 31st, since
		// February 31 would roll into March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
}
