// Stand-in for the Sina Weibo SDK: the app's handle for sharing to Weibo.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();
}
