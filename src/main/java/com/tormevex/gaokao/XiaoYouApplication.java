/*
 * Sets up process-wide state when the app starts: image viewer config, the shared tool library's
 * config, Umeng push, login and branding values in UserConfig, the gaokao level in CetDataMan, and
 * a comment-box listener that requires a logged-in user. The push click handler parses a "newsid"
 * extra into an id and a content type, then opens the matching screen, starting Tabhome first when
 * it is not running. The registration callback posts to a Handler so status logging runs on the
 * main thread. getInstance and the two typeface getters give other classes shared access to the
 * application and to fonts that are loaded lazily.
 */
package com.tormevex.gaokao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadDetailActivity;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.publish.view.ICommentListener;
import com.tormevex.publish.view.PublishReplyView;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class XiaoYouApplication extends Application {

    /**
     * Assigned in onCreate only after push binding, so getInstance returns null before that point.
     */
    private static XiaoYouApplication instance;

    static Typeface typeFace;
    static Typeface typeFaceRobotLight;
    PushAgent mPushAgent;
    /**
     * Created while the application is constructed on the main thread, so anything posted to it
     * runs on the main looper.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        ImageViewerHelper.initialImageViewConfig(getApplicationContext());
        EToolApplication.initConfig(this);
        // Runs before instance is assigned; mRegisterCallback and handler are field initializers,
        // so they already exist here.
        bindUmengPush();
        instance = this;

        // Login, share and branding values are stored in static UserConfig fields, so any code
        // that reads them after onCreate sees these values.
        UserConfig.QQ_APP_ID = "YOUR_QQ_APP_ID";
        UserConfig.QQ_APP_KEY = "YOUR_QQ_APP_KEY";
        UserConfig.QQ_SCOPE = "all";

        UserConfig.APP_LOGO_RES = R.drawable.ic_launcher;
        UserConfig.APP_NAME = "塔塔高考英语";
        UserConfig.APP_LOGO_TEXT = "为你高考护航";
        UserConfig.APP_UPDATE_HANDLER = "GaokaoAppUpdateHandler";
        UserConfig.WX_APP_ID = "YOUR_WX_APP_ID";
        UserConfig.WX_SECRET_KEY = "YOUR_WX_SECRET_KEY";
        UserConfig.product = "gaokao";
        CetDataMan.getDataMan().saveGaokaoLevel();
        init();
    }

    public static XiaoYouApplication getInstance() {
        return instance;
    }

    /**
     * Loaded from assets on the first call and cached in a static field, so later calls reuse the
     * same Typeface.
     */
    public Typeface getTypeFace() {
        if (typeFace == null)
            typeFace = Typeface.createFromAsset(getAssets(),
                    "fonts/segoeui.ttf");
        return typeFace;
    }

    public Typeface getTypeFaceRobotLight() {
        if (typeFaceRobotLight == null)
            typeFaceRobotLight = Typeface.createFromAsset(getAssets(),
                    "fonts/Roboto-Light.ttf");
        return typeFaceRobotLight;
    }

    /**
     * Installs one listener on PublishReplyView: tapping or focusing the comment box with no
     * logged-in user shows a toast asking the user to log in first and opens the login screen; a
     * logged-in user gets no action.
     */
    private void init() {
        PublishReplyView.setCommentListener(new ICommentListener() {
            @Override
            public void editClick(Context context) {
                User user = UserDataMan.getUserDataMan().getUser();
                if (user == null) {
                    ToastUtils.show("请先登录，再评论");
                   UserForwardHelper.toLoginActivity(context);
                }
            }

            @Override
            public void editFocus(Context context, boolean isFocus) {
                // Losing focus is ignored; only gaining focus checks for a user.
                if (isFocus) {
                    User user = UserDataMan.getUserDataMan().getUser();
                    if (user == null) {
                        ToastUtils.show("请先登录，再评论");
                       UserForwardHelper.toLoginActivity(context);
                    }
                }
            }
        });
    }

    public void bindUmengPush() {
        mPushAgent = PushAgent.getInstance(this);


        mPushAgent.setNotificationPlaySound(1);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                // Format examples: "123" gives id 123 and type listen; "123#radio" gives id 123
                // and type radio; "123#listen#list" gives id 123, type listen and subtype list.
                Map<String, String> extra = msg.extra;
                // Any failure in parsing, such as a non-numeric id, or "123#" (split leaves one
                // element, so strs[1] throws), falls to the outer catch and the SDK's default
                // launch behaviour.
                try {
                    if (extra != null) {
                        // "newsid" is either "<id>" or "<id>#<type>[#<subType>]"
                        String value = msg.extra.get("newsid");
                        if (value != null) {
                            Long newsId;
                            String type;
                            if (value.contains("#")) {
                                String[] strs = value.split("#");
                                type = strs[1];
                                newsId = Long.parseLong(strs[0]);
                            } else {
                                newsId = Long.parseLong(value);
                                type = "listen";
                            }

                            // With no Tabhome instance, the home screen is started in a new task,
                            // because the application context is not an activity; the content
                            // screen chosen below is then opened as well.
                            if(Tabhome.getInstance() == null) {
                                Intent in = new Intent(XiaoYouApplication.this,Tabhome.class);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                            }
                            // A type that matches none of the branches opens nothing beyond
                            // Tabhome.
                            if ("listen".equalsIgnoreCase(type)) {
                                // Re-splits the raw value to read an optional third part; only
                                // "list" opens the follow-read browser, and any other subtype or
                                // none opens the listen message by id.
                                String[] strs = value.split("#");
                                if (strs.length > 2) {
                                    String subType = strs[2];
                                    if ("list".equals(subType)) {
                                        FollowReadBrowserActivity.open(String.valueOf(newsId), "listen", XiaoYouApplication.this.getApplicationContext());
                                    } else {
                                        ListenerBrowserActivity.openMsgById(newsId, XiaoYouApplication.this.getApplicationContext());
                                    }
                                } else {
                                    ListenerBrowserActivity.openMsgById(newsId, XiaoYouApplication.this.getApplicationContext());
                                }
                            } else if ("read".equalsIgnoreCase(type)) {
                                // Exceptions inside a branch are swallowed here, so the outer
                                // fallback to super.launchApp does not run for them.
                                try {
                                    ReadBrowserActivity.open(newsId, XiaoYouApplication.this.getApplicationContext());
                                } catch (Exception e) {
                                }
                            } else if ("radio".equalsIgnoreCase(type)) {
                                try {
                                    // The radio is looked up by id; when none is found, nothing
                                    // opens.
                                    Radio radio = RadioDataMan.getDataMan().getRadio(newsId);
                                    if (radio != null)
                                        RadioBrowserActivity.open(radio, XiaoYouApplication.this.getApplicationContext());
                                } catch (Exception e) {
                                }
                            } else if ("book".equalsIgnoreCase(type)) {
                                // Only NumberFormatException is swallowed here; any other
                                // exception reaches the outer catch and falls back to
                                // super.launchApp.
                                try {
                                    BookDetailActivity.openBookDetail(newsId, XiaoYouApplication.this.getApplicationContext());
                                } catch (NumberFormatException e) {
                                }
                            } else if ("baike".equalsIgnoreCase(type)) {
                                try {
                                    BaikeDetailActivity.open(newsId, XiaoYouApplication.this.getApplicationContext());
                                } catch (Exception e) {
                                }
                            } else if ("followread".equalsIgnoreCase(type)) {
                                try {
                                    FollowReadDetailActivity.open(String.valueOf(newsId), XiaoYouApplication.this.getApplicationContext());
                                } catch (Exception e) {
                                }
                            } else if ("person".equalsIgnoreCase(type)) {
                                // The person and friend types both open the Quanzi index screen,
                                // passing the id as a string.
                                try {
                                    QuanziForwardHelper.toQuanziIndexActivity(XiaoYouApplication.this.getApplicationContext(), String.valueOf(newsId));
                                } catch (Exception e) {
                                }
                            } else if ("friend".equalsIgnoreCase(type)) {
                                try {
                                    QuanziForwardHelper.toQuanziIndexActivity(XiaoYouApplication.this.getApplicationContext(), String.valueOf(newsId));
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    super.launchApp(context, msg);
                }

            }

            @Override
            public void handleMessage(Context context, UMessage msg) {
                super.handleMessage(context, msg);
            }
        };

        // Registers the click handler, records the app start, then enables push with
        // mRegisterCallback, which receives the registration id.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.onAppStart();
        mPushAgent.enable(mRegisterCallback);

    }

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            // The status update is posted to handler, so updateStatus runs on the main thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateStatus();
                }
            });
        };
    };

    /**
     * Builds a multi-line status string from the agent's enabled and registered flags, the
     * registration id and the app version code and name, then writes it to the error log.
     */
    private void updateStatus() {
        String info = String.format("enabled:%s\nisRegistered:%s\nDeviceToken:%s\n"
                        + "SdkVersion:%s\nAppVersionCode:%s\nAppVersionName:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                mPushAgent.getRegistrationId(), "2.8.0",
                UmengMessageDeviceConfig.getAppVersionCode(this),
                UmengMessageDeviceConfig.getAppVersionName(this));
        Log.e("eeeeerrr", info);
    }

}
