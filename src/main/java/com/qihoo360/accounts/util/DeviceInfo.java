/*
 * Caches a device hash and a package version key in static fields, computing each one while it is
 * still empty. The private checks compare Build model and manufacturer strings against fixed
 * device names.
 */
package com.qihoo360.accounts.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfo {
    private static String deviceIdHash;
	public static String packageKey = null;

    // Hash of the IMEI, falling back to the app uid or the Wi-Fi MAC address.
    public static String getDeviceHash(Context context) {
        // An empty cached value counts as missing, so on a device with no identifier every call
        // repeats the whole lookup.
        if (deviceIdHash == null || "".equals(deviceIdHash)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            try {
                deviceId = tm.getDeviceId();
            } catch (Throwable e) {
                // The uid fallback runs only when getDeviceId throws; a null result skips it and
                // goes straight to the MAC address.
                try {
                    deviceId = Integer.toString(context.getApplicationInfo().uid);
                } catch (Throwable e1) {
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                if (wifiInfo != null) {
                	deviceId = wifiInfo.getMacAddress();
                }
            }
            if (TextUtils.isEmpty(deviceId)) {
            	deviceIdHash = "";
            } else {
            	deviceIdHash = Md5Utils.md5(deviceId);
            }
        }
        return deviceIdHash;
    }
    
    private static boolean isDeovoV5Device() {
        // contains matches the text anywhere in the model string, while the checks below need
        // exact, case-sensitive equality.
        return Build.MODEL.contains("deovo v5");
    }
    
    private static String getPackageKey(Context context) {
    	// packageKey is public, so a value set from outside is kept and the version lookup is
    	// skipped.
    	if (TextUtils.isEmpty(packageKey)) {
    		packageKey = PackageUtils.getVersionName(context, context.getPackageName());
    	}
		return packageKey;
    }
    
    private static boolean isBovoS16Device() {
        return Build.MANUFACTURER.equals("bovo") && Build.MODEL.equals("s-f16");
    }
    
    private static boolean isMotorolaXT702Device() {
        return Build.MANUFACTURER.equals("motorola") && Build.MODEL.equals("XT702");
    }
}
