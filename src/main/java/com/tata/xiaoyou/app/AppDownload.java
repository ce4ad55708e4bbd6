/*
 * Sets the shared AppDData's downloading flag, fetches its URL with one GET on a background task,
 * writes the bytes to a file and opens the installer on it through a FileProvider URI. The flag is
 * cleared in onComplete before the result is checked.
 */
package com.tata.xiaoyou.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.DownloadTask;
import com.tormevex.etool.common.util.AsyncTasks;
import com.tormevex.etool.util.ToastUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the APK of a new version into the app's own files as "<name>.apk" and hands it to the
 * package installer.
 */
public class AppDownload {

    private Context context;

    private AppDData data;

    public AppDownload(Context context, AppDData data) {
        this.context = context;
        this.data = data;
    }

    public void startDownload() {
        data.setDownloading(true);
        ToastUtils.show(context, "开始下载" + data.getName());
        AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onComplete(String url, DownloadResponse downloadResponse) {
                data.setDownloading(false);
                // A null response counts as a failed download, and the file is not touched.
                if (downloadResponse == null) {
                    ToastUtils.show(context, "下载失败");
                    return;
                }
                // The file is saved in the app's private files dir, so a later download under the
                // same name overwrites the earlier APK.
                File file = new File(context.getFilesDir(), data.getName() + ".apk");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(downloadResponse.getByteArray());
                } catch (Exception e) {
                    ToastUtils.show(context, "下载失败");
                    return;
                }
                install(file);
            }
        }), new HttpUriRequest[]{new HttpGet(data.getUrl())});
    }

    private void install(File file) {
        // The authority must match a provider declared as packageName + ".fileprovider".
        // getUriForFile throws IllegalArgumentException when the file lies outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
