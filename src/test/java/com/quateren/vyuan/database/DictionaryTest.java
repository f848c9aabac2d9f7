/*
 * Tests the data dictionary kept in TABLE_LIB. The welcome screen loads it from an asset, DaoLib
 * serves each category in key order, and pickers on the home and profile-edit screens show those
 * items in wheel dialogs. CommonUtils.initLib reloads the asset only when a whole category is
 * missing. A context whose assets lack the file makes the load fail. Rows are keyed by the
 * DES-encrypted subclass name, so direct deletes encrypt it first.
 */
package com.quateren.vyuan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.cgi.CGI604;
import com.quateren.vyuan.ui.ActivityHome;
import com.quateren.vyuan.ui.ActivityProfileMyEdit;
import com.quateren.vyuan.ui.ActivityWelcome;
import com.quateren.vyuan.ui.ProfileMyEditTest;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.DesUtils;
import com.quateren.vyuan.view.scroll.ArrayScrollAdapter;
import com.quateren.vyuan.view.scroll.ScrollView;

public class DictionaryTest extends AppTestBase {

    /**
     * Joins a category into "key=value" pairs separated by spaces.
     */
    private static String texts(String subclass) {
        StringBuilder out = new StringBuilder();
        for (CGI604.CGI604_C01 item : DaoLib.getInstance().getListDataDictionary(subclass)) {
            out.append(item.getKey()).append('=').append(item.getValue()).append(' ');
        }
        return out.toString().trim();
    }

    private static void deleteSubclass(String subclass) throws Exception {
        // SUBCLASS holds the encrypted name, so the plain name would match no rows.
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_LIB", "SUBCLASS = ?",
                new String[] { new DesUtils().encrypt(subclass) });
    }

    /** The items of a wheel of the latest dialog. */
    private static String wheel(int id) {
        // Reads the most recently shown dialog, so it must be called right after the click that
        // opens the picker.
        ScrollView wheel = (ScrollView) ShadowDialog.getLatestDialog().findViewById(id);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            out.append(((ArrayScrollAdapter<?>) wheel.getViewAdapter()).getItemText(i)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void startLoadsTheAssetAndPickersListItInOrder() {
        Robolectric.buildActivity(ActivityWelcome.class).setup();
        // Loading finishes later, so the test polls until the stored dictionary version equals 4.
        waitFor(() -> DaoLib.getInstance().getLocalDataDictionaryVersion() == 4);
        DaoLib dao = DaoLib.getInstance();
        assertTrue(dao.checkDataIntegrity());
        assertEquals("1=初中 2=高中/中专 3=大专 4=本科 5=硕士 6=博士", texts("education"));
        assertTrue(dao.verifyDataDictionaryKey("marriage", "2"));
        assertFalse(dao.verifyDataDictionaryKey("marriage", "9"));

        registerAndLogin("小明", 1);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.findViewById(R.id.eduView) != null);
        home.findViewById(R.id.eduView).performClick();
        // The home screen's wheel shows one extra leading item before the six education entries.
        assertEquals("不限 初中 高中/中专 大专 本科 硕士 博士", wheel(R.id.scroll1));
        ActivityProfileMyEdit edit = ProfileMyEditTest.open().get();
        edit.findViewById(R.id.occupationView).performClick();
        assertTrue(wheel(R.id.scroll1).startsWith("在校学生 公务员 教师 医护人员"));
    }

    @Test
    public void startReloadsOnlyWhenACategoryIsEmpty() throws Exception {
        CommonUtils.initLib();
        ArrayList<CGI604.CGI604_C01> nations = DaoLib.getInstance().getListDataDictionary("nation");
        // Removing one row leaves the category non-empty, so the next initLib does not reload and
        // the count drops by one.
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_LIB", "SUBCLASS = ? AND ITEM_ID = ?",
                new String[] { new DesUtils().encrypt("nation"), "10" });
        CommonUtils.initLib();
        assertEquals(nations.size() - 1, DaoLib.getInstance().getCount("nation"));

        // Emptying a whole category fails the integrity check, and initLib then reloads
        // everything, restoring the deleted nation row as well.
        deleteSubclass("children");
        assertFalse(DaoLib.getInstance().checkDataIntegrity());
        CommonUtils.initLib();
        assertTrue(DaoLib.getInstance().checkDataIntegrity());
        assertEquals(nations.size(), DaoLib.getInstance().getCount("nation"));
    }

    @Test
    public void aMissingAssetFailsTheLoad() {
        Context app = MyApp.appContext;
        // DaoLib sees the system's assets, which lack the dictionary file.
        MyApp.appContext = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            assertFalse(DaoLib.getInstance().initLocalDataDictionary());
        } finally {
            MyApp.appContext = app;
        }
    }
}
