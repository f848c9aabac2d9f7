/*
 * Tests the search list on the home screen. openSearch waits for the first rows, row finds the
 * shown row naming a user, choose turns a dialog wheel to a label, and filter sets a two-wheel
 * range and confirms with OK. The tests register users, then log in as a man so that women are
 * listed. They cover paging, refresh, a failed page with retry, the filter panel and its kept
 * choices, the debug search by id, and a row's hi and like buttons.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLib;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI604.CGI604_C01;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.view.scroll.ScrollView;
import com.quateren.vyuan.view.scroll.AbstractScrollTextAdapter;

public class SearchTest extends PeopleTestBase {

    static ListView openSearch(ActivityHome home) {
        ListView list = (ListView) home.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The shown row of a user. */
    static View row(ListView list, String name) {
        // Only rows currently laid out as children are searched, so a user scrolled out of view is
        // reported as not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown in " + texts(list));
    }

    /** Turns a wheel of the shown dialog to a text. */
    static void choose(Dialog dialog, int wheelId, String text) {
        ScrollView wheel = (ScrollView) dialog.findViewById(wheelId);
        // This helper reads the adapter as an AbstractScrollTextAdapter, and the first item whose
        // text equals the label is chosen.
        AbstractScrollTextAdapter items = (AbstractScrollTextAdapter) wheel.getViewAdapter();
        for (int i = 0; i < items.getItemsCount(); i++) {
            if (text.equals(items.getItemText(i).toString())) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        throw new AssertionError(text);
    }

    static void filter(ActivityHome home, int viewId, String low, String high) {
        home.findViewById(viewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        choose(dialog, R.id.scroll1, low);
        choose(dialog, R.id.scroll2, high);
        // The dialog's OK button is found by its text rather than by an id.
        clickText(dialog, home.getString(R.string.STRING_COMMON_OK));
    }

    @Test
    public void firstLoadListsTheOtherSexThenRefreshesAndPagesToTheLastPage() {
        // Eleven women and one man are registered before the viewer. The first page shows ten
        // rows, the man never appears, and paging later reaches twelve once one more woman is
        // added.
        for (int i = 1; i <= 11; i++) {
            register("女" + i, 2);
        }
        register("男友", 1);
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = openSearch(home);
        assertEquals(10, list.getAdapter().getCount());
        String shown = texts(row(list, "女11"));
        // The expected city label is computed with LocationUtils rather than written out in the
        // check.
        String city = new LocationUtils().getCompleteCitiName("10102000", "");
        assertTrue(shown, shown.contains("170厘米") && shown.contains("0张照片") && shown.contains(city)
                && shown.matches("(?s).*\\d+岁.*"));
        assertFalse(texts(list).contains("男友"));

        register("新来的", 2);
        // A downward drag on the swipe refresh layout reloads the list, which must then include
        // the user registered after the first load.
        drag(list.getRootView().findViewById(R.id.swipeRefreshLayout), 100, 20, 100, 350);
        waitFor(() -> find(list, "新来的") != null);

        scrollToEnd(list, 12);
        assertEquals(12, list.getAdapter().getCount());
        // status 11: the loading row is gone and no further page is asked for
        assertFalse(texts(list).contains(list.getContext().getString(R.string.STRING_COMMON_AUTO_LOADING)));

        // a new search after the last page pages again
        home.findViewById(R.id.actionButton1).performClick();
        // A height filter of 170 and up still matches every woman, so the new search starts again
        // at ten rows and can page to twelve.
        filter(home, R.id.heightView, "170厘米", "不限");
        home.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list, 12);
    }

    @Test
    public void aFailedPageShowsRetryWhichLoadsIt() throws Exception {
        for (int i = 1; i <= 11; i++) {
            register("女" + i, 2);
        }
        registerAndLogin("小明", 1);
        ListView list = openSearch(home());
        String server = MyApp.serverUrl;
        // Binding port 0 takes a free port. Closing the socket at once leaves an address nothing
        // listens on, so the next page request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            MyApp.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // Up to eight upward drags page the list, stopping as soon as the retry row 重新加载 appears.
        for (int i = 0; i < 8 && find(list, "重新加载") == null; i++) {
            drag(list, 100, list.getHeight() - 20, 100, 20);
            waitFor(() -> true);
        }
        waitFor(() -> find(list, "重新加载") != null);
        assertNotNull(toast());
        // The address is restored before the retry, so the reloaded page brings the count to all
        // eleven women.
        MyApp.serverUrl = server;
        // a fling may still start one more failing page before the address is back; retry shows again then
        waitFor(() -> {
            View retry = find(list, "重新加载");
            if (retry != null) {
                retry.performClick();
            }
            return list.getAdapter().getCount() == 11;
        });
    }

    @Test
    public void filtersNarrowTheListAndAreKeptForTheNextStart() {
        // The extra arguments give birth year, height and a location code. Two users share one
        // code and the third has another, so only the first two show before any filter.
        register("北京女孩", 2, 1990, 160, "10102000");
        register("小妹", 2, 2004, 175, "10102000");
        register("杭州女孩", 2, 1990, 175, "10131001");
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = openSearch(home);
        String shown = texts(list);
        assertTrue(shown, shown.contains("北京女孩") && shown.contains("小妹") && !shown.contains("杭州女孩"));

        View panel = home.findViewById(R.id.filterView);
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel shows, back only closes the panel and the activity stays open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.actionButton1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        home.findViewById(R.id.cityView).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        // Setting the city's first wheel to 不限 drops the location bound, which lets the user with
        // the other code through.
        choose(city, R.id.scroll1, "不限");
        clickText(city, home.getString(R.string.STRING_COMMON_OK));
        filter(home, R.id.ageView, "30岁", "不限");
        filter(home, R.id.heightView, "170厘米", "不限");
        home.findViewById(R.id.searchButton).performClick();
        // Age 30 and up plus height 170 and up leave one match. The user born in 1990 is only 160
        // cm tall and the one born in 2004 is too young, so only the user in the other city is
        // left.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(texts(list).contains("杭州女孩"));

        // A second home screen opens with the filters kept, showing 30岁以上 and the same single
        // match.
        ActivityHome again = home();
        ListView kept = openSearch(again);
        assertEquals("30岁以上", ((TextView) again.findViewById(R.id.filterView).findViewById(R.id.ageText)).getText().toString());
        assertEquals(1, kept.getAdapter().getCount());
        // "不限" as the lower age removes that bound
        filter(again, R.id.ageView, "不限", "不限");
        again.findViewById(R.id.searchButton).performClick();
        // Dropping the age bound while height 170 and up stays gives two matches, the two 175 cm
        // users.
        waitFor(() -> kept.getAdapter().getCount() == 2);
    }

    @Test
    public void aFilterThatMatchesNobodyEmptiesTheListAndSaysSo() {
        register("小红", 2);
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = openSearch(home);
        home.findViewById(R.id.actionButton1).performClick();
        // No registered user reaches 195 cm, so the list empties and the empty view shows
        // STRING_SEARCH_EMPTY.
        filter(home, R.id.heightView, "195厘米", "不限");
        home.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(list.getEmptyView().isShown());
        assertEquals(home.getString(R.string.STRING_SEARCH_EMPTY), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void educationRangeNarrowsTheList() {
        CommonUtils.initLib(); // as the start-up thread does
        java.util.ArrayList<CGI604_C01> levels = DaoLib.getInstance().getListDataDictionary("education");
        // The education levels come from the local dictionary sorted by key, so the lowest and
        // highest keys are the two ends of the range.
        levels.sort((a, b) -> Long.compare(a.getKey(), b.getKey()));
        CGI604_C01 low = levels.get(0);
        CGI604_C01 high = levels.get(levels.size() - 1);
        login(register("初中", 2));
        send(RequestApi.editProfile, "education", String.valueOf(low.getKey()));
        login(register("博士", 2));
        send(RequestApi.editProfile, "education", String.valueOf(high.getKey()));
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = openSearch(home);
        assertEquals(2, list.getAdapter().getCount());
        home.findViewById(R.id.actionButton1).performClick();
        // The range runs from the third-highest level to the highest. It takes in the user with
        // the highest key and leaves out the one with the lowest, and it needs at least three
        // levels.
        filter(home, R.id.eduView, levels.get(levels.size() - 3).getValue(), high.getValue());
        home.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(list).contains("博士"));
    }

    @Test
    public void debugLongPressSearchesByUserId() {
        String uid = register("远方", 2, 1990, 170, "10131001");
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = (ListView) home.findViewById(R.id.list);
        home.findViewById(R.id.actionButton1).performClick();
        // APP_DEBUG is set only around the long press, which opens the user-id field, and is
        // cleared at once so later tests run without it.
        MyApp.APP_DEBUG = true;
        home.findViewById(R.id.sectionText).performLongClick();
        MyApp.APP_DEBUG = false;
        ((EditText) home.findViewById(R.id.uidEdit)).setText(uid);
        home.findViewById(R.id.searchButton).performClick();
        waitFor(() -> find(list, "远方") != null);
    }

    @Test
    public void sayHiAndLikeFromARow() {
        String her = register("小红", 2);
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = openSearch(home);
        row(list, "小红").findViewById(R.id.hiButton).performClick();
        waitFor(() -> home.getString(R.string.STRING_MMS_SAYHI_SUCCESS).equals(toast()));
        row(list, "小红").findViewById(R.id.likeButton).performClick();
        waitFor(() -> home.getString(R.string.STRING_MMS_LIKE_SUCCESS).equals(toast()));

        // the like shows in my likes and in her "likes me"
        home.findViewById(R.id.setttingButton).performClick();
        // likeView is looked up after the settings click and may not exist yet, hence the null
        // check inside the wait.
        waitFor(() -> home.findViewById(R.id.likeView) != null && home.findViewById(R.id.likeView).isShown());
        home.findViewById(R.id.likeView).performClick();
        ActivityHistoryList mine = next(home, ActivityHistoryList.class);
        waitFor(() -> texts(mine).contains("小红"));
        // Logging in as her must show the like in her TYPE_LIKE_ME list.
        login(her);
        ActivityHistoryList likesMe = HistoryListTest.open(ActivityHistoryList.TYPE_LIKE_ME);
        waitFor(() -> texts(likesMe).contains("小明"));
    }
}
