/*
 * Builds the study-plan page: a swipe-to-refresh list whose header shows three counters, two line
 * charts of recent activity and a daily line with links to its detail and to more lines. onLoad
 * refreshes all of this from the data managers and stops the refresh spinner. It runs on the first
 * onResume, whenever the page becomes visible after its views exist, on a swipe, and after the
 * history is cleared. The header must be built in onCreateView before any onLoad, since onLoad
 * writes to its views and to mSwipeLayout.
 */
package com.tormevex.etool.cet;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.chart.ChatUtils;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.etata.TataForwardHelper;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.read.ReadActicle;
import com.tormevex.etool.read.ReadDataMan;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.SpanUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CetPlanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    private CetPlanAdapter mAdapter;
    private TextView desc;

    private View historyLabel;
    private View deleteHistoryBtn;
    private Long menuId;
    private String menuName;
    private TextView readNumText;
    private TextView dayText;
    private TextView lookUpText;
    private View headerView;
    View setHeadBtn;
    private TextView detailBtn;
    private TextView moreBtn;
    private TextView dailyLineText;
    /**
     * Last daily line shown; it stays null until one is loaded, and while it is null the detail
     * link does nothing.
     */
    private TataActicle dailyLine;
    /**
     * Makes onResume load data only the first time; later loads come from visibility changes,
     * swipes and history clearing.
     */
    private boolean firstFlag=true;
    private LineChart lineChart;
    private LineChart lineChart2;
    Timer timer;
    Handler handler=new Handler();
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Inflates the header and stores its chart and text views in fields, so initStat and
     * refreshDailyLineView can update them later.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.cet_plan_head, parent, false);
        lineChart = (LineChart) headerView.findViewById(R.id.line_chart);
        lineChart2 = (LineChart) headerView.findViewById(R.id.line_chart2);
        readNumText = (TextView) headerView.findViewById(R.id.readNumText);
        dayText = (TextView) headerView.findViewById(R.id.dayText);
        lookUpText = (TextView) headerView.findViewById(R.id.lookUpText);

        dailyLineText = (TextView) headerView.findViewById(R.id.dailyLineText);
        detailBtn=(TextView)headerView.findViewById(R.id.detailBtn);
        moreBtn=(TextView)headerView.findViewById(R.id.moreBtn);
        detailBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        FontUtils.populateRobotLight(dailyLineText);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dailyLine != null) {
                    // Opens the daily line as a baike detail, passing its id turned into a string.
                    ForwardHelper.openDetail(dailyLine.getId()+"", "baike", getActivity());
                }
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TataForwardHelper.toCategoryActicleActivity(getActivity(),"meiriyiju","每日一句");
            }
        });



        return headerView;
    }

    /**
     * Fills the three counters and both charts. Any exception stops the remaining steps and is not
     * passed on, so counters already set stay and the charts after the failure are left as they
     * were.
     */
    private void initStat() {
        try {
            int historySize = ListenDataMan.getListenDataMan().getTotalHistorySize();
            int daySize = ListenDataMan.getListenDataMan().getTotalReadDay();
            int lookUpSize = CetDataMan.getDataMan().getRememberedCount();
            // Each text ends in a space and a one-character unit, so length - 2 marks where the
            // number ends: a historySize of 37 gives "37 篇", length 4, and the span 0..2 enlarges
            // just "37".
            String readCount = historySize + " 篇";
            String readDay = daySize + " 天";
            String lookUp = lookUpSize + " 个";

            SpanUtils.changeTextSize(dayText, readDay, 0, readDay.length() - 2, 24);
            SpanUtils.changeTextSize(readNumText, readCount, 0, readCount.length() - 2, 24);
            SpanUtils.changeTextSize(lookUpText, lookUp, 0, lookUp.length() - 2, 24);
            initChat();
            initChat2();
        }catch (Exception e){

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint may arrive before onCreateView; the headerView check keeps onLoad
        // from touching views that do not exist yet.
        if (isVisibleToUser) {
            if (headerView != null) {
                onLoad();
            }
        }
    }

    private void onLoad() {

        // Local data is read synchronously; only the daily line also waits on a network reply, so
        // the spinner is stopped before that reply may arrive.
        initStat();


        refreshDailyLine();
        List<ReadActicle> histories = ReadDataMan.getReadDataMan().listHistorys();

        refreshPullData(histories);

        mSwipeLayout.setRefreshing(false);

    }

    public void refreshPullData(List<ReadActicle> histories) {
        // A null or empty history hides both the label and the clear button.
        if (histories == null || histories.size() < 1) {
            deleteHistoryBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        } else {
            deleteHistoryBtn.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cet_list_index, container, false);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);


        mAdapter = new CetPlanAdapter(getActivity(), new ArrayList<TataActicle>());
        // The header is added before setAdapter, the order ListView requires on older Android
        // versions.
        headerView = getHeaderView(mListView);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }
        // Pauses image loading while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        historyLabel = (View) view.findViewById(R.id.historyLabel);
        deleteHistoryBtn = view.findViewById(R.id.deleteHistoryBtn);
        deleteHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads after clearing, so the now-empty history hides its label and button.
                ReadDataMan.getReadDataMan().removeAllHistory();
                ToastUtils.show("已清除");
                onLoad();
            }
        });

        mSwipeLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("indexfragment");


        if (firstFlag){
            firstFlag=false;
            onLoad();
        }
    }


    private void refreshDailyLine() {
        List<TataActicle> articles = TataDataMan.getDataMan().getDailyLines();
        // Shows the first cached line at once, then asks for a fresh list; a reply replaces it
        // with that list's first item, and a failure leaves the cached one.
        if (articles != null && articles.size() > 0) {
            refreshDailyLineView(articles.get(0));
        }
        TataDataMan.getDataMan().listDailyLines(new HttpModuleHandleListener() {
            public void onFail(Object input, String msg) {

            }

            public void onComplete(Object input, Object datas) {

                List<TataActicle> articles = (List<TataActicle>) datas;
                if (articles != null && articles.size() > 0) {
                    refreshDailyLineView(articles.get(0));
                }
            }
        });
    }

    private void refreshDailyLineView(TataActicle article) {
        dailyLine = article;
        // The article is kept even with an empty title, so the detail link follows it while the
        // text still shows the previous line.
        if (!TextUtils.isEmpty(article.getTitle())) {
            dailyLineText.setText(article.getTitle());
        }
    }

    /**
     * Draws recent listening days into the first chart; selections are ignored.
     */
    private void initChat() {

        Map<String,Object> recentStat= ListenDataMan.getListenDataMan().listRecentListenDay();
        ChatUtils.initChart(recentStat,lineChart, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Draws recent word statistics into the second chart; selections are ignored.
     */
    private void initChat2() {

        Map<String,Object> recentStat= CetDataMan.getDataMan().listRecentWordStats();
        ChatUtils.initChart(recentStat,lineChart2, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("indexfragment");

    }

    @Override
    public void onRefresh() {
        onLoad();
    }
}
