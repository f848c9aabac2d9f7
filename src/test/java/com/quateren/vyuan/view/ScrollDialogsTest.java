/*
 * Robolectric tests of the wheel dialogs that DialogUtils and DoubleScrollDialog build, run on a
 * plain Activity without AppTestBase. Each test shows a dialog, turns its wheels with turn,
 * presses the confirm button through click, and checks the values the dialog's callback stored in
 * picked. The date and city tests also check that turning one wheel refills the other.
 */
package com.quateren.vyuan.view;

import static com.quateren.vyuan.AppTestBase.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.quateren.vyuan.R;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.view.common.CustomDialog;
import com.quateren.vyuan.view.common.DoubleScrollDialog;
import com.quateren.vyuan.view.scroll.ArrayScrollAdapter;
import com.quateren.vyuan.view.scroll.ScrollView;

/** The wheel dialogs as the profile and registration screens build and show them, turned by touch. */
@RunWith(RobolectricTestRunner.class)
public class ScrollDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by each dialog's callback to its arguments, so the asserts can compare the whole result
     * at once.
     */
    private Object[] picked;

    @Test
    public void singleDialogReportsTheValueTheWheelWasTurnedTo() {
        String[] heights = { "160", "161", "162", "163", "164", "165", "166" };
        CustomDialog dialog = DialogUtils.buildSingleDialog(activity, "身高", "cm", heights, 1,
                (position, value) -> picked = new Object[] { position, value });
        show(dialog);
        ScrollView wheel = (ScrollView) dialog.findViewById(R.id.scroll1);
        // The adapter appends the unit to each value, and the dialog opens on the index it was
        // given, here 1.
        assertEquals("161cm", text(wheel, 1));
        turn(wheel, -3);
        // Dragging upwards by three items moves the wheel three items on, from 1 to 4, the entry
        // 164.
        assertEquals(4, wheel.getCurrentItem());
        click(dialog, "确定");
        assertArrayEquals(new Object[] { 4, "164" }, picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateDialogKeepsAValidDayWhenTheMonthChanges() {
        // Opens on 31 January 1990; the month argument counts from 0.
        CustomDialog dialog = DialogUtils.buildDateWheelDialog(activity, true, "生日", 1990, 0, 31,
                (year, month, day) -> picked = new Object[] { year, month, day });
        show(dialog);
        ScrollView day = (ScrollView) dialog.findViewById(R.id.scrollDay);
        assertEquals("31日", text(day, day.getCurrentItem()));
        turn((ScrollView) dialog.findViewById(R.id.scrollMonth), -1);
        // Moving one month on gives February, and 1990 is not a leap year, so the day wheel
        // shrinks to 28 items and the selected day is pulled back from 31 to 28.
        assertEquals(28, day.getViewAdapter().getItemsCount());
        assertEquals("28日", text(day, day.getCurrentItem()));
        click(dialog, "确定");
        // The callback also reports the month counting from 0, so February arrives as 1.
        assertArrayEquals(new Object[] { 1990, 1, 28 }, picked);
    }

    @Test
    public void cityDialogProvinceWheelRefillsTheCityWheel() {
        CustomDialog dialog = DialogUtils.buildCityDialog(activity, "所在地", "10131003",
                (provinceCode, provinceName, cityCode, cityName) -> picked = new Object[] { provinceCode, provinceName,
                        cityCode, cityName });
        show(dialog);
        ScrollView province = (ScrollView) dialog.findViewById(R.id.scroll1);
        ScrollView city = (ScrollView) dialog.findViewById(R.id.scroll2);
        // The starting code is expected to select 浙江 and 宁波.
        assertEquals("浙江", text(province, province.getCurrentItem()));
        assertEquals("宁波", text(city, city.getCurrentItem()));
        turn(province, -1);
        assertEquals("江苏", text(province, province.getCurrentItem()));
        // Changing the province replaces the city wheel's items; 江苏 has 13 cities.
        assertEquals(13, city.getViewAdapter().getItemsCount());
        turn(city, -1);
        click(dialog, "确定");
        assertArrayEquals(new Object[] { "10118000", "江苏", "10118003", "无锡" }, picked);
    }

    private static void show(Dialog dialog) {
        dialog.show();
        // Idling lets the dialog lay out its wheels, so they have sizes before turn reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ScrollView wheel, int index) {
        // Reads the text the adapter gives the item, including any unit suffix, rather than the
        // raw value.
        return ((ArrayScrollAdapter<?>) wheel.getViewAdapter()).getItemText(index).toString();
    }

    /**
     * Drags the wheel slowly by the given number of items (negative: upwards), letting go a
     * quarter item short, and lets it settle.
     */
    private static void turn(ScrollView wheel, int items) {
        // Builds a throwaway item view only to measure one row's height; measure(0, 0) passes two
        // unspecified specs, so the row takes its natural size.
        View item = wheel.getViewAdapter().getItem(0, null, null);
        item.measure(0, 0);
        // Example: items -3 gives -2.75 rows; stopping a quarter row short leaves the final snap
        // to decide the item, so the test checks that the wheel rounds to the nearest row.
        float distance = (items - Math.signum(items) / 4) * item.getMeasuredHeight();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long time = down;
        // Eight moves 200 ms apart keep the drag slow, so it should not count as a fling.
        for (int i = 1; i <= 8; i++) {
            time += 200;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y + distance * i / 8, 0));
        }
        // Holding still for 500 ms before lifting the finger brings the release speed to zero, so
        // the wheel settles without coasting further.
        time += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(Dialog dialog, String text) {
        // Finds the button by its visible text with AppTestBase.find, then idles so the callback
        // and the dismiss have run.
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowerDialogOnTheLastEntryHasNoUpperValue() {
        String[] heights = { "160", "170", "180" };
        CustomDialog dialog = new DoubleScrollDialog(activity, DoubleScrollDialog.WheelDialogStyle.STYLE_LOWER, "身高",
                heights, heights, "180", null, (low, high) -> picked = new Object[] { low, high }).build();
        show(dialog);
        click(dialog, "确定");
        // With the lower style and the last entry, 180, preselected, there is nothing higher to
        // pick, so the upper value comes back null.
        assertArrayEquals(new Object[] { "180", null }, picked);
    }
}
