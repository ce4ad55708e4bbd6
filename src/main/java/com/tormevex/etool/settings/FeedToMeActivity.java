/*
 * Feedback form: the send button reads the suggestion and contact fields and submits them through
 * FeedDataMan as one string. An empty suggestion only shows a toast asking for input. A failed
 * send shows a failure toast, while success thanks the user and closes the screen. The tip text
 * names the app when UserConfig.APP_NAME is set.
 */
package com.tormevex.etool.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.util.ToastUtils;

public class FeedToMeActivity extends EToolActivity {

    private Button sendBtn;
    private EditText fankuiEditText;
    private EditText contactText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedtome);

        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContent();
            }
        });

        fankuiEditText = (EditText) findViewById(R.id.fankuiEditText);
        contactText = (EditText) findViewById(R.id.contactText);

        TextView tipText = (TextView) findViewById(R.id.tipText);
        if (UserConfig.APP_NAME != null) {
            tipText.setText("您对" + UserConfig.APP_NAME + "的建议");
        }
    }

    /**
     * Builds name-content--contact; e.g. name "A", content "hi" and an empty contact give
     * "A-hi--". Whitespace-only suggestions pass the emptiness check, and an empty contact is
     * still sent.
     */
    public void addContent() {
        String content = fankuiEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(FeedToMeActivity.this, "请填写您的建议");
        } else {
            String contact = contactText.getText().toString();
            // "bbb" is the name used when UserConfig.APP_NAME is null.
            String name = "bbb";
            if (UserConfig.APP_NAME != null) {
                name = UserConfig.APP_NAME;
            }

            FeedDataMan.getFeedDataMan().addFeed(name + "-" + content + "--" + contact, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object arg, String errorInfo) {
                    ToastUtils.show(FeedToMeActivity.this, "发送失败!");
                }

                @Override
                public void onComplete(Object arg, Object jsonObject) {
                    ToastUtils.show(FeedToMeActivity.this, "感谢反馈!");
                    FeedToMeActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
