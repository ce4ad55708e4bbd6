/*
 * Shared static constants: integer codes, plus string tags for user kinds, chat kinds and WeChat
 * app ids.
 */
package com.tormevex.gaokao;

public class Consts{
    /**
     * The int codes are all distinct (10001, 10002, 10004, 10006 to 10009), so any of them can be
     * switched on without a collision.
     */
    public final static int USER_TYPE_SELLER_CODE    = 10001;
    public final static int USER_TYPE_BUYER_CODE     = 10002;
    public final static int USER_TYPE_ADDRESS_CODE   = 10004;
    public final static String USER_TYPE_SELLER = "seller";
    public final static String USER_TYPE_BUYER = "buy";
    public final static String TALK_TYPE_P2P = "p2p";
    public final static String APP_ID_WEIXIN_TEST = "YOUR_WEIXIN_TEST_APP_ID";//测试
    public final static String APP_ID_WEIXIN_SIGNED = "YOUR_WEIXIN_SIGNED_APP_ID";//签名成功
    public final static String TALK_TYPE_LIVEROOM = "group";
    public final static int ADD_PRODUCT = 10009;
    public final static int USER_TYPE_LOGIN_CODE = 10008;
    public final static int IMAGEVIEWER_IMAGE_PICKER = 10006;
	public final static int IMAGEVIEWER_IMAGE_DETAIL = 10007;
}
