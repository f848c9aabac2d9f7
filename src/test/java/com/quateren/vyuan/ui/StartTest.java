package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.HttpClient;

public class StartTest extends AppTestBase {

    @Test
    public void welcomeFillsTheWallAndShowsThePanel() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        waitFor(() -> texts(welcome).contains("QQ登录"));
        String shown = texts(welcome);
        assertTrue(shown, shown.contains("km") && shown.contains("登录") && shown.contains("注册"));
    }

    @Test
    public void savedSessionGoesHomeThroughAutoLogin() {
        registerAndLogin("小明", 1);
        MyApp.loginUser = null;
        MyApp.httpClient = new HttpClient();
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertNotNull(MyApp.loginUser);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        for (int id : new int[] { R.id.searchButton, R.id.mmsButton, R.id.setttingButton }) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
