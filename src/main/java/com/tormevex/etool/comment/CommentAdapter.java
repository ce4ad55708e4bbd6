/*
 * Binds a list of Comment objects to recycled rows of the followcomment_item layout for a
 * ListView. getView looks up a row's child views once, through a ViewHolder kept in the row tag.
 * It then fills the avatar, nickname, a relative time label, the text, optional audio and image, a
 * translation or follow-read score area, and a like toggle. Like state is read from and written to
 * the CommentDataMan singleton, which stores it locally and also reports it to the server. Calling
 * setFollowRead before rows are drawn switches the translation area into scoring mode.
 */
package com.tormevex.etool.comment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.quanzi.QuanziUtils;
import com.tormevex.etool.readfollow.FollowReadUtils;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list read by position for the count and for each row, so callers must call
     * notifyDataSetChanged after changing it.
     */
    private List<Comment> list;
    private Context context;
    /**
     * When non-empty, rows with audio and translation text are scored against this text. When
     * empty or null, the plain translation text is shown instead.
     */
    private String followRead;

    /**
     * Keeps the given list reference, not a copy, along with a LayoutInflater from the context for
     * building rows.
     */
    public CommentAdapter(Context context, List<Comment> list, Handler handler) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setFollowRead(String followRead){
        this.followRead = followRead;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with a comment when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int pos) {
        return 1;
    }

    @Override
    public View getView(int pos, View converView, ViewGroup parent) {
        final Comment bean = list.get(pos);
        ViewHolder holder;
        // Only a freshly inflated row looks up its children and sets fonts. A recycled row reuses
        // the holder in its tag, so every field below must be reset on each bind, or the previous
        // comment's state shows through.
        if (converView == null) {
            holder = new ViewHolder();
            converView = inflater.inflate(R.layout.followcomment_item, parent, false);
            holder.commentItemImg = (ImageView) converView.findViewById(R.id.commentItemImg);
            holder.commentNickname = (TextView) converView.findViewById(R.id.commentNickname);
            holder.commentItemTime = (TextView) converView.findViewById(R.id.commentItemTime);
            holder.commentItemContent = (TextView) converView.findViewById(R.id.commentItemContent);
            holder.mainimage = (ImageView) converView.findViewById(R.id.mainimage);
            holder.player = (PublishAudioPlayer) converView.findViewById(R.id.fayin);
            holder.zanImage = (ImageView) converView.findViewById(R.id.zanimage);
            holder.zanText = (TextView) converView.findViewById(R.id.zanText);
            holder.playContainer = converView.findViewById(R.id.playContainer);
            holder.translateBtn = (ImageView) converView.findViewById(R.id.fanyiBtn);
            holder.translateText = (TextView) converView.findViewById(R.id.translateText);
            holder.translateSource = (TextView) converView.findViewById(R.id.translateSource);
            holder.scoresText = (TextView) converView.findViewById(R.id.scoresText);
            FontUtils.populateRobotLight(holder.commentNickname);
            FontUtils.populateRobotLight(holder.commentItemContent);
            FontUtils.populateRobotLight(holder.translateText);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        // Only a URL starting with http, which includes https, is loaded as a circular avatar.
        // Anything else, including null or empty, falls back to the default head image.
        if (!TextUtils.isEmpty(bean.getFromImgUrl()) && bean.getFromImgUrl().startsWith("http")) {
            ImageManager.bindCircleImage(holder.commentItemImg, bean.getFromImgUrl(), 100);
        } else {
            holder.commentItemImg.setImageResource(R.drawable.dhead);
        }
        holder.commentNickname.setText(bean.getFromLabel());

        // Both the name and the avatar are wired through QuanziUtils with the author's id.
        QuanziUtils.bindToQuanziIndex(holder.commentNickname, context, bean.getFromId());
        QuanziUtils.bindToQuanziIndex(holder.commentItemImg, context, bean.getFromId());

        long time = bean.getCreateTime();
        String timeText = null;
        Date d = new Date(time);
        Date today = new Date();
        // On a day matched by TimeUtil.isTheDay, whole hours are shown. For example, 2 h 40 min
        // ago is 9,600,000 ms, which integer-divides to 2 and shows 2 with the hour suffix. Under
        // one hour, or a creation time in the future, gives 0 or less and shows the fixed label
        // instead.
        if (TimeUtil.isTheDay(d, today)) {
            long elapsed = today.getTime() - time;
            if (elapsed / 1000 / 60 / 60 > 0) {
                timeText = elapsed / 1000 / 60 / 60 + "小时前";
            } else {
                timeText = "刚刚";
            }
        } else if (TimeUtil.isTheDay(d.getTime() + 24L * 1000 * 60 * 60, today)) {
            timeText = "昨天";
        } else {
            // Locale.ENGLISH keeps the date format independent of the device locale.
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);
            timeText = simpleDataFormat.format(d);
        }
        holder.commentItemTime.setText(timeText);

        // Empty or null content hides the text view, so no recycled text stays visible.
        if (TextUtils.isEmpty(bean.getContent())) {
            holder.commentItemContent.setVisibility(View.GONE);
        } else {
            holder.commentItemContent.setVisibility(View.VISIBLE);

            holder.commentItemContent.setText(bean.getContent());
            NewsUtils.populateComment(holder.commentItemContent, bean.getContent());
        }
        holder.commentItemContent.setTypeface(EToolApplication.getRobotTypeFace(), Typeface.NORMAL);
        final String speakRUrl = bean.getSpeakUrl();
        // The audio player and its container are shown only for an http URL; the length passed is
        // getSpeakTime() divided by 1000.
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
            holder.player.setVisibility(View.VISIBLE);
            holder.playContainer.setVisibility(View.VISIBLE);
            holder.player.setAudioLength(bean.getSpeakTime() / 1000);
            holder.player.setAudio(bean.getSpeakUrl(), true);
        } else {
            holder.player.setVisibility(View.GONE);
            holder.playContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.getImgUrl()) && bean.getImgUrl().startsWith("http")) {
            holder.mainimage.setVisibility(View.VISIBLE);
            ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
        } else {
            holder.mainimage.setVisibility(View.GONE);
        }

        // Any exception from the follow-read helpers is swallowed, leaving the views with whatever
        // visibility was set before it was thrown.
        try {
            // In follow-read mode, a row is scored only when it has both an http audio URL and
            // translation text; otherwise the translation and score are hidden.
            if (!TextUtils.isEmpty(followRead)) {
                if (TextUtils.isEmpty(bean.getTranslateText())) {
                    holder.translateText.setVisibility(View.GONE);
                    holder.scoresText.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")
                        && !TextUtils.isEmpty(bean.getTranslateText())) {
                    holder.translateText.setVisibility(View.VISIBLE);
                    holder.scoresText.setVisibility(View.VISIBLE);
                    FollowReadUtils.populateReads(holder.translateText, bean.getTranslateText(), followRead);
                    // The number from markReadScores is shown with a fixed suffix.
                    holder.scoresText.setText(FollowReadUtils.markReadScores(bean.getTranslateText(), followRead) + "分");
                } else {
                    holder.translateText.setVisibility(View.GONE);
                    holder.scoresText.setVisibility(View.GONE);
                }
            }
            else {
                // Outside follow-read mode the score is always hidden, and the translation text
                // appears only when present.
                holder.translateText.setVisibility(View.GONE);
                holder.scoresText.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(bean.getTranslateText())){
                    holder.translateText.setText(bean.getTranslateText());
                    holder.translateText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        holder.zanText.setText(String.valueOf(bean.getUps()));
        // The anonymous listener can capture only final locals, so the holder's views are copied
        // into final variables.
        final ImageView zanImage = holder.zanImage;
        final TextView zanText = holder.zanText;

        // A new listener is attached on each bind, so it targets this row's comment. Each tap
        // flips the like state read from CommentDataMan. It updates the icon, the colour and the
        // in-memory up count at once, saves the new state locally, then sends the change to the
        // server. For example, a comment with 4 ups goes to 5 on liking and back to 4 on unliking.
        holder.zanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(bean.getId()));
                if (isUps) {
                    zanImage.setImageResource(R.drawable.zan_blur);
                    zanText.setTextColor(0xffaaaaaa);
                    bean.setUps(bean.getUps() - 1);
                    zanText.setText(String.valueOf(bean.getUps()));
                    CommentDataMan.getCommentDataMan().cancelUps(String.valueOf(bean.getId()));
                    CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(bean.getId()));
                } else {
                    zanImage.setImageResource(R.drawable.zan);
                    zanText.setTextColor(0xffbe1029);
                    bean.setUps(bean.getUps() + 1);
                    zanText.setText(String.valueOf(bean.getUps()));
                    CommentDataMan.getCommentDataMan().setUps(String.valueOf(bean.getId()));
                    CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(bean.getId()));
                }
            }
        });
        // Icon and colour are set from the stored like state on every bind, so a recycled row
        // never keeps another comment's state.
        if (CommentDataMan.getCommentDataMan().isUps(String.valueOf(bean.getId()))) {
            zanText.setTextColor(0xffbe1029);
            holder.zanImage.setImageResource(R.drawable.zan);
        } else {
            holder.zanImage.setImageResource(R.drawable.zan_blur);
            zanText.setTextColor(0xffaaaaaa);
        }
        return converView;
    }

    /**
     * Holds the looked-up child views of one inflated row, stored as that row's tag.
     */
    private final class ViewHolder {
        public TextView commentNickname;
        public ImageView commentItemImg;
        public TextView commentItemTime;
        public TextView commentItemContent;
        public ImageView mainimage;
        public PublishAudioPlayer player;
        public View playContainer;
        public ImageView zanImage;
        public TextView zanText;
        public TextView translateText;
        public TextView translateSource;
        public TextView scoresText;
        public ImageView translateBtn;
    }
}
