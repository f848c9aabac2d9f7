/*
 * Exercises DaoLoginUser's bookkeeping of logins. Repeated logins of one uid keep a single record,
 * and records are listed newest first. A login made with the fourth argument true is left out of
 * findUsers(false), but isQQUser recognises it and findInitalPwd returns its stored password.
 */
package com.quateren.vyuan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login records over the tables DataBaseUtils creates. */
@RunWith(RobolectricTestRunner.class)
public class DaoLoginUserTest {

    /** The records of these uids only (the database outlives a test), in the order found. */
    private static List<DaoLoginUser.User> only(List<DaoLoginUser.User> users, String... uids) {
        List<DaoLoginUser.User> found = new ArrayList<>();
        for (DaoLoginUser.User user : users) {
            if (Arrays.asList(uids).contains(user.uid)) {
                found.add(user);
            }
        }
        return found;
    }

    @Test
    public void loginKeepsOneRecordPerUserNewestFirst() throws Exception {
        DaoLoginUser dao = DaoLoginUser.getInstance();
        // A per-run suffix keeps the uids unique, because the database persists between tests.
        String run = String.valueOf(System.nanoTime());
        String ming = "1" + run, hong = "2" + run, qq = "3" + run;
        dao.login(ming, "secret1", null, false, null, 0);
        // The sleeps keep login times distinct so the newest-first order is deterministic.
        Thread.sleep(5);
        dao.login(qq, "447785", "OPENID" + run, true, "token", 7776000L);
        Thread.sleep(5);
        dao.login(hong, "", null, false, null, 0);
        Thread.sleep(5);
        // A second login of the same uid replaces its password and moves it to the front.
        dao.login(ming, "secret2", null, false, null, 0);

        List<DaoLoginUser.User> accounts = only(dao.findUsers(false), ming, hong, qq);
        assertEquals(2, accounts.size());
        assertEquals(ming, accounts.get(0).uid);
        assertEquals("secret2", accounts.get(0).upwd);
        assertEquals(1, accounts.get(0).online);
        assertEquals(hong, accounts.get(1).uid);
        // A login with an empty password is stored with a null password.
        assertNull(accounts.get(1).upwd);
        // The earlier account is marked offline, while the latest login is online.
        assertEquals(0, accounts.get(1).online);

        // The flagged record appears only when findUsers is asked for all three kinds.
        assertEquals(3, only(dao.findUsers(true), ming, hong, qq).size());
        assertTrue(dao.isQQUser(qq));
        assertFalse(dao.isQQUser(ming));
        assertEquals("447785", dao.findInitalPwd(qq));
        assertNull(dao.findInitalPwd(ming));
    }
}
