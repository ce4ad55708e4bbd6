package com.tormevex.etool.login;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtil {

    public static boolean isInstalled(Context context, String pkg) {
        return getPkgVersionName(context, pkg) != null;
    }

    /**
     * The version name of pkg, or null when it is not installed.
     */
    public static String getPkgVersionName(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
