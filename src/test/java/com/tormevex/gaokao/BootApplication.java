package com.tormevex.gaokao;

import android.app.Application;

import com.tormevex.etool.EToolApplication;

/**
 * Test-only, temporary: the library set-up of XiaoYouApplication.onCreate, used by robolectric.properties
 * until XiaoYouApplication (which reaches nearly every screen) compiles. Then both go and the real app runs.
 */
public class BootApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageViewerHelper.initialImageViewConfig(getApplicationContext());
        EToolApplication.initConfig(this);
    }
}
