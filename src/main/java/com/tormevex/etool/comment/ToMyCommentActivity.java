/*
 * Lists comments for the logged-in user and lets a tap open the commented item through
 * ForwardHelper. CommentDataMan.listToMyComment fetches them, using the intent's "source" extra.
 * The list field is the adapter's backing data, so the load callback clears and refills it in
 * reverse order and then notifies the adapter. onCreate calls refreshComments before it assigns
 * mSwipeLayout and refreshDrawable, and the callback later touches both of them. Pull-to-refresh
 * calls refreshComments again through onRefresh.
 */
package com.tormevex.etool.comment;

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

import java.util.ArrayList;
import java.util.List;

public class ToMyCommentActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener {
  private SwipeRefreshLayout mSwipeLayout;
  private ImageView refreshDrawable;
  private ListView commentList;

  private AnimationDrawable rocketAnimation;
    private MyCommentAdapter adapter;
    private List<Comment> list = new ArrayList<Comment>();
    private String source;

    private String userId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Setting RESULT_OK first means any later finish reports success to the caller.
    setResult(RESULT_OK);

    // The progress feature must be requested before setContentView adds content; any exception is
    // ignored so the layout still loads.
    try {
      getWindow().requestFeature(Window.FEATURE_PROGRESS);
      getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }catch(Exception e){

    }
    setContentView(R.layout.to_my_comment_list);
      source = getIntent().getStringExtra("source");
      userId = getIntent().getStringExtra("userId");

      commentList = (ListView) findViewById(R.id.commentList);
      adapter = new MyCommentAdapter(this, list);
      commentList.setAdapter(adapter);
      refreshComments();

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes list directly because the adapter was built on that same
                // list.
                Comment c = list.get(position);
                if (c != null) {
                    try {
                        // A NumberFormatException from opening the detail is dropped, so the tap
                        // then does nothing.
                        ForwardHelper.openDetail(c.getTargetId(), c.getSource());
                    }catch(NumberFormatException e){
                    }
                }
            }
        });
    mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    mSwipeLayout.setOnRefreshListener(this);
    mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
        android.R.color.holo_orange_light, android.R.color.holo_red_dark);

    refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
    refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
    // The cast holds only if the refreshdrawable resource is an animation list. Starting and at
    // once stopping it leaves it idle until a load result hides the view.
    rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();
    rocketAnimation.start();
    rocketAnimation.stop();
  }

    public void refreshComments(){
        User user = UserDataMan.getUserDataMan().getUser();
        // With no logged-in user no request goes out, so neither the swipe spinner nor
        // refreshDrawable is reset.
        if (user != null) {
            CommentDataMan.getCommentDataMan().listToMyComment(user.getOpenId(), user.getLoginType(), source, new HttpModuleHandleListener() {

                @Override
                public void onComplete(Object input, Object datas) {
                    // A null result keeps the current list unchanged, but the refresh state below
                    // still ends.
                    List<Comment> comments = (List<Comment>) datas;
                    if (comments != null){
                        // Server returns oldest first; show newest on top
                        list.clear();
                        // Walking from the last index copies in reverse, e.g. server [a, b, c]
                        // becomes [c, b, a].
                        for (int i = comments.size() - 1; i >= 0; i --){
                            list.add(comments.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    mSwipeLayout.setRefreshing(false);
                    refreshDrawable.setVisibility(View.GONE);


                }

                @Override
                public void onFail(Object input, String errorCode) {
                    // Failure only ends the refresh indicators; errors while doing so are ignored.
                    try {
                        mSwipeLayout.setRefreshing(false);
                        refreshDrawable.setVisibility(View.GONE);
                    }catch(Exception e){

                    }
                }

            });
        }
    }

  /**
   * The View parameter fits a layout onClick handler; the method just closes the screen.
   */
  public void loginBack(View v) {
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
