/*
 * Sends every toast through one handler bound to the main looper, so the toast is shown on the UI
 * thread whichever thread calls. The one-argument form uses the application instance as its
 * context.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormevex.etool.EToolApplication;

/**
 * Short toasts, posted to the main thread so worker threads may call them too.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so it works whichever thread first touches
     * ToastUtils.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        show(EToolApplication.getInstance(), msg);
    }

    public static void show(final Context context, final String msg) {
        // A null message or a null context is dropped instead of being posted.
        if (msg == null || context == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
