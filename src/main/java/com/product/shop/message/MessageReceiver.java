/*
 * Maps the active connection to a coarse NetState and passes it to every registered handler.
 * Handlers join and leave through the public static ehList, a single list shared across the
 * process.
 */
package com.product.shop.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/** Registered in the manifest for connectivity changes; tells every handler in ehList the new network state. */
public class MessageReceiver extends BroadcastReceiver {
    public enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    public interface NetEventHandle {
        void netState(NetState netCode);
    }

    /**
     * Can be changed from anywhere, which is why onReceive iterates over a copy.
     */
    public static ArrayList<NetEventHandle> ehList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        NetState state = getNetState(context);
        // Iterating a copy lets a handler remove itself from ehList during its callback without
        // breaking the loop.
        for (NetEventHandle handle : new ArrayList<>(ehList)) {
            handle.netState(state);
        }
    }

    private static NetState getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, both count as NET_NO.
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        // Only Wi-Fi is checked by type; any other connected type is classified by its subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        switch (info.getSubtype()) {
            // Cellular subtypes are grouped into 2G, 3G, and LTE as 4G; for example, HSPA gives
            // NET_3G.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetState.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            // Any subtype not listed here gives NET_UNKNOWN.
            default:
                return NetState.NET_UNKNOWN;
        }
    }
}
