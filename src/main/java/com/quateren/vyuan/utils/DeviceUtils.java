/*
 * Reports whether the device model name contains "nexus", in any case.
 */
package com.quateren.vyuan.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    public static boolean isNexus(Context context) {
        return Build.MODEL != null && Build.MODEL.toLowerCase().contains("nexus");
    }
}
