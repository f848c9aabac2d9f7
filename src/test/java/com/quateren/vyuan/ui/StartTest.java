/*
 * Robolectric tests of app start-up: the welcome screen, the automatic login from a saved session,
 * and a pass that opens every activity listed in the manifest. The every-screen test builds an
 * intent per manifest activity, adds typed extras from a table through bundleOf, and collects
 * failures instead of stopping at the first. The saved-session test drops the in-memory login and
 * expects the welcome screen to restore it and go on to ActivityHome.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.HttpClient;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.SharedPreferencesUtils;

public class StartTest extends AppTestBase {

    @Test
    public void welcomeFillsTheWallAndShowsThePanel() {
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // The QQ login text is used as the sign that the welcome panel has been laid out.
        waitFor(() -> texts(welcome).contains("QQ登录"));
        String shown = texts(welcome);
        assertTrue(shown, shown.contains("km") && shown.contains("登录") && shown.contains("注册"));
        // The version check ran: the app is current, so no upgrade dialog.
        waitFor(() -> "1.0.0".equals(SharedPreferencesUtils.getString("ID_APP_CURRENT_VERSION", null)));
        assertNull(ShadowDialog.getLatestDialog());
        // The welcome screen is expected to store a positive run time.
        assertTrue(SharedPreferencesUtils.getLong("ID_APP_RUN_TIME", 0) > 0);
    }

    /** Every activity of the manifest opens with the extras its callers give, logged in. */
    @Test
    public void everyScreenOpens() throws Exception {
        // 小红 is registered first only to get a second uid for the screens that show another
        // member; 小明 logs in last and stays the current user.
        String other = registerAndLogin("小红", 2).getUid();
        registerAndLogin("小明", 1);
        // A real 40x40 PNG on disk gives the crop screen a file it can decode.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each row holds an activity class followed by key/value pairs; every screen not listed
        // gets an intent with no extras.
        Object[][] extras = {
            { ActivityRegisterQQ.class, "extra_open_id", "o1", "extra_access_token", "t1" },
            { ActivityMmsBox.class, ActivityMmsBox.EXTRA_OBJ_MEMBER_ID, other },
            { ActivityProfileOther.class, "extra_user_id", other, "extra_nickname", "小红", "extra_distance", "" },
            { ActivityHistoryList.class, "EXTRA_DATA_TYPE", "type_like" },
            { ActivityPhotoView.class, "extra_avatar_set", new ArrayList<>(Arrays.asList(new CGI044.PhotoInfo())),
                "extra_default_position", 0, "extra_photo_size_type", MyApp.photo50 },
            { ActivityPhotoCrop.class, "extra_file_path", png.getPath(), "extra_is_avatar", true },
            { ActivityCommonDialog.class, "extra_type", 2, "extra_is_avatar", true },
            { ActivityPaymentProductPrice.class, "service_type", 1 },
            { ActivityPaymentPayOrder.class, "extra_service_product_id", "1", "extra_service_product_name", "VIP",
                "extra_service_product_price", 30d, "EXTRA_SERVICE_YB_COUNT", 0 },
            { ActivityPaymentBankCard.class, "extra_service_product_id", "1", "extra_service_product_name", "VIP",
                "extra_service_product_price", 30d, "EXTRA_SERVICE_YB_COUNT", 0 },
            { ActivityPaymentMobileCard.class, "extra_service_product_id", "1", "extra_service_product_name", "VIP",
                "extra_service_product_price", 30d, "EXTRA_SERVICE_YB_COUNT", 0 } };
        StringBuilder failed = new StringBuilder();
        ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against an empty or partial manifest, which would let the loop pass without
        // opening anything.
        assertTrue(screens.length > 20);
        for (ActivityInfo info : screens) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name);
            for (Object[] e : extras) {
                // The class test sits in the loop condition, so rows for other activities add
                // nothing; pairs are read two at a time from index 1.
                for (int i = 1; e[0] == Class.forName(info.name) && i < e.length; i += 2) {
                    intent.putExtras(bundleOf((String) e[i], e[i + 1]));
                }
            }
            try {
                // A failure from any activity is caught and recorded so that one run reports every
                // screen that fails; idling two seconds lets delayed work in each screen run and
                // fail here too.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            } catch (Throwable t) {
                failed.append(info.name).append(": ").append(t).append('\n');
                t.printStackTrace();
            }
        }
        // Comparing with the empty string prints the whole list of failures when the test fails.
        assertEquals("", failed.toString());
    }

    /**
     * Picks the typed Bundle put that matches the value's runtime class, so the screen reads the
     * type it expects: 0 goes in as an int, 30d as a double and true as a boolean. A null value is
     * stored as a null String, and any other value must be Serializable or the cast throws.
     */
    private static Bundle bundleOf(String key, Object value) {
        Bundle b = new Bundle();
        if (value instanceof Integer) b.putInt(key, (Integer) value);
        else if (value instanceof Boolean) b.putBoolean(key, (Boolean) value);
        else if (value instanceof Double) b.putDouble(key, (Double) value);
        else if (value instanceof String || value == null) b.putString(key, (String) value);
        else b.putSerializable(key, (java.io.Serializable) value);
        return b;
    }

    @Test
    public void savedSessionGoesHomeThroughAutoLogin() {
        registerAndLogin("小明", 1);
        // Clearing the logged-in user and replacing the HTTP client leaves only what
        // registerAndLogin saved, so reaching home proves the auto-login path.
        MyApp.loginUser = null;
        MyApp.httpClient = new HttpClient();
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // The wait ends once the welcome screen has started its next activity, which is then
        // checked to be ActivityHome.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertNotNull(MyApp.loginUser);
        // Home is started with the same intent the welcome screen sent.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        for (int id : new int[] { R.id.searchButton, R.id.mmsButton, R.id.setttingButton }) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
