/*
 * Shows a rating prompt with three buttons. The like button records the rating flag through
 * SuperDataMan and opens the app's store detail page, the hate button records the flag only, and
 * the delay button just closes the dialog. Each constructor stores the context and a layout
 * resource that onCreate inflates, so a custom layout must contain the likeBtn, hateBtn and
 * delayBtn ids.
 */
package com.tormevex.etool.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;

public class MarketScoresDialog extends Dialog implements View.OnClickListener {

    Context context;

    Activity mActivity;

    int layoutRes;

    public MarketScoresDialog(Context context) {
        super(context);
        this.context = context;
        this.layoutRes = R.layout.market_scores_dialog;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity=(Activity)context;

    }

    public MarketScoresDialog(Context context, int resLayout) {
        super(context);
        this.context = context;
        this.layoutRes = resLayout;
        mActivity=(Activity)context;

    }

    public MarketScoresDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.context = context;
        this.layoutRes = resLayout;
        mActivity=(Activity)context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(layoutRes);
        View likeBtn = findViewById(R.id.likeBtn);
        View hateBtn = findViewById(R.id.hateBtn);

        View delayBtn = findViewById(R.id.delayBtn);
        delayBtn.setOnClickListener(this);
        hateBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);

    }

    public void toMarket() {
        MarketUtils.launchAppDetail(context);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.likeBtn){
            SuperDataMan.setToMarketScores();
            toMarket();
        }else if(v.getId() == R.id.hateBtn){
            SuperDataMan.setToMarketScores();
        }

        // Every button, delay included, ends by closing the dialog.
        this.dismiss();
    }
}
