/*
 * Opens the like-history screen for two list types and checks paging and row actions. My likes
 * load in pages of 20, and a row swiped open can cancel its like. The likes-me list shows six rows
 * and a VIP tip to a non-VIP, but pages in full for a VIP. Users, likes, drags and scrolling come
 * from the inherited helpers against the test backend.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.view.swipe.item.SwipeListView;

import backend.Billing;

public class HistoryListTest extends PeopleTestBase {

    /**
     * Builds the screen with the list type in EXTRA_DATA_TYPE and runs it through create, start
     * and resume, so it begins loading at once.
     */
    static ActivityHistoryList open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHistoryList.class)
                .putExtra(ActivityHistoryList.EXTRA_DATA_TYPE, type);
        return Robolectric.buildActivity(ActivityHistoryList.class, intent).setup().get();
    }

    static void back(ActivityHistoryList screen) {
        // Calls onKeyDown directly, so the screen's own key handling decides whether back closes
        // an open row or finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> true);
    }

    @Test
    public void myLikesPageByStartIndexAndCancelRemovesTheRow() {
        // 21 women: one more than the first page of 20, so the last one needs a second page.
        String[] women = new String[21];
        for (int i = 0; i < women.length; i++) {
            women[i] = register("女" + i, 2);
        }
        registerAndLogin("小明", 1);
        for (String her : women) {
            // Liked in order 女0 to 女20, so 女0 is the oldest like.
            send(RequestApi.editLike, "userId", her);
        }
        ActivityHistoryList likes = open(ActivityHistoryList.TYPE_LIKE);
        SwipeListView list = (SwipeListView) likes.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 20);
        scrollToEnd(list, 21);
        // the list is not in touch mode here, so the new page brings its selection (the top) back
        for (int i = 0; i < 12 && find(list, "女0") == null; i++) {
            // Each drag moves the finger up across the list; at most 12 tries are made to bring
            // 女0's row into view.
            drag(list, 100, list.getHeight() - 20, 100, 20);
        }
        View oldest = SearchTest.row(list, "女0");
        // A horizontal drag from the right edge to the left, at the row's height, opens its swipe
        // menu.
        drag(list, list.getWidth() - 10, oldest.getTop() + 30, 10, oldest.getTop() + 30);
        waitFor(list::isHasOpenedItems);
        oldest.findViewById(R.id.swipeMenu1).performClick();
        // Cancelling removes the row: 21 shown rows become 20.
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals(likes.getString(R.string.STRING_MMS_LIKE_CANCEL_SUCCESS), toast());
        assertFalse(texts(list).contains("女0\n"));

        // the long press is consumed, so lifting the finger clicks no row
        assertTrue(list.getChildAt(0).findViewById(R.id.itemView).performLongClick());
        waitFor(list::isHasOpenedItems);
        // The first back only closes the open swipe row and leaves the screen; the second one
        // finishes it.
        back(likes);
        waitFor(() -> !list.isHasOpenedItems());
        assertFalse(likes.isFinishing());
        back(likes);
        assertTrue(likes.isFinishing());
    }

    @Test
    public void likesMeShowsSixToANonVipAndPagesForAVip() {
        String me = register("小明", 1);
        String[] women = new String[21];
        for (int i = 0; i < women.length; i++) {
            // Each woman logs in and likes me, so me ends with 21 likes.
            login(women[i] = register("女" + i, 2));
            send(RequestApi.editLike, "userId", me);
        }
        // Marks the last liker locked; in the VIP list below, her row raises the lock toast
        // instead of opening a profile.
        backend.setLocked(women[20], 14);
        login(me);
        ActivityHistoryList likesMe = open(ActivityHistoryList.TYPE_LIKE_ME);
        ListView list = (ListView) likesMe.findViewById(R.id.list);
        // A non-VIP gets six rows, plus the total of all 21 and the buy-VIP tip.
        waitFor(() -> list.getAdapter().getCount() == 6);
        String shown = texts(likesMe);
        assertTrue(shown, shown.contains("所有21个")
                && shown.contains(likesMe.getString(R.string.STRING_PAYMENT_BUY_VIP_LIKEME_TIP)));
        drag(list, 100, list.getHeight() - 20, 100, 20);
        // Dragging to the end loads nothing more for a non-VIP.
        assertEquals(6, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.itemView).performClick();
        assertEquals(ActivityPaymentProductPrice.class.getName(),
                shadowOf(likesMe).getNextStartedActivity().getComponent().getClassName());

        // After the paid flag is set, login(me) reloads the session so the new screen treats me as
        // VIP and pages by 20.
        Billing.setPaid(backend, me, true, false);
        login(me);
        ActivityHistoryList vip = open(ActivityHistoryList.TYPE_LIKE_ME);
        ListView all = (ListView) vip.findViewById(R.id.list);
        waitFor(() -> all.getAdapter().getCount() == 20);
        SearchTest.row(all, "女20").findViewById(R.id.itemView).performClick();
        assertEquals(vip.getString(R.string.STRING_PROFILE_LOCK_USER), toast());
        SearchTest.row(all, "女19").findViewById(R.id.itemView).performClick();
        assertEquals(ActivityProfileOther.class.getName(),
                shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        // Scrolls on through all 21 likers, so a VIP must get the second page as well.
        scrollToEnd(all, 21);
    }
}
