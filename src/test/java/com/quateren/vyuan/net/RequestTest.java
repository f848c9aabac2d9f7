/*
 * Checks the HTTP layer against the backend AppTestBase provides. Request posts to a RequestApi
 * and parses the answer into the given CGI class. The session travels in cookies that
 * UserLoginUtils saves and restores. Search results page and end with RET_ENDPAGE, billing calls
 * fail without paying anything, and HttpClient reads deflate-encoded answers. Several tests
 * replace the static MyApp.httpClient or MyApp.loginUser, which the code under test also uses.
 */
package com.quateren.vyuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI001;
import com.quateren.vyuan.net.api.cgi.CGI004;
import com.quateren.vyuan.net.api.cgi.CGI007;
import com.quateren.vyuan.net.api.cgi.CGI028;
import com.quateren.vyuan.net.api.cgi.CGI035;
import com.quateren.vyuan.net.api.cgi.CGI044;
import com.quateren.vyuan.utils.UserLoginUtils;

/** The rules the jobs rest on, through net/Request and UserLoginUtils against the backend replacement. */
public class RequestTest extends AppTestBase {

    private static CGI post(RequestApi api, Class<? extends CGI> cgi, String... params) {
        // params alternate name and value, and request() returns the parsed answer directly to the
        // caller.
        return new Request(api, "POST", cgi, params).request();
    }

    /** The uid of the user the cookies stand for, or null when the backend refuses them. */
    private static String ownUid() {
        CGI044 cgi = (CGI044) post(RequestApi.queryProfile, CGI044.class);
        // queryProfile answers for whoever the current cookies belong to, so a refusal means there
        // is no valid session.
        return cgi.isRetSuccess() ? cgi.getExtras().getUserDetail().getUid() : null;
    }

