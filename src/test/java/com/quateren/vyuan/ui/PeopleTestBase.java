package com.quateren.vyuan.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI007;
import com.quateren.vyuan.utils.FileUploadUtils;
import com.quateren.vyuan.utils.UserLoginUtils;

/** Other users on other phones, touch drags, and following the app from one screen to the next. */
public abstract class PeopleTestBase extends AppTestBase {

    /** Registers a user without keeping the session here; returns the user id. */
    static String register(String nickname, int gender, int year, int height, String city) {
        CGI001 cgi = (CGI001) new Request(RequestApi.editRegister, "POST", CGI007.class, "regType", "simple",
                "gender", String.valueOf(gender), "year", String.valueOf(year), "month", "5", "day", "20",
                "workCity", city, "nickname", nickname, "password", "secret1", "height", String.valueOf(height))
                .request();
        return cgi.getExtras().getUid();
    }

    static String register(String nickname, int gender) {
        return register(nickname, gender, 1990, 170, "10102000");
    }

    /** Logs a registered user in here, as the login screen does. */
    static void login(String uid) {
        CGI001 cgi = (CGI001) new Request(RequestApi.queryLogin, "POST", CGI001.class, "account", uid,
                "password", "secret1").request();
        cgi.setUid(uid);
        cgi.setPwd("secret1");
        cgi.setRememberPassword(true);
        UserLoginUtils.getInatance().login(cgi);
    }

    /** Sends one call as the logged-in user. */
    static CGI send(RequestApi api, String... params) {
        return new Request(api, "POST", CGI.class, params).request();
    }

    /** Uploads a photo of the logged-in user as the crop screen does. */
    static void uploadPhoto() {
        new FileUploadUtils(null, RequestApi.editPhotoUpload.api(), "src/main/res/drawable/n_ic_female.png").run();
    }

    static ActivityHome home() {
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /** Builds the activity that the screen started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Drags a finger over a view, as a user scrolls, pulls or swipes it. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
        waitFor(() -> true);
    }

    /** Scrolls a list up to its end, a few flings at most. */
    static void scrollToEnd(android.widget.ListView list, int rows) {
        for (int i = 0; i < 8 && list.getAdapter().getCount() < rows; i++) {
            drag(list, 100, list.getHeight() - 20, 100, 20);
            waitFor(() -> true);
        }
        waitFor(() -> list.getAdapter().getCount() >= rows);
    }

    static void clickText(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        waitFor(() -> true);
    }
}
