/*
 * Abstract base activity for the app's screens: it hides the wait overlay on resume and shows its
 * backdrop without the spinner on pause, and reports resume and pause to MobclickAgent. The back
 * key is mapped to finish, which also calls ForwardHelper.finish. It also offers a reply check and
 * an identity string.
 */
package com.tormevex.gaokao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

@TargetApi(11)
public abstract class XiaoYouFragmentActivity extends FragmentActivity {

    public static void initSystemBar(Activity activity) {
        initSystemBar(activity,R.color.main_color);
    }

    public static void initSystemBar(Activity activity,int color) {
    }

    @TargetApi(19)
    private static  void setTranslucentStatus(Activity activity, boolean on) {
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

    public void showWait(){
        if (findViewById(R.id.bgDiv) != null) findViewById(R.id.bgDiv).setVisibility(View.VISIBLE);
        if (findViewById(R.id.bg_progressBar) != null) findViewById(R.id.bg_progressBar).setVisibility(View.VISIBLE);

    }

    /**
     * The backdrop is visible and the spinner INVISIBLE, so the spinner still keeps its layout
     * space.
     */
    public void showBackDiv() {
        if (findViewById(R.id.bgDiv) != null) findViewById(R.id.bgDiv).setVisibility(View.VISIBLE);
        if (findViewById(R.id.bg_progressBar) != null)
            findViewById(R.id.bg_progressBar).setVisibility(View.INVISIBLE);
    }

    public void hideWait(){
        if (findViewById(R.id.bg_progressBar) != null) findViewById(R.id.bg_progressBar).setVisibility(View.GONE);
        if (findViewById(R.id.bgDiv) != null) findViewById(R.id.bgDiv).setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        hideWait();
        // Analytics errors are swallowed so that they never interrupt resume.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        showBackDiv();
        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {
        }

    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish on every finish, including the one triggered by the back key.
        ForwardHelper.finish(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back calls finish and consumes the event; any other key returns false without
            // calling super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return false;
        }

    }

    public boolean check(Map<String, Object> map) {
        Object codeO = map.get("code");
        if (codeO != null) {
            // Unlike the fragment version, the code is cast directly, so it must be an Integer
            // object; a missing code counts as success.
            int code = (Integer) codeO;
            String msg = (String) map.get("msg");
            if (code != 200) {
                ToastUtils.show(this,msg);
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the fully qualified name of the runtime subclass, so each subclass gets its own value.
     */
    public String getIdentity() {
        return this.getClass().getName();
    }
}
