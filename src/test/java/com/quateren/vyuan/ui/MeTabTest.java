/*
 * Opens the password-change and feedback screens from the Me tab and checks their input rules and
 * results against the test backend. The password screen refuses bad fields with toasts and rejects
 * a wrong old password. On success it keeps the session, switches the password the backend accepts
 * and updates the remembered one. Feedback refuses blank text and sends the trimmed text with the
 * sender's id.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI044;

/** Password change and feedback, opened from the Me tab. */
public class MeTabTest extends AppTestBase {

    /** The home screen of the logged-in user with the Me tab shown. */
    static ActivityHome openMe() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.setttingButton).performClick();
        // The wait ends once the Me tab's password row is in the view tree.
        waitFor(() -> home.findViewById(R.id.modifyPwdView) != null);
        return home;
    }

    /** Taps a row and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int rowId, Class<T> type) {
        from.findViewById(rowId).performClick();
        // The started intent is taken and used to build the real screen, so extras set by the row
        // reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the shown button of a dialog or screen that carries the text. */
    static void click(View root, String text) {
        // Unlike LoginTest.clickText, this does not stop at a match: every shown TextView in the
        // tree with this text is clicked, and no click listener is required.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static boolean logsIn(String uid, String password) {
        // Asks the backend directly whether this pair logs in, without going through the login
        // screen.
        return new Request(RequestApi.queryLogin, "POST", CGI001.class, "account", uid, "password", password)
                .request().isRetSuccess();
    }

    @Test
    public void passwordChangeChecksItsFieldsAndKeepsTheUserLoggedIn() {
        registerAndLogin("小明", 1);
        String uid = MyApp.loginUser.getUid();
        ActivityPasswordModify screen = open(openMe(), R.id.modifyPwdView, ActivityPasswordModify.class);
        EditText oldEdit = screen.findViewById(R.id.oldPasswordEdit);
        EditText newEdit = screen.findViewById(R.id.newPasswordEdit);
        // Each case gives the old password, the new password and the toast it must raise. A
        // 5-character and a 19-character new password are both refused for length, while the
        // 7-character secret2 is accepted below.
        Object[][] refused = {
            { "", "secret2", R.string.STRING_ACCOUNT_ERROR_PWD_EMPTY },
            { "secret1", "", R.string.STRING_COMMON_ERROR_NOTEMPTY_PWD },
            { "secret1", "12345", R.string.STRING_COMMON_ERROR_PWD_LEN },
            { "secret1", "1234567890123456789", R.string.STRING_COMMON_ERROR_PWD_LEN },
        };
        for (Object[] c : refused) {
            oldEdit.setText((String) c[0]);
            newEdit.setText((String) c[1]);
            screen.findViewById(R.id.button).performClick();
            assertEquals(screen.getString((Integer) c[2]), toast());
        }

        oldEdit.setText("wrong11");
        newEdit.setText("secret2");
        screen.findViewById(R.id.button).performClick();
        // The wrong old password is refused once the answer comes back; the toast appears and the
        // screen stays open.
        waitFor(() -> toast().equals("原密码错误"));
        assertFalse(screen.isFinishing());

        // Only the old field changes; the new field still holds secret2.
        oldEdit.setText("secret1");
        screen.findViewById(R.id.button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.STRING_SETTING_MODIFY_PWD_SUCCESS), toast());
        assertEquals(uid, MyApp.loginUser.getUid());
        // The session still works after the change: a profile query with no parameters succeeds.
        assertTrue(new Request(RequestApi.queryProfile, "POST", CGI044.class)
                .request().isRetSuccess());
        assertFalse(logsIn(uid, "secret1"));
        assertTrue(logsIn(uid, "secret2"));
        // The login screen offers the remembered new password.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals("secret2", ((EditText) login.findViewById(R.id.pwdEdit)).getText().toString());
    }

    @Test
    public void feedbackNeedsTextAndReachesTheBackend() {
        registerAndLogin("小红", 2);
        String uid = MyApp.loginUser.getUid();
        ActivityFeedback screen = open(openMe(), R.id.feedbackView, ActivityFeedback.class);
        EditText edit = screen.findViewById(R.id.feedbackEdit);
        // Whitespace-only text counts as empty, and nothing reaches the backend.
        edit.setText("  ");
        screen.findViewById(R.id.actionButton1).performClick();
        assertEquals(screen.getString(R.string.STRING_SETTING_FEEDBACK_ERROR_EMPTY), toast());
        assertTrue(backend.getFeedback().isEmpty());

        edit.setText(" 希望多些同城的人 ");
        screen.findViewById(R.id.actionButton1).performClick();
        waitFor(screen::isFinishing);
        List<String[]> sent = backend.getFeedback();
        assertEquals(1, sent.size());
        assertEquals(uid, sent.get(0)[0]);
        // The backend stores the text trimmed of its surrounding spaces; index 0 of the record is
        // the sender's id.
        assertEquals("希望多些同城的人", sent.get(0)[2]);
        assertEquals(screen.getString(R.string.STRING_COMMON_SUBMIT_SUCCESS), toast());
    }
}
