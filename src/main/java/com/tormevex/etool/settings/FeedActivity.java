/*
 * Shows an about screen: app name, logo text and logo image come from UserConfig, and the version
 * name comes from the package manager. Each view is set only when its value is present, otherwise
 * the layout's own content stays.
 */
package com.tormevex.etool.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.login.UserConfig;

public class FeedActivity extends EToolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView appLogoText = (TextView) findViewById(R.id.appLogoText);
        TextView appVersion = (TextView) findViewById(R.id.appVersion);
        TextView appName = (TextView) findViewById(R.id.appName);

        ImageView logo = (ImageView) findViewById(R.id.logo);

        if (UserConfig.APP_NAME != null) {
            appName.setText(UserConfig.APP_NAME);
        }

        String versionName = getVersionName(this);
        if (versionName != null) {
            appVersion.setText(versionName);
        }

        if (UserConfig.APP_LOGO_TEXT != null) {
            appLogoText.setText(UserConfig.APP_LOGO_TEXT);
        }
        // A resource id of 0 means no logo is configured.
        if (UserConfig.APP_LOGO_RES != 0) {
            logo.setBackgroundResource(UserConfig.APP_LOGO_RES);
        }
    }

    /**
     * Returns this app's own versionName, or an empty string when the lookup throws
     * NameNotFoundException.
     */
    public String getVersionName(Context context) {
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
