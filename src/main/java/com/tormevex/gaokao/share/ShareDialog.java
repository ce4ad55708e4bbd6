/*
 * Builds a full-screen share popup for one title and URL and wires its buttons to WeChat and QQ
 * sharing. The constructor keeps the title and URL and calls initPopWindow, which inflates the
 * layout, registers the Weibo and WeChat APIs, and attaches click handlers; showShare then
 * displays the prepared popup. Both WeChat handlers share the lazily loaded shareBitMap and the
 * single registered WeChat api. QQ sharing reports its outcome through BaseUiListener callbacks
 * that show toasts.
 */
package com.tormevex.gaokao.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.util.ShareUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.gaokao.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareDialog {
    private Activity context;
    private String title;
    private String url;
    private Bitmap shareBitMap;
    private NewsPopupWindow popupWindow;
    //sina
    private IWeiboShareAPI mWeiboShareAPI = null;
    //weixin
    private IWXAPI api;

    public ShareDialog(Activity context, String title, String description, String url) {
        this.context = context;
        this.title = title;
        this.url = url;
        initPopWindow();
    }

    /**
     * NO_GRAVITY places the popup at x and y in the window's coordinates; position is not read.
     * Focusable and outside-touchable are set after showing, so update() is needed to apply them
     * to the already shown window.
     */
    public void showShare(View view, int x, int y, int position) {
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }


    private void initPopWindow() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        View v = LayoutInflater.from(context).inflate(
                R.layout.share_news_pop, null);

        // The popup fills the screen and is focusable. The transparent background drawable on the
        // next line gives it a non-null background, which older Android versions need before an
        // outside touch or the back key dismisses it.
        popupWindow = new NewsPopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the root view covers the whole screen, a tap that no child button consumes
        // closes the popup.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });

        // Registers with the WeChat app id at construction, so api is ready before either WeChat
        // button can be clicked.
        api = WXAPIFactory.createWXAPI(context, UserConfig.WX_APP_ID, false);
        api.registerApp(UserConfig.WX_APP_ID);

        View weixin = v.findViewById(R.id.weixin);
        weixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The launcher icon is decoded only on the first WeChat share; the field then
                // holds it for both WeChat buttons.
                if (shareBitMap == null) {
                    shareBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                }
                ShareUtils.shareWeixinUrl(api, shareBitMap, false, title, url);
                popupWindow.dismiss();
            }
        });

        View pengyouquan = v.findViewById(R.id.pengyouquan);
        pengyouquan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (shareBitMap == null) {
                    shareBitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                }
                // Identical to the chat-share handler except for the boolean passed to
                // shareWeixinUrl.
                ShareUtils.shareWeixinUrl(api, shareBitMap, true, title, url);
                popupWindow.dismiss();
            }
        });

        View qqkongjian = v.findViewById(R.id.qqkongjian);
        qqkongjian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Tencent instance is created on each click from the QQ app id.
                Tencent mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, context);
                Bundle params = new Bundle();
                params.putInt("cflag", 1);
                params.putString("title", title);
                params.putString("targetUrl", url);
                // The popup is dismissed right after the share is started, without waiting for
                // these callbacks; cancel falls through to the base class, which shows no toast.
                mTencent.shareToQQ(context, params, new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        super.doComplete(values);
                        ToastUtils.show("分享成功");
                    }

                    @Override
                    public void onError(UiError e) {
                        super.onError(e);
                        ToastUtils.show("分享失败");
                    }
                });
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Adapts IUiListener callbacks into two hooks, doComplete for a usable result and finished for
     * the end of any call.
     */
    private class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
            if (null == response) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object with length 0 is rejected like a null response, so neither
            // doComplete nor finished runs on either failure path.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                ToastUtils.show("返回为空，登录失败");
                return;
            }
            doComplete(jsonResponse);
            finished();
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            finished();
        }

        @Override
        public void onCancel() {
            finished();
        }

        protected void finished() {
        }
    }
}