    @Test
    public void loginSessionRidesOnCookiesAndSurvivesRestart() {
        String uid = registerAndLogin("小明", 1).getUid();
        // A fresh client lacks the registration's session cookies, so the profile query is
        // refused.
        MyApp.httpClient = new HttpClient();
        assertNull(ownUid());

        // as ActivityLogin does with the typed account and password
        CGI001 login = (CGI001) post(RequestApi.queryLogin, CGI001.class,
                RequestParams.account.get(), uid, RequestParams.password.get(), "secret1");
        assertTrue(login.getMemo(), login.isRetSuccess());
        // The typed uid and password and the remember flag are set on the answer before
        // UserLoginUtils stores it.
        login.setUid(uid);
        login.setPwd("secret1");
        login.setRememberPassword(true);
        UserLoginUtils.getInatance().login(login);
        assertEquals(uid, ownUid());

        // restart: a new client holding only the saved cookies, as ActivityWelcome restores them
        MyApp.loginUser = null;
        MyApp.httpClient = new HttpClient();
        MyApp.httpClient.setCookie(UserLoginUtils.getInatance().getLocalCookie());
        // The saved cookies leave out s, so the restored client gets its session back only through
        // queryloginAuto.
        assertFalse(MyApp.httpClient.getCookie().containsKey("s"));
        CGI004 auto = (CGI004) post(RequestApi.queryloginAuto, CGI004.class);
        assertTrue(auto.getMemo(), auto.isRetSuccess());
        // relogin fills MyApp.loginUser from the automatic-login answer.
        UserLoginUtils.getInatance().relogin(auto);
        assertEquals(uid, MyApp.loginUser.getUid());
        assertEquals(uid, ownUid());
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() {
        String uid = registerAndLogin("小明", 1).getUid();
        CGI cgi = post(RequestApi.queryLogin, CGI001.class,
                RequestParams.account.get(), uid, RequestParams.password.get(), "secret2");
        // A refused login comes back as RET_FAILED with the server's message in memo, not as an
        // exception.
        assertEquals(CGI.RET_FAILED, cgi.getRet());
        assertEquals("账号或密码错误", cgi.getMemo());
    }

    @Test
    public void searchPagesEndWithEndPage() {
        // Eleven matching users fill the first page and part of a second; the second page is the
        // last, marked RET_ENDPAGE.
        for (int i = 0; i < 11; i++) {
            CGI cgi = post(RequestApi.editRegister, CGI007.class, "regType", "simple", "gender", "2", "year", "1992",
                    "month", "1", "day", "2", "workCity", "10102000", "nickname", "小红", "password", "secret1",
                    "height", "165");
            assertTrue(cgi.getMemo(), cgi.isRetSuccess());
        }
        registerAndLogin("小明", 1);
        // the params FragemntSearch sends with no filter set: the other sex, the own city, page by page
        CGI035 first = (CGI035) post(RequestApi.querySearchListBySetting, CGI035.class,
                "gender", "2", "workCity", "10102000", "avatar", "0", "pageIndex", "1");
        CGI035 last = (CGI035) post(RequestApi.querySearchListBySetting, CGI035.class,
                "gender", "2", "workCity", "10102000", "avatar", "0", "pageIndex", "2");
        assertEquals(CGI.RET_SUCCESS, first.getRet());
        assertEquals(CGI.RET_ENDPAGE, last.getRet());
        assertEquals(11, first.getExtras().size() + last.getExtras().size());
        // Results match the requested gender 2.
        assertEquals(2, last.getExtras().get(0).getSex());
    }

    @Test
    public void billingRefusesAndNothingBecomesPaid() {
        registerAndLogin("小明", 1);
        // an Alipay order may be made (the Alipay stand-in then answers unpaid); nothing pays it
        post(RequestApi.queryAlipayMiniOrder, CGI.class, "money", "30.00", "productId", "101");
        CGI[] answers = {
                post(RequestApi.queryAlipayWapOrder, CGI.class, "productId", "101", "money", "30.00"),
                post(RequestApi.editBuyProductByMobileCard, CGI.class, "cardNo", "1234567890", "cardPwd", "1234",
                        "cardType", "SZX", "money", "30", "productId", "101"),
                post(RequestApi.editBuyProductByGoldCoin, CGI.class, "productId", "101") };
        // Each refusal must be RET_FAILED with a non-empty memo; the api name labels whichever
        // case fails.
        for (CGI cgi : answers) {
            assertEquals(cgi.getApi().name(), CGI.RET_FAILED, cgi.getRet());
            assertFalse(cgi.getMemo().isEmpty());
        }
        // After the refusals, the balance shows both flags at 0 and an account of zero.
        CGI028 balance = (CGI028) post(RequestApi.queryMemberBalance, CGI028.class);
        assertTrue(balance.isRetSuccess());
        assertEquals(0, balance.getExtras().getIsVip());
        assertEquals(0, balance.getExtras().getIsMms());
        assertEquals(0.0, balance.getExtras().getAccount(), 0);
    }

    /** A server that deflates its answer whenever the request offers deflate. */
    @Test
    public void answersAreReadableAndAbsoluteHttpsUrlsStayAsGiven() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"ret\":1}".getBytes("UTF-8");
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            // The server deflates only when the client offers it, so the assertion holds on either
            // the plain or the inflated path.
            if (accept != null && accept.contains("deflate")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
                    deflater.write(body);
                }
                body = out.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "deflate");
            }
            // The content length is the deflated size whenever the body was compressed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpClient client = new HttpClient();
        client.setCookie(new HashMap<String, String>());
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
            assertEquals(1, client.get(url).asJSONObject().getInt("ret"));
        } finally {
            server.stop(0);
        }
        // createURI is private, so reflection reaches it to check that an absolute https URL comes
        // back unchanged.
        Method createURI = HttpClient.class.getDeclaredMethod("createURI", String.class);
        createURI.setAccessible(true);
        assertEquals("https://img.test/a.jpg", createURI.invoke(client, "https://img.test/a.jpg").toString());
    }
}
