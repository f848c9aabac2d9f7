/*
 * Robolectric tests of the home screen's conversation list. Each test seeds messages through
 * MmsBoxTest.say, then builds ActivityHome with extra_activity_from set to 1. It waits for the
 * asynchronous list to fill, then reads the rows and badges through the helpers below. Opening a
 * conversation goes through MmsBoxTest.open and should clear that conversation's unread count. The
 * last test reaches the list through a full logout, a login on the login screen and a tap-like
 * start of ActivityWelcome.
 */
package com.quateren.vyuan.ui;

import static com.quateren.vyuan.ui.MmsBoxTest.open;
import static com.quateren.vyuan.ui.MmsBoxTest.say;
import static com.quateren.vyuan.ui.MmsBoxTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.UserLoginUtils;

public class MmsConvTest extends AppTestBase {

    /**
     * Asks the adapter for every position with no recycled view, so the rows match the adapter's
     * current data. Callers ask again after each change rather than keep old rows.
     */
    private static List<View> rows(ActivityHome home) {
        ListView list = home.findViewById(R.id.list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /**
     * Returns an empty string when the badge is hidden, so a row with no unread messages reads as
     * "".
     */
    private static String unread(View row) {
        TextView count = row.findViewById(R.id.txtUnReadCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static String total(ActivityHome home) {
        TextView count = home.findViewById(R.id.txtUnReadMail);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void listsLatestFirstAndOpeningOneClearsItsUnreadCount() {
        // Each registerAndLogin replaces the session, so the last one leaves the third user logged
        // in, and the list shows that user's conversations.
        String red = registerAndLogin("小红", 2).getExtras().getUid();
        String lan = registerAndLogin("小兰", 2).getExtras().getUid();
        String me = registerAndLogin("小明", 1).getExtras().getUid();
        // The first sender gets two messages and the second sender one, sent later. The second
        // conversation should therefore be listed first, and the home badge should total 2 + 1 =
        // 3.
        say(backend, red, me, me, "早", "在吗");
        say(backend, lan, me, me, "你好");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class).putExtra("extra_activity_from", 1))
                .setup().get();
        // Rows and badge load asynchronously, so the test waits for both before it reads them.
        waitFor(() -> rows(home).size() == 2 && "3".equals(total(home)));
        List<View> rows = rows(home);
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).contains("小兰") && texts(rows.get(0)).contains("你好"));
        assertEquals("1", unread(rows.get(0)));
        // The row shows the later of the first sender's two messages, and its badge counts both.
        assertTrue(texts(rows.get(1)), texts(rows.get(1)).contains("小红") && texts(rows.get(1)).contains("在吗"));
        assertEquals("2", unread(rows.get(1)));

        rows.get(1).findViewById(R.id.itemView).performClick();
        Intent box = shadowOf(home).getNextStartedActivity();
        // The click starts ActivityMmsBox for the first sender's id. That intent is then built
        // through MmsBoxTest.open.
        assertEquals(red, box.getStringExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID));
        open(box);
        // Reading the first sender's two messages leaves 3 − 2 = 1 on the home badge and hides
        // that row's badge.
        waitFor(() -> "1".equals(total(home)) && unread(rows(home).get(1)).isEmpty());
    }

    @Test
    public void longPressDeletesTheConversation() {
        String red = registerAndLogin("小红", 2).getExtras().getUid();
        String me = registerAndLogin("小明", 1).getExtras().getUid();
        say(backend, red, me, me, "你好");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class).putExtra("extra_activity_from", 1))
                .setup().get();
        waitFor(() -> rows(home).size() == 1);
        // The long press deletes the conversation with no confirmation step here. The test waits
        // until the list is empty, then checks the toast and the empty-list text.
        rows(home).get(0).findViewById(R.id.itemView).performLongClick();
        waitFor(() -> rows(home).isEmpty());
        assertEquals("删除成功", toast());
        assertTrue(texts(home).contains("暂无消息"));
    }

    @Test
    public void aNotificationTappedWhileLoggedInStillListsTheConversations() {
        String red = registerAndLogin("小红", 2).getExtras().getUid();
        String me = LoginTest.registered();
        say(backend, red, me, red, "你好");
        // The session is dropped and rebuilt through the login screen, so the cookies and stored
        // credentials come from that screen's flow.
        UserLoginUtils.getInatance().logout();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        LoginTest.type(login, R.id.userIdEdit, me);
        LoginTest.type(login, R.id.pwdEdit, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        LoginTest.landsHome(login);
        // as MainCheckService's notification opens it; its start-up thread installs the stored cookies
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), ActivityWelcome.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("extra_activity_from", 1);
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, tap).setup().get();
        Intent next = LoginTest.nextIs(welcome, ActivityHome.class);
        // The home screen is built only once the cookie map no longer holds the "s" key. Its list
        // request then runs after the welcome screen's start-up thread has finished changing the
        // cookies.
        waitFor(() -> !MyApp.httpClient.getCookie().containsKey("s"));
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        waitFor(() -> rows(home).size() == 1);
        assertTrue(texts(rows(home).get(0)).contains("你好"));
    }
}
