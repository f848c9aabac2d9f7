// Stand-in for the JPush client SDK: no push connection; tags and alias are accepted at once (code 0) while the device is online.
package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    /** Action of the broadcast that carries a custom push message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** String extra of that broadcast holding the message's extras as JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Result code of a tag or alias call that timed out, as it does without a connection. */
    public static final int ERROR_TIMEOUT = 6002;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Drops null and empty tags. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(result(context), null, tags);
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(result(context), alias, null);
        }
    }

    private static int result(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 0 : ERROR_TIMEOUT;
    }
}
