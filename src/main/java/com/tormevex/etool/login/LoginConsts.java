/*
 * Holds login constants: product and token type, JSON and cookie key names, third-party
 * identifiers, and URL templates whose %s placeholders are filled by String.format. The URLs that
 * include Env.agent() are computed once, when the class loads. Loading it therefore needs
 * Env.agent() to be usable, and the query string they append is the Agent's cached value at that
 * moment. Later readAbtest calls do not change these URLs.
 */
package com.tormevex.etool.login;

public class LoginConsts {
    public static final String PRODUCT = "DICT";
    public static final String URS_TOKEN_TYPE = "urstoken";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_REDIRECT_URL = "http://login.example/callback";
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String PERSIST_COOKIE_KEY = "DICT-PC";
    public static final String SESSION_COOKIE_KEY = "DICT_SESS";
    public static final String LOGIN_COOKIE_KEY = "DICT_LOGIN";
    public static final String USER_NAME_KEY = "username";
    public static final String USER_NICK_NAME_KEY = "nickname";
    public static final String USER_BIG_IMAGE_URL_KEY = "imageurl_big";
    public static final String USER_ID_KEY = "userid";
    public static final String FROM_DICT_QQ = "qq";
    public static final String THIRD_PARTY_QQ = "cqq-third";
    public static final String THIRD_PARTY_WEIBO = "tsina-third";
    /**
     * The two prefixes are not final and can be reassigned, but the final URLs below copied the
     * HTTPS prefix at class load, so reassigning it leaves them unchanged.
     */
    public static String HTTPS_LOGIN_URL_PREFIX = "https://dict.youdao.com/login/acc";
    public static String HTTP_LOGIN_URL_PREFIX = "http://dict.youdao.com/login/acc";

    /**
     * Has one %s, filled with the pci value. The Agent query string starts with "&", so it appends
     * directly after the product parameter.
     */
    public static final String URS_HTTP_LOGIN_URL = HTTPS_LOGIN_URL_PREFIX
            + "/login?app=mobile&tp=" + URS_TOKEN_TYPE + "&cf=7&show=true&pci=%s&um=true&product="
            + PRODUCT + Env.agent().getCommonInfo();

    public static final String URL_REG_163 = "http://reg.163.com/reg/regClient.jsp?from=" + Env.agent().keyFrom();
    public static final String URL_FORGET_163 = "http://reg.163.com/getpasswd/RetakePassword.jsp?from="+  Env.agent().keyFrom();
    /**
     * Has three %s placeholders, filled in this order: acc, access_token, opid.
     */
    public static final String SSO_HTTPS_LOGIN_URL = HTTPS_LOGIN_URL_PREFIX + "/login?app=mobile&product="
            + PRODUCT + "&tp=tpac&cf=7&f=1&show=true&acc=%s&access_token=%s&opid=%s"
            + Env.agent().getCommonInfo();
    /**
     * Has two %s placeholders: tp, then al. LoginUtil passes the auth type and the algorithm name,
     * for example "urstoken" and "rsa".
     */
    public static final String RP_URL = HTTPS_LOGIN_URL_PREFIX + "/rp?app=mobile&product="
            + PRODUCT + "&tp=%s&al=%s" + Env.agent().getCommonInfo();

    public static String HTTP_USER_PROFILE_PREFIX = "http://dict.youdao.com/profile";
}
