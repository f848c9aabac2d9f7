/*
 * Drives the conversation screen with another member through the test backend. Before each test
 * the local message table is emptied, and two users are registered, other first and then me. say
 * sends messages as a paid sender and then returns the session to a given user. open builds the
 * screen and waits for its first load, and rows encodes each list row as a short string for the
 * assertions. The tests cover both sides, paging older messages by pull, the membership and coin
 * dialogs, sending and resending, copying, profile links, the system conversation, drafts and a
 * new intent.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoMmsLocal;
import com.quateren.vyuan.database.DaoMmsLocal.MmsLocal;
import com.quateren.vyuan.database.MyDatabase;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.utils.UserLoginUtils;

import backend.Billing;

public class MmsBoxTest extends AppTestBase {

    /**
     * Uids set before each test by users(); me is the viewer and other the partner in most tests.
     */
    private String me, other;

    /** The app's database stays open across tests in one run: no unsent message of another test may show. */
    @Before
    public void clearUnsent() {
        // A null where clause deletes every row of TABLE_MMS.
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_MMS", null, null);
    }

    @Before
    public void users() {
        // me is registered second; whenever another user must act, the tests call login for that
        // user and switch back afterwards.
        other = registerAndLogin("小红", 2).getExtras().getUid();
        me = registerAndLogin("小明", 1).getExtras().getUid();
    }

    /** Logs in as the user through the app's net layer, as the login screen keeps a session. */
    public static void login(String uid) {
        // Every user is logged in with secret1; initAccount takes the parsed answer as it stands,
        // without the remember fields that FragmentSettingsTest.login fills in.
        CGI001 cgi = (CGI001) new Request(RequestApi.queryLogin, "POST", CGI001.class,
                "account", uid, "password", "secret1").request();
        UserLoginUtils.getInatance().initAccount(cgi);
    }

    /** A member (set by test code) sends texts, then the session goes back to the user given. */
    public static void say(backend.Backend backend, String from, String to, String back, String... texts) {
        // The sender gets the paid flags (false, true), the pairing the other tests use to allow
        // sending, and keeps them after the call.
        Billing.setPaid(backend, from, false, true);
        login(from);
        for (String text : texts) {
            CGI cgi = new Request(RequestApi.editMmsSend, "POST", CGI.class, "objUserId", to, "content", text).request();
            // The backend's memo is the assertion message, so a refused send shows its reason.
            assertTrue(cgi.getMemo(), cgi.isRetSuccess());
        }
        login(back);
    }

    public static ActivityController<ActivityMmsBox> open(Intent intent) {
        ActivityController<ActivityMmsBox> c = Robolectric.buildActivity(ActivityMmsBox.class, intent).setup();
        // Setup starts the first load; waiting for the refresh to end means the rows are there
        // when the caller reads them.
        waitFor(() -> !c.get().isRefreshing());
        return c;
    }

    public static ActivityMmsBox open(String uid) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityMmsBox.class)
                .putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, uid)).get();
    }

    /** One view per row as the adapter draws it. */
    public static List<View> views(ActivityMmsBox box) {
        ListView list = box.findViewById(R.id.list);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no old view builds every row afresh, including rows scrolled off
            // screen, so the result covers the whole adapter.
            views.add(list.getAdapter().getView(i, null, list));
        }
        return views;
    }

    /** Each row as [@ time header][> own | < received][… sending | ! failed]text. */
    public static List<String> rows(ActivityMmsBox box) {
        List<String> rows = new ArrayList<>();
        for (View v : views(box)) {
            // Only own-message rows have resendImage, so its presence tells the two layouts apart;
            // "@>…你好", for example, is an own row with the time header that is still sending.
            View resend = v.findViewById(R.id.resendImage);
            rows.add((v.findViewById(R.id.timeText).getVisibility() == View.VISIBLE ? "@" : "")
                    + (resend != null ? ">" : "<")
                    + (resend != null && v.findViewById(R.id.sendProgressBar).getVisibility() == View.VISIBLE ? "…" : "")
                    + (resend != null && resend.getVisibility() == View.VISIBLE ? "!" : "")
                    + ((TextView) v.findViewById(R.id.msgText)).getText());
        }
        return rows;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched view to its first clickable ancestor, since the text view itself
        // may not take clicks.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles the main looper so the dialog's content is built before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getWindow().getDecorView();
    }

    /** Scrolls the conversation to its top and drags it down, as a finger pulls for older messages. */
    public static void pull(ActivityMmsBox box) {
        ((ListView) box.findViewById(R.id.list)).smoothScrollToPosition(0);
        // Five seconds of looper time let the smooth scroll finish before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SwipeRefreshLayout swipe = box.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A finger down at y 10 that moves to y 1000 within 60 ms pulls the refresh layout; the up
        // event ends the gesture.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 1000, 0));
        waitFor(() -> !box.isRefreshing());
    }

    public static void send(ActivityMmsBox box, String text) {
        ((EditText) box.findViewById(R.id.mmsEdit)).setText(text);
        // Only fills the field and taps; the caller waits for whatever the send leads to.
        box.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void showsBothSidesWithTimeHeaderAndTheOthersName() {
        // Other writes first and me replies, and only the first row shows the time header here.
        say(backend, other, me, me, "你好");
        say(backend, me, other, me, "在吗");
        ActivityMmsBox box = open(other);
        assertEquals(List.of("@<你好", ">在吗"), rows(box));
        assertTrue(texts(box).contains("小红"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.bottomSendView).getVisibility());
    }

    @Test
    public void emptyConversationStillShowsTheSendBar() {
        ActivityMmsBox box = open(other);
        assertEquals(0, rows(box).size());
        assertTrue(texts(box).contains("小红"));
        assertEquals(View.VISIBLE, box.findViewById(R.id.bottomSendView).getVisibility());
    }

    /** The local unsent row at the bottom must not shift the offset of the older pages. */
    @Test
    public void pullingDownPagesBackToTheFirstMessage() {
        // 45 numbered messages from other plus one earlier message from me make 46 on the backend,
        // and 47 rows once the local one is added.
        String[] texts = new String[45];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "m" + (i + 1);
        }
        say(backend, me, other, me, "早");
        say(backend, other, me, me, texts);
        MmsLocal unsent = MmsLocal.buildSendingMms(me, other, "未发");
        unsent.status = 2;
        DaoMmsLocal.getInstance().addLocalMms(unsent);
        ActivityMmsBox box = open(other);
        // The first page is 20 backend messages plus the local row at the bottom.
        assertEquals(21, rows(box).size());
        ListView list = box.findViewById(R.id.list);
        // The view type of the local own row at index 20, kept to compare after paging.
        int ownType = list.getAdapter().getItemViewType(20);
        pull(box);
        // Each pull adds 20 rows: 40 fetched plus the local row.
        assertEquals(41, rows(box).size());
        pull(box);
        assertEquals("已无更多消息", toast());
        List<String> rows = rows(box);
        // The second pull brings the last 6 (46 in all) plus the local row, and the toast says
        // nothing older is left.
        assertEquals(47, rows.size());
        assertEquals("@>早", rows.get(0));
        // Row 0 is 早 and rows 1 to 5 are m1 to m5, so index 5 holds m5, with no header.
        assertEquals("<m5", rows.get(5));
        assertEquals(">!未发", rows.get(46));
        // a page that starts with an own row keeps the view types as they were
        assertEquals(ownType, list.getAdapter().getItemViewType(46));
    }

    @Test
    public void nonMemberGetsTheMembershipDialogLeadingToThePriceList() {
        ActivityMmsBox box = open(other);
        // Without paid flags or coins, the send opens a dialog instead of adding a row.
        send(box, "你好");
        click(dialog(), "立即开通");
        Intent next = shadowOf(box).getNextStartedActivity();
        assertEquals(ActivityPaymentProductPrice.class.getName(), next.getComponent().getClassName());
        // service_type 1 is the same value that mmsView passes in MemberCenterTest.
        assertEquals(1, next.getIntExtra("service_type", 0));
        assertEquals(0, rows(box).size());
    }

    @Test
    public void withCoinsTheDialogOffersAOneCoinSend() {
        Billing.setCoins(backend, me, 2);
        // login reloads the session so the app sees the 2 coins just set.
        login(me);
        ActivityMmsBox box = open(other);
        send(box, "你好");
        assertTrue(texts(dialog()).contains("金币余额"));
        click(dialog(), "金币发信");
        waitFor(() -> rows(box).equals(List.of("@>你好")));
        // The coin send costs one coin: 2 become 1.
        assertEquals(1, (int) MyApp.loginUser.getAmount());
    }

    @Test
    public void memberSendsAndTheOtherReceives() {
        Billing.setPaid(backend, me, false, true);
        ActivityMmsBox box = open(other);
        send(box, "你好");
        // Right after the tap the row shows as sending and the edit field is emptied; the wait
        // then sees it sent.
        assertEquals(List.of("@>…你好"), rows(box));
        assertEquals("", ((EditText) box.findViewById(R.id.mmsEdit)).getText().toString());
        waitFor(() -> rows(box).equals(List.of("@>你好")));
        // Logged in as other, the same message shows as received.
        login(other);
        assertEquals(List.of("@<你好"), rows(open(me)));
    }

    @Test
    public void failedSendIsMarkedAndResendSendsIt() {
        Billing.setPaid(backend, me, false, true);
        ActivityMmsBox box = open(other);
        // The paid flags are cleared only after the screen opened; the send then comes back as a
        // failed row with the toast below.
        Billing.setPaid(backend, me, false, false);
        send(box, "你好");
        waitFor(() -> rows(box).equals(List.of("@>!你好")));
        waitFor(() -> "开通写信会员后才能发信".equals(toast()));
        // Restoring the flags before tapping resend lets the retry go through: first sending, then
        // sent.
        Billing.setPaid(backend, me, false, true);
        views(box).get(0).findViewById(R.id.resendImage).performClick();
        assertEquals(List.of("@>…你好"), rows(box));
        waitFor(() -> rows(box).equals(List.of("@>你好")));
    }

    @Test
    public void copiesAMessageFromItsMenu() {
        say(backend, other, me, me, "你好");
        ActivityMmsBox box = open(other);
        views(box).get(0).findViewById(R.id.itemView).performLongClick();
        // The test picks entry 0 of the item menu array by its label; that entry copies the
        // message.
        click(dialog(), RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ARRAY_MMS_ITEM_EDIT)[0]);
        ClipboardManager cm = (ClipboardManager) box.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void profileButtonAndAvatarOpenTheOthersProfile() {
        Billing.setPaid(backend, me, false, true);
        say(backend, other, me, me, "你好");
        ActivityMmsBox box = open(other);
        // Both the action bar's first button and the avatar in a received row lead to the
        // partner's profile, with the uid in extra_user_id.
        box.getActionBarButton(ActivityCommon.ActionButtonIds.FIRST).performClick();
        Intent next = shadowOf(box).getNextStartedActivity();
        assertEquals(ActivityProfileOther.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("extra_user_id"));
        views(box).get(0).findViewById(R.id.photoImage).performClick();
        next = shadowOf(box).getNextStartedActivity();
        assertEquals(ActivityProfileOther.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("extra_user_id"));
    }

    /** The flag is read from the intent handed in, so a new intent switches the screen. */
    @Test
    public void systemConversationHasNoSendBarAndItsAvatarOpensAbout() {
        say(backend, other, me, me, "通知");
        ActivityController<ActivityMmsBox> c = open(new Intent(RuntimeEnvironment.getApplication(), ActivityMmsBox.class)
                .putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, other));
        // The second intent adds the system flag; after newIntent the send bar and the action
        // button are gone.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), ActivityMmsBox.class)
                .putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, other).putExtra(ActivityMmsBox.EXTRA_IS_SYSTEM_MMS, true));
        ActivityMmsBox box = c.get();
        assertEquals(View.GONE, box.findViewById(R.id.bottomSendView).getVisibility());
        assertEquals(View.GONE, box.getActionBarButton(ActivityCommon.ActionButtonIds.FIRST).getVisibility());
        // In the system conversation the avatar opens About instead of a profile.
        views(box).get(0).findViewById(R.id.photoImage).performClick();
        assertEquals(ActivityAbout.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draftsAreKeptPerConversation() {
        // A third user is registered, then login(me) makes the screens below open as me.
        String third = registerAndLogin("小兰", 2).getExtras().getUid();
        login(me);
        ActivityController<ActivityMmsBox> c = open(new Intent(RuntimeEnvironment.getApplication(), ActivityMmsBox.class)
                .putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, other));
        ((EditText) c.get().findViewById(R.id.mmsEdit)).setText("草稿");
        // Destroying the screen must keep the draft stored for other's conversation.
        c.pause().stop().destroy();
        // Another partner's box opens empty, while other's box gets the draft back.
        assertEquals("", ((EditText) open(third).findViewById(R.id.mmsEdit)).getText().toString());
        assertEquals("草稿", ((EditText) open(other).findViewById(R.id.mmsEdit)).getText().toString());
    }

    @Test
    public void aNewIntentForAnotherMemberShowsTheirConversation() {
        String third = registerAndLogin("小兰", 2).getExtras().getUid();
        say(backend, other, me, me, "你好");
        say(backend, third, me, me, "嗨");
        ActivityController<ActivityMmsBox> c = open(new Intent(RuntimeEnvironment.getApplication(), ActivityMmsBox.class)
                .putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, other));
        // as the system delivers it to the screen on top: paused, the new intent, resumed
        c.pause().newIntent(new Intent(RuntimeEnvironment.getApplication(), ActivityMmsBox.class)
                .putExtra(ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, third)).resume();
        // The wait ends only when the rows hold third's message alone, with other's message gone.
        waitFor(() -> rows(c.get()).equals(List.of("@<嗨")));
    }
}
