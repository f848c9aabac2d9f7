/*
 * Tests another user's profile screen. woman registers a female user, logs in as her to add
 * photos, an introduction and mate requirements, and returns her id. open starts the profile
 * activity for an id and waits until the member view shows. The tests then log in as a male viewer
 * and reach the profile either from search or by intent. They check the shown details, the say-hi
 * and like actions, and how a new intent switches the user.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import com.quateren.vyuan.R;
import com.quateren.vyuan.net.api.RequestApi;

public class ProfileOtherTest extends PeopleTestBase {

    /** A woman with photos, a signature and mate requirements. */
    static String woman(String name, int photos) {
        String her = register(name, 2);
        // Uploads and edits are sent as this user, so the login must come first; callers log in as
        // someone else afterwards.
        login(her);
        for (int i = 0; i < photos; i++) {
            uploadPhoto();
        }
        send(RequestApi.editProfile, "introduce", "爱笑的女孩");
        // A height2 of 0 is shown as 不限 on the profile, which gives the 170-不限 text checked below.
        send(RequestApi.editMateProfile, "age1", "25", "age2", "35", "height1", "170", "height2", "0");
        return her;
    }

    static ActivityProfileOther open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfileOther.class)
                .putExtra("extra_user_id", uid);
        ActivityProfileOther profile = Robolectric.buildActivity(ActivityProfileOther.class, intent).setup().get();
        waitFor(() -> profile.findViewById(R.id.memberView).isShown());
        return profile;
    }

    @Test
    public void profileFromSearchShowsInfoRequirementsAndTwelvePhotosAndTheVisitIsSeen() {
        String her = woman("小红", 13);
        registerAndLogin("小明", 1);
        ActivityHome home = home();
        ListView list = SearchTest.openSearch(home);
        SearchTest.row(list, "小红").findViewById(R.id.rootItemView).performClick();
        ActivityProfileOther profile = next(home, ActivityProfileOther.class);
        waitFor(() -> texts(profile).contains("择偶条件"));
        String shown = texts(profile);
        assertTrue(shown, shown.contains("小红") && shown.contains(her) && shown.contains("170厘米")
                && shown.contains("爱笑的女孩") && shown.contains("25-35岁") && shown.contains("170-不限"));
        LinearLayout photos = (LinearLayout) profile.findViewById(R.id.photoListView);
        // Thirteen photos are uploaded, but the test expects them laid out as three rows with the
        // third holding four, twelve in all.
        assertEquals(3, photos.getChildCount());
        assertEquals(4, ((LinearLayout) photos.getChildAt(2)).getChildCount());

        // Switching to her account must show the visit in her recent visitors list.
        login(her);
        ActivityHistoryList visitors = HistoryListTest.open(ActivityHistoryList.TYPE_RECENT_VISITORS);
        waitFor(() -> texts(visitors).contains("小明"));
    }

    @Test
    public void hiAndLikeAreSentButRefusedForTheSameSex() {
        String her = register("小红", 2);
        String him = register("大刚", 1);
        registerAndLogin("小明", 1);
        ActivityProfileOther profile = open(her);
        // actionButton1 says hi and actionButton2 sends a like, each confirmed by its success
        // toast.
        profile.findViewById(R.id.actionButton1).performClick();
        waitFor(() -> profile.getString(R.string.STRING_MMS_SAYHI_SUCCESS).equals(toast()));
        profile.findViewById(R.id.actionButton2).performClick();
        waitFor(() -> profile.getString(R.string.STRING_MMS_LIKE_SUCCESS).equals(toast()));

        // Toward a same-sex user, both actions are refused at once with a toast, so the checks run
        // without waiting.
        ActivityProfileOther same = open(him);
        same.findViewById(R.id.actionButton2).performClick();
        assertEquals(same.getString(R.string.STRING_PROFILE_SAME_SEX), toast());
        same.findViewById(R.id.actionButton1).performClick();
        assertEquals(same.getString(R.string.STRING_PROFILE_SAME_SEX), toast());
    }

    @Test
    public void aNewIntentTitlesTheNewUser() {
        String her = register("小红", 2);
        String other = register("小丽", 2);
        registerAndLogin("小明", 1);
        ActivityController<ActivityProfileOther> c = Robolectric.buildActivity(ActivityProfileOther.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProfileOther.class)
                        .putExtra("extra_user_id", her).putExtra("extra_nickname", "小红")).setup();
        // newIntent on the running activity replaces the shown user, and the title then reads the
        // new nickname followed by the new id.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), ActivityProfileOther.class)
                .putExtra("extra_user_id", other).putExtra("extra_nickname", "小丽"));
        waitFor(() -> texts(c.get()).contains("小丽\nID：" + other));
    }
}
