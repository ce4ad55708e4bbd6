/*
 * Shows one user's circle page: a header with that user's counts and a follow button, above a list
 * of their posts. Posts come from a local cache keyed by viewer and page owner, read in pages of
 * LOAD_SIZE. Each cache read also triggers a network pull whose results go to the top of the list
 * and back into the cache, followed by a refresh of the up counts. The first onResume starts both
 * the post load and the header summary request. Swipe refresh repeats the network pull and the
 * header request, and load-more reads the next cache page; all of these share the offset `from`
 * and the `userId` field.
 */
package com.tormevex.etool.quanzi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentForwardHelper;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ImageUtils;
import com.tormevex.etool.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuanziIndexActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener,
        EListView.IXListViewListener {

    /**
     * Number of cached messages read per page; an empty page turns load-more off.
     */
    private static int LOAD_SIZE = 20;

    private EListView mListView;
    private QuanziMsgAdapter mAdapter;
    private List<QuanziMsg> list;

    /**
     * Makes only the first onResume do the full load plus header request; later resumes reload
     * only when `list` is empty.
     */
    private boolean firstFlag = true;

    Handler handler = new Handler();
    private String menuName;

    private Long menuId;
    private int type = 1;

    private int index = 0;

    private View headerView;
    private ImageView userImage;
    private TextView userName;
    private TextView fatienum;
    private TextView huitienum;
    private TextView friendnum;
    private TextView commentNum;
    private TextView tofriendnum;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Offset of the next cache page, advanced by each cache page and by each network batch. For
     * example, a first page of 20 gives 20, and a following pull of 5 gives 25.
     */
    private int from = 0;
    /**
     * Starts as the intent's "userId" extra and is set to null by refreshHeadDetail when the page
     * turns out to be the viewer's own.
     */
    private String userId;
    private TextView addFriendBtn;

    /**
     * Owner id from the last summary; it stays null until pullIndexInfo succeeds, and until then
     * the comment button only shows a toast.
     */
    private Long indexUserId;
    private TextView desc;
    private View listViewBtn;
    private ImageView headBgImage;

    /**
     * Builds "user-" + viewer openId + "-" + owner id, so each logged-in account gets its own
     * cache. For example, openId "abc" and id "42" give "user-abc-42"; with no user the prefix is
     * empty ("user--42"), and a null id is concatenated as "null".
     */
    private String getQuanziIndexKey(String userId) {
        String dataPrefix = "";
        User user = UserDataMan.getUserDataMan().getUser();
        if (user != null) {
            dataPrefix = user.getOpenId();
        }

        return "user-" + dataPrefix + "-" + userId;
    }

    /**
     * Only this constructor sets `type`; with the no-argument one it stays 1.
     */
    public QuanziIndexActivity(int type) {
        this.type = type;
        list = new ArrayList<QuanziMsg>();
    }

    public QuanziIndexActivity() {
        list = new ArrayList<QuanziMsg>();
    }

    /**
     * Appends the next cache page and advances `from`, then requests up counts for just that page.
     * It then always starts a network pull, using the intent extra rather than the field, which
     * may have been cleared.
     */
    private void loadOldData() {
        List<QuanziMsg> las = QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(
                getQuanziIndexKey(getIntent().getStringExtra("userId")), from, LOAD_SIZE);
        if (las != null && las.size() > 0) {
            refreshPullData(las);
            from += las.size();
        }

        // An empty page means the cache has nothing past `from`, so further load-more is disabled.
        if (las.size() < 1) {
            mListView.setPullLoadEnable(false);
        }

        mListView.stopLoadMore();

        // The returned map is merged into the adapter and the list is redrawn; failures are
        // ignored and the old counts stay.
        QuanziDataMan.getDataMan().pullQuanziMsgUps(las, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }
        });

        onLoad(getIntent().getStringExtra("userId"));
    }

    /**
     * Same as the per-page ups request, but covers every message in `list`, including ones just
     * prepended by a pull.
     */
    private void refreshQuanziMsgUps() {
        QuanziDataMan.getDataMan().pullQuanziMsgUps(list, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Integer> upsMap = (Map<String, Integer>) datas;
                mAdapter.addCommentUps(upsMap);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onLoad(final String userId) {
        QuanziDataMan.getDataMan().pullQuanziMsg(userId, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
                desc.setText("当前列表没有内容");
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onComplete(Object input, Object datas) {
                List<QuanziMsg> las = (List<QuanziMsg>) datas;
                if (las != null) {
                    if (las.size() > 0) {
                        ToastUtils.show("刷新" + las.size() + "条信息");
                    }
                    refreshPullDataAtHead(las);
                    from += las.size();

                    QuanziHSQLDataMan.getDbDataManager().saveActicles(las, getQuanziIndexKey(userId));
                }
                listViewBtn.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
                refreshQuanziMsgUps();
            }
        });
    }

    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null or empty input returns before touching listViewBtn or the adapter.
     */
    public void refreshPullDataAtHead(List<QuanziMsg> las) {
        if (las == null || las.size() < 1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAllAtHead(las);
    }

    /**
     * Unlike the head variant, notifies the adapter itself.
     */
    public void refreshPullData(List<QuanziMsg> las) {
        if (las == null || las.size() < 1) {
            return;
        }
        listViewBtn.setVisibility(View.VISIBLE);
        mAdapter.addAll(las);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanzi_index);

        // Kept in a field because the header buttons below read it when clicked, after
        // refreshHeadDetail may have cleared it.
        userId = getIntent().getStringExtra("userId");
        listViewBtn = findViewById(R.id.noListViewBtn);

        desc = (TextView) findViewById(R.id.desc);

        mListView = (EListView) findViewById(R.id.xListView);
        mAdapter = new QuanziMsgAdapter(this, list);

        headerView = LayoutInflater.from(this)
                .inflate(R.layout.quanzi_head, null);

        userImage = (ImageView) headerView.findViewById(R.id.userImage);
        userName = (TextView) headerView.findViewById(R.id.userName);
        fatienum = (TextView) headerView.findViewById(R.id.fatienum);
        huitienum = (TextView) headerView.findViewById(R.id.huitienum);
        friendnum = (TextView) headerView.findViewById(R.id.friendnum);
        tofriendnum = (TextView) headerView.findViewById(R.id.tofriendnum);
        commentNum = (TextView) headerView.findViewById(R.id.commentNum);

        View myfatieBtn = headerView.findViewById(R.id.myfatieBtn);
        myfatieBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentForwardHelper.toMyCommentActivity(QuanziIndexActivity.this,
                        "audio,radio,baike,book,read,followread,person", userId);
            }
        });

        View toMyfatieBtn = headerView.findViewById(R.id.toMyfatieBtn);
        toMyfatieBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replies are refused whenever an owner id is present; an extra holding the
                // literal text "null" counts as no id.
                if (!TextUtils.isEmpty(userId) && !"null".equalsIgnoreCase(userId)) {
                    ToastUtils.show("不能查看ta的回帖");
                } else {
                    CommentForwardHelper.toToMyCommentActivity(QuanziIndexActivity.this,
                            "audio,radio,baike,book,read,followread,person", userId);
                }
            }
        });

        View myFriendBtn = headerView.findViewById(R.id.myFriendBtn);
        myFriendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toQuanziMyFriendActivity(QuanziIndexActivity.this, userId);
            }
        });

        View hisFriendBtn = headerView.findViewById(R.id.hisFriendBtn);
        hisFriendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QuanziForwardHelper.toQuanziHisFriendActivity(QuanziIndexActivity.this, userId);
            }
        });

        View commentBtn = headerView.findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when nobody is logged in; otherwise it needs the owner id and name
                // that the summary supplies.
                User user = UserDataMan.getUserDataMan().getUser();
                if (user != null) {
                    if (indexUserId != null) {
                        ForwardHelper.toCommentActivity(QuanziIndexActivity.this,
                                indexUserId, userName.getText().toString(), "person");
                    } else {
                        ToastUtils.show("暂未获取主页信息");
                    }
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

        addFriendBtn = (TextView) headerView.findViewById(R.id.addFriendBtn);

        userImage.setOnClickListener(listener);
        userName.setOnClickListener(listener);

        headBgImage = (ImageView) headerView.findViewById(R.id.mainimage);

        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        // The two true flags make the image loader pause during both touch scrolling and fling,
        // which keeps scrolling smooth.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Pull-down refresh on the list is off because the SwipeRefreshLayout below handles
        // refresh through onRefresh.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        TextView titleText = (TextView) findViewById(R.id.titleText);

        if (menuName != null) {
            titleText.setText(menuName);
        }

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);

        Bitmap bitmap = ImageUtils.readBitMap(this, R.drawable.quanzi_head_bg);

        headBgImage.setImageBitmap(bitmap);

        // Fills the header with the logged-in viewer's avatar and nickname until the summary
        // replaces them; with no login the screen closes.
        initUserInfo();
    }

    private void initUserInfo() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，才能看ta的个人主页");
            finish();
        } else {
            if (!TextUtils.isEmpty(user.getHeadImgUrl())) {
                ImageManager.bindCircleImage(userImage, user.getHeadImgUrl(), 1000);
            }

            if (!TextUtils.isEmpty(user.getNickname())) {
                userName.setText(user.getNickname());
            }
        }
    }

    /**
     * A failed request is ignored, so the header keeps whatever it showed before.
     */
    private void pullIndexInfo() {
        QuanziDataMan.getDataMan().pullMyIndex(userId, new HttpModuleHandleListener() {

            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                IndexSummary summary = (IndexSummary) datas;
                if (summary != null) {
                    refreshHeadDetail(summary);
                }
            }
        });
    }

    /**
     * Writes the five counters, then overrides name and photo only when the summary has them. Type
     * 0 means already followed (white label) and type 1 means not followed (colored label); any
     * other type leaves the follow button unchanged and unbound. The colors are ARGB ints with
     * full alpha.
     */
    private void refreshHeadDetail(final IndexSummary summary) {
        fatienum.setText(String.valueOf(summary.getMyCommentCount()));
        huitienum.setText(String.valueOf(summary.getToMyCommentCount()));
        friendnum.setText(String.valueOf(summary.getFriendCount()));
        tofriendnum.setText(String.valueOf(summary.getToFriendCount()));
        commentNum.setText(String.valueOf(summary.getPersonCommentCount()));

        if (!TextUtils.isEmpty(summary.getUserName())) {
            userName.setText(summary.getUserName());
        }
        if (!TextUtils.isEmpty(summary.getUserPhotoUrl())) {
            ImageManager.bindCircleImage(userImage, summary.getUserPhotoUrl(), 1000);
        }

        if (summary.getType() == 0 || summary.getType() == 1) {
            addFriendBtn.setVisibility(View.VISIBLE);
            if (summary.getType() == 0) {
                addFriendBtn.setText("已关注");
                addFriendBtn.setTextColor(0xFFFFFFFF);
            } else {
                addFriendBtn.setText("关注");
                addFriendBtn.setTextColor(0xFFBE1029);
            }
            bindAddFriend(summary);
        }

        indexUserId = summary.getUserId();
        // On the viewer's own page the follow button is hidden and userId is cleared, so the reply
        // button check passes and later calls from this screen pass null as the user id. The posts
        // and their cache key keep the id the page was opened with.
        if (summary.self()) {
            addFriendBtn.setVisibility(View.GONE);
            userId = null;
        }
        UserDataMan.getUserDataMan().bindUser(summary.getSelfUserId());
    }

    /**
     * The listener captures this summary, so a click acts on the type it was bound with. Type 0
     * unfollows and anything else follows; on success pullIndexInfo runs again, which redraws the
     * header and rebinds the listener with the new type. Failures are ignored.
     */
    private void bindAddFriend(final IndexSummary summary) {
        addFriendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (summary.getType() == 0) {
                    QuanziDataMan.getDataMan().deleteFriend(String.valueOf(summary.getUserId()), new HttpModuleHandleListener() {

                        @Override
                        public void onFail(Object input, String msg) {

                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            pullIndexInfo();
                        }
                    });
                } else {
                    QuanziDataMan.getDataMan().addFriend(String.valueOf(summary.getUserId()), new HttpModuleHandleListener() {

                        @Override
                        public void onFail(Object input, String msg) {

                        }

                        @Override
                        public void onComplete(Object input, Object datas) {
                            pullIndexInfo();
                        }
                    });
                }
            }
        });
    }

    /**
     * Page analytics start here and end in onPause, so each visible span is recorded once.
     */
    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("indexfragment"); //统计页面
        if (firstFlag) {
            firstFlag = false;
            loadOldData();

            pullIndexInfo();
        } else {
            // On later resumes the posts are reloaded only when nothing is in `list`, for example
            // after an earlier empty read.
            if (list.size() < 1) {
                loadOldData();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("indexfragment");
    }


    /**
     * Uses the intent extra rather than `userId`, so refresh still targets the page owner after
     * the field is cleared.
     */
    @Override
    public void onRefresh() {
        onLoad(getIntent().getStringExtra("userId"));
        pullIndexInfo();
    }

    /**
     * 加载时的回调
     */
    @Override
    public void onLoadMore() {
        // Reading the next cache page also runs another network pull, through loadOldData.
        loadOldData();
    }
}
