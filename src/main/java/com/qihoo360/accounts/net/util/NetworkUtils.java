package com.qihoo360.accounts.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

/**
 * A network util use to check the network status.<br>
 * Please ensure that you have add the permission "android.permission.ACCESS_NETWORK_STATE"
 * in the manifest of your project.<br><br>
 */
public final class NetworkUtils {

    private static final String TAG = "ACCOUNT.NetCheckUtil";

    /**
     * Detect whether network is available.<br><br>
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                // True if any network, not only the active one, is connected or connecting. A null
                // manager or null array gives false.
                NetworkInfo networkInfo[] = cm.getAllNetworkInfo();

                if (networkInfo != null) {
                    for (NetworkInfo ni : networkInfo) {
                        if (ni.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (LogConfig.logError) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return false;
    }

    /**
     * Detect whether the network is the specifical type network.<br><br>
     */
    private static boolean isNetworkTypeActive(Context context, int targetNetworkType) {

        // Exceptions thrown here reach getNetworkType, which catches them and keeps "unknown".
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the active network is checked. With no active network the result is false.
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni != null) {
            return ni.getType() == targetNetworkType && ni.isConnectedOrConnecting();
        }

        return false;
    }

    /**
     * Get the network type of current the active network.<br>
     * 
     * @return "wifi", "3g" or "unknown".
     */
    private static String getNetworkType(Context context) {
        String type = "unknown";

        try {
            // Wifi is tested first. Any TYPE_MOBILE connection reports "3g", whatever its
            // generation.
            if (isNetworkTypeActive(context, ConnectivityManager.TYPE_WIFI)) {
                type = "wifi";
            } else if (isNetworkTypeActive(context, ConnectivityManager.TYPE_MOBILE)) {
                type = "3g";
            }
        } catch (Exception e) {
            if (LogConfig.logError) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return type;
    }
}
