package com.tormevex.etool.market;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ToastUtils;

/**
 * Opens this app's page in the market and asks for a rating until the user has answered.
 */
public class MarketUtils {

    /**
     * Shows the rating dialog unless "like" or "hate" was chosen before; "later" asks again next time.
     */
    public static void checkToScores(Activity activity) {
        if (!SuperDataMan.isToMarketScores()) {
            new MarketScoresDialog(activity, R.layout.market_scores_dialog).show();
        }
    }

    public static void launchAppDetail(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "没有找到应用市场");
        }
    }
}
