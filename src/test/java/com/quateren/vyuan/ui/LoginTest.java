/*
 * Drives the login screen against the test backend. A good login goes through the welcome screen
 * to home, and afterwards the password is prefilled only when remember was ticked. Empty fields
 * and a wrong password are refused and leave no session. In debug mode a popup of saved accounts
 * can fill in or delete one. The static helpers register a user and log it out, follow the route
 * home, type and read fields, and tap dialog buttons by label.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoLoginUser;
import com.quateren.vyuan.utils.UserLoginUtils;

public class LoginTest extends AppTestBase {

    @Test
    public void loginLandsHomeAndRemembersThePasswordOnlyWhenAsked() {
        String uid = registered();
        // Runs twice, first without remember and then with it, on a fresh screen each time.
        for (boolean remember : new boolean[] { false, true }) {
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            type(login, R.id.userIdEdit, uid);
            type(login, R.id.pwdEdit, "secret1");
            CheckBox box = (CheckBox) login.findViewById(R.id.remberPwdCheckBox);
            // performClick toggles the box, so it is clicked only when its state differs from the
            // one wanted.
            if (box.isChecked() != remember) {
                box.performClick();
            }
            login.findViewById(R.id.loginButton).performClick();
            landsHome(login);
            assertEquals(uid, MyApp.loginUser.getUid());
            // Logging out before opening a new login screen shows what was stored: secret1 when
            // remembered, an empty field otherwise.
            UserLoginUtils.getInatance().logout();
            ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            assertEquals(remember ? "secret1" : "", text(next, R.id.pwdEdit));
        }
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        String uid = registered();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        String empty = login.getString(R.string.STRING_COMMON_ERROR_NOTEMPTY);
        type(login, R.id.userIdEdit, "");
        login.findViewById(R.id.loginButton).performClick();
        // The refusal shows as the field's error text rather than as a toast.
        assertEquals(empty, ((EditText) login.findViewById(R.id.userIdEdit)).getError().toString());
        type(login, R.id.userIdEdit, uid);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(empty, ((EditText) login.findViewById(R.id.pwdEdit)).getError().toString());
        // With both fields filled the login goes out; waiting until the progress dialog is gone
        // ensures the answer was handled.
        type(login, R.id.pwdEdit, "wrong12");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && !login.isProgressDialogShown());
        assertEquals("账号或密码错误", toast());
        // A refused login leaves no user and starts no screen.
        assertNull(MyApp.loginUser);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void debugListFillsAndDeletesSavedAccounts() {
        String uid = registered();
        // APP_DEBUG is a static flag shared by every test in the run, so the finally block resets
        // it even when an assertion fails.
        MyApp.APP_DEBUG = true;
        try {
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
            type(login, R.id.userIdEdit, "");
            View arrow = login.findViewById(R.id.showHstoryImage);
            arrow.performClick();
            // Clicking the arrow opens a PopupWindow whose content is the list of saved accounts.
            ListView list = (ListView) latestPopup().getContentView();
            // getView with no old view builds row 0 afresh; clicking it fills in the account and
            // its remembered password.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(uid, text(login, R.id.userIdEdit));
            assertEquals("secret1", text(login, R.id.pwdEdit));
            arrow.performClick();
            // The delete control in the row removes the only saved account; with none left, the
            // field is cleared, the arrow hidden and the store empty.
            list.getAdapter().getView(0, null, list).findViewById(R.id.dividerImage).performClick();
            assertEquals("", text(login, R.id.userIdEdit));
            assertEquals(View.GONE, arrow.getVisibility());
            assertTrue(DaoLoginUser.getInstance().findUsers(false).isEmpty());
        } finally {
            MyApp.APP_DEBUG = false;
        }
    }

    /** A user registered through the app's net layer, then logged out; the account stays saved. */
    static String registered() {
        // Returns only the uid; the caller then starts from the login screen with no session.
        String uid = registerAndLogin("小明", 1).getUid();
        UserLoginUtils.getInatance().logout();
        return uid;
    }

    /** Follows the route home: the welcome screen with extra_go_home_activity, then ActivityHome. */
    static Intent landsHome(Activity from) {
        // peek leaves the intent in place, so the wait does not consume it; get then takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent toWelcome = shadowOf(from).getNextStartedActivity();
        assertTrue(toWelcome.getBooleanExtra(ActivityWelcome.EXTRA_GO_HOME_ACTIVITY, false));
        // The welcome screen is run with the captured intent so it sees the flag and starts home
        // itself.
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, toWelcome).setup().get();
        return nextIs(welcome, ActivityHome.class);
    }

    /**
     * Waits for a started screen, removes its intent and checks that it targets the given class;
     * the intent is returned so callers can read its extras.
     */
    static Intent nextIs(Activity from, Class<?> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the button with this text in the dialog on top. */
    static void clickDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Passing the label as the message names the button that was not found.
        assertTrue(label, clickText(dialog.getWindow().getDecorView(), label));
        // Idling the main looper runs whatever the click posted before the caller checks results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean clickText(View view, String label) {
        // Depth-first search that stops at the first shown TextView with exactly this text and a
        // click listener; labels without a listener are passed over.
        if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString())
                && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        // No view in this branch matched.
        return false;
    }
}
