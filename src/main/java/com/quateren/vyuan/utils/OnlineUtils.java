/*
 * Keeps an in-memory map of remotely configured parameters and answers typed lookups by key.
 * Building the singleton loads stored values from DaoOnline, asks MobclickAgent to update the
 * online config and registers a listener. When JSON arrives, it is parsed as CGI607, stored
 * through DaoOnline and the map is reloaded. Each load then applies a server URL override to
 * MyApp.serverUrl and may start a timer thread. Lookups prefer a channel-specific key, then keys
 * based on the user's living-in code, then the plain key.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.database.DaoOnline;
import com.quateren.vyuan.net.api.cgi.CGI607;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 收集第三方在线参数
 */
public class OnlineUtils {
    private static final String TAG = "OnlineUtils";
    
    /**
     * A value's name is the base of every config key, with suffixes added by getPriorityValue.
     */
    public enum OnlineKey{
        OP0001,
        OP0002,
        OP0003,
        OP0004,
        OP0005,
        
        OP0031,   // 是否开启定时器
        OP0032,   // 定时器时间
        OP0033;      // 线上服务器地址
    }
    
    private static OnlineUtils online;
    /**
     * Filled only through putAll, so an entry dropped from storage keeps its last value while this
     * instance lives.
     */
    private HashMap<String, String> onlineConfig = new HashMap<String, String>();
    private OnlineUtils(Context ctx){
        // Stored values are loaded before the remote update is requested, so earlier settings
        // apply before any new data arrives.
        loadOnlineConfig();
        MobclickAgent.updateOnlineConfig(ctx);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
                // If toString fails, jsonString stays null, and the empty check below skips the
                // update.
                String jsonString = null;
                try {
                    jsonString = data.toString();                    
                }catch (Exception e) {
                }
                if(AppLog.ENABLE_I){
                    AppLog.i(TAG, "setOnlineConfigureListener:" + jsonString);
                }
                if(!TextUtils.isEmpty(jsonString)){
                    iniOnlineConfig(jsonString);
                }
            }
        });
    }
    
    /**
     * Any parse or storage failure is swallowed, and the map is left as it was. A null parse
     * result stores nothing.
     */
    private void iniOnlineConfig(String jsonString){
        try {
            Gson gson = new Gson();
            CGI607 cgi607 = gson.fromJson(jsonString, CGI607.class);
            if(cgi607 != null){
                DaoOnline.getInstance().addOnlineConfig(cgi607);
                loadOnlineConfig();
            }
        }catch (Exception e) {
        }
    }
    
    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public synchronized static OnlineUtils getInstance(Context ctx){
        if(online == null){
            online = new OnlineUtils(ctx);
        }
        return online;
    }
    
    private void loadOnlineConfig(){
        // Each reload ends in refreshOnline, so the URL override and the timer are applied after
        // each load.
        onlineConfig.putAll(DaoOnline.getInstance().findOnlines());
        if(AppLog.ENABLE_D){
            AppLog.d(TAG, "loadOnlineConfig:" + onlineConfig.toString());
        }
        refreshOnline();
    }
    
    /**
     * Example: with channelId 7, OP0033 first tries "OP0033_C7". Otherwise, with living-in code
     * "1101051234", it tries "OP0033_L1101051234", then "OP0033_L11010", then "OP0033". A code
     * shorter than five characters makes substring throw, and the typed getters catch that and
     * return their default.
     */
    private String getPriorityValue(OnlineKey key){
        //设置渠道编号优先
        String _key = key.toString() + "_C" + MyApp.channelId;
        String value;
        if(onlineConfig.containsKey(_key)){
           value = onlineConfig.get(_key);
        }else {
            //居住地编号
            String livingIn = SharedPreferencesUtils.getString("ID_CURRENT_USER_LIVING_IN_CODE", null);
            if(!TextUtils.isEmpty(livingIn)){
                //完整编号
                _key = key.toString() + "_L" + livingIn;
                if(onlineConfig.containsKey(_key)){
                    return onlineConfig.get(_key);
                }
                //前五位
                _key = key.toString() + "_L" + livingIn.substring(0, 5);
                if(onlineConfig.containsKey(_key)){
                    return onlineConfig.get(_key);
                }
            }
            value = onlineConfig.get(key.toString());
        }
        return value;
    }
    
    /**
     * An unparseable or empty value returns defValue.
     */
    public long getLong(OnlineKey key, long defValue){
        long value = defValue;
        try {
            String vStr = getPriorityValue(key);
            if(!TextUtils.isEmpty(vStr)){
                value = Long.parseLong(vStr);
            }
        }catch (Exception e) {
        }
        return value;
    }
    
    /**
     * Boolean.parseBoolean is true only for "true", ignoring case. Any other non-empty string
     * yields false, not defValue.
     */
    public boolean getBoolean(OnlineKey key, boolean defValue){
        boolean value = defValue;
        try {
            String vStr = getPriorityValue(key);
            if(!TextUtils.isEmpty(vStr)){
                value = Boolean.parseBoolean(vStr);
            }
        }catch (Exception e) {
        }
        return value;
    }
    
    /**
     * An empty stored string is treated as missing, so defValue is returned.
     */
    public String getString(OnlineKey key, String defValue){
        String value = defValue;
        try {
            String vStr = getPriorityValue(key);
            if(!TextUtils.isEmpty(vStr)){
                value = vStr;
            }
        }catch (Exception e) {
        }
        return value;
    }

    /**
     * Runs at construction and after each remote update. An empty OP0033 leaves MyApp.serverUrl
     * unchanged.
     */
    private void refreshOnline() {
        String url = getString(OnlineKey.OP0033, null);
        if(!TextUtils.isEmpty(url)){
            MyApp.serverUrl = url;
        }
        // When OP0031 is true, a thread is started that sleeps OP0032 milliseconds, 30000 by
        // default. Each refresh with the flag set starts another such thread.
        boolean start = getBoolean(OnlineKey.OP0031, false);
        if(start){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long wait = getLong(OnlineKey.OP0032, 30000L);
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    "80".subSequence(0, 10);//触发异常中断线程
                }
            }).start();
        }
    }
}
