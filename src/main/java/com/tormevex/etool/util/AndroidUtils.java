/*
 * Static checks on the device's active network, plus a comparison of a server version code against
 * the installed package's version code.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidUtils {

    /**
     * Returns null when the connectivity service is unavailable or no network is active, and both
     * callers read either case as false.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Gives exactly the same result as isNetworkConnected.
     */
    public static boolean checkNetwork(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiAccess(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the type of the active network counts, so a wifi network that is available but not
        // active gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the server's version code is newer than the installed one.
     */
    public static boolean isUpdate(int newVersionCode, Context context) {
        // Any failure, such as the package not being found, yields false, so no update is
        // reported. A server code of 12 against an installed 11 gives true; 11 against 11 gives
        // false.
        try {
            return newVersionCode > context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return false;
        }
    }
}
