package com.quateren.vyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.MyDatabase;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI007;
import com.quateren.vyuan.utils.UserLoginUtils;

import backend.Backend;

/** Runs the app (MyApp from the manifest) against a fresh backend replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        MyApp.serverUrl = backend.getBaseUrl();
        // As after a fresh install: statics and the database outlive a test in this JVM.
        MyApp.loginUser = null;
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_LOGIN", null, null);
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_MMS", null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Registers a user through the app's own net layer and keeps the session as the registration screen does. */
    public static CGI001 registerAndLogin(String nickname, int gender) {
        CGI001 cgi = (CGI001) new Request(RequestApi.editRegister, "POST", CGI007.class,
                "regType", "simple", "gender", String.valueOf(gender), "year", "1990", "month", "5", "day", "20",
                "workCity", "10102000", "nickname", nickname, "password", "secret1", "height", "170").request();
        cgi.setUid(cgi.getExtras().getUid());
        cgi.setPwd("secret1");
        cgi.setRememberPassword(true);
        UserLoginUtils.getInatance().login(cgi);
        return cgi;
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, once there is one (ToastUtils reuses one Toast and swaps its view). */
    public static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : texts(view).trim();
    }

    /** The first visible TextView under root whose text is the given one. */
    public static View find(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews (buttons and edits too) under a view. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
