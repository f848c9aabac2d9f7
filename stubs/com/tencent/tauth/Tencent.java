// Stand-in for the Tencent QQ sign-in SDK: no QQ client; login hands out a generated openid and token.
package com.tencent.tauth;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    /** Lifetime in seconds reported for a generated token. */
    private static final long EXPIRES_IN = 7776000L;

    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String openId;
    private String accessToken;
    private long expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Signs in at once: the openid is the same for every login with this app id, the token is new
     * each time. The listener gets {ret, openid, access_token, expires_in} on the main thread.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        openId = hex(UUID.nameUUIDFromBytes(utf8("qq:" + appId)));
        accessToken = hex(UUID.randomUUID());
        expiresIn = EXPIRES_IN;
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", expiresIn);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public void reAuth(Activity activity, String scope, IUiListener listener) {
        login(activity, scope, listener);
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresIn = 0;
    }

    /**
     * Answers on the main thread with {ret: 0} and an empty nickname and gender, as there is no QQ
     * profile behind the generated account.
     */
    public void requestAsync(String graphPath, Bundle params, String httpMethod,
            final IRequestListener listener, final Object state) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("nickname", "");
            response.put("gender", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response, state);
            }
        });
    }

    /** Login answers without an activity, so there is no result to take. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "").toUpperCase();
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
