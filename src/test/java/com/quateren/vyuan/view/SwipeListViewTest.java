/*
 * Robolectric tests of the swipe rows on the like list and of how WidgetFormat loads avatars. The
 * first test creates a real like through the backend, opens ActivityHistoryList with TYPE_LIKE,
 * swipes the first row open with dispatched touch events and closes it with the back key. The
 * second test binds one ImageView three times through a recording ImageLoader to check which URLs
 * actually get loaded.
 */
package com.quateren.vyuan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.ui.ActivityHistoryList;
import com.quateren.vyuan.view.swipe.WidgetFormat;
import com.quateren.vyuan.view.swipe.item.SwipeListView;

/** The swipe rows of the like list (ActivityHistoryList, type_like), swiped by touch. */
public class SwipeListViewTest extends AppTestBase {

    @Test
    public void rowSwipedOpenReportsOpenedAndBackClosesIt() {
        // 小红 exists only to be liked; 小明 logs in last and likes her, so the list has a row to
        // swipe.
        String liked = registerAndLogin("小红", 2).getUid();
        registerAndLogin("小明", 1);
        new Request(RequestApi.editLike, "POST", CGI.class, "userId", liked).request();
        Intent intent = new Intent(MyApp.appContext, ActivityHistoryList.class)
                .putExtra(ActivityHistoryList.EXTRA_DATA_TYPE, ActivityHistoryList.TYPE_LIKE);
        ActivityHistoryList screen = Robolectric.buildActivity(ActivityHistoryList.class, intent).setup().get();
        SwipeListView list = (SwipeListView) screen.findViewById(R.id.list);
        // The row only counts once its front view exists, since the list fills in after the
        // request returns.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.itemView) != null);
        View row = list.getChildAt(0);
        View front = row.findViewById(R.id.itemView);
        // The back layer stays hidden until a row is opened.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.layoutBackground).getVisibility());

        swipe(list, row, -0.5f);
        assertTrue(list.isHasOpenedItems());
        // The row and its front view are looked up again after the swipe instead of reusing the
        // earlier references.
        row = list.getChildAt(0);
        front = row.findViewById(R.id.itemView);
        // The expected offset is two thirds of the width minus the width, using integer division:
        // for a 480 px list that is 320 - 480 = -160, so the front slides a third of the width to
        // the left.
        assertEquals(list.getWidth() / 3 * 2 - list.getWidth(), front.getTranslationX(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutBackground).getVisibility());
        // onOpened: the screen marks the open row with the plain background.
        assertEquals(R.drawable.n_bg_list_item_nor, shadowOf(front.getBackground()).getCreatedFromResId());

        // While a row is open, back closes it instead of finishing the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(list.isHasOpenedItems());
        assertFalse(screen.isFinishing());
        // A closed row returns the front view to offset 0 and hides the back layer again.
        assertEquals(0, list.getChildAt(0).findViewById(R.id.itemView).getTranslationX(), 0);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.layoutBackground).getVisibility());
    }

    /** Drags a finger across the row by the given fraction of the list's width (negative: to the left). */
    private static void swipe(SwipeListView list, View row, float fraction) {
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts at 80% of the width, so a leftward drag of half the width stays inside
        // the list.
        float x = list.getWidth() * 0.8f;
        float distance = list.getWidth() * fraction;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long time = down;
        // Eight moves 100 ms apart and a release 300 ms after the last one keep the drag slow, so
        // the result depends on the distance, not on fling speed.
        for (int i = 1; i <= 8; i++) {
            time += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x + distance * i / 8, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, time + 300, MotionEvent.ACTION_UP, x + distance, y, 0));
        // A second of idle time lets the open or close animation finish before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A recycled row's avatar: a photo, then a default avatar, then the photo again loads it again. */
    @Test
    public void aPhotoReboundAfterADefaultAvatarLoadsAgain() {
        List<String> loads = new ArrayList<>();
        // Only the four-argument displayImage is overridden; it records each URI and loads
        // nothing.
        ImageLoader loader = new ImageLoader() {
            @Override
            public void displayImage(String uri, ImageView view, DisplayImageOptions options, ImageLoadingListener listener) {
                loads.add(uri);
            }
        };
        ImageView avatar = new ImageView(MyApp.appContext);
        String photo = backend.getBaseUrl() + "photo/a.jpg";
        // The same view is bound to the photo, then to a default-avatar name, then to the photo
        // again, as a recycled row would be.
        for (String url : new String[] { photo, "default_avatar_m_1", photo }) {
            WidgetFormat.configView(avatar, WidgetFormat.instance().setAvatar(new WidgetFormat.PhotoLoadOption(loader, url, null)));
        }
        // Exactly two loads are expected: the default avatar never reaches the loader, and the
        // second photo is loaded again rather than skipped as unchanged.
        assertEquals(List.of(photo, photo), loads);
    }
}
