/*
 * Opens the listening player screen, ListenerBrowserTabActivity, for an article through static
 * entry points. openLocal uses the article it is given. open, openMsgById, openById and openLast
 * fetch the article by id through ListenDataMan.listArticle and do their work in the asynchronous
 * callback; if the request fails or returns null, they show a toast that the listening file could
 * not be fetched. The launch Intent always carries the article under "la", an id as a String under
 * "id" and "type" set to "listen". open, openMsgById and openById store the fetched article as the
 * last one listened to, which openLast reads back. open, openLocal and openLast run check first,
 * so a source that is not an mp3 can go to an external viewer instead.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.util.IntentUtils;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.ToastUtils;

public class ListenerBrowserTabForwardHelper {

    /**
     * Accepts any Context: an Activity gets a start for result with the listen transition,
     * anything else gets plain startActivity. Unlike the other launchers, it records no footprint.
     */
    public static void open(final ListenActicle la, final Context activity) {
        if (la == null || activity == null) {
            return;
        }

        // check returns false once it has handed a non-mp3 path to an external app, and then
        // nothing more is done here.
        if (!check(la, activity))
            return;

        // Only la's id and mp3 path are used from the argument; the Intent receives the freshly
        // fetched copy.
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                //记住上次听力内容
                ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                //先让听力播放器疯起来
                Intent intent = new Intent(activity, ListenerBrowserTabActivity.class);
                intent.putExtra("la", (ListenActicle) datas);
                // "id" is taken from the argument rather than from the fetched article.
                intent.putExtra("id", String.valueOf(la.getId()));
                intent.putExtra("type", "listen");
                // The flag lets the startActivity branch below work when the caller is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivityForResult and overridePendingTransition exist only on Activity,
                // hence the cast; the request code is 0.
                if (activity instanceof Activity) {
                    Activity mActivity = (Activity) activity;
                    mActivity.startActivityForResult(intent, 0);
                    mActivity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Same fetch flow as open, but it takes only an id and skips check. It then records a
     * footprint from the fetched article's id, title and image URL.
     */
    public static void openMsgById(final Long listenId, final Context activity) {
        if (listenId == null || activity == null) {
            return;
        }

        ListenDataMan.getListenDataMan().listArticle(listenId, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                //记住上次听力内容
                ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                //先让听力播放器疯起来
                Intent intent = new Intent(activity, ListenerBrowserTabActivity.class);
                intent.putExtra("la", (ListenActicle) datas);
                intent.putExtra("id", String.valueOf(listenId));
                intent.putExtra("type", "listen");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Plain startActivity is used whatever the Context, so no result comes back and no
                // custom transition runs.
                activity.startActivity(intent);

                //记录足迹
                UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createListenFootPrint(
                        ((ListenActicle) datas).getId(), "听了一篇文章", ((ListenActicle) datas).getTitle(), ((ListenActicle) datas).getImgUrl()));
            }
        });
    }

    /**
     * Takes an Activity because it launches for a result with the listen animations; it skips
     * check, so a non-mp3 article still goes to the player.
     */
    public static void openById(final Long listenId, final Activity activity) {
        if (listenId == null || activity == null) {
            return;
        }

        ListenDataMan.getListenDataMan().listArticle(listenId, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                //记住上次听力内容
                ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
                //先让听力播放器疯起来
                Intent intent = new Intent(activity, ListenerBrowserTabActivity.class);
                intent.putExtra("la", (ListenActicle) datas);
                intent.putExtra("id", String.valueOf(listenId));
                intent.putExtra("type", "listen");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
                // overridePendingTransition has to follow the start call directly to apply to this
                // transition.
                activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);

                //记录足迹
                UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createListenFootPrint(
                        ((ListenActicle) datas).getId(), "听了一篇文章", ((ListenActicle) datas).getTitle(), ((ListenActicle) datas).getImgUrl()));
            }
        });
    }

    /**
     * Uses the given article as is, with no network fetch, and leaves the stored last-listened
     * article unchanged; "la" and "id" therefore describe the same object.
     */
    public static void openLocal(final ListenActicle la, final Activity activity) {
        if (la == null || activity == null) {
            return;
        }

        if (!check(la, activity))
            return;

        //先让听力播放器疯起来
        Intent intent = new Intent(activity, ListenerBrowserTabActivity.class);
        intent.putExtra("la", la);
        intent.putExtra("id", String.valueOf(la.getId()));
        intent.putExtra("type", "listen");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);

        //记录足迹
        UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createListenFootPrint(
                la.getId(), "听了一篇文章", la.getTitle(), la.getImgUrl()));
    }

    //打开上次听过的
    public static void openLast(final Activity activity) {
        if (activity == null)
            return;

        // Reads the article stored by an earlier open, openMsgById or openById callback.
        ListenActicle la = ListenDataMan.getListenDataMan().getLastListenActicle();
        // check returns true for a null article, so the null test below still shows the toast
        // saying no article has been listened to yet.
        if (!check(la, activity))
            return;

        if (la == null) {
            ToastUtils.show("你还没有听过文章呢");
            return;
        }

        // Fetches again by the stored id so the player gets current data; the last-listened entry
        // is not rewritten here.
        ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("无法获取听力文件");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                if (datas == null) {
                    ToastUtils.show("无法获取听力文件");
                    return;
                }

                //先让听力播放器疯起来
                Intent intent = new Intent(activity, ListenerBrowserTabActivity.class);
                intent.putExtra("la", (ListenActicle) datas);
                // Here "id" comes from the fetched article rather than from the argument.
                intent.putExtra("id", String.valueOf(((ListenActicle) datas).getId()));
                intent.putExtra("type", "listen");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);

                //记录足迹
                UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createListenFootPrint(
                        ((ListenActicle) datas).getId(), "听了一篇文章", ((ListenActicle) datas).getTitle(), ((ListenActicle) datas).getImgUrl()));
            }
        });

    }

    // Non-mp3 sources are handed to an external viewer when possible; returns false in that case
    public static boolean check(ListenActicle la, Context context) {
        if (la != null) {
            String url = la.getMp3path();
            // Only the exact endings ".mp3" and ".MP3" count as playable, so "a.Mp3" takes the
            // external-viewer path; a null article skips all of this and returns true.
            if (!url.endsWith(".mp3") && !url.endsWith(".MP3")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A context that is not an Activity can only start an activity in a new task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // When no installed app handles the URL, nothing is started and the method falls
                // through to true, so the caller opens the in-app player anyway.
                if (IntentUtils.deviceCanHandleIntent(context, intent)) {
                    context.startActivity(intent);
                    return false;
                }
            }
        }
        return true;
    }

}
