/*
 * Reads the Wi-Fi state through the application's WifiManager and logs each Wi-Fi state broadcast
 * while its receiver is registered. registerWifiReceiver and unregisterWifiReceiver must be paired
 * on the same Context, since Android throws when asked to unregister a receiver that is not
 * registered.
 */
package org.egret.android_yinghe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import org.egret.other.LogUtls;

public class WifiUtil {

    private final Context context;

    // Wi-Fi状态变化时记录新状态
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WIFI_STATE_UNKNOWN stands in when the extra is missing; the logged number is
            // WifiManager's constant, so enabled shows as 3.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            LogUtls.d("Wi-Fi state: " + state);
        }
    };

    public WifiUtil(Context context) {
        this.context = context;
    }

    public int getWifiState() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState();
    }

    public void registerWifiReceiver() {
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public void unregisterWifiReceiver() {
        context.unregisterReceiver(wifiReceiver);
    }
}
