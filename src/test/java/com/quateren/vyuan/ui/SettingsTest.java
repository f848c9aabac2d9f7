/*
 * Robolectric tests of the settings screen, run after AppTestBase's registerAndLogin has logged in
 * a user. They check that the notification check boxes and the quiet-hours period are stored: each
 * test changes values on one ActivitySettings or ActivitySettingsSlientTime, then builds a fresh
 * instance of the screen and reads the stored state back from it. The logout test drives the
 * confirm dialog twice and checks that only the negative button signs the user out.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.view.scroll.ScrollView;

public class SettingsTest extends AppTestBase {

    @Before
    public void login() {
        registerAndLogin("小明", 1);
    }

    /**
     * Casts the view with the given id to a CheckBox, so the id must name a CheckBox in the
     * settings layout.
     */
    private static boolean checked(ActivitySettings s, int id) {
        return ((CheckBox) s.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAreKept() {
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The notification and sound boxes are expected to start checked for a newly logged-in
        // user.
        assertTrue(checked(s, R.id.notificationCheckBox) && checked(s, R.id.soundNotificationCheckBox));
        s.findViewById(R.id.notifySoundView).performClick();
        s.findViewById(R.id.vibrateNotificationCheckBox).performClick();
        // Turning notifications off hides the quiet-hours row right away on the same screen.
        s.findViewById(R.id.notifyView).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.slientView).getVisibility());

        // A second activity reads its state from storage, so this proves the three clicks were
        // saved and left all three boxes unchecked.
        ActivitySettings again = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertFalse(checked(again, R.id.notificationCheckBox) || checked(again, R.id.soundNotificationCheckBox)
                || checked(again, R.id.vibrateNotificationCheckBox));
        // While notifications are off, the sound row is also hidden.
        assertEquals(View.GONE, again.findViewById(R.id.notifySoundView).getVisibility());
        again.findViewById(R.id.notificationCheckBox).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.slientView).getVisibility());
        // The check on a third fresh activity shows that turning notifications back on is stored
        // too.
        assertTrue(checked(Robolectric.buildActivity(ActivitySettings.class).setup().get(), R.id.notificationCheckBox));
    }

    @Test
    public void silentTimeWheelsKeepTheirHours() {
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The default quiet period shows as 23:00-8:00, with hours written without a leading zero.
        assertEquals("23:00-8:00", ((TextView) s.findViewById(R.id.slientText)).getText().toString());
        s.findViewById(R.id.slientView).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        // The intent recorded by the settings screen starts the quiet-time screen, so that screen
        // gets whatever extras the settings screen sent.
        ActivityController<ActivitySettingsSlientTime> c = Robolectric.buildActivity(ActivitySettingsSlientTime.class, next).setup();
        ScrollView start = (ScrollView) c.get().findViewById(R.id.scroll1);
        ScrollView end = (ScrollView) c.get().findViewById(R.id.scroll2);
        // Each wheel's item index equals its hour: 23 on the start wheel and 8 on the end wheel.
        assertEquals(23, start.getCurrentItem());
        assertEquals(8, end.getCurrentItem());
        start.setCurrentItem(22);
        end.setCurrentItem(6);
        // The new hours are expected on the settings screen only after the quiet-time screen has
        // gone through pause, stop and destroy.
        c.pause().stop().destroy();
        assertEquals("22:00-6:00", ((TextView) Robolectric.buildActivity(ActivitySettings.class).setup().get()
                .findViewById(R.id.slientText)).getText().toString());

        ActivitySettingsSlientTime again = Robolectric.buildActivity(ActivitySettingsSlientTime.class).setup().get();
        assertEquals(22, ((ScrollView) again.findViewById(R.id.scroll1)).getCurrentItem());
        // This row turns the quiet period off, and the settings text is then empty rather than a
        // time range.
        again.findViewById(R.id.notifySlientView).performClick();
        assertEquals("", ((TextView) Robolectric.buildActivity(ActivitySettings.class).setup().get()
                .findViewById(R.id.slientText)).getText().toString());
    }

    @Test
    public void logoutAsksThenSignsOut() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        s.findViewById(R.id.logoutButton).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确定要退出当前账号吗？"));
        // In this dialog the positive button cancels: the user stays logged in and the settings
        // screen stays open.
        ask.findViewById(R.id.positiveButton).performClick();
        assertNotNull(MyApp.loginUser);
        assertFalse(s.isFinishing());

        s.findViewById(R.id.logoutButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // Runs the main looper's queued work so that the sign-out has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyApp.loginUser);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP, together with the home activity finishing, means no logged-in screen is left
        // under the welcome screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(s.isFinishing() && home.isFinishing());
    }
}
