/*
 * Reports the current network to the native core and the app on every connectivity broadcast. The
 * receiver ignores the intent's contents and reads the active network again each time. It maps
 * that network to one code and passes the same code to ThunderNative.setNetState and
 * ThunderEngine.notifyNetworkTypeChanged. init and fini must be paired, because unregisterReceiver
 * throws IllegalArgumentException for a receiver that is not registered.
 */
package com.yy.yylivesdk4cloud.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yy.yylivesdk4cloud.ThunderEngine;
import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * Follows connectivity changes and tells the native core and the app the network state, in the
 * native codes that ThunderEngine.notifyNetworkTypeChanged maps.
 */
public class ThunderNetStateService {
    /**
     * These values go straight to the native core and the engine, so they must keep these numbers.
     * NET_MOBILE (0) is a connected mobile network whose generation is not recognised.
     */
    public static final int NET_MOBILE = 0;     //  移动网络，制式未知
    public static final int NET_2G = 1;
    public static final int NET_WIFI = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_5G = 5;
    public static final int NET_NONE = 127;     //  无网络

    private final Context mContext;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read again on every broadcast, so repeated broadcasts resend the same
            // code.
            int netState = getNetState();
            ThunderLog.release("ycall-Java", "network state %d", netState);
            ThunderNative.setNetState(netState);
            ThunderEngine.notifyNetworkTypeChanged(netState);
        }
    };

    public ThunderNetStateService(Context context) {
        // The application context is kept, so the registered receiver never holds on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public void init() {
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void fini() {
        mContext.unregisterReceiver(mReceiver);
    }

    private int getNetState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, maps to 127.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Ethernet is reported as NET_WIFI (2).
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NET_WIFI;
        }
        // Any other connected type, such as bluetooth, maps to NET_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_NONE;
        }
        // The mobile subtype picks the generation; for example NETWORK_TYPE_LTE gives 4 and
        // NETWORK_TYPE_NR gives 5. Any other subtype, including NETWORK_TYPE_UNKNOWN, gives 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_5G;
            default:
                return NET_MOBILE;
        }
    }
}
