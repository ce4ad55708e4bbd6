/*
 * Fragment-based twin of the plain etool base activity: each visible screen is reported to the
 * analytics agent as a page from resume to pause, and finishing plays the etool exit animation.
 */
package com.tormevex.etool;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Base fragment activity of the etool screens: analytics page events, the title-bar back arrow and the close animation.
 */
public class EToolFragmentActivity extends FragmentActivity {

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

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.etool_activity_close_out_anim);
    }

    public void loginBack(View view) {
        finish();
    }

    /**
     * The runtime class name, so each subclass gets its own page name in onResume and onPause
     * unless it overrides this.
     */
    public String getIdentity() {
        return getClass().getName();
    }
}
