/*
 * Tests the own-profile edit screen. open builds the activity and waits for the profile to show.
 * pick opens a row's wheel dialog, checks its title, turns one or two wheels through turn and
 * confirms. stored reads the saved profile back from the server. Saved values are only checked
 * after the controller has run pause, stop and destroy, because the tests wait for the server copy
 * to change from that point. A fresh open then has to show what was saved.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.view.scroll.ArrayScrollAdapter;
import com.quateren.vyuan.view.scroll.ScrollView;

public class ProfileMyEditTest extends AppTestBase {

    @Before
    public void start() {
        CommonUtils.initLib();
        registerAndLogin("小明", 1);
    }

    public static ActivityController<ActivityProfileMyEdit> open() {
        ActivityController<ActivityProfileMyEdit> c = Robolectric.buildActivity(ActivityProfileMyEdit.class).setup();
        waitFor(() -> c.get().findViewById(R.id.baseProfileView).getVisibility() == View.VISIBLE);
        return c;
    }

    /** Turns the dialog's wheel to the item showing text. */
    static void turn(Dialog dialog, int wheelId, String text) {
        ScrollView wheel = (ScrollView) dialog.findViewById(wheelId);
        ArrayScrollAdapter<?> items = (ArrayScrollAdapter<?>) wheel.getViewAdapter();
        // Items are matched by the adapter's item text, so the label must be equal in full, units
        // included, as in 176厘米. The first match wins, and a label that is not on the wheel fails
        // the test.
        for (int i = 0; i < items.getItemsCount(); i++) {
            if (text.equals(items.getItemText(i).toString())) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        throw new AssertionError(text + " not on the wheel");
    }

    /** Opens the row's picker, checks its title, turns its wheels and confirms. */
    static void pick(ActivityProfileMyEdit edit, int rowId, String title, String... texts) {
        edit.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The first text always goes to the first wheel. A second text, as for range rows such as
        // age from and to, goes to the second wheel.
        turn(dialog, R.id.scroll1, texts[0]);
        if (texts.length > 1) {
            turn(dialog, R.id.scroll2, texts[1]);
        }
        // Confirms through the button with the negativeButton id; the later checks that the picked
        // values were saved depend on this click.
        dialog.findViewById(R.id.negativeButton).performClick();
    }

    private static CGI044.CGI044_C01 stored() {
        // Asks the server for the logged-in user's profile through the queryProfile request and
        // returns its extras, which carry the user details and the mate requirements.
        return ((CGI044) new Request(RequestApi.queryProfile, "POST", CGI044.class).request()).getExtras();
    }

    @Test
    public void editsAreSavedOnCloseAndShownAgain() {
        ActivityController<ActivityProfileMyEdit> c = open();
        ActivityProfileMyEdit edit = c.get();
        assertTrue(texts(edit), texts(edit).contains("小明\n") && texts(edit).contains("170厘米"));
        pick(edit, R.id.occupationView, "职业", "教师");
        pick(edit, R.id.educationalView, "学历", "本科");
        pick(edit, R.id.maritalView, "婚姻状况", "离异");
        pick(edit, R.id.nationView, "民族", "回族");
        pick(edit, R.id.salaryView, "月收入", "5000-10000元");
        pick(edit, R.id.bloodView, "血型", "AB型");
        pick(edit, R.id.houseView, "住房情况", "租房");
        pick(edit, R.id.carView, "购车情况", "已购车");
        pick(edit, R.id.heightView, "身高", "176厘米");
        pick(edit, R.id.locationView, "居住地", "浙江", "宁波");
        pick(edit, R.id.ageMateView, "年龄", "25岁", "30岁");
        pick(edit, R.id.heightMateView, "身高", "160厘米", "不限");
        pick(edit, R.id.educationMateView, "学历", "大专", "硕士");
        pick(edit, R.id.locationMateView, "居住地", "江苏", "苏州");
        ((EditText) edit.findViewById(R.id.nicknameEdit)).setText("小刚");
        ((EditText) edit.findViewById(R.id.introduceEdit)).setText("喜欢旅行");
        // Closing the activity is the point where the edits are saved. The wait then polls the
        // server until both the new nickname and the lower age bound 25 have arrived.
        c.pause().stop().destroy();
        waitFor(() -> "小刚".equals(stored().getUserDetail().getName()) && "25".equals(stored().getMateCode().getAge1()));

        ActivityProfileMyEdit again = open().get();
        String shown = texts(again);
        for (String text : new String[] { "小刚", "喜欢旅行", "教师", "本科", "离异", "回族", "5000-10000元", "AB型",
                "租房", "已购车", "176厘米", "浙江宁波", "25岁-30岁", "160厘米以上", "大专-硕士", "江苏苏州" }) {
            // Ranges are shown joined: the two location wheels give 浙江宁波, age gives 25岁-30岁, and a
            // height with 不限 as its upper bound gives 160厘米以上. The appended newline requires the
            // whole field text to match.
            assertTrue(text + " in " + shown, shown.contains(text + "\n"));
        }
    }

    @Test
    public void anInvalidNicknameIsLeftOutOnClose() {
        ActivityController<ActivityProfileMyEdit> c = open();
        ((EditText) c.get().findViewById(R.id.nicknameEdit)).setText("abc123");
        ((EditText) c.get().findViewById(R.id.introduceEdit)).setText("你好");
        // The nickname abc123 is not accepted, so only the introduction reaches the server and the
        // stored name stays as registered.
        c.pause().stop().destroy();
        waitFor(() -> "你好".equals(stored().getUserDetail().getSignature()));
        assertEquals("小明", stored().getUserDetail().getName());
    }

    @Test
    public void clearingAMateBoundToAnyIsSaved() {
        // Sets an age range of 25 to 30 directly on the server before opening, so the screen
        // starts with both bounds set.
        new Request(RequestApi.editMateProfile, "POST", CGI.class, "age1", "25", "age2", "30").request();
        ActivityController<ActivityProfileMyEdit> c = open();
        pick(c.get(), R.id.ageMateView, "年龄", "不限", "不限");
        c.pause().stop().destroy();
        // Choosing 不限 on both wheels stores the lower age as an empty string, and the reopened
        // screen shows the row as 不限.
        waitFor(() -> "".equals(stored().getMateCode().getAge1()));
        assertTrue(texts(open().get()).contains("年龄\n不限\n"));
    }
}
