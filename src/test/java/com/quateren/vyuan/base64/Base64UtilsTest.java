/*
 * Checks that Base64Utils packs request params and cookies into single encoded values, and that
 * decoding gives back the original pairs. A local decoder reverses the "k=urlencoded&" layout to
 * compare them.
 */
package com.quateren.vyuan.base64;

import static org.junit.Assert.assertEquals;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire format of request params ("_d") and cookies ("_c") decodes back to what was sent. */
@RunWith(RobolectricTestRunner.class)
public class Base64UtilsTest {

    /** Decodes Base64 of "k=urlencoded&k2=…&" into its pairs, in order. */
    private static Map<String, String> decodePairs(String encoded) throws Exception {
        // LinkedHashMap keeps the decoded order so the tests can assert it.
        Map<String, String> pairs = new LinkedHashMap<>();
        // split drops the empty piece after the trailing '&', so no blank pair is parsed; a value
        // holding '&' or '=' survives only through its URL encoding.
        for (String pair : Base64.decode(encoded).split("&")) {
            // Splitting at the first '=' keeps empty values: "introduce=" decodes to "".
            int eq = pair.indexOf('=');
            pairs.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return pairs;
    }

    @Test
    public void requestParamsDecodeBackInOrder() throws Exception {
        // The values contain '&', '=', '+', '/', '?' and '%' to exercise URL encoding, and one
        // empty value covers the empty case.
        String[] params = { "nickname", "小明 & co=1", "password", "a+b/c?%", "introduce", "", "height", "170" };
        ArrayList<BasicNameValuePair> sent = Base64Utils.convertEncodingRequestParams(params);
        // All params collapse into a single pair named _d.
        assertEquals(1, sent.size());
        assertEquals("_d", sent.get(0).getName());
        Map<String, String> got = decodePairs(sent.get(0).getValue());
        assertEquals(Arrays.asList("nickname", "password", "introduce", "height"), new ArrayList<>(got.keySet()));
        assertEquals(Arrays.asList("小明 & co=1", "a+b/c?%", "", "170"), new ArrayList<>(got.values()));
        // payloads of every length modulo 3 ("x=a&", "x=ab&", "x=abc&") survive the padding
        for (String value : new String[] { "a", "ab", "abc" }) {
            String d = Base64Utils.convertEncodingRequestParams(new String[] { "x", value }).get(0).getValue();
            assertEquals(value, decodePairs(d).get("x"));
        }
    }

    @Test
    public void cookiesKeepTheSessionPlainAndCarryAllInC() throws Exception {
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("s", "8b72f3037f07ef0e");
        cookies.put("auth", "t/k+=1");
        cookies.put("model", "Pixel 7 (测试)");
        // A null value is expected to be left out of _c, which is why it is removed before the
        // comparison.
        cookies.put("deviceId", null);
        HashMap<String, String> sent = Base64Utils.convertEncodingCookie(cookies);
        // The session entry s stays readable as its own cookie and also appears inside _c.
        assertEquals("8b72f3037f07ef0e", sent.get("s"));
        cookies.remove("deviceId");
        assertEquals(cookies, decodePairs(sent.get("_c")));
    }
}
