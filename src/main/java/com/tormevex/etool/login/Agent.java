/*
 * Agent gathers device and app facts once, when it is built: the OS release, a cleaned model name,
 * package info, screen size, a persisted device id, a vendor value and the "abtest" preference. It
 * turns them into URL query strings and caches them. getCommonInfo yields the pairs with a leading
 * "&", for appending to a URL that already has a query. getCommonInfoWithoutAnd yields the same
 * pairs without it. Both caches are built on first use and rebuilt only by readAbtest. Values
 * written by updateAbtest or updateNewUI therefore reach the strings and newUI() only after
 * readAbtest runs.
 */
package com.tormevex.etool.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.UUID;

public class Agent {
	private String vendor;
	private String screen;
	private String mid;
	private String model;
	private String imei;
	private String commonInfo;
	private String commonInfoWithoutAnd;
	private PackageInfo packageInfo;

	private ConnectivityManager connManager;
	private Context mContext;
	private TelephonyManager telManager;
	private int screenWidth;
	private int screenHeight;
    private boolean newUI;
	private String abtest;
	private SharedPreferences mPrefs;

	/**
	 * The order matters: mPrefs and telManager must be assigned before initIMEI reads them, and
	 * initMisc must fill packageInfo and screen before any query string is built.
	 */
	Agent(Context context) {
		mContext = context;
		// mid is URL-encoded here and again when it is put into the query strings, so any
		// character escaped here is escaped twice; a space becomes '+' here and then "%2B".
		mid = encode(android.os.Build.VERSION.RELEASE);
		// escapeSource cleans the model name; for example "Nexus 5 (LTE)" becomes "Nexus_5_LTE",
		// because each space turns into '_' and the brackets are dropped.
		model = escapeSource(Build.MODEL);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		connManager = (ConnectivityManager) (mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE));

