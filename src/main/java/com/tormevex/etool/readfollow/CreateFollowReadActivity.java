/*
 * Builds a FollowRead through FollowReadFactory from the launching intent's source, content,
 * fromTitle and fromId extras. It then opens that item in FollowReadDetailActivity and finishes
 * straight away, reporting RESULT_OK to the caller.
 */
package com.tormevex.etool.readfollow;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.tormevex.etool.R;

public class CreateFollowReadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);

        // requestFeature must come before setContentView; the try lets the screen still open when
        // the progress feature cannot be requested.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }

        setContentView(R.layout.followread_create);
        String source = getIntent().getStringExtra("source");
        String content = getIntent().getStringExtra("content");
        String fromTitle = getIntent().getStringExtra("fromTitle");
        String fromId = getIntent().getStringExtra("fromId");
        FollowRead fr = FollowReadFactory.createFollowRead(content, source, fromTitle, fromId);
        FollowReadDetailActivity.open(fr, this);
        finish();
    }

    /**
     * Does the same hand-off as the end of onCreate for a FollowRead that is already built.
     */
    public void toFollowRead(FollowRead fr){
        FollowReadDetailActivity.open(fr, this);
        finish();
    }

}
