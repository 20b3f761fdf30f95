/*
 * Enum singleton whose stopVServiceSilence sends ACTION_STOP_V_SERVICE as a broadcast that
 * setPackage limits to this app's own package.
 */
package com.belvetec.ang.util;

import android.content.Context;
import android.content.Intent;

public enum Utils {
    INSTANCE;

    public static final String ACTION_STOP_V_SERVICE = "com.belvetec.ang.action.STOP_V_SERVICE";

    /**
     * 静默停止 V 服务：只发本应用内的停止广播，不提示
     */
    public void stopVServiceSilence(Context context) {
        context.sendBroadcast(new Intent(ACTION_STOP_V_SERVICE).setPackage(context.getPackageName()));
    }
}