		initMisc();
		initIMEI();
        initVendor();
        // Only abtest is read at construction; newUI keeps its default false until readAbtest
        // loads the "newui" preference.
        abtest=mPrefs.getString("abtest", null);
	}

	/**
	 * The string is built once and cached, so later changes to abtest show up only after
	 * readAbtest. Example result: "&keyfrom=sw.2.1.android&model=...&screen=1080x1920", with an
	 * optional "&abtest=..." at the end.
	 */
	public String getCommonInfo() {
		if (commonInfo == null) {
			StringBuffer conInfo = new StringBuffer();
			conInfo.append("&keyfrom=").append(URLEncoder.encode(this.keyFrom()));
			conInfo.append("&model=").append(URLEncoder.encode(this.model()));
			conInfo.append("&mid=").append(URLEncoder.encode(this.mid()));
			conInfo.append("&imei=").append(URLEncoder.encode(this.imei()));
			conInfo.append("&vendor=").append(URLEncoder.encode(this.vendor()));
			
			conInfo.append("&screen=").append(URLEncoder.encode(this.screen()));
            // The abtest pair is left out entirely when the value is null or empty.
            if(!TextUtils.isEmpty(abtest)){
                conInfo.append("&abtest=").append(URLEncoder.encode(this.abtest()));
            }
			commonInfo = conInfo.toString();
		}
		return commonInfo;
	}

    /**
     * The pairs and their order match getCommonInfo, except that there is no leading "&", so this
     * string can start a query by itself.
     */
    public String getCommonInfoWithoutAnd() {
        if (commonInfoWithoutAnd == null) {
            StringBuffer conInfoWithoutAnd = new StringBuffer();
            conInfoWithoutAnd.append("keyfrom=").append(URLEncoder.encode(this.keyFrom()));
            conInfoWithoutAnd.append("&model=").append(URLEncoder.encode(this.model()));
            conInfoWithoutAnd.append("&mid=").append(URLEncoder.encode(this.mid()));
            conInfoWithoutAnd.append("&imei=").append(URLEncoder.encode(this.imei()));
            conInfoWithoutAnd.append("&vendor=").append(URLEncoder.encode(this.vendor()));

            conInfoWithoutAnd.append("&screen=").append(URLEncoder.encode(this.screen()));
            if(!TextUtils.isEmpty(abtest)){
                conInfoWithoutAnd.append("&abtest=").append(URLEncoder.encode(this.abtest()));
            }
            commonInfoWithoutAnd = conInfoWithoutAnd.toString();
        }
        return commonInfoWithoutAnd;
    }

    /**
     * Unlike getCommonInfo, this always rebuilds and overwrites the cache; readAbtest relies on
     * that to refresh it.
     */
    private void updateCommonInfo(){
        StringBuffer conInfo = new StringBuffer();
        conInfo.append("&keyfrom=").append(URLEncoder.encode(this.keyFrom()));
        conInfo.append("&model=").append(URLEncoder.encode(this.model()));
        conInfo.append("&mid=").append(URLEncoder.encode(this.mid()));
        conInfo.append("&imei=").append(URLEncoder.encode(this.imei()));
        conInfo.append("&vendor=").append(URLEncoder.encode(this.vendor()));

        conInfo.append("&screen=").append(URLEncoder.encode(this.screen()));
        if(!TextUtils.isEmpty(abtest)){
            conInfo.append("&abtest=").append(URLEncoder.encode(this.abtest()));
        }
        commonInfo = conInfo.toString();
    }

    private void updateCommonInfoWithoutAnd(){
        StringBuffer conInfoWithoutAnd = new StringBuffer();
        conInfoWithoutAnd.append("keyfrom=").append(URLEncoder.encode(this.keyFrom()));
        conInfoWithoutAnd.append("&model=").append(URLEncoder.encode(this.model()));
        conInfoWithoutAnd.append("&mid=").append(URLEncoder.encode(this.mid()));
        conInfoWithoutAnd.append("&imei=").append(URLEncoder.encode(this.imei()));
        conInfoWithoutAnd.append("&vendor=").append(URLEncoder.encode(this.vendor()));

        conInfoWithoutAnd.append("&screen=").append(URLEncoder.encode(this.screen()));
        if(!TextUtils.isEmpty(abtest)){
            conInfoWithoutAnd.append("&abtest=").append(URLEncoder.encode(this.abtest()));
        }
        commonInfoWithoutAnd = conInfoWithoutAnd.toString();
    }

	/**
	 * Call this after updateAbtest or updateNewUI. It reloads both preferences and rebuilds both
	 * cached query strings, so later getCommonInfo calls reflect the new values.
	 */
	public void readAbtest(){
		abtest=mPrefs.getString("abtest", null);
        newUI=mPrefs.getBoolean("newui", false);
        updateCommonInfo();
        updateCommonInfoWithoutAnd();
    }

	/**
	 * Writes to preferences synchronously with commit. The in-memory abtest field and the cached
	 * strings keep their old values until readAbtest.
	 */
	public void updateAbtest(String abtestData){
		mPrefs.edit().putString("abtest", abtestData).commit();
	}

    public boolean newUI() {
        return newUI;
    }

    /**
     * Persists the flag only; newUI() keeps returning the old value until readAbtest reloads it.
     */
    public void updateNewUI(boolean newUIOn){
        mPrefs.edit().putBoolean("newui", newUIOn).commit();
    }

    public String abtest() {
		return abtest;
	}

	public String imei() {
		return imei;
	}

	public PackageInfo pkgInfo() {
		return packageInfo;
	}

	public String version() {
		return packageInfo.versionName;
	}

	public String screen() {
		return screen;
	}

	public int screenWidth() {
		return screenWidth;
	}

	public int screenHeight() {
		return screenHeight;
	}

	public String vendor() {
		return vendor;
	}

	public String mid() {
		return mid;
	}

	public String model() {
		return model;
	}

	public String UA() {
		return "android";
	}

	/**
	 * 2g, 3g, wifi etc.
	 */
	public String network() {
		String net = "unknown";

		// Returns "unknown" when there is no ConnectivityManager or no active network.
		if (connManager == null) {
			net = "unknown";
		} else {
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if (netInfo == null) {
				net = "unknown";
			} else {
				// Wi-Fi maps to "wifi". On mobile, EDGE and GPRS map to "2g", an unknown subtype
				// maps to "unknown", and every other subtype, LTE included, maps to "3g". Any
				// other network type returns the platform's type name.
				switch (netInfo.getType()) {
				case (ConnectivityManager.TYPE_WIFI):
					net = "wifi";
					break;
				case (ConnectivityManager.TYPE_MOBILE):
					switch (netInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_EDGE:
						net = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						net = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						net = "unknown";
						break;
					default:
						net = "3g";
						break;
					}
					break;
				default:
					net = netInfo.getTypeName();
					break;
				}
			}
		}
		return net;

	}

	/**
	 * For a versionName of "2.1" this gives "sw.2.1.android". It reads packageInfo, so initMisc
	 * must have set it first.
	 */
	public String keyFrom() {
		return "sw." + version() + "." + UA();
	}

	/**
	 * Keeps ASCII letters, digits, '.', '_', '-' and '/'. Turns each space into '_'. Drops every
	 * other character, including non-ASCII letters.
	 */
	private String escapeSource(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')
					|| (c == '.' || c == '_' || c == '-' || c == '/')) {
				sb.append(c);
			} else if (c == ' ') {
				sb.append('_');
			}
		}
		return sb.toString();
	}

	private void initMisc() {
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Formats the screen as width "x" height in pixels, for example "1080x1920".
		screen = new StringBuilder().append(dm.widthPixels).append("x")
				.append(dm.heightPixels).toString();
	}

	/**
	 * On any encoding exception it returns an empty string instead of throwing, so mid becomes "".
	 */
	private String encode(String s) {
		String sEnc = "";
		try {
			sEnc = URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			sEnc = "";
		}
		return sEnc;
	}

	/**
	 * The id is stored under "deviceId" so it stays the same across runs. On the first run it
	 * takes the telephony device id, or a random UUID when that is null, and saves it once with
	 * commit.
	 */
	private void initIMEI() {
		String id = mPrefs.getString("deviceId", null);
		if (id == null) {
			id = telManager.getDeviceId();
			if (id == null) {
				id = UUID.randomUUID().toString();
			}
			mPrefs.edit().putString("deviceId", id).commit();
		}

		imei = id;
	}

	/**
	 * vendor is first set to the empty string, then replaced by "EMPTY_VENDOR" when StringUtils
	 * reports it empty.
	 */
	private void initVendor() {
        vendor="";
		if (StringUtils.isEmpty(vendor)) {
			vendor = "EMPTY_VENDOR";
		}
	}
}
