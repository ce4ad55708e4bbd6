/*
 * Shows the gaokao home list: a ListView topped by two headers (a countdown with a daily sign-in
 * button, then a row of shortcut buttons), followed by listening articles taken from daily menus.
 * onCreateView builds the views and an adapter over the fragment's own items list. The first
 * onResume, and every pull-to-refresh after it, calls onLoad, which shows cached menus first and
 * then requests fresh ones. refreshPullActicleData flattens those menus and filters them into the
 * adapter, and a tapped row goes to openTarget, which picks a screen by the article's type.
 */
package com.tormevex.etool.gaokao;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.R;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.cet.CetForwardHelper;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataActicleMenu;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.listen.ListenerBrowserTabForwardHelper;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.read.ReadCategory;
import com.tormevex.etool.read.ReadForwardHelper;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.translate.TranslateForwardHelper;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.util.SpanUtils;
import com.tormevex.etool.wordbook.WordBookForwardHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class GaokaoIndexFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private String menuName;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    /**
     * Cleared on the first onResume so the automatic load runs once per fragment instance; later
     * loads come only from pull-to-refresh.
     */
    private boolean firstFlag = true;
    TextView signBtn;
    private GaokaoIndexListAdapter mAdapter;
    private TextView desc;
    private Long menuId;
    Timer timer;
    Handler handler = new Handler();
    /**
     * Handed to GaokaoIndexListAdapter, whose addAll clears and refills this same list, so it
     * always holds what the ListView shows.
     */
    private ArrayList<TataActicle> items = new ArrayList();
    private TextView dayText;
    View setHeadBtn;

    /**
     * Sign-in state is read from GaokaoDataMan when the header is built; after that the label
     * changes only through the button's own click.
     */
    private View getHeaderView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.gaokao_index_head, parent, false);
        dayText = (TextView) headerView.findViewById(R.id.dayText);
        signBtn = (TextView) headerView.findViewById(R.id.signInBtn);
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one sign-in per day: if today is recorded a toast is shown, otherwise
                // signIn runs first and the day count is read back afterwards, so the label
                // includes today.
                boolean isSignin = GaokaoDataMan.getDataMan().isTodaySignIn();
                if(isSignin) {
                    ToastUtils.show("你今天已签到");
                } else {
                    GaokaoDataMan.getDataMan().signIn();
                    int signDay = GaokaoDataMan.getDataMan().getSignInDay();
                    signBtn.setText(signDay+"天");
                }
            }
        });

        boolean isSignin = GaokaoDataMan.getDataMan().isTodaySignIn();
        if(isSignin) {
            int signDay = GaokaoDataMan.getDataMan().getSignInDay();
            signBtn.setText(signDay+"天");
        } else {
            signBtn.setText("今日签到");
        }

        // With 100 days left the string is the four-character prefix, a space, 100, a space and
        // the one-character unit, 10 characters, so the range passed is 4 to 8, the stretch
        // holding the space and the number.
        String str = "距离高考 "+GaokaoUtils.getDayIntervalToGaokao()+" 天";
        SpanUtils.changeTextSize(dayText, str, 4, str.length()-2, 30, Color.WHITE);
        return headerView;
    }

    /**
     * Six shortcut buttons, each handing the hosting activity to another module's forward helper.
     */
    private View getHeaderView2(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.gaokao_index_head2, parent, false);

        View wordBtn = headerView.findViewById(R.id.wordBtn);
        wordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordBookForwardHelper.toWordBookMenuActivity(getActivity());
            }
        });

        View listenBtn = headerView.findViewById(R.id.listenBtn);
        listenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CetForwardHelper.toListenCategoryActivity(getActivity(), "高考真题");
            }
        });

        View translateBtn = headerView.findViewById(R.id.translateBtn);
        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranslateForwardHelper.toTranslateActivity(getActivity());
            }
        });


        View readBtn = headerView.findViewById(R.id.readBtn);
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadForwardHelper.toReadIndexListActivity(getActivity());
            }
        });

        View yufaBtn = headerView.findViewById(R.id.yufaBtn);
        yufaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grammar and writing skip the read index: a ReadCategory is built by hand with a
                // fixed name, code and id 0 to open that category's list directly.
                ReadCategory rc = new ReadCategory();
                rc.setCategory("语法讲解");
                rc.setCode("gaozhong-yufajiangjie");
                rc.setId(0L);
                ReadForwardHelper.toReadListActivity(rc, getActivity());
            }
        });

        View writeBtn = headerView.findViewById(R.id.writeBtn);
        writeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadCategory rc = new ReadCategory();
                rc.setCategory("写作指导");
                rc.setCode("gaozhong-xiezuozhidao");
                rc.setId(0L);
                ReadForwardHelper.toReadListActivity(rc, getActivity());
            }
        });
        return headerView;
    }


    /**
     * Two stages: non-empty cached menus are shown at once, then listGaokaoDailyIndex fetches
     * fresh ones. Both callbacks stop the swipe spinner that onRefresh leaves running.
     */
    private void onLoad() {
        List<TataActicleMenu> las = TataDataMan.getDataMan().loadNewDailyCache();
        if (las != null && las.size() > 0) {
            refreshPullActicleData(las);
        }

        TataDataMan.getDataMan().listGaokaoDailyIndex(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure only the desc text changes; the adapter is untouched, so any cached
                // rows stay visible.
                desc.setText("当前列表没有内容");
                // Stop refresh animation
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                // The listener delivers an Object; a null or empty result is ignored by
                // refreshPullActicleData, leaving the current rows.
                List<TataActicleMenu> las = (List<TataActicleMenu>) datas;
                refreshPullActicleData(las);

                // Stop refresh animation
                mSwipeLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Gathers every menu's articles into one list before filtering it; null or empty input returns
     * before the adapter is touched.
     */
    private void refreshPullActicleData(List<TataActicleMenu> las) {
        if (las == null || las.size() < 1) {
            return;
        }

        List<TataActicle> tas = new ArrayList<TataActicle>();
        for (TataActicleMenu tam : las) {
            tas.addAll(tam.getActicles());
        }
        // Keep only listening items
        for (int i = 0; i < tas.size(); i++) {
            // Removal shifts later elements left, so i steps back to check the one that moved into
            // slot i. Example: listen, read, read, listen; i=1 removes the first read, i returns
            // to 1, the second read goes too, leaving the two listening items.
            TataActicle ta = tas.get(i);
            if (!ta.isListen()) {
                tas.remove(i);
                i--;
            }
        }
        mAdapter.addAll(tas);
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Passes a ready list to the adapter without the listening-only filter; null or empty input
     * leaves the list as it is.
     */
    public void refreshPullData(List<TataActicle> las) {
        if (las == null || las.size() < 1) {
            return;
        }

        mAdapter.addAll(las);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gaokao_list_index, container, false);
        desc = (TextView) view.findViewById(R.id.desc);
        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new GaokaoIndexListAdapter(getActivity(), items);
        // Headers are added before setAdapter, which older Android versions require, and their
        // count of two sets the offset used by the item click handler.
        mListView.addHeaderView(getHeaderView(mListView));
        mListView.addHeaderView(getHeaderView2(mListView));
        mListView.setAdapter(mAdapter);

        // Universal Image Loader requests pause while the list scrolls or flings and resume when
        // it stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        if (menuName != null) {
            titleText.setText(menuName);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Two header views precede the adapter items
                TataActicle news = mAdapter.getItem(position-2);
                // Header taps give position-2 below zero, and getItem returns null for those, so they
                // open nothing.
                if (news != null)
                    openTarget(news);
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        return view;
    }

    /**
     * Checks the type flags in order listen, book, read, baike, radio; an article matching none
     * opens nothing.
     */
    private void openTarget(TataActicle news) {
        if (news == null) {
            return;
        }
        if (news.isListen()) {
            try {
                // If the tabbed listening browser throws, ListenerBrowserActivity opens the same
                // id instead.
                ListenerBrowserTabForwardHelper.openById(news.getId(), getActivity());
            } catch (Exception e) {
                ListenerBrowserActivity.openById(news.getId(), getActivity());
            }
        } else if (news.isBook()) {
            BookDetailActivity.openBookDetail(news.getId(), getActivity());
        } else if (news.isRead()) {
            ReadBrowserActivity.open(news.getId(), getActivity());
        } else if (news.isBaike()) {
            try {
                BaikeDetailActivity.open(news.getId(), getActivity());
            } catch (Exception e) {
            }
        } else if (news.isRadio()) {
            try {
                // Radio data arrives as a map in getTarget and ReflectionUtil fills a Radio from
                // it; any exception is swallowed, leaving the user on this screen.
                Radio radio = ReflectionUtil.fillObjectByReflect(Radio.class, (Map) news.getTarget());
                RadioBrowserActivity.open(radio, getActivity());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name so the analytics calls in onResume and onPause pair
        // up.
        MobclickAgent.onPageStart("indexfragment");
        if (firstFlag) {
            firstFlag = false;
            onLoad();
        }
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
