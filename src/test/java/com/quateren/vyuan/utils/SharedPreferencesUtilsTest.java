/*
 * Robolectric test of SharedPreferencesUtils: values of each supported type are written, the raw
 * PREF_FILE_COMMON file is checked for plain keys and values, and every value is read back through
 * the utility. An empty string comes back as an empty string, not as the default passed to
 * getString.
 */
package com.quateren.vyuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quateren.vyuan.app.MyApp;

/** Prefs are kept under DES-encrypted keys and values and read back, also by a new DesUtils after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void valuesAreStoredEncryptedAndReadBack() {
        SharedPreferencesUtils.put("ID_COOKIE_IDS", "s,auth,");
        SharedPreferencesUtils.put("auth", "小明的凭据");
        SharedPreferencesUtils.put("ID_TEST_SERVER_URL", "");
        SharedPreferencesUtils.put("ID_LOGIN_USER_SEX", 2);
        SharedPreferencesUtils.put("ID_APP_DEBUG", true);
        SharedPreferencesUtils.put("ID_LAST_CHECK_TIME", 1797408358661L);
        SharedPreferencesUtils.put("ID_PHOTO_RATIO", 0.75f);

        // Reads the underlying preferences file directly, below SharedPreferencesUtils.
        Map<String, ?> raw = MyApp.appContext.getSharedPreferences("PREF_FILE_COMMON", Context.MODE_PRIVATE).getAll();
        assertFalse(raw.containsKey("ID_COOKIE_IDS"));
        // Neither the key name auth nor part of the stored value may appear anywhere in the raw
        // map's text.
        assertFalse(raw.toString(), raw.toString().contains("auth") || raw.toString().contains("小明"));

        MyApp.desUtils = new DesUtils();
        assertEquals("s,auth,", SharedPreferencesUtils.getString("ID_COOKIE_IDS", null));
        assertEquals("小明的凭据", SharedPreferencesUtils.getString("auth", null));
        assertEquals("", SharedPreferencesUtils.getString("ID_TEST_SERVER_URL", null));
        assertEquals(2, SharedPreferencesUtils.getInt("ID_LOGIN_USER_SEX", 0));
        assertTrue(SharedPreferencesUtils.getBoolean("ID_APP_DEBUG", false));
        assertEquals(1797408358661L, SharedPreferencesUtils.getLong("ID_LAST_CHECK_TIME", 0));
        // A delta of 0 requires the float to come back exactly.
        assertEquals(0.75f, SharedPreferencesUtils.getFloat("ID_PHOTO_RATIO", 0), 0);
    }
}
