package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

public class LogoutTest extends AppTestBase {

    @Test
    public void logoutReturnsToTheWelcomeWithNoUserAndNoHomeBelow() {
        registerAndLogin("小明", 1);
        ActivityHome home = MeTabTest.openMe();
        ActivitySettings settings = MeTabTest.open(home, R.id.settingsView, ActivitySettings.class);
        settings.findViewById(R.id.logoutButton).performClick();
        MeTabTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.STRING_COMMON_OK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyApp.loginUser);
        assertTrue(home.isFinishing() && settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
        waitFor(() -> texts(welcome).contains("QQ登录"));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
