/*
 * Base activity that adds a single spinning progress overlay, analytics page tracking and a finish
 * that also notifies BookForwardHelper. The overlay exists only from showSpiningProgressView until
 * removeSpinningProgressView. onResume and onPause report page start and end under getIdentity and
 * swallow any exception, so an analytics error cannot break the lifecycle. superFinish closes the
 * activity without the helper call.
 */
package com.tormevex.etool.book;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

public class EToolNoCloseActivity extends Activity {
    SpinningProgressView spinningProgressView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A second call while an overlay exists is ignored, so at most one overlay is attached at a
     * time.
     */
    public void showSpiningProgressView(Context context, View view) {
        if (spinningProgressView == null) {
            spinningProgressView = new SpinningProgressView(context);
            spinningProgressView.addToRoot(view);
        }
    }

    public void removeSpinningProgressView() {
        if (spinningProgressView != null) {
            spinningProgressView.removeFromRoot();
        }
        // Reset outside the check so the next show always builds a fresh overlay.
        spinningProgressView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            MobclickAgent.onPageStart(getIdentity());
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            MobclickAgent.onPageEnd(getIdentity());
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }
    }

    /**
     * Sets or clears only the translucent-status bit and keeps all other window flags as they
     * were.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The helper is called after the platform finish, so every subclass that closes through finish
     * goes through it.
     */
    public void finish() {
        super.finish();
        BookForwardHelper.finish(this);
    }

    public void superFinish() {
        super.finish();
    }

    public void loginBack(View view) {
        finish();
    }

    /**
     * Uses the runtime class, so each subclass reports its own page name to analytics.
     */
    public String getIdentity() {
        return getClass().getName();
    }
}
