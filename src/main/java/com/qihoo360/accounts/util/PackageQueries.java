/*
 * Thin static wrappers around PackageManager queries. Every method is static synchronized, so all
 * of them share the lock on the PackageQueries class and calls through them never overlap. Results
 * and exceptions, such as NameNotFoundException from getPackageInfo, pass through unchanged.
 */
package com.qihoo360.accounts.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public final class PackageQueries {
	public static final synchronized PackageInfo getPackageInfo(PackageManager pm,
			String packageName, int packageFlags) throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, packageFlags);
	}

	private static synchronized List getInstalledApplications(
			PackageManager pm, int packageFlags) {
		return pm.getInstalledApplications(packageFlags);
	}

	public static final synchronized List queryActivities(PackageManager pm,
			Intent intent, int packageFlags) {
		return pm.queryIntentActivities(intent, packageFlags);
	}

	private static synchronized List getInstalledPackages(
			PackageManager pm, int packageFlags) {
		return pm.getInstalledPackages(packageFlags);
	}

	private static synchronized List queryBroadcastReceivers(
			PackageManager pm, Intent intent, int packageFlags) {
		return pm.queryBroadcastReceivers(intent, packageFlags);
	}
}
