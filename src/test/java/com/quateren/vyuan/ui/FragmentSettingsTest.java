/*
 * Drives the home screen's Me tab under Robolectric against the test backend. It checks the
 * profile, coins, like count and membership icons the tab draws, and that each row starts its
 * screen with the right extra. It also checks the version-check toast and that a reload still
 * completes once the static user is cleared. The package-visible helpers log in through the net
 * layer, open the tab and wait for its profile, and look the fragment up again by tag.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.UserLoginUtils;

import backend.Billing;

/** The Me tab: my state, its rows and the version check. */
public class FragmentSettingsTest extends AppTestBase {

    /** Logs in through queryLogin, as the login screen does. */
    static void login(String uid) {
        // Posts the login request with the fixed password secret1, then fills uid, password and
        // the remember flag into the parsed result before handing it to UserLoginUtils, so the
        // session looks like one made from the login form.
        CGI001 cgi = (CGI001) new Request(RequestApi.queryLogin, "POST", CGI001.class,
                "account", uid, "password", "secret1").request();
        cgi.setUid(uid);
        cgi.setPwd("secret1");
        cgi.setRememberPassword(true);
        UserLoginUtils.getInatance().login(cgi);
    }

    /** The home screen on its Me tab, once the profile has loaded. */
    static FragmentSettings openMeTab(ActivityHome home) {
        // Clicks the tab button, then waits for two things: the fragment must be attached under
        // its tag and its profile (mUserInfo) must have arrived; returning after only the first
        // would leave the views unfilled.
        home.findViewById(R.id.setttingButton).performClick();
        waitFor(() -> meTab(home) != null && meTab(home).mUserInfo != null);
        return meTab(home);
    }

    /**
     * Finds the fragment by the tag it is added with, its class name; the result is null while no
     * such fragment is attached, which is why the wait above checks it first.
     */
    static FragmentSettings meTab(ActivityHome home) {
        return (FragmentSettings) home.getSupportFragmentManager()
                .findFragmentByTag(FragmentSettings.class.getName());
    }

    private static int icon(ActivityHome home, int id) {
        // Reads back, through Robolectric's shadow, which drawable resource the ImageView was
        // given, so the test can compare it with an R.drawable id.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void request(RequestApi api, String... params) {
        // Sends a request under the current session and fails the test unless the backend answers
        // with success.
        assertTrue(((CGI) new Request(api, "POST", CGI.class, params).request()).isRetSuccess());
    }

    @Test
    public void showsMyStateAndReloadsOnPull() {
        String me = registerAndLogin("小明", 1).getUid();
        String other = registerAndLogin("小红", 2).getUid();
        // Sent before login(me), under whatever session the registrations left; the like count
        // checked later counts only the likes made as me.
        request(RequestApi.editLike, "userId", me);
        request(RequestApi.queryProfile, "userId", me);
        // Coins 35 and the paid flags (true, false) are what the tab is expected to show below:
        // 35金币, the VIP icon and the disabled message icon.
        Billing.setCoins(backend, me, 35);
        Billing.setPaid(backend, me, true, false);
        login(me);
        // Made as me, this is the one like counted in likeCountText.
        request(RequestApi.editLike, "userId", other);

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        FragmentSettings tab = openMeTab(home);
        String shown = texts(home);
        // Passing all visible text as the message shows what was drawn when one of the pieces is
        // missing.
        assertTrue(shown, shown.contains("小明\nID：" + me) && shown.contains("男\n")
                && shown.contains("170厘米") && shown.contains("35金币") && shown.contains("上传头像"));
        assertEquals("1", ((TextView) home.findViewById(R.id.likeCountText)).getText());
        assertEquals(R.drawable.n_ic_vip, icon(home, R.id.vipImage));
        assertEquals(R.drawable.n_ic_mms_disable, icon(home, R.id.mmsImage));
        assertEquals(View.VISIBLE, home.findViewById(R.id.likeMeText).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.recentVisitorsText).getVisibility());

        String third = registerAndLogin("小丽", 2).getUid();
        // Back to me before liking, so this second like raises my count from 1 to 2.
        login(me);
        request(RequestApi.editLike, "userId", third);
        // The reload is detected by mUserInfo becoming a different object, not by its content, so
        // the old reference is kept first.
        CGI044 before = tab.mUserInfo;
        tab.onLoadRefreshData();
        waitFor(() -> tab.mUserInfo != before);
        assertEquals("2", ((TextView) home.findViewById(R.id.likeCountText)).getText());
    }

    @Test
    public void rowsOpenTheirScreens() {
        registerAndLogin("小明", 1);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        openMeTab(home);
        // Each row holds the view to click, the screen it must start and the EXTRA_DATA_TYPE it
        // must carry, null where the intent has none.
        Object[][] rows = { { R.id.memberView, ActivityPaymentPriceAll.class, null },
                { R.id.likeView, ActivityHistoryList.class, "type_like" },
                { R.id.likeMeView, ActivityHistoryList.class, "type_like_me" },
                { R.id.recentVisitorsView, ActivityHistoryList.class, "type_recent_visitors" },
                { R.id.feedbackView, ActivityFeedback.class, null },
                { R.id.modifyPwdView, ActivityPasswordModify.class, null },
                { R.id.settingsView, ActivitySettings.class, null },
                { R.id.photoCoverImage, ActivityCommonDialog.class, null } };
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity its own click started.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertEquals(row[2], next.getStringExtra("EXTRA_DATA_TYPE"));
        }
        home.findViewById(R.id.actionButton1).performClick();
        assertEquals(ActivityProfileMyEdit.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckSaysTheAppIsCurrent() {
        registerAndLogin("小明", 1);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        openMeTab(home);
        home.findViewById(R.id.checkVersionView).performClick();
        // Polls until the latest toast carries the up-to-date message, since the check answers
        // later than the click.
        waitFor(() -> "已是最新版本".equals(toast()));
    }

    /** After a logout elsewhere the tab still resumes and shows a reloaded profile. */
    @Test
    public void resumesAndReloadsWithNobodyLoggedIn() {
        registerAndLogin("小明", 1);
        ActivityController<ActivityHome> c = Robolectric.buildActivity(ActivityHome.class).setup();
        FragmentSettings tab = openMeTab(c.get());
        // Clears the shared static user without going through UserLoginUtils, so only the field is
        // empty while the tab stays alive; the pause and resume must then run without it.
        MyApp.loginUser = null;
        c.pause().resume();
        CGI044 before = tab.mUserInfo;
        tab.onLoadRefreshData();
        // Passing means the reload still produced a new profile object with no user set.
        waitFor(() -> tab.mUserInfo != before);
    }
}
