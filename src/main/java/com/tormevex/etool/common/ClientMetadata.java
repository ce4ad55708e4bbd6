/*
 * Collects device, app and carrier details once into a lazily created process-wide instance.
 * Network-type, orientation, IMEI and density queries are answered live on each call.
 * getInstance(Context) must run first, since the no-argument getInstance only returns an existing
 * instance and otherwise null. The nested enum turns an Android connectivity type into one of four
 * numeric codes. getActiveNetworkType returns that code, and getActiveDetailNetworkType uses it to
 * decide whether to report a mobile subtype.
 */
package com.tormevex.etool.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tormevex.etool.common.EToolLog;

public class ClientMetadata {

	/**
     * 当前连接的网络类型
     */
    public enum YouDaoNetworkType {
        /* Unknown */
        UNKNOWN(0),
        /* Ethernet */
        ETHERNET(1),
        /* WiFi */
        WIFI(2),
        /* Mobile */
        MOBILE(3);

        /**
         * Code exposed only through toString, e.g. WIFI prints as "2".
         */
        private final int mId;

        YouDaoNetworkType(final int id) {
            this.mId = id;
        }

        @Override
        public String toString() {
            return Integer.toString(mId);
        }

        /**
         * All five mobile variants collapse to MOBILE; any other value, including the -1 sentinel,
         * falls to UNKNOWN.
         */
        private static YouDaoNetworkType fromAndroidNetworkType(final int type) {
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_ETHERNET:
                    return ETHERNET;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Sentinel used when the permission is missing or no network is active; it reaches the enum's
     * default case.
     */
    private static final int UNKNOWN_NETWORK = -1;
    private static final int TYPE_ETHERNET = 9;

    /**
     * Holds the application context so the long-lived singleton does not keep the caller's
     * Activity alive.
     */
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    private final String mDeviceManufacturer;
    private final String mDeviceModel;
    private final String mDeviceProduct;
    private final String mAppVersion;
    /**
     * Not final because the constructor may overwrite the network value with the SIM value.
     */
    private String mNetworkOperator;
    private String mIsoCountryCode;
    private String mNetworkOperatorName;
    private String mAUid;

    // Orientation constants.
    private static final String DEVICE_ORIENTATION_PORTRAIT = "p";
    private static final String DEVICE_ORIENTATION_SQUARE = "s";
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "l";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "u";

    // Volatile Singleton
    private static volatile ClientMetadata sInstance = null;

    /**
     * Double-checked locking: the volatile field lets other threads see the finished instance. A
     * context passed after creation is ignored.
     */
    public static ClientMetadata getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                    sInstance = new ClientMetadata(context);
                }
            }
        }
        return sInstance;
    }
    
    /**
     * The synchronized block creates nothing, so callers must handle null until the context
     * overload has run.
     */
    public static ClientMetadata getInstance() {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                	return null;//未创建的时候返回为空的
                }
            }
        }

        return sInstance;
    }

    /**
     * Don't instantiate this directly; use getInstance
     * 
     * @param context
     */
    private ClientMetadata(final Context context) {
        mContext = context.getApplicationContext();
        mConnectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mDeviceManufacturer = Build.MANUFACTURER;
        mDeviceModel = Build.MODEL;
        mDeviceProduct = Build.PRODUCT;
        mAppVersion = getAppVersionFromContext(mContext);
        
        // Carrier
        final TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mNetworkOperator = telephonyManager.getNetworkOperator();
        // On CDMA phones with a ready SIM, the operator code comes from the SIM instead of the
        // network.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            mNetworkOperator = telephonyManager.getSimOperator();
        }
        mIsoCountryCode = telephonyManager.getNetworkCountryIso();
        // A SecurityException leaves the operator name null rather than failing construction.
        try {
            mNetworkOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (SecurityException e) {
            mNetworkOperatorName = null;
        }
        // Reads Settings.Secure.ANDROID_ID once; getAuid returns this stored value.
        mAUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the package's versionName, or null after a debug log if the package lookup throws.
     */
    private static String getAppVersionFromContext(final Context context) {
        String appVersion = null;
        try {
            final String packageName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
        } catch (Exception exception) {
        	EToolLog.d("Failed to retrieve PackageInfo#versionName.");
        }

        return appVersion;
    }

    /**
     * Maps the current Configuration orientation to a one-letter code. ORIENTATION_SQUARE is
     * deprecated, hence the suppression, and undefined or unexpected values give "u".
     */
    @SuppressWarnings("deprecation")
    public String getOrientationString() {
        final int orientation =
                mContext.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return DEVICE_ORIENTATION_LANDSCAPE;
            case Configuration.ORIENTATION_PORTRAIT:
                return DEVICE_ORIENTATION_PORTRAIT;
            case Configuration.ORIENTATION_SQUARE:
                return DEVICE_ORIENTATION_SQUARE;
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                return DEVICE_ORIENTATION_UNKNOWN;
        }
    }
    
    
    /*
     * Returns a YouDaoNetworkType.UNKNOWN if ACCESS_NETWORK_STATE isn't
     * granted.
     */
    public YouDaoNetworkType getActiveNetworkType() {
        int networkType;
        // Besides a missing permission, a null active network also yields the -1 sentinel and so
        // UNKNOWN.
        if (mContext
                .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final NetworkInfo activeNetworkInfo =
                    mConnectivityManager.getActiveNetworkInfo();
            networkType =
                    (activeNetworkInfo != null) ? activeNetworkInfo.getType()
                            : UNKNOWN_NETWORK;
        } else {
            networkType = UNKNOWN_NETWORK;
        }

        return YouDaoNetworkType.fromAndroidNetworkType(networkType);
    }
    
    //得到IMEI
    public String getImei() {
        // Starting from an empty string means a missing service or a SecurityException returns "".
        // Otherwise getDeviceId's own result is passed through as is.
        String imei = "";
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				imei = telephonyManager.getDeviceId();
			}
		} catch (SecurityException exception) {
			// Failed to get IMEI
		}
		return imei;
	}

    /**
     * Returns the active NetworkInfo subtype only for mobile connections, e.g. a TelephonyManager
     * network type constant on cellular. Wi-Fi, Ethernet, unknown types, no network and no
     * permission all give -1.
     */
    public int getActiveDetailNetworkType() {
        int networkType;
        if (mContext
                .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final NetworkInfo activeNetworkInfo =
                    mConnectivityManager.getActiveNetworkInfo();
            final int androidNetworkType =
                    (activeNetworkInfo != null) ? activeNetworkInfo.getType()
                            : UNKNOWN_NETWORK;
            final ClientMetadata.YouDaoNetworkType youDaoNetworkType =
                    ClientMetadata.YouDaoNetworkType
                            .fromAndroidNetworkType(androidNetworkType);
            if (youDaoNetworkType == ClientMetadata.YouDaoNetworkType.MOBILE) {
                // activeNetworkInfo is non-null here, because a null one gives -1, which maps to
                // UNKNOWN rather than MOBILE.
                networkType = activeNetworkInfo.getSubtype();
            } else {
                networkType = UNKNOWN_NETWORK;
            }
        } else {
            networkType = UNKNOWN_NETWORK;
        }

        return networkType;
    }

    /**
     * Read live from display metrics, e.g. 2.0 on an xhdpi screen.
     */
    public float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }
    
    /**
     * This and the getters below return values captured once in the constructor and never
     * refreshed.
     */
    public String getNetworkOperator() {
		return mNetworkOperator;
	}

	public String getIsoCountryCode() {
		return mIsoCountryCode;
	}

	public String getNetworkOperatorName() {
		return mNetworkOperatorName;
	}

	public String getAuid() {
		return mAUid;
	}

	public String getDeviceManufacturer() {
		return mDeviceManufacturer;
	}
	
	public String getDeviceModel() {
		return mDeviceModel;
	}
	
	public String getDeviceProduct() {
		return mDeviceProduct;
	}
	public String getAppVersion() {
		return mAppVersion;
	}

}
