/*
 * Follows the hidden way into ActivityTest. A sequence of taps on the left and right corners of
 * the about or welcome screen opens it. Its button turns debug mode on. A server address saved
 * there takes effect once the process is killed and MyApp.onCreate runs again. A blank address
 * restores the built-in server URL.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

/** About from the settings screen, its secret taps and the test screen they open. */
public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionAndTheSecretTapsOpenTheTestScreen() {
        registerAndLogin("小明", 1);
        ActivitySettings settings = MeTabTest.open(MeTabTest.openMe(), R.id.settingsView, ActivitySettings.class);
        ActivityAbout about = MeTabTest.open(settings, R.id.aboutView, ActivityAbout.class);
        // The version line joins versionName and versionCode with a dot after V.
        assertTrue(texts(about).contains("版本号：V" + MyApp.versionName + "." + MyApp.versionCode));
        // Seven taps are one short of the sequence, so nothing starts until the final right tap.
        for (char tap : "LRLRLLR".toCharArray()) {
            about.findViewById(tap == 'L' ? R.id.leftView : R.id.rightView).performClick();
        }
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.rightView).performClick();
        assertEquals(ActivityTest.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeTapsOpenTheTestScreenWhoseSettingsTakeEffectAtTheNextStart() {
        int port = URI.create(backend.getBaseUrl()).getPort();
        // The welcome screen's corners take the same taps.
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // The full eight-tap sequence opens the test screen at once.
        for (char tap : "LRLRLLRR".toCharArray()) {
            welcome.findViewById(tap == 'L' ? R.id.leftView : R.id.rightView).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityTest.class.getName(), next.getComponent().getClassName());
        ActivityTest test = Robolectric.buildActivity(ActivityTest.class, next).setup().get();
        // Debug mode starts off; the button flips it and the toast reports the new state.
        assertFalse(MyApp.APP_DEBUG);
        test.findViewById(R.id.button).performClick();
        assertEquals("调试模式状态[true]", MeTabTest.toast());
        EditText ip = test.findViewById(R.id.editIp);
        EditText portEdit = test.findViewById(R.id.editPort);
        ip.setText("127.0.0.1");
        portEdit.setText(String.valueOf(port));
        MeTabTest.click((ViewGroup) ip.getParent(), "切换服务器");
        // Saving a server kills the process so the choice applies at the next start.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(MyApp.APP_DEBUG);
        assertEquals("http://127.0.0.1:" + port + "/", MyApp.serverUrl);
        ActivityTest again = Robolectric.buildActivity(ActivityTest.class).setup().get();
        // The saved address is listed as the selected server.
        assertTrue(texts(again).contains("(选中)  127.0.0.1:" + port));

        // A blank address goes back to the built-in server.
        ((EditText) again.findViewById(R.id.editIp)).setText("");
        MeTabTest.click((ViewGroup) again.findViewById(R.id.editIp).getParent(), "切换服务器");
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        // After a blank address and another start, serverUrl is the server_url resource again.
        assertEquals(again.getString(R.string.server_url), MyApp.serverUrl);
    }
}
