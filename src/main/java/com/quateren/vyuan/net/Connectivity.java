/*
 * Maps the active network reported by ConnectivityManager to one of the NetworkDetector type
 * codes, computing it fresh on each call with nothing cached.
 */
package com.quateren.vyuan.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

    /**
     * Returns one of NetworkDetector.NETWORKTYPE_*: INVALID without a connected network, WIFI,
     * 2G for the GPRS/EDGE/CDMA generation, 3G for any faster mobile network, OTHER otherwise.
     */
    public static int getConnectType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as invalid.
        if (info == null || !info.isConnected()) {
            return NetworkDetector.NETWORKTYPE_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkDetector.NETWORKTYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only the five listed older subtypes map to 2G; every other mobile subtype, including
            // LTE and an unknown subtype, maps to 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkDetector.NETWORKTYPE_2G;
                default:
                    return NetworkDetector.NETWORKTYPE_3G;
            }
        }
        // Any other connected type, such as Ethernet or Bluetooth, gives OTHER.
        return NetworkDetector.NETWORKTYPE_OTHER;
    }
}
