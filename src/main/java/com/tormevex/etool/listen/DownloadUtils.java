/*
 * Handles a download request for one article. If its mp3 is already on disk, it only makes sure
 * the article is in the download list. Otherwise it records the article there and starts the
 * transfer, or first asks the user to turn on mobile-network downloading when DownloadMgr does not
 * allow it.
 */
package com.tormevex.etool.listen;

import android.content.Context;
import android.view.View;

import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ToastUtils;

/**
 * The download button of a list row: the same steps as the player's download item.
 */
public class DownloadUtils {

    public static void download(final ListenActicle news, final Context context) {
        if (FileDownload.isExistFile(news.getMp3path())) {
            ToastUtils.show("已下载，无须重新下载");
            // The file can exist without a list entry, so the entry is added here before
            // returning.
            if (!ListenDataMan.getListenDataMan().containDownloadListen(news)) {
                ListenDataMan.getListenDataMan().saveDownloadListen(news);
            }
            return;
        }
        ToastUtils.show("已添加到下载队列，请到我的下载中查看");
        // The entry is saved before the transfer starts, so the article is listed even when the
        // network check below stops the download.
        ListenDataMan.getListenDataMan().saveDownloadListen(news);
        if (DownloadMgr.downloadAllowed(context)) {
            DownloadMgr.getDownloadMgr().startListenDownload(context, news);
        } else {
            if (!AndroidUtils.checkNetwork(context)) {
                ToastUtils.show("网络连接失败");
                return;
            }
            DialogUtils.showConfirmNormalDia("确定打开2G/3G/4G网络下载开关吗？", "使用2G/3G/4G网络下载会消耗流量，请慎重设置",
                    "打开下载开关", "取消下载", context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The switch is stored first and the download starts right after, both
                            // only from the dialog's confirm button.
                            SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
                            DownloadMgr.getDownloadMgr().startListenDownload(context, news);
                        }
                    });
        }
    }
}
