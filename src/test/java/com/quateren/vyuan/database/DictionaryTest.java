package com.quateren.vyuan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.net.api.cgi.CGI604;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.DesUtils;

public class DictionaryTest extends AppTestBase {

    private static String texts(String subclass) {
        StringBuilder out = new StringBuilder();
        for (CGI604.CGI604_C01 item : DaoLib.getInstance().getListDataDictionary(subclass)) {
            out.append(item.getKey()).append('=').append(item.getValue()).append(' ');
        }
        return out.toString().trim();
    }

    private static void deleteSubclass(String subclass) throws Exception {
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_LIB", "SUBCLASS = ?",
                new String[] { new DesUtils().encrypt(subclass) });
    }

    @Test
    public void startLoadsTheAssetInOrderAndKeepsItsVersion() {
        CommonUtils.initLib();
        DaoLib dao = DaoLib.getInstance();
        assertEquals(4, dao.getLocalDataDictionaryVersion());
        assertTrue(dao.checkDataIntegrity());
        assertEquals("1=初中及以下 2=高中/中专 3=大专 4=本科 5=硕士 6=博士及以上", texts("education"));
        assertTrue(texts("occupation").startsWith("10=在校学生 11=公务员 12=教师"));
        assertTrue(dao.verifyDataDictionaryKey("marriage", "2"));
        assertFalse(dao.verifyDataDictionaryKey("marriage", "9"));
    }

    @Test
    public void startReloadsOnlyWhenACategoryIsEmpty() throws Exception {
        CommonUtils.initLib();
        ArrayList<CGI604.CGI604_C01> nations = DaoLib.getInstance().getListDataDictionary("nation");
        MyDatabase.getInstance().getSqlDateBase().delete("TABLE_LIB", "SUBCLASS = ? AND ITEM_ID = ?",
                new String[] { new DesUtils().encrypt("nation"), "10" });
        CommonUtils.initLib();
        assertEquals(nations.size() - 1, DaoLib.getInstance().getCount("nation"));

        deleteSubclass("children");
        assertFalse(DaoLib.getInstance().checkDataIntegrity());
        CommonUtils.initLib();
        assertTrue(DaoLib.getInstance().checkDataIntegrity());
        assertEquals(nations.size(), DaoLib.getInstance().getCount("nation"));
    }
}
