/*
 * Tests sign-in through QQ from the welcome panel and from the login screen. panel builds the
 * welcome activity and waits for its bottom buttons. signUpForm clicks the QQ button and expects
 * the QQ registration form for a user the server does not know. signUp completes that form and
 * logs out, so a later QQ click lands home directly. The failure test calls the login screen's
 * private listener by reflection and points the server address at a port that cannot be reached.
 */
package com.quateren.vyuan.ui;

import static com.quateren.vyuan.ui.LoginTest.clickDialog;
import static com.quateren.vyuan.ui.LoginTest.landsHome;
import static com.quateren.vyuan.ui.LoginTest.nextIs;
import static com.quateren.vyuan.ui.LoginTest.toast;
import static com.quateren.vyuan.ui.LoginTest.type;
import static com.quateren.vyuan.ui.RegisterTest.pickAll;
import static com.quateren.vyuan.ui.RegisterTest.submitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Constructor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.utils.UserLoginUtils;
import com.tencent.tauth.IUiListener;

public class QQLoginTest extends AppTestBase {

    @Test
    public void firstQQLoginFromWelcomeOpensTheFormWhoseSubmitLandsHome() {
        ActivityRegisterQQ form = signUpForm(panel());
        // Each row pairs a nickname with the error it should show on submit. The padded
        // one-character name is reported as too short, so the spaces do not count toward the
        // length.
        Object[][] nicknames = { { "", R.string.STRING_ACCOUNT_ERROR_NICKNAME_EMPTY },
            { " 芳 ", R.string.STRING_ACCOUNT_ERROR_NICKNAME_SHORT },
            { "小芳1", R.string.STRING_ACCOUNT_ERROR_NICKNAME_TEXT } };
        for (Object[] n : nicknames) {
            type(form, R.id.nicknameEdit, (String) n[0]);
            submitShows(form, R.id.errorNicknameText, (Integer) n[1]);
        }
        type(form, R.id.nicknameEdit, "小芳");
        pickAll(form);
        form.findViewById(R.id.submitButton).performClick();
        // Submitting asks for confirmation in a dialog, which must be accepted before the form
        // lands home.
        clickDialog(form.getString(R.string.STRING_COMMON_OK));
        landsHome(form);
        assertEquals("小芳", MyApp.loginUser.getName());
    }

    @Test
    public void firstQQLoginFromTheLoginScreenOpensTheForm() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        signUpForm(login);
    }

    @Test
    public void aKnownQQUserLandsHomeDirectly() {
        // signUp leaves a registered QQ user logged out, so both the welcome panel and the login
        // screen should skip the form.
        signUp();
        ActivityWelcome welcome = panel();
        welcome.findViewById(R.id.qqLoginView).performClick();
        nextIs(welcome, ActivityHome.class);
        assertEquals("小芳", MyApp.loginUser.getName());
        UserLoginUtils.getInatance().logout();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.qqLoginView).performClick();
        landsHome(login);
        assertEquals("小芳", MyApp.loginUser.getName());
    }

    @Test
    public void failedQQLoginOnTheLoginScreenTellsAndFreesTheScreen() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The sign-in SDK refuses.
        Constructor<?> c = Class.forName(ActivityLogin.class.getName() + "$BaseUiListener").getDeclaredConstructors()[0];
        c.setAccessible(true);
        ((IUiListener) c.newInstance(login)).onComplete(new JSONObject("{\"ret\":100044}"));
        assertEquals(login.getString(R.string.STRING_ACCOUNT_ERROR_LOGIN_FAILED), toast());
        // Our server cannot be reached.
        MyApp.serverUrl = "http://127.0.0.1:1/";
        // Clears the earlier toast so that the wait below only ends on a toast from this click.
        // The checks that follow make sure a failed request leaves no progress dialog and no
        // logged-in user.
        ShadowToast.reset();
        login.findViewById(R.id.qqLoginView).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isProgressDialogShown());
        assertNull(MyApp.loginUser);
    }

    static ActivityWelcome panel() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        waitFor(() -> welcome.findViewById(R.id.bottomButtonsView).getVisibility() == View.VISIBLE);
        return welcome;
    }

    /** QQ login from the welcome panel or the login screen for a QQ user the server does not know. */
    static ActivityRegisterQQ signUpForm(Activity from) {
        from.findViewById(R.id.qqLoginView).performClick();
        Intent intent = nextIs(from, ActivityRegisterQQ.class);
        // nextIs only yields the intent, so the form is built from it here. It must stay open and
        // show the nickname field.
        ActivityRegisterQQ form = Robolectric.buildActivity(ActivityRegisterQQ.class, intent).setup().get();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.nicknameEdit));
        return form;
    }

    /** A QQ user signed up through the welcome panel's form, then logged out. */
    private void signUp() {
        ActivityRegisterQQ form = signUpForm(panel());
        type(form, R.id.nicknameEdit, "小芳");
        // Each picker is confirmed with its default value, which is enough for the submit to pass.
        for (int id : new int[] { R.id.birthdayText, R.id.heightText, R.id.cityText }) {
            form.findViewById(id).performClick();
            clickDialog(form.getString(R.string.STRING_COMMON_OK));
        }
        form.findViewById(R.id.submitButton).performClick();
        clickDialog(form.getString(R.string.STRING_COMMON_OK));
        landsHome(form);
        UserLoginUtils.getInatance().logout();
    }
}
