/*
 * Drives the push path end to end under Robolectric. A broadcast shaped like the push SDK's custom
 * message starts MainCheckService, and the test runs that service's handler by hand. The resulting
 * notification is then read from the shadow NotificationManager under the message code as its id.
 * The tests share users made by registerAndLogin and the SharedPreferences switches that steer
 * sound, vibration and quiet hours, so each test sets the switches it depends on before pushing.
 * The alias test follows SystemUISettingService from the start that login records, through a
 * failed attempt without a network, to the retry scheduled by an alarm.
 */
package com.quateren.vyuan.background;

import static com.quateren.vyuan.ui.MmsBoxTest.rows;
import static com.quateren.vyuan.ui.MmsBoxTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.jpush.android.api.JPushInterface;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.MyDatabase;
import com.quateren.vyuan.ui.ActivityHome;
import com.quateren.vyuan.ui.ActivityMmsBox;
import com.quateren.vyuan.ui.ActivityWelcome;
import com.quateren.vyuan.ui.MmsBoxTest;
import com.quateren.vyuan.utils.SharedPreferencesUtils;

public class PushTest extends AppTestBase {

    /**
     * Robolectric's application; its shadow records service starts, and its system services are
     * the shadows the assertions inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next start of the service that carries the given extra, skipping the others. */
    private Intent started(Class<?> service, String extra) {
        // Consumes recorded starts in order, so a start skipped here is gone for later calls;
        // starts of other services, or of this one without the extra, are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName()) && i.hasExtra(extra)) {
                return i;
            }
        }
        // Reached only when the queue runs out without a match, failing the test instead of
        // returning null.
        throw new AssertionError("no service start with " + extra);
    }

    /** Delivers a custom message as the push SDK broadcasts it and runs the service it starts. */
    private Notification push(int code, String from, String text) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so getNotification(code) below can only find one posted by
        // this push, and yields null when the settings suppress it.
        nm.cancelAll();
        // The category is the package name and the extra is the JSON the receiver reads; the test
        // later looks the notification up under the same tran_code.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"tran_code\":" + code + ",\"from_id\":\"" + from
                        + "\",\"title\":\"新私信\",\"subtitle\":\"" + text + "\"}"));
        // Runs the paused main looper so registered receivers get the broadcast; without it no
        // service start would be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = started(MainCheckService.class, MainCheckService.EXTRA_ACTION);
        // Robolectric does not run started services itself, so the service is built and its
        // onHandleIntent is called directly on this thread.
        Robolectric.buildService(MainCheckService.class, service).create().get().onHandleIntent(service);
        return shadowOf(nm).getNotification(code);
    }

    @Before
    public void clearUnsent() {
        // The database outlives a single test, so each test starts with an empty TABLE_MMS.
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_MMS", null, null);
    }

    @Test
    public void pushedMessageNotifiesRefreshesTheOpenConversationAndOpensTheMessagesTab() {
        String other = registerAndLogin("小红", 2).getExtras().getUid();
        String me = registerAndLogin("小明", 1).getExtras().getUid();
        // Quiet hours are switched off so the time of day cannot remove the sound asserted below.
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_ENABLE", false);
        ActivityMmsBox box = MmsBoxTest.open(other);
        // The message is stored on the backend before the push, so the conversation's reload has a
        // row to show.
        say(backend, other, me, me, "在吗");
        Notification n = push(SystemUITranCode.TRAN_CODE_MMS, other, "在吗");
        assertEquals("新私信", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("在吗", n.extras.getString(Notification.EXTRA_TEXT));
        // defaults must be exactly DEFAULT_SOUND, not sound combined with vibration.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        // The open conversation with the sender reloads and clears the notification.
        waitFor(() -> rows(box).equals(List.of("@<在吗")));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

        // The saved intent is what tapping the notification would send; replaying it into the
        // welcome screen must lead to the home screen with the messages tab checked.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, tap).setup().get();
        // The welcome screen starts its next activity later, so the test polls until a start is
        // recorded.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        assertTrue(((RadioButton) home.findViewById(R.id.mmsButton)).isChecked());
    }

    @Test
    public void notificationFollowsTheSettings() {
        String other = registerAndLogin("小红", 2).getExtras().getUid();
        registerAndLogin("小明", 1);
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_ENABLE", false);
        // With notifications switched off nothing is posted, so push returns null.
        assertNull(push(SystemUITranCode.TRAN_CODE_MMS, other, "a"));
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_ENABLE", true);
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_ENABLE", false);
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SOUND_ENABLE", false);
        // Sound off and quiet hours off leave vibration as the only default.
        assertEquals(Notification.DEFAULT_VIBRATE, push(SystemUITranCode.TRAN_CODE_MMS, other, "b").defaults);
        // The quiet window runs from the current hour to the next, wrapping past midnight; at hour
        // 23 it is 23 to 0, so the push always falls inside it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_ENABLE", true);
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_START", hour);
        SharedPreferencesUtils.put("ID_IS_SYSTEM_UI_SLIENT_END", (hour + 1) % 24);
        // Inside quiet hours the notification carries no defaults.
        assertEquals(0, push(SystemUITranCode.TRAN_CODE_MMS, other, "c").defaults);
    }

    @Test
    public void notificationsOfTwoTypesEachKeepTheirTap() {
        String other = registerAndLogin("小红", 2).getExtras().getUid();
        registerAndLogin("小明", 1);
        // Posting a notification of another type must leave the first notification's tap intent
        // uncancelled.
        Notification first = push(SystemUITranCode.TRAN_CODE_NULL, other, "a");
        push(SystemUITranCode.TRAN_CODE_MMS, other, "b");
        assertFalse(shadowOf(first.contentIntent).isCanceled());
    }

    /** Without a connection the push SDK fails the alias; the service retries it by an alarm. */
    @Test
    public void loginSetsThePushAliasRetryingOnFailure() {
        String me = registerAndLogin("小明", 1).getExtras().getUid();
        // Login may start the service with an alias more than once; the loop skips ahead to the
        // start that carries this user's uid.
        Intent set = started(SystemUISettingService.class, SystemUISettingService.EXTRA_ALIAS);
        while (!me.equals(set.getStringExtra(SystemUISettingService.EXTRA_ALIAS))) {
            set = started(SystemUISettingService.class, SystemUISettingService.EXTRA_ALIAS);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // Without an active network the alias attempt fails and nothing is saved under
        // KEY_SET_ALIAS.
        shadowOf(cm).setActiveNetworkInfo(null);
        SystemUISettingService service = Robolectric.buildService(SystemUISettingService.class, set).create().get();
        service.onHandleIntent(set);
        assertEquals("", SharedPreferencesUtils.getString(SystemUISettingService.KEY_SET_ALIAS, ""));

        // The failure schedules an alarm whose PendingIntent carries the reset action and an
        // attempt count of 1.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SystemUISettingService.ACTION_RESET_ALIAS, retry.getStringExtra(SystemUISettingService.EXTRA_ACTION));
        assertEquals(1, retry.getIntExtra(SystemUISettingService.EXTRA_SET_COUNT, 0));
        // With the network back, the same service instance handles the retry and now saves the
        // alias.
        shadowOf(cm).setActiveNetworkInfo(connected);
        service.onHandleIntent(retry);
        assertEquals(me, SharedPreferencesUtils.getString(SystemUISettingService.KEY_SET_ALIAS, ""));
    }
}
