/*
 * Robolectric tests of the version check against the test backend: a forced update shown on the
 * welcome screen and downloaded, and a normal and a forced update shown from the Me tab. The
 * backend's version, forceUpdate and apk fields choose what the check answers, and upgradeDialog
 * waits until the matching dialog is showing. The download runs off the main thread, so the first
 * test polls the file system and then steps the main looper to see the notification and the
 * install intent.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.Request;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI037;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.DownloadFileUtils;
import com.quateren.vyuan.utils.SDCardUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.UpgradeUtils;

/** The version check on the welcome screen and on the Me tab, and the APK download. */
public class UpgradeTest extends AppTestBase {

    /**
     * Waits until the newest dialog is showing and contains the upgrade title, then returns its
     * root view so buttons can be found by their text.
     */
    private static View upgradeDialog(Context context) {
        String title = context.getString(R.string.STRING_DOWNLOAD_UPGRADE_TITLE);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void welcomeForcesTheUpdateAndUpgradeNowDownloadsTheApk() throws Exception {
        backend.version = "9.0.0";
        backend.forceUpdate = 1;
        // A 200 KiB file with one non-zero byte, so the byte comparison would catch a file that
        // had only been allocated.
        backend.apk = new byte[200 * 1024];
        backend.apk[7] = 42;
        // a device with mounted storage and room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage directory with 100000 blocks of each kind, giving the
        // download code a free-space figure well above the file size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        waitFor(() -> texts(welcome).contains("QQ登录"));
        View dialog = upgradeDialog(welcome);
        // The forced dialog carries the new version and offers exit, which the Me-tab test uses
        // later.
        assertTrue(texts(dialog).contains("9.0.0") && texts(dialog).contains(welcome.getString(R.string.STRING_DOWNLOAD_UPGRADE_EXIT)));
        MeTabTest.click(dialog, welcome.getString(R.string.STRING_DOWNLOAD_UPGRADE_NOW));
        // Choosing upgrade now on a forced update closes the welcome screen.
        assertTrue(welcome.isFinishing());

        File apk = new File(SDCardUtils.PATH_FILE + SDCardUtils.getDownloadUpgradeApkName("9.0.0"));
        long end = System.currentTimeMillis() + 15000;
        // The file can exist while it is still being written, so the loop also waits for
        // DownloadFileUtils.isDownload to clear, for at most 15 seconds.
        while ((!apk.exists() || DownloadFileUtils.isDownload) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(backend.apk, Files.readAllBytes(apk.toPath()));
        assertEquals(1, backend.apkDownloads);
        // The receiver shows the progress, then hands the file to the installer.
        NotificationManager nm = (NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, up to 100, stopping as soon as a notification
        // exists; idling all at once could run past the progress notification to the point where
        // it is removed.
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            main.runOneTask();
        }
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(String.valueOf(progress.extras), progress.extras.containsKey(Notification.EXTRA_PROGRESS));
        main.idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the queued work has run, the installer intent points at the downloaded file and no
        // notification is left.
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void meTabCheckShowsTheNormalDialogAndExitOnAForcedOneLeavesTheApp() {
        registerAndLogin("小明", 1);
        // a new patch segment after the app's 1.0.0
        backend.version = "1.0.0.1";
        ActivityHome home = MeTabTest.openMe();
        home.findViewById(R.id.checkVersionView).performClick();
        View dialog = upgradeDialog(home);
        MeTabTest.click(dialog, home.getString(R.string.STRING_DOWNLOAD_UPGRADE_NOT_NOW));
        // Not now stores today's date, which is what later checks compare against.
        assertEquals(CommonUtils.getCurrentDateString(), SharedPreferencesUtils.getString("ID_PRIVIOUS_UPGRADE_SHOW_DATE", ""));
        // Automatic checks stay quiet for the rest of the day; asking still shows the dialog.
        CGI037 answer = (CGI037) new Request(RequestApi.queryVersion, "GET", CGI037.class).request();
        // The two calls differ only in the third argument: with true the stored date suppresses
        // the dialog and the call returns false, while false shows it anyway.
        assertFalse(UpgradeUtils.checkAppUpgrade(home, answer, true, true));
        assertTrue(UpgradeUtils.checkAppUpgrade(home, answer, false, true));
        ShadowDialog.getLatestDialog().dismiss();

        backend.forceUpdate = 1;
        // Clearing the dialog record makes upgradeDialog wait for the new forced dialog instead of
        // finding the one just dismissed.
        ShadowDialog.reset();
        home.findViewById(R.id.checkVersionView).performClick();
        dialog = upgradeDialog(home);
        MeTabTest.click(dialog, home.getString(R.string.STRING_DOWNLOAD_UPGRADE_EXIT));
        assertTrue(home.isFinishing());
        Intent out = shadowOf(home).getNextStartedActivity();
        // Exit on a forced update finishes the screen and sends the user to the launcher through a
        // CATEGORY_HOME intent.
        assertTrue(out.hasCategory(Intent.CATEGORY_HOME));
    }
}
