/*
 * Forwards Wi‑Fi changes from network broadcasts to the shared AppEventBus, and offers static
 * helpers for the connection type and the current access point. onReceive ignores anything but
 * Wi‑Fi. CONNECTED publishes the current BSSID and then a reachable event; DISCONNECTING or
 * DISCONNECTED publish an empty BSSID and then an unreachable event; any other state publishes
 * nothing.
 */
package com.raldevex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.raldevex.PointAndPlay.event.AppEventBus;

import kotlin.Unit;

public class ConnectionDetector extends BroadcastReceiver {
    private final AppEventBus bus = AppEventBus.INSTANCE;


    /**
     * True only when an active network exists and is Wi‑Fi; a missing service or no active network
     * gives false.
     */
    public static boolean isConnectedToWiFi(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo nInfo = cm.getActiveNetworkInfo();

            if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                return true;

            }

        }

        return false;

    }

    @NonNull
    public static String getCurrentAccessPointBSSID(Context context) {

        WifiManager mWifiMgr = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Never returns null: a missing WifiManager or BSSID yields an empty string.
        if (mWifiMgr == null) return "";

        WifiInfo info = mWifiMgr.getConnectionInfo();

        String wifiBSSID = info.getBSSID();

        if (wifiBSSID == null) return "";

        return wifiBSSID;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo nInfo = intent.getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO );

        if (nInfo == null || nInfo.getType() != ConnectivityManager.TYPE_WIFI) { return; }

        if (Debug.CONNECTION) {
            Log.d("ConnectionDetector","Type : " + nInfo.getType() + " | State : " + nInfo.getState());
        }

        if (nInfo.getState() == NetworkInfo.State.CONNECTED) {

            String wifiBSSID = getCurrentAccessPointBSSID(context);

            // The BSSID is emitted before the reachable event.
            bus.getAccessPointChangeDetected().onNext(wifiBSSID);

            bus.getDidBecomeReachable().onNext(Unit.INSTANCE);

        } else if (nInfo.getState() == NetworkInfo.State.DISCONNECTING || nInfo.getState() == NetworkInfo.State.DISCONNECTED) {

            // An empty string marks that there is no access point.
            bus.getAccessPointChangeDetected().onNext("");

            bus.getDidBecomeUnreachable().onNext(Unit.INSTANCE);

        }

    }

}
