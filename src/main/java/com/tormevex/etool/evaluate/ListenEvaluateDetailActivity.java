/*
 * Shows one listen article in a list header, with the downloaded listen articles listed below it.
 * onCreate reads the article from the intent, inflates the header and attaches an adapter built
 * over the shared items list. The first onResume then fills the header from the article and loads
 * the downloads into that list. The header's save button and refreshBookDetailInfo both read
 * favourite state from ListenDataMan to pick the save icon.
 */
package com.tormevex.etool.evaluate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class ListenEvaluateDetailActivity extends EToolActivity {

    private View headerView;
    private View scoresBtn;
    private View listenBtn;

    private ImageView saveIcon;
    private ImageView mainImage;
    private TextView titleText, authorText, sizeText, saveInfoText;
    /**
     * Set once in onCreate from the "acticle" extra; when it is null, refreshBookDetailInfo does
     * nothing and the header keeps its layout defaults.
     */
    private ListenActicle acticle;

    private View detailContainer;

    private ListenFollowAdapter mAdapter = null;
    /**
     * Makes the first onResume the only one that fills the header and the list, so coming back to
     * the screen does not append the downloads a second time.
     */
    private boolean isFirst = true;
    /**
     * The same list instance is handed to ListenFollowAdapter, so adding to it here and then
     * calling notifyDataSetChanged is enough to update the rows.
     */
    private List<ListenActicle> items = new ArrayList<ListenActicle>();
    private SwipeListView mListView;

    /**
     * Inflates with the list as parent but not attached, so the header gets the list's layout
     * params and is attached later through addHeaderView.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.evaluate_listen_detail_head, parent, false);

        mainImage = (ImageView) headerView.findViewById(R.id.mainImage);
        titleText = (TextView) headerView.findViewById(R.id.titleText);
        authorText = (TextView) headerView.findViewById(R.id.authorText);
        sizeText = (TextView) headerView.findViewById(R.id.sizeText);
        saveInfoText = (TextView) headerView.findViewById(R.id.saveInfo);

        scoresBtn = headerView.findViewById(R.id.scoresBtn);
        scoresBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.show("challage");
            }
        });

        listenBtn = headerView.findViewById(R.id.listenBtn);
        listenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListenerBrowserActivity.open(acticle,ListenEvaluateDetailActivity.this);
            }
        });

        View saveBtn = headerView.findViewById(R.id.saveBtn);
        saveIcon = (ImageView) headerView.findViewById(R.id.saveIcon);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the state before toggleFavor runs, so it shows the state
                // after the toggle: an article already in favourites is removed and gets the
                // unfavoured icon.
                boolean isExist = ListenDataMan.getListenDataMan().containFavor(acticle);
                if (isExist) {
                    saveIcon.setImageResource(R.drawable.listenfavor);
                } else {
                    saveIcon.setImageResource(R.drawable.listenfavored);
                }
                ListenDataMan.getListenDataMan().toggleFavor(acticle);
            }
        });
        return headerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_listen_detail);
        this.acticle = (ListenActicle) getIntent().getSerializableExtra("acticle");

        detailContainer = findViewById(R.id.detailContainer);
        mListView = (SwipeListView) findViewById(R.id.xListView);
        headerView = getHeaderView(mListView);
        // The header is added before setAdapter, which older Android versions require for list
        // headers.
        mListView.addHeaderView(headerView);

        mAdapter = new ListenFollowAdapter(this,items,mListView);
        mListView.setAdapter(mAdapter);
    }

    public void refreshBookDetailInfo() {
        if (acticle != null) {
            // An empty title or type name leaves the text from the layout in place.
            if (!TextUtils.isEmpty(acticle.getTitle())) {
                titleText.setText(acticle.getTitle());
            }
            if (!TextUtils.isEmpty(acticle.getTypeName())) {
                authorText.setText(acticle.getTypeName());
            }
            sizeText.setText(TimeUtil.getTimestr(acticle.getMp3TimeComsume()));
            if (acticle.getDownloadCount()!=null) {
                saveInfoText.setText(acticle.getDownloadCount() + " 次下载");
            }

            ImageManager.bindImage(mainImage, acticle.getImgUrl());

            boolean isExist = ListenDataMan.getListenDataMan().containFavor(acticle);
            // Uses the same two drawables as the save button, keyed on the current state rather
            // than the state before a toggle.
            if (!isExist) {
                saveIcon.setImageResource(R.drawable.listenfavor);
            } else {
                saveIcon.setImageResource(R.drawable.listenfavored);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            refreshBookDetailInfo();

            List<ListenActicle> las = ListenDataMan.getListenDataMan().listDownloadListen();
            items.addAll(las);
            mAdapter.notifyDataSetChanged();
        }
    }

}
