/*
 * Static holder for the sign-in app ids and keys, app name, logo and update handler; each field
 * stays null or 0 until assigned.
 */
package com.tormevex.etool.login;

/**
 * Settings the app writes at start-up (XiaoYouApplication.onCreate).
 */
public class UserConfig {
    public static String QQ_APP_ID;
    public static String QQ_APP_KEY;
    public static String QQ_SCOPE;
    public static String WX_APP_ID;
    public static String WX_SECRET_KEY;
    public static String APP_NAME;
    public static String APP_LOGO_TEXT;
    public static String APP_UPDATE_HANDLER;
    public static String product;
    public static int APP_LOGO_RES;
}
