/*
 * Shows the reading overview: a list header with three counters (articles read, days read, words
 * looked up), three line charts of recent stats and a "daily line" link, above a list of reading
 * history. onLoad rebuilds all of this from ReadDataMan and TataDataMan. It runs on the first
 * onResume, whenever the fragment becomes visible after its view exists, on swipe-to-refresh, and
 * after the history is cleared. The header views are found in getHeaderView and the list controls
 * in onCreateView, so onLoad can only run once onCreateView has run.
 */
package com.tormevex.etool.read;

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
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.SpanUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ReadPlanFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView desc;
    private View headerView;
    private ReadPlanAdapter mAdapter;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;

    private TextView detailBtn;
    private TextView moreBtn;
    /**
     * Article behind the daily line. It stays null until refreshDailyLineView runs, and until then
     * the detail link does nothing.
     */
    private TataActicle dailyLine;
    private TextView dailyLineText;

    private View deleteHistoryBtn;
    private LineChart lineChart;
    private LineChart lineChart2;
    private LineChart lineChart3;

    private TextView readNumText,dayText,lookUpText;

    private View historyLabel;

    private String menuName;
    private Long menuId;
    View setHeadBtn;
    Timer timer;

    Handler handler = new Handler();

    /**
     * True until the first onResume, which does the first load; later resumes rely on the
     * visibility hint or a manual refresh.
     */
    private boolean firstFlag = true;

    /**
     * Inflates the header against the ListView without attaching it, and keeps references to its
     * charts, counters and links in fields for initStat and refreshDailyLine to fill later.
     */
    private View getHeaderView(ViewGroup parent){
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.read_plan_head, parent,false);

        lineChart = (LineChart) headerView.findViewById(R.id.line_chart);
        lineChart2 = (LineChart) headerView.findViewById(R.id.line_chart2);
        lineChart3 = (LineChart) headerView.findViewById(R.id.line_chart3);

        readNumText = (TextView)headerView.findViewById(R.id.readNumText);
        dayText =  (TextView)headerView.findViewById(R.id.dayText);
        lookUpText =  (TextView)headerView.findViewById(R.id.lookUpText);

        dailyLineText = (TextView)headerView.findViewById(R.id.dailyLineText);

        detailBtn = (TextView)headerView.findViewById(R.id.detailBtn);
        moreBtn = (TextView)headerView.findViewById(R.id.moreBtn);

        // setFlags replaces all paint flags with UNDERLINE_TEXT_FLAG alone, so these two links
        // draw underlined.
        detailBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        FontUtils.populateRobotLight(dailyLineText);

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dailyLine != null) {
                    // Opens the article with the "baike" type, using the id of the daily line
                    // shown most recently.
                    ForwardHelper.openDetail(String.valueOf(dailyLine.getId()), "baike", getActivity());
                }
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TataForwardHelper.toCategoryActicleActivity(getActivity(), "meiriyiju", "每日一句");
            }
        });
        return headerView;
    }


    /**
     * Fills the three counters and the three charts. The steps run in order inside one try, so an
     * exception in any step skips everything after it. For example, a failing first chart leaves
     * the other two charts unchanged.
     */
    private void initStat(){
        try {
            int historySize = ReadDataMan.getReadDataMan().getTotalHistorySize();
            int daySize = ReadDataMan.getReadDataMan().getTotalReadDay();
            int lookUpSize = ReadDataMan.getReadDataMan().getWordsSize();

            String readCount = historySize+" 篇";
            String readDay = daySize+" 天";
            String lookUp = lookUpSize+" 个";
            // The suffix is a space plus one character, so length-2 ends the span on the last
            // digit. For "7 天" (length 3) only "7" is enlarged to size 24; for "12 篇" (length 4)
            // the range 0..2 covers "12".
            SpanUtils.changeTextSize(dayText, readDay, 0, readDay.length() - 2, 24);
            SpanUtils.changeTextSize(readNumText,readCount,0,readCount.length()-2,24);
            SpanUtils.changeTextSize(lookUpText,lookUp,0,lookUp.length()-2,24);

            initChat();
            initChat2();
            initChat3();
        }catch (Exception e){

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null headerView means onCreateView has not run yet. In that case the hint is ignored
        // and the first onResume does the load.
        if(isVisibleToUser && headerView != null){
            onLoad();
        }
    }

    /**
     * Reloads stats, the daily line and history, then stops the swipe spinner. This is the single
     * entry point for refresh, visibility, the first resume and clearing history.
     */
    private void onLoad() {
        initStat();
        refreshDailyLine();
        List<ReadActicle> las= ReadDataMan.getReadDataMan().listHistorys();
        refreshPullData(las);
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Hides the clear button and the history label when there is no history, and shows both
     * otherwise, before handing the list to the adapter.
     */
    public void refreshPullData(List<ReadActicle> las){
        if (las == null || las.size() < 1){
            deleteHistoryBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        }else{
            deleteHistoryBtn.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }
        mAdapter.addAll(las);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_list_index, container, false);

        desc = (TextView)view.findViewById(R.id.desc);

        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new ReadPlanAdapter(getActivity(), new ArrayList<ReadActicle>());
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        headerView = getHeaderView(mListView);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        // Pauses image loading while the list scrolls or flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        TextView titleText =(TextView)view.findViewById(R.id.titleText);
        if(menuName != null){
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is shifted by one because of the list header
                ReadActicle news = mAdapter.getItem(position-1);
                if(news != null) {
                    ReadBrowserActivity.open(news, getActivity());
                }
            }
        });

        historyLabel = view.findViewById(R.id.historyLabel);
        deleteHistoryBtn = view.findViewById(R.id.deleteHistoryBtn);
        deleteHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After removing all history, onLoad runs again so the counters, charts and list
                // reflect the cleared state.
                ReadDataMan.getReadDataMan().removeAllHistory();
                ToastUtils.show("已清除");
                onLoad();
            }
        });


        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // A pull on the layout calls onRefresh, which runs onLoad. onLoad ends the spinner itself.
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
        // Paired with onPageEnd in onPause under the same page name, so analytics sees matching
        // start and end events.
        MobclickAgent.onPageStart("indexfragment");
        if(firstFlag){
            firstFlag = false;
            onLoad();
        }
    }

    /**
     * Shows the first cached daily line at once, then requests a fresh list. On success the first
     * entry replaces what is shown; on failure the cached one stays.
     */
    private void refreshDailyLine(){
        List<TataActicle> tas = TataDataMan.getDataMan().getDailyLines();
        if(tas != null && tas.size() > 0){
            refreshDailyLineView(tas.get(0));
        }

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
     * dailyLine is updated even when the title is empty. In that case the link opens the new
     * article while the text still shows the earlier title.
     */
    private void refreshDailyLineView(TataActicle ta){
        dailyLine = ta;
        if(!TextUtils.isEmpty(ta.getTitle())) {
            dailyLineText.setText(ta.getTitle());
        }
    }

    /**
     * Charts the recent reading-day stats on the first chart. The selection listeners here and in
     * the other two chart methods are empty, so tapping points triggers nothing of this fragment's
     * own.
     */
    private void initChat() {
        Map<String, Object> recentStat = ReadDataMan.getReadDataMan().listRecentReadDay();

        ChatUtils.initChart(recentStat, lineChart, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Same as initChat, but charts recent reading durations on the second chart.
     */
    private void initChat2() {
        Map<String, Object> recentStat = ReadDataMan.getReadDataMan().listRecentReadDuration();
        ChatUtils.initChart(recentStat, lineChart2, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Same as initChat, but charts recent word-lookup stats on the third chart.
     */
    private void initChat3() {
        Map<String, Object> recentStat = ReadDataMan.getReadDataMan().listRecentWordStats();
        ChatUtils.initChart(recentStat, lineChart3, getActivity(), new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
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
