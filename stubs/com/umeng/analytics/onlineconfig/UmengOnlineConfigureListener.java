// Stand-in for the Umeng online-configuration listener (never called by the MobclickAgent stand-in).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
