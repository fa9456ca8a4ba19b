/*
 * Package manager lookups. One checks whether a package is installed by scanning the installed
 * applications. The other picks the share target whose activity class name contains
 * FACEBOOK_SHARE_ACTIVITY. MARKET_URI and MARKET_LINK are prefixes that take a package id
 * appended.
 */
package com.lorvirio.alearny.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageUtil {
    public static final String MARKET_URI = "market://details?id=";
    public static final String MARKET_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String GOOGLE_TTS = "com.google.android.tts";
    public static final String FACEBOOK_SHARE_ACTIVITY = "facebook";
    public static final String OTHER = "other";

    public static boolean isPackageInstalled(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        // Flag 0 lists installed applications without extra metadata; the loop stops at the first
        // exact package name match.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean isInstalled = false;

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    public static ResolveInfo getFacebookShareInfo(PackageManager packageManager, Intent shareIntent) {
        ResolveInfo facebookResolveInfo = null;

        // Only activities that can handle the given share intent are considered. The first with a
        // matching name substring is returned, or null if none matches.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (resolveInfo.activityInfo.name.contains(FACEBOOK_SHARE_ACTIVITY)) {
                facebookResolveInfo = resolveInfo;
                break;
            }
        }

        return facebookResolveInfo;
    }

}
