/*
 * Tests the two-step registration form. Step one checks the nickname and password and then reveals
 * step two, which needs a sex, birthday, height and city. submitShows and pickAll are shared with
 * the QQ form test. submitShows clicks submit and asserts that the given error view shows the
 * given string. pickAll walks the step-two fields in order, so each submit fails on the next unset
 * field.
 */
package com.quateren.vyuan.ui;

import static com.quateren.vyuan.ui.LoginTest.clickDialog;
import static com.quateren.vyuan.ui.LoginTest.landsHome;
import static com.quateren.vyuan.ui.LoginTest.text;
import static com.quateren.vyuan.ui.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

public class RegisterTest extends AppTestBase {

    @Test
    public void twoStepsWithThePickersRegisterAndLandHome() {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        type(reg, R.id.nicknameEdit, "小芳");
        type(reg, R.id.pwdEdit, "secret1");
        reg.findViewById(R.id.submitButton).performClick();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.regSetp2View).getVisibility());
        // With step two open and nothing chosen, the first error appears on the sex field.
        submitShows(reg, R.id.errorSexText, R.string.STRING_PROFILE_UNSELECT_AGE);
        reg.findViewById(R.id.femaleView).performClick();
        pickAll(reg);
        reg.findViewById(R.id.submitButton).performClick();
        clickDialog(reg.getString(R.string.STRING_COMMON_OK));
        Intent home = landsHome(reg);
        assertEquals("小芳", MyApp.loginUser.getName());
        assertEquals(2, MyApp.loginUser.getSex());
        // The city view keeps its chosen code in its tag, and that code becomes the user's
        // living-in value.
        assertEquals(reg.findViewById(R.id.cityText).getTag(), MyApp.loginUser.getLivingIn());
        assertEquals(999999, home.getIntExtra("extra_activity_from", 0));
    }

    @Test
    public void stepOneRefusesABadNicknameOrPassword() {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        Object[][] cases = {
            { "", "secret1", R.id.errorNicknameText, R.string.STRING_ACCOUNT_ERROR_NICKNAME_EMPTY },
            { "芳", "secret1", R.id.errorNicknameText, R.string.STRING_ACCOUNT_ERROR_NICKNAME_SHORT },
            { "小芳1", "secret1", R.id.errorNicknameText, R.string.STRING_ACCOUNT_ERROR_NICKNAME_TEXT },
            { "小芳", "", R.id.errorPwdText, R.string.STRING_ACCOUNT_ERROR_PWD_EMPTY },
            { "小芳", "12345", R.id.errorPwdText, R.string.STRING_ACCOUNT_ERROR_PWD_SHORT } };
        // Each case is typed over the previous one, and the form must stay on step one after every
        // refused submit.
        for (Object[] c : cases) {
            type(reg, R.id.nicknameEdit, (String) c[0]);
            type(reg, R.id.pwdEdit, (String) c[1]);
            submitShows(reg, (Integer) c[2], (Integer) c[3]);
            assertEquals(View.VISIBLE, reg.findViewById(R.id.regSetp1View).getVisibility());
        }
    }

    /** Step 2 of either form: each missing field refuses the submit, then its picker sets it. */
    static void pickAll(Activity form) {
        int[][] fields = { { R.id.birthdayText, R.id.errorBirthdayText, R.string.STRING_PROFILE_UNSELECT_BIRTHDAY },
            { R.id.heightText, R.id.errorHeightText, R.string.STRING_PROFILE_UNSELECT_HEIGHT },
            { R.id.cityText, R.id.errorCityText, R.string.STRING_PROFILE_UNSELECT_LIVINGIN } };
        for (int[] f : fields) {
            // Fields are checked in the order birthday, height, city. While one is unset, the
            // submit shows that field's error; setting it moves the next submit on to the next
            // field.
            submitShows(form, f[1], f[2]);
            form.findViewById(f[0]).performClick();
            clickDialog(form.getString(R.string.STRING_COMMON_OK));
            // A confirmed picker stores its value in the field's tag, so a null tag means the
            // choice was not taken.
            assertNotNull(form.findViewById(f[0]).getTag());
        }
    }

    static void submitShows(Activity form, int errorId, int message) {
        form.findViewById(R.id.submitButton).performClick();
        assertEquals(View.VISIBLE, form.findViewById(errorId).getVisibility());
        assertEquals(form.getString(message), text(form, errorId));
    }
}
