/*
 * Wraps a URL in a chat-SDK web-page message with a title and an optional thumbnail. The message
 * goes through the given API object, to the timeline scene when timeline is true and to a chat
 * session otherwise.
 */
package com.tormevex.etool.util;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a web page to a chat session or to the timeline of the chat app.
 */
public class ShareUtils {

    public static void shareWeixinUrl(IWXAPI api, Bitmap thumb, boolean timeline, String title, String url) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the current time in milliseconds as the transaction id, so requests sent in
        // different milliseconds get distinct ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
