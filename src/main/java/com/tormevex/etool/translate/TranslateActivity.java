package com.tormevex.etool.translate;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.R;

/**
 * Hosts TranslateFragment. Camera, gallery and crop are started with this activity, so their
 * results are handed on to the fragment, and so is the back key (which first closes the input
 * panel).
 */
public class TranslateActivity extends EToolFragmentActivity {

    private TranslateFragment translateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translate_activity);
        translateFragment = new TranslateFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.translateContainer, translateFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !translateFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        translateFragment.onActivityResult(requestCode, resultCode, data);
    }
}
