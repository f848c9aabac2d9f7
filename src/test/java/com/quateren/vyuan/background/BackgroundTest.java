/*
 * Tests the app's broadcast receivers and a background send under Robolectric. Toast broadcasts
 * must show only this app's own toasts; control broadcasts must cancel notifications, and download
 * state broadcasts must update, replace or remove the download notification and start an install.
 * A send refused by the backend must mark the stored message and toast the refusal even after its
 * screen has closed. A connectivity broadcast must keep MyApp's network flag in step with the
 * active network. Broadcasts are delivered on the main looper, so each sendBroadcast is followed
 * by idling it before checking.
 */
package com.quateren.vyuan.background;

import static com.quateren.vyuan.ui.MmsBoxTest.open;
import static com.quateren.vyuan.ui.MmsBoxTest.send;
import static com.quateren.vyuan.ui.MmsBoxTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.MyDatabase;
import com.quateren.vyuan.database.DaoMmsLocal;
import com.quateren.vyuan.ui.ActivityMmsBox;
import com.quateren.vyuan.utils.ToastUtils;

import backend.Billing;

public class BackgroundTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastReceiverShowsOnlyThisAppsToasts() {
        ToastUtils.showBackgroundToast("资料修改成功");
        idle();
        assertEquals("资料修改成功", toast());
        // The app extra names another package, so the latest toast must still be the earlier one.
        app.sendBroadcast(new Intent(ToastBroadcastReceiver.action).putExtra("data", "别的").putExtra("app", "other.app"));
        idle();
        assertEquals("资料修改成功", toast());
    }

    /** The intents as FileUtils and DownloadFileUtils send them while the upgrade downloads. */
    @Test
    public void controlReceiverCancelsNotificationsAndShowsTheDownload() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        nm.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
        SystemUIContralReceiver.hideNotification(1);
        idle();
        assertNull(shadow.getNotification(1));

        // Download broadcasts are addressed explicitly to SystemUIContralReceiver; this one
        // carries a progress of 40, expected in both the notification title and its progress bar.
        app.sendBroadcast(download(12626).putExtra("extra_download_progress", 40));
        idle();
        Notification n = shadow.getNotification(SystemUITranCode.TRAN_CODE_DOWNLOAD);
        assertEquals("正在下载 40%", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        // Without a progress extra this state must turn the same notification's title into the
        // failure text.
        app.sendBroadcast(download(12628));
        idle();
        n = shadow.getNotification(SystemUITranCode.TRAN_CODE_DOWNLOAD);
        assertEquals("下载失败", n.extras.getString(Notification.EXTRA_TITLE));
        // This state, given a file path, must remove the notification and start an activity whose
        // data is a file URI built from that path.
        app.sendBroadcast(download(12627).putExtra("extra_download_filepath", "/sdcard/v.apk"));
        idle();
        assertNull(shadow.getNotification(SystemUITranCode.TRAN_CODE_DOWNLOAD));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///sdcard/v.apk", install.getData().toString());
    }

    private Intent download(int state) {
        return new Intent(app, SystemUIContralReceiver.class).putExtra("extra_action", "action.download.state.change")
                .putExtra("extra_download_state", state);
    }

    @Before
    public void clearUnsent() {
        // JUnit runs the base class's @Before first, so this clears the stored messages once more
        // after the backend has started.
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_MMS", null, null);
    }

    /** With its screen gone, a send's result still marks the stored message failed. */
    @Test
    public void failedSendIsMarkedEvenWhenItsScreenClosed() {
        // Each registration logs in, so the second user, me, is the session that sends.
        String other = registerAndLogin("小红", 2).getExtras().getUid();
        String me = registerAndLogin("小明", 1).getExtras().getUid();
        // Mail membership is granted so the box opens, then withdrawn before sending so the
        // backend refuses the message.
        Billing.setPaid(backend, me, false, true);
        ActivityMmsBox box = open(other);
        Billing.setPaid(backend, me, false, false);
        send(box, "你好");
        // Closing the screen before the reply arrives checks that the result is still handled
        // without it.
        box.finish();
        // Waits for the stored message's status to become 2 and then for the refusal toast.
        waitFor(() -> DaoMmsLocal.getInstance().findMmsLocal(other).get(0).status == 2);
        waitFor(() -> "开通写信会员后才能发信".equals(toast()));
    }

    @Test
    public void networkDetectorKeepsTheNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Robolectric starts with a connected active network, so the flag starts true.
        assertTrue(MyApp.isNetworkAvaliable);
        // With no active network, the connectivity broadcast must clear the flag; restoring the
        // network must set it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(MyApp.isNetworkAvaliable);
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(MyApp.isNetworkAvaliable);
    }
}
