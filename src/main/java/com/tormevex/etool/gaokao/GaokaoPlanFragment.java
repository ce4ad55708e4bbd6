/*
 * Shows a study dashboard: a list whose header carries reading, day and remembered-word counts,
 * two line charts of recent activity, and a daily sentence with links to its detail and to the
 * full sentence category. Every refresh goes through onLoad, which recomputes the counts and
 * charts, shows the cached daily sentence and then asks for a fresh one, and resets the history
 * area. onLoad runs on the first onResume, whenever the fragment becomes visible after its views
 * exist, on swipe-to-refresh, and after the read history is cleared. Header views are bound once
 * in onCreateView and read by those later calls, so none of them may run before it.
 */
package com.tormevex.etool.gaokao;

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

public class GaokaoPlanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private GaokaoPlanAdapter mAdapter;

    private ListView mListView;
    private String menuName;

    private TextView desc;
    private View headerView;

    private Long menuId;
    private View historyLabel;
    private View deleteHistoryBtn;
    private TextView readNumText;
    private TextView dayText;
    private TextView dailyLineText;
    private TextView moreBtn;
    private TextView detailBtn;
    private TextView lookUpText;

    private LineChart lineChart;
    private LineChart lineChart2;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Stays true until the first onResume so the initial load happens once; later loads come from
     * visibility changes, pull-to-refresh or clearing history.
     */
    private boolean firstFlag = true;
    /**
     * Last daily sentence shown; the detail link reads its id and does nothing while this is still
     * null.
     */
    private TataActicle dailyLine;
    View setHeadBtn;
    Timer timer;
    Handler handler = new Handler();


    /**
     * Inflates the header with the list as parent only for layout params, without attaching it,
     * and stores its views in fields that initStat and refreshDailyLineView fill later.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.gaokao_plan_head, parent, false);
        lineChart = (LineChart) headerView.findViewById(R.id.line_chart);
        lineChart2 = (LineChart) headerView.findViewById(R.id.line_chart2);

        readNumText = (TextView) headerView.findViewById(R.id.readNumText);
        dayText = (TextView) headerView.findViewById(R.id.dayText);
        lookUpText = (TextView) headerView.findViewById(R.id.lookUpText);
        dailyLineText = (TextView) headerView.findViewById(R.id.dailyLineText);

        detailBtn = (TextView) headerView.findViewById(R.id.detailBtn);
        moreBtn = (TextView) headerView.findViewById(R.id.moreBtn);

        // Paint.setFlags replaces all of the paint's flags, so these texts keep only the underline
        // flag.
        detailBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        FontUtils.populateRobotLight(dailyLineText);

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dailyLine != null){
                  // Opens the sentence by its id, passed as a string, under the "baike" kind.
                  ForwardHelper.openDetail(String.valueOf(dailyLine.getId()), "baike", getActivity());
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
     * Reads three totals, formats each as number, space and a one-character unit, then redraws
     * both charts; an exception in any step skips every step after it, charts included, with no
     * message.
     */
    private void initStat() {
        try {
            int historySize = ListenDataMan.getListenDataMan().getTotalHistorySize();
            int daySize = ListenDataMan.getListenDataMan().getTotalReadDay();
            int lookUpSize = GaokaoDataMan.getDataMan().getRememberedCount();
            String readCount = new StringBuilder().append(historySize).append(" 篇").toString();
            String readDay = new StringBuilder().append(daySize).append(" 天").toString();
            String lookUp = new StringBuilder().append(lookUpSize).append(" 个").toString();
            // The range 0 to length minus 2 leaves out the trailing space and unit, so only the
            // number is resized: with 15 days the text "15 天" has length 4, giving the range 0 to
            // 2, the two digits.
            SpanUtils.changeTextSize(dayText, readDay, 0, readDay.length() - 2, 24);
            SpanUtils.changeTextSize(readNumText, readCount, 0, readCount.length() - 2, 24);
            SpanUtils.changeTextSize(lookUpText, lookUp, 0, lookUp.length() - 2, 24);
            initChat();
            initChat2();
        } catch (Exception e) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // headerView is null until onCreateView has run, and this hint can arrive before that;
        // onLoad would then reach views that are not bound yet.
        if (isVisibleToUser && headerView != null)
            onLoad();
    }

    /**
     * Runs the counts and charts first, then the daily sentence, then the history area; the
     * spinner is stopped at once because the daily sentence request completes later through its
     * own callback.
     */
    private void onLoad() {
        initStat();
        refreshDailyLine();
        List<ReadActicle> las = ReadDataMan.getReadDataMan().listHistorys();
        refreshPullData(las);
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gaokao_plan_index, container, false);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new GaokaoPlanAdapter(getActivity(), new ArrayList<>());
        headerView = getHeaderView(mListView);
        // The header is added before setAdapter: on Android releases before 4.4, addHeaderView
        // throws once an adapter is set.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null)
            titleText.setText(menuName);

        // Image loading pauses while the list scrolls or flings, cutting work during fast
        // scrolling.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        historyLabel = (View) view.findViewById(R.id.historyLabel);
        deleteHistoryBtn = (View) view.findViewById(R.id.deleteHistoryBtn);
        deleteHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all read history, confirms with a toast, then reruns the full load.
                ReadDataMan.getReadDataMan().removeAllHistory();
                ToastUtils.show("已清除");
                onLoad();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing; onPause closes the same key, so the two names must stay equal.
        MobclickAgent.onPageStart("indexfragment");
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }

    }


    /**
     * Shows the first cached daily sentence at once, so the header is filled while the request is
     * out.
     */
    private void refreshDailyLine() {
       List<TataActicle> tas =  TataDataMan.getDataMan().getDailyLines();
        if(tas != null && tas.size() > 0 ){
            refreshDailyLineView(tas.get(0));
        }

        // onFail leaves whatever the cache put on screen; on success the first returned item
        // replaces it.
        TataDataMan.getDataMan().listDailyLines(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {

            }

            @Override
            public void onComplete(Object input, Object datas) {
                 List<TataActicle> tas = (List<TataActicle>) datas;
                if(tas != null && tas.size() > 0){
                    refreshDailyLineView(tas.get(0));
                }
            }
        });
    }

    /**
     * Stores the item even when its title is empty; the text then keeps the previous sentence
     * while the detail link opens the new one.
     */
    private void refreshDailyLineView(TataActicle ta){
        dailyLine = ta;
        if (!TextUtils.isEmpty(ta.getTitle())){
            dailyLineText.setText(ta.getTitle());
        }

    }


    /**
     * Feeds the recent listening-day statistics into the first chart; the selection listener is
     * empty, so tapping a point has no effect in this fragment.
     */
    private void initChat() {
        Map<String, Object> recentStat = ListenDataMan.getListenDataMan().listRecentListenDay();
        ChatUtils.initChart(recentStat,lineChart,getActivity(),new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Same as initChat, but with recent word statistics drawn in the second chart.
     */
    private void initChat2() {
        Map<String, Object> recentStat = GaokaoDataMan.getDataMan().listRecentWordStats();
        ChatUtils.initChart(recentStat,lineChart2,getActivity(),new OnChartValueSelectedListener() {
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

    /**
     * Hides both the history label and its delete button on every call, whatever list is passed.
     */
    public void refreshPullData(List<ReadActicle> las) {
            deleteHistoryBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns onLoad, which also stops the spinner.
        onLoad();
    }
}
