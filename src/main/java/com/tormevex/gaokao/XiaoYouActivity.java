/*
 * Base activity that checks server responses by their code field and shows the message as a toast
 * on failure. It reports page start and end to Umeng analytics under the class name and finishes
 * through ForwardHelper. The back key always finishes it and is reported as handled.
 */
package com.tormevex.gaokao;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class XiaoYouActivity extends Activity {

    /**
     * Passes when code is absent or equals 200; otherwise it shows msg as a toast and fails. A
     * present code must be an Integer because of the cast.
     */
    public boolean check(Map<String, Object> data) {
        boolean isPass = true;
        Object codeValue = data.get("code");
        if (codeValue != null) {
            int code = (Integer) codeValue;
            String msg = (String) data.get("msg");
            if (code != 200) {
                ToastUtils.show(this, msg);
                return false;
            }
        }
        return isPass;
    }

    /**
     * Accepts codes 100 and 200, and passes when code is missing or null. Any exception while
     * reading, such as a non-integer code or a missing msg, fails with the generic error toast.
     */
    public boolean check(JSONObject data) {
        boolean isPass = true;
        try {
            if (!data.isNull("code")) {
                int code = data.getInt("code");
                if (code != 100 && code != 200) {
                    String msg = data.getString("msg");
                    ToastUtils.show(this, msg);
                    return false;
                }
            }
        } catch (Exception e) {
            isPass = false;
            checkShowError();
        }
        return isPass;
    }

    public void checkShowError() {
        ToastUtils.show(this, "操作失败");
    }

    public void closeActivity() {

    }

    protected void onResume() {
        super.onResume();
        // Analytics exceptions are swallowed so they cannot break the lifecycle call.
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
        // Runs after the platform finish for every subclass and for every back-key exit.
        ForwardHelper.finish(this);

    }

    public void loginBack(View v) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back return false without calling super.
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * 获取页面标识
     */
    public String getIdentity() {
        return this.getClass().getName();
    }

}
