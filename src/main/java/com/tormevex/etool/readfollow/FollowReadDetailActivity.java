/*
 * Shows one follow-read item: its text, an audio player for its speech, its source, and the latest
 * comments in a list with pull-to-refresh, plus a panel for posting a recorded reply. Opening by
 * id first fetches the detail, then starts this screen with the FollowRead passed in the Intent.
 * onCreate builds the header and list, and initPlayer runs there and again on the first onResume,
 * each run loading comments and their count. Tapping a comment sends a message through handler
 * that marks the next post as a reply to that comment; doReply then builds a Comment, postComments
 * uploads any image or audio on a background thread, and postBean sends the comment and appends it
 * to the list.
 */
package com.tormevex.etool.readfollow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.EToolUtils;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishFollowReadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowReadDetailActivity extends EToolActivity implements
        IReplyListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView commentList;
    private FollowReadCommentAdapter adapter;
    /**
     * Backs the adapter; refreshComments replaces its contents, postBean appends to it, and
     * handler indices point into it.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private TextView contentText;
    private FollowRead news;
    private PublishFollowReadView publishView = null;
    private String comment = "";
    private File mainImage = null;
    private File audio = null;
    private PublishAudioPlayer player;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;
    private File image;
    private RelativeLayout headview;
    private TextView source, commentText;
    private View fayinContainer, allCommentBtn;
    /**
     * Holds the number of files being uploaded; a value above zero blocks a new post until the
     * upload thread sets it back to 0.
     */
    protected int uploadCount = 0;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Both a null detail and a request failure end in the same failure toast without opening the
     * screen.
     */
    public static void open(String id, final Context context) {

        FollowReadDataMan.getDataMan().detailFollowRead(id,
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object datas) {

                        FollowRead news = (FollowRead) datas;

                        if (news != null) {
                            FollowReadDetailActivity.open(news, context);
                        } else {
                            ToastUtils.show("获取数据失败");
                        }
                    }

                    @Override
                    public void onFail(Object input, String errorMsg) {
                        ToastUtils.show("获取数据失败");
                    }
                });

    }

    public static void open(FollowRead news, Context context) {
        if (news == null || context == null)
            return;
        Intent intent = new Intent(context, FollowReadDetailActivity.class);
        intent.putExtra("news", news);
        // NEW_TASK lets a non-Activity context such as an application context start the screen;
        // from an Activity it is started for a result with request code 0 and a custom transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is set to OK up front, so the caller always gets RESULT_OK when this screen
        // closes.
        setResult(RESULT_OK);

        try {
            // Window features must be requested before setContentView, which is why this comes
            // first; a failure here is ignored and the screen works without the progress bar.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);
        } catch (Exception e) {
        }


        news = (FollowRead) getIntent().getSerializableExtra("news");

        setContentView(R.layout.followread_detail);


        headview = (RelativeLayout) LayoutInflater.from(FollowReadDetailActivity.this).inflate(R.layout.followread_detail_head,
                null);

        contentText = (TextView) headview.findViewById(R.id.contentText);
        player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
        source = (TextView) headview.findViewById(R.id.source);
        allCommentBtn = headview.findViewById(R.id.allCommentBtn);
        commentText = (TextView) headview.findViewById(R.id.commentText);
        fayinContainer = headview.findViewById(R.id.fayinContainer);

        FontUtils.populateRobotLight(contentText);
        FontUtils.populateRobotLight(source);
        FontUtils.populateRobotLight(commentText);

        commentList = (ListView) findViewById(R.id.commentList);


        adapter = new FollowReadCommentAdapter(FollowReadDetailActivity.this, list, handler);

        adapter.setFollowRead(news);

        // The header is added before setAdapter so it sits above the comment rows, which shifts
        // every list position by the header count.
        commentList.addHeaderView(headview);

        commentList.setAdapter(adapter);

        contentText.setText(news.getContent());

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                int count = commentList.getHeaderViewsCount();
                // Turns a list position into an index into list; with one header, tapping position
                // 3 gives comment index 2, and tapping the header gives -1.
                position -= count;
                handler.sendMessage(handler.obtainMessage(10, position));
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        publishView = (PublishFollowReadView) findViewById(R.id.comment_view);
        publishView.setReplyListener(FollowReadDetailActivity.this);
        image = new File(PublishUtils.getExternalTempPath(this),
                PublishUtils.getRandomFileName());

        publishView
                .setAudioRecorderActionListener(new IAudioRecorderActionListener() {

                    @Override
                    public void onRecordStart() {

                    }

                    @Override
                    public void onRecordStop() {
                        RecognitionDataMan.getDataMan().stopAudioRecord();
                    }

                    @Override
                    public void onAudioDelete() {

                    }
                });


        initPlayer();
    }


    private void initPlayer() {
        // The source label combines the type label with the title of the originating article;
        // tapping it opens that article.
        String souceType = EToolUtils.getTypeLabel(news.getSource());
        source.setText("来源：" + souceType + "  " + news.getFromTitle());
        String spkUrl = news.getSpeakUrl();
        // The startsWith check also accepts https URLs. Otherwise the fallback speech URL is built
        // from the item text, URL-encoded.
        if (TextUtils.isEmpty(spkUrl) || !spkUrl.startsWith("http")) {
            spkUrl = "http://dict.youdao.com/dictvoice?le=eng&audio="
                    + Uri.encode(news.getContent());
        }
        Integer speakTime = news.getSpeakTime();
        if (speakTime == null || speakTime == 0)
            speakTime = 12;

        // speakTime is taken as milliseconds and divided with integer division, so 4500 gives 4.
        player.setAudioLength(speakTime / 1000);
        player.setAudio(spkUrl, true);

        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.openDetail(news.getFromId(), news.getSource());
            }
        });

        allCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowReadForwardHelper
                        .toFollowReadCommentActivity(FollowReadDetailActivity.this, news);
            }
        });
        refreshComments();
        refreshCommentNum();
    }

    public void refreshComments() {

        CommentDataMan.getCommentDataMan().listLastestComment(news.getId(),
                "followread", new HttpModuleHandleListener() {

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // A null result leaves the current list untouched, but the refresh spinner
                        // is stopped either way.
                        List<Comment> comments = (List<Comment>) datas;

                        if (comments != null) {
                            list.clear();
                            list.addAll(comments);
                            adapter.notifyDataSetChanged();
                        }

                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFail(Object input, String errorMsg) {
                        try {
                            mSwipeLayout.setRefreshing(false);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    private void refreshCommentNum() {
        CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(),
                "followread", new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object datas) {
                            // The result is taken as the count string and shown inside the label;
                            // a failure leaves the label unchanged.
                            String count = (String) datas;
                            commentText.setText("查看其他人的跟读（" + count + "）");
                    }

                    @Override
                    public void onFail(Object input, String errorMsg) {

                    }
                });
    }

    /**
     * Message 10 carries a comment index; isReply and position are set even when the index is out
     * of range, but the posting panel opens only for a valid index.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                isReply = true;
                position = (Integer) msg.obj;
                if (position < list.size() && position >= 0)
                    publishView.showComment();

            }
        }

    };

    public void postComments(final Comment bean) {
        if (uploadCount > 0) {
            ToastUtils.show("请稍后再评论");
            return;
        }

        uploadCount = 0;

        // Files are packed in a fixed order, image first and audio second; the server names its
        // results file0 and file1 in that order.
        final File[] files = new File[2];

        if (!TextUtils.isEmpty(bean.getImgUrl())) {
            final String imgUrl = bean.getImgUrl();
            files[uploadCount++] = new File(imgUrl);
        }

        if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
            final String speak = bean.getSpeakUrl();
            files[uploadCount++] = new File(speak);
        }

        if (uploadCount > 0) {
            try {
                final Map<String, String> map = new HashMap<String, String>();
                map.put("userId", bean.getFromId());

                // The upload runs off the main thread; once it succeeds, the returned URLs replace
                // the local paths in bean and postBean is posted back to the main thread through
                // handler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            String response = FileUploadUtil
                                    .uploadSubmit(
                                            "http://files.example/filesystem/file.s",
                                            map, files);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("code");
                            // Any code other than "200" counts as a failed upload, and the comment
                            // is not sent.
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                                ToastUtils.show(failTips);
                            } else {
                                uploadCount = 0;
                                if (!TextUtils.isEmpty(bean.getImgUrl())) {
                                    String imgUrl = jsonObject.optString("file0");
                                    bean.setImgUrl(imgUrl);
                                }
                                if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
                                    // the audio is the second file when an image was uploaded too
                                    String speakUrl = jsonObject.optString("file1");
                                    if (TextUtils.isEmpty(speakUrl)) {
                                        speakUrl = jsonObject.optString("file0");
                                    }
                                    bean.setSpeakUrl(speakUrl);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postBean(bean);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uploadCount = 0;
                        }
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no image or audio to upload, the comment is sent at once.
            postBean(bean);
        }
    }

    /**
     * On success the comment is appended locally without reloading from the server, and the
     * follow-read is kept in the signed-in user's follow-reads.
     */
    private void postBean(final Comment bean) {
        CommentDataMan.getCommentDataMan().addComment(bean,
                new HttpModuleHandleListener() {
                    @Override
                    public void onComplete(Object input, Object datas) {
                        FollowReadHSQLDataMan.getDbDataManager().saveFollowRead(
                                UserDataMan.getUserDataMan().getUser().getOpenId(), news);
                        list.add(bean);
                        adapter.notifyDataSetChanged();
                        commentList.setSelection(130);
                        publishView.clean();
                        ToastUtils.show(tips);
                    }

                    @Override
                    public void onFail(Object input, String errorMsg) {
                        ToastUtils.show(failTips);
                    }
                });

    }

    private void publishComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        final Comment bean = new Comment();
        bean.setSource("followread");
        bean.setContent(comment);
        bean.setTranslateText(publishView.getTranslateText());
        bean.setTargetId(String.valueOf(news.getId()));
        bean.setFromId(String.valueOf(user.getUserId()));
        bean.setFromLabel(user.getNickname());
        bean.setCreateTime(new Date().getTime());
        bean.setContentType(1);
        // A target of "0" marks a top-level comment, unlike replyComment, which targets the chosen
        // comment's id.
        bean.setToTargetId("0");
        bean.setFromImgUrl(imgUrl);

        if (audio != null) {
            // Local paths are stored here; postComments uploads these files and swaps in the
            // server URLs before the comment is sent.
            bean.setSpeakTime(time);
            bean.setSpeakUrl(audio.getAbsolutePath());
        }
        if (mainImage != null) {
            bean.setImgUrl(mainImage.getAbsolutePath());
        }

        postComments(bean);
    }

    private void replyComment() {
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null) {
            ToastUtils.show("请先登录，在发表评论");
            return;
        }
        String imgUrl = user.getHeadImgUrl();
        final Comment bean = new Comment();
        bean.setContent(comment);
        bean.setSource("followread");
        bean.setTranslateText(publishView.getTranslateText());
        bean.setTargetId(String.valueOf(news.getId()));
        bean.setFromId(String.valueOf(user.getUserId()));
        bean.setFromLabel(user.getNickname());
        String toTargetId;
        // The reply is dropped silently when position no longer points into list, for example
        // after a refresh shrank it.
        if (position < 0 || list == null || position >= list.size())
            return;
        toTargetId = String.valueOf(list.get(position).getId());
        bean.setContentType(1);
        bean.addReplyCount();
        bean.setCreateTime(new Date().getTime());
        bean.setToTargetId(toTargetId);
        bean.setFromImgUrl(imgUrl);

        if (audio != null) {
            bean.setSpeakTime(time);
            bean.setSpeakUrl(audio.getAbsolutePath());
        }
        if (mainImage != null) {
            bean.setImgUrl(mainImage.getAbsolutePath());
        }

        postComments(bean);

    }

    @Override
    public void loginBack(View view) {
        this.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the post panel is visible any key only hides it, and super is skipped, so back
        // closes the panel rather than the screen.
        if (publishView.isPostPanelVisible()) {
            publishView.hidePostPanel();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per instance: it records the transfer statistic, and any failure there is
        // ignored, then runs initPlayer a second time.
        if (isFirst) {
            isFirst = false;
            try {
                TataDataMan.getDataMan().transferStat(String.valueOf(news.getId()), news.getSource());
            } catch (Exception e) {
            }
            initPlayer();
        }
    }

    private boolean isFirst = true;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A camera shot is cropped in place into image; a gallery pick is cropped from its
                // Uri into the same file. The crop result itself falls to default and does nothing
                // here.
                case REQUEST_CAMERA:
                    PublishUtils.cropImage(this, image.getAbsolutePath(),
                            image.getAbsolutePath(), REQUEST_CROP);
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null)
                        PublishUtils.cropImage(this, data.getData(),
                                image.getAbsolutePath(), REQUEST_CROP);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * isReply and position are set by handler and read by doReply and replyComment; tips and
     * failTips hold the toast texts for whichever post is in progress.
     */
    private boolean isReply;
    private long time;
    private int position;
    private String tips;
    private String failTips;

    @Override
    public void doReply() {
        audio = publishView.getAudio();
        time = publishView.getAudioLength();
        // A post needs recorded audio; without it only a toast is shown and nothing is sent.
        if (audio == null) {
            ToastUtils.show("评论为空");
        } else {
            publishView.minimize();
            if (isReply) {
                tips = "回复成功";
                failTips = "回复失败";
                replyComment();
                // isReply is cleared after a reply is sent, so the next post is a top-level
                // comment unless another comment is tapped.
                isReply = false;
            } else {
                tips = "发布成功";
                failTips = "发布失败";
                publishComment();
            }
        }
    }

    @Override
    public void onDisplayStatusChanged(int visibility) {

    }

    @Override
    public void onRefresh() {
        refreshComments();
        refreshCommentNum();
    }
}
