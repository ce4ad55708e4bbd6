/*
 * Screen listing comments from the comment service, newest first, for the signed-in user or, when
 * a userId extra is present, for that user. The list loads on create and on each pull-to-refresh
 * through refreshComments, which refills the shared list in place and notifies the adapter.
 * Tapping a row opens the commented item. Long-pressing one of the user's own comments offers
 * deletion, after which the list reloads.
 */
package com.tormevex.etool.comment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.view.SwDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends EToolActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private ListView commentList;
    private String source ;
    private String userId ;
    private List<Comment> list = new ArrayList<Comment>();
    private MyCommentAdapter adapter;
    private AnimationDrawable rocketAnimation;
    private ImageView refreshDrawable;
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK at once, so the caller receives it however the screen closes.
        setResult(Activity.RESULT_OK);
        // The progress window feature must be requested before setContentView. Any exception here
        // is ignored, and the screen loads without it.
        try {
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow()
                    .setFeatureInt(Window.FEATURE_PROGRESS,
                            Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.my_comment_list);
        // A null userId means the signed-in user's own comments; it also gates deletion below.
        source = getIntent().getStringExtra("source");
        userId = getIntent().getStringExtra("userId");
        commentList = (ListView) findViewById(R.id.commentList);
        // The adapter is given the same list instance that refreshComments clears and refills, so
        // that field must not be reassigned.
        adapter = new MyCommentAdapter(this, list);
        commentList.setAdapter(adapter);
        refreshComments();

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Comment comment = list.get(position);
                if(comment != null) {
                    try {
                        // A NumberFormatException from opening the detail is swallowed, leaving
                        // the user on this list.
                        ForwardHelper.openDetail(comment.getTargetId(), comment.getSource());
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                final Comment comment = list.get(position);
                // Only the user's own comments (no other userId given) may be deleted
                if (comment != null && userId == null) {
                    SwDialog deleteDialog = new SwDialog(MyCommentActivity.this, "删除操作",
                            "你确定要删除此评论吗?");
                    deleteDialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            deleteComment(comment);
                        }
                    });
                    deleteDialog.show();
                    // Handled, so the press does not also open the comment when released
                    return true;
                }

                return false;
            }

        });


        // Pulling down calls onRefresh, which reloads the list.
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);

        // The refresh drawable's animation is started and stopped at once; the view is hidden when
        // a load completes or fails.
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        rocketAnimation = (AnimationDrawable) refreshDrawable
                .getBackground();
        rocketAnimation.start();
        rocketAnimation.stop();

    }

    public void deleteComment(final Comment comment) {
        // Success reloads the whole list instead of removing the row locally; failure does
        // nothing.
        CommentDataMan.getCommentDataMan().deleteComment(String.valueOf(comment.getId()), new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object input, Object datas) {
                refreshComments();
            }

            @Override
            public void onFail(Object input, String msg) {
            }
        });
    }

    public void refreshComments(){
        // Nothing loads when no user is signed in, and the refresh indicators are then left as
        // they are.
        User user = UserDataMan.getUserDataMan().getUser();
        if(user != null) {
            CommentDataMan.getCommentDataMan().listMyComment(user.getOpenId(), user.getLoginType(), source, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object input, Object datas) {
                    // A null result leaves the current rows unchanged, but the refresh indicators
                    // are cleared either way.
                    List<Comment> comments = (List<Comment>) datas;
                    if (comments != null) {
                        list.clear();
                        // Newest first
                        for (int i = comments.size() - 1; i >= 0; i--) {
                            list.add(comments.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    mSwipeLayout.setRefreshing(false);
                    refreshDrawable.setVisibility(View.GONE);
                }

                @Override
                public void onFail(Object input, String msg) {
                    // The cleanup on failure is wrapped, so an exception here cannot escape the
                    // callback.
                    try {
                        mSwipeLayout.setRefreshing(false);
                        refreshDrawable.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            },userId);
        }
    }

    @Override
    public void loginBack(View view) {
        // The back control just closes the screen.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }
}
