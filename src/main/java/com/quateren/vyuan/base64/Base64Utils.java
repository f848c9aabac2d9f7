/*
 * Packs key/value data into one Base64 string sent as a single field. Cookies become a map with
 * the blob under "_c", plus the "s" entry passed through unchanged. Request arguments become a
 * single "_d" name/value pair. Both builders URL-encode values, join pairs as key=value&, then
 * Base64-encode the joined bytes. Empty input gives an empty string rather than a missing field.
 */
package com.quateren.vyuan.base64;

import android.text.TextUtils;

import com.quateren.vyuan.utils.AppLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class Base64Utils {
	
	public static HashMap<String, String> convertEncodingCookie(HashMap<String, String> cookie){
		HashMap<String, String> encodingCookie = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> iterator = cookie.entrySet()
                .iterator();
        StringBuilder sb = new StringBuilder();
        String s = "";
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // The "s" entry is both copied out as-is and included in the encoded blob like every
            // other entry.
            if ("s".equals(entry.getKey())) {
                s = entry.getValue();
                encodingCookie.put(entry.getKey(), entry.getValue());
            }
            try {
                // Pairs follow HashMap iteration order and keep a trailing "&", e.g. {a=1, b=x y}
                // can give "a=1&b=x+y&". An entry whose encode throws, such as a null value, is
                // silently dropped.
                sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
            } catch (Exception e) {
            }
        }
        String encoding = "";
        if (sb.length() > 0) {
            // getBytes() uses the platform default charset.
            encoding = new String(Base64.encode(sb.toString().getBytes()));
            encodingCookie.put("_c", encoding);
        } else {
        	encodingCookie.put("_c", "");
        }
        if (AppLog.ENABLE_D) AppLog.d("cookie", sb + ">>encoding>>{_c=" + encoding + ", s=" + s);
		return encodingCookie;
	}
	
	/**
	 * "_d" is always added, even with an empty value, so callers can rely on it being present.
	 */
	public static ArrayList<BasicNameValuePair> convertEncodingRequestParams(String[] args){
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		 String encoding = convertUrlEncodingString(args);
         if (!TextUtils.isEmpty(encoding)) {
             params.add(new BasicNameValuePair("_d", encoding));
         }else {
           	params.add(new BasicNameValuePair("_d", ""));
         }
		return params;
	}

	 public static String convertUrlEncodingString(String[] args) {
		 StringBuilder sb = new StringBuilder();
		 String encoding = "";
		 if( null != args ) {
			 int len = args.length;
	            // args is a flat key, value, key, value array; an odd length throws
	            // ArrayIndexOutOfBoundsException on the last key.
	            for (int i = 0; i < len; i += 2) {
	                String key = args[i];
	                String value = args[i + 1];
	                // Empty values are appended unencoded, so {"k", ""} gives "k=&"; a failed
	                // encode keeps the raw value.
	                if (!TextUtils.isEmpty(value)) {
	                    try {
	                        value = URLEncoder.encode(value, "UTF-8");
	                    } catch (Exception e) {
	                    }
	                }
	                sb.append(key).append("=").append(value).append("&");
	            }
	            if (AppLog.ENABLE_D)
	            	AppLog.i("", "params string = "
	                        + sb.toString());
	            if (sb.length() > 0) {
	                encoding = new String(Base64.encode(sb.toString()
	                        .getBytes()));
	                if (AppLog.ENABLE_D)
	                	AppLog.i("", "encoding params = "
	                            + encoding);
	            }
	            return encoding;
		 }
		// A null args array returns the empty string.
		return encoding;
	}
	 
}
