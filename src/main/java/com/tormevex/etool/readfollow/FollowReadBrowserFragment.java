/*
 * Follow-read player as a fragment, with its own transport controls: play/pause, previous, next, a
 * play-mode toggle, a seek bar and a remaining-time label. Loading runs through onLoad and
 * refreshPullData, which also builds totalDuration and listenTimeMap, the summed speak time from
 * item 0 up to each index. A Timer posts a "refresh" event through EventBus every second, and
 * onEventMainThread uses the player position, the adapter's play index and that map to update the
 * label, seek bar and play icon. toProgress maps a dragged seek position back to an item.
 * onDestroyView undoes the listener, the bus registration and the timer that onCreateView set up.
 */
package com.tormevex.etool.readfollow;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenForwardHelper;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FollowReadBrowserFragment extends Fragment implements EListView.IXListViewListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    private FollowReadAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;

    private View listViewBtn;
    private TextView desc;

    private TextView leftTime;
    private ImageView playPrevBtn, playNextBtn, playBtn, playModelBtn;
    private View listBtn;
    private SeekBar playSeekBar;


    private List<FollowRead> items = new ArrayList<FollowRead>();
    private String followId;
    private String type;
    Handler handler = new Handler();
    private boolean isFirstFlag = true;
    private int totalDuration = 0;
    /**
     * Maps each item index to the cumulative speak time through that item; speak times 10, 20 and
     * 30 give {0:10, 1:30, 2:60}.
     */
    private Map<Integer, Integer> listenTimeMap = new HashMap<>();
    private ListenActicle news;
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.followread_browser_fragment, container, false);

        followId = getActivity().getIntent().getStringExtra("id");
        type = getActivity().getIntent().getStringExtra("type");

        // Optional article passed as "la". Only listBtn reads it, and the button does nothing when
        // the article or its menu id is null.
        news = (ListenActicle) getActivity().getIntent().getSerializableExtra("la");

        listViewBtn = view.findViewById(R.id.noListViewBtn);
        desc = (TextView) view.findViewById(R.id.desc);

        playBtn = (ImageView) view.findViewById(R.id.playBtn);
        playPrevBtn = (ImageView) view.findViewById(R.id.playPrevBtn);
        playNextBtn = (ImageView) view.findViewById(R.id.playNextBtn);
        leftTime = (TextView) view.findViewById(R.id.leftTime);

        playModelBtn = (ImageView) view.findViewById(R.id.playModelBtn);


        mListView = (ListView) view.findViewById(R.id.xListView);
        mAdapter = new FollowReadAdapter(getActivity(), items, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mListView);

        FollowReadDataMan.getDataMan().setPlayListener(new FollowReadDataMan.PlayListener() {


            @Override
            public void start(int duration) {
                playBtn.setImageResource(R.drawable.nplay);
            }

            @Override
            public void complete(int duration) {
                playBtn.setImageResource(R.drawable.npause);

                // When an item ends, single-line looping replays it through restartPlay; otherwise
                // playback moves on to the next item.
                boolean isSingleModel = FollowReadDataMan.getDataMan().isSingleLineCircle();
                if (isSingleModel) {
                    mAdapter.restartPlay();
                } else {
                    mAdapter.playNext();
                }

            }
        });

        playSeekBar = (SeekBar) view.findViewById(R.id.followPlaySeekBar);
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The timer's setProgress calls also reach this listener,
                // but with fromUser false, so they are ignored.
                if (fromUser) {
                    toProgress(progress);
                }
            }
        });


        playBtn.setOnClickListener(new View.OnClickListener() {
                                       public void onClick(View v) {
                                           togglePlay();
                                       }
                                   }
        );

        playPrevBtn.setOnClickListener(new View.OnClickListener() {
                                       public void onClick(View v) {
                                           mAdapter.playPrev();
                                       }
                                   }
        );

        playNextBtn.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View v) {
                                               mAdapter.playNext();
                                           }
                                       }
        );

        listBtn = view.findViewById(R.id.listBtn);
        listBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null && news.getMenuId() != null) {
                    ListenForwardHelper.toListenListFileActivity(getActivity(), news.getMenuId(), news.getMenuName(), null);
                }
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);


        timer = new Timer();

        // Registration comes before the timer starts because the first task runs with zero delay.
        // The task runs on the timer's thread, and EventBus delivers the string to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post("refresh");
            }
        }, 0, 1000);

        initView();

        return view;
    }

    private void initView() {
        // The hover icon marks single-line looping as on.
        boolean isSingleModel = FollowReadDataMan.getDataMan().isSingleLineCircle();
        if (isSingleModel) {
            playModelBtn.setImageResource(R.drawable.playcntrol_repeating_hover);
        } else {
            playModelBtn.setImageResource(R.drawable.playcntrol_repeating);
        }

        playModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSingleModel = FollowReadDataMan.getDataMan().isSingleLineCircle();

                // Flips the mode: writes type 1 when looping currently reports on and 0 when it
                // reports off, then switches the icon to match.
                if (isSingleModel) {
                    ToastUtils.show("已关闭单行循环播放模式");
                    FollowReadDataMan.getDataMan().setPlayModelType(1);
                    playModelBtn.setImageResource(R.drawable.playcntrol_repeating);
                } else {
                    ToastUtils.show("已开启单行播放模式");
                    FollowReadDataMan.getDataMan().setPlayModelType(0);
                    playModelBtn.setImageResource(R.drawable.playcntrol_repeating_hover);
                }
            }
        });

    }

    public void toProgress(int progress) {
        // Converts a seek position on the 0–400 scale into a point on the summed timeline, then
        // selects the first item whose cumulative end reaches that point. With {0:10, 1:30, 2:60},
        // progress 200 gives 30; item 0 ends at 10 and item 1 at 30, so item 1 plays. The i <
        // items.size() check keeps the chosen index inside the current list even when the map
        // holds more keys than items.
        int playPoint = (int) (progress / 400.0 * totalDuration);
        for (int i = 0; i < listenTimeMap.size(); i++) {
            Integer dura = listenTimeMap.get(i);
            if (dura != null && dura >= playPoint && i < items.size()) {
                mAdapter.stopPlay();
                mAdapter.selectPlay(i);
                break;
            }
        }
    }

    /**
     * Runs once a second from the timer event. The parameter shadows the type field and is not
     * read.
     */
    public void onEventMainThread(final String type) {
        int followReadTime = 0;
        try {
            // A missing player, or one in a bad state, leaves the position at 0 instead of
            // aborting the update.
            followReadTime = FollowReadDataMan.getDataMan().getMediaPlayer().getCurrentPosition();
        } catch (Exception e) {
        }
        // Any exception in the rest of this update, such as a null player, is swallowed, so later
        // ticks still run.
        try {
            int playIndex = mAdapter.getPlayIndex();
            Integer time = listenTimeMap.get(playIndex);
            if (time == null) {
                time = 0;
            }
            // The time left counts from the start of the current item, where the previous one ends.
            Integer played = listenTimeMap.get(playIndex - 1);
            leftTime.setText(TimeUtil.getLeftTime(totalDuration - (played == null ? 0 : played) - followReadTime));

            // Progress marks the end of the current item on the 0–400 scale. With the map above
            // and play index 1, time is 30 of 60, which gives 200.
            int progress = (int) (((double) time / (double) totalDuration) * 400);
            playSeekBar.setProgress(progress);

            if (FollowReadDataMan.getDataMan().getMediaPlayer().isPlaying()) {
                playBtn.setImageResource(R.drawable.nplay);
            } else {
                playBtn.setImageResource(R.drawable.npause);
            }

        } catch (Exception e) {
        }

    }

    //播放暂停转换
    private void togglePlay() {
        // A null player counts as not playing, so the tap goes to the adapter's restartPlay.
        MediaPlayer mp = FollowReadDataMan.getDataMan().getMediaPlayer();

        if (mp != null && mp.isPlaying()) {
            mAdapter.stopPlay();
            playBtn.setImageResource(R.drawable.npause);
        } else {
            mAdapter.restartPlay();
            playBtn.setImageResource(R.drawable.nplay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load and statistics run only on the first resume; a statistics failure is swallowed.
        if (isFirstFlag) {
            isFirstFlag = false;
            onLoad();
            try {
                TataDataMan.getDataMan().transferStat(String.valueOf(followId), "listen");
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onRefresh() {

        onLoad();
    }

    @Override
    public void onLoadMore() {

    }


    private void onLoad() {
        clearData();

        desc.setText("正在加载...");
        FollowReadDataMan.getDataMan().listFollowReads(followId, type, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<FollowRead> frs = (List) datas;
                refreshPullData(frs);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    public void clearData() {
        items.clear();
        mAdapter.notifyDataSetChanged();
    }


    public void refreshPullData(List<FollowRead> news) {
        if (news != null) {

            if (news.size() > 0) {
                listViewBtn.setVisibility(View.GONE);
            } else {
                desc.setText("未有跟读内容");
                listViewBtn.setVisibility(View.VISIBLE);
            }

            items.clear();
            items.addAll(news);
            mAdapter.notifyDataSetChanged();
            // Totals restart from zero on each load. listenTimeMap is overwritten key by key from
            // 0 and is not cleared.
            totalDuration = 0;
            int i = 0;
            for (FollowRead fr : news) {
                totalDuration += fr.getSpeakTime();
                listenTimeMap.put(i, totalDuration);
                i++;
            }

            // The label starts at the full total, before any playback position is subtracted on
            // the next tick.
            leftTime.setText(TimeUtil.getLeftTime(totalDuration));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Stops playback when the fragment is no longer visible to the user, for example when
            // a pager moves away from it.
            FollowReadDataMan.getDataMan().stop();
        }
    }

    @Override
    public void onDestroyView() {
        FollowReadDataMan.getDataMan().setPlayListener(null);
        FollowReadDataMan.getDataMan().stop();
        // Unregistering and cancelling the timer end the once-a-second updates before the views go
        // away.
        EventBus.getDefault().unregister(this);
        timer.cancel();
        FollowReadDataMan.getDataMan().setPlayListener(null);
        super.onDestroyView();
    }
}
