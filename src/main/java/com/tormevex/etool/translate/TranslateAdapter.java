/*
 * Binds a list of Translate records to rows of a BaseAdapter, inflating one translate_item layout
 * per row and reusing it through a ViewHolder kept as the view's tag. For each row, getView fills
 * in a relative timestamp, the original content, the translated meaning, an optional
 * recorded-audio player and an optional image, hiding every part whose data is missing. Tapping
 * the read button builds a dictionary voice URL from the meaning and hands it to playVoice, which
 * starts playback through AudioMgr. When the content is a single English word, the word button
 * also opens WordBookDetailActivity for it.
 */
package com.tormevex.etool.translate;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBookDetailActivity;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TranslateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Backing list, held by reference rather than copied; every adapter call reads it by position,
     * so changes the caller makes to it appear on the next refresh.
     */
    private List<Translate> list;
    private Context context;
    private User user = UserDataMan.getUserDataMan().getUser();

    public TranslateAdapter(Context context,
                         List<Translate> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so an id does not follow a record that moves in the
        // list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Rows are recycled, so every branch below sets visibility and listeners both ways; a row left
     * untouched on one path would keep the state of whichever record it showed before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final Translate bean = list.get(position);
        ViewHolder holder;
        // Inflation and the findViewById lookups happen only for a fresh row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.translate_item,
                    parent, false);

            holder.commentItemImg = (ImageView) convertView.findViewById(R.id.commentItemImg);
            holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
            holder.commentItemContent = (TextView) convertView.findViewById(R.id.commentItemContent);
            holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
            holder.readBtn = (ImageView) convertView.findViewById(R.id.readBtn);
            holder.moreBtn = (ImageView) convertView.findViewById(R.id.more);
            holder.wordBtn = convertView.findViewById(R.id.wordBtn);
            holder.player = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
            holder.translateText = (TextView) convertView.findViewById(R.id.translateText);

            // The fonts are applied once here because the holder's views stay with the row for as
            // long as it is recycled.
            FontUtils.populateRobotLight(holder.commentItemContent);
            FontUtils.populateRobotLight(holder.translateText);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row gets the same fixed avatar URL, bound as a circle with the size argument 100.
        ImageManager.bindCircleImage(holder.commentItemImg, "http://img.example/default_avatar.png", 100);

        // Relative time: hours ago today, "yesterday", otherwise the date
        long time = bean.getCreateTime();
        Date d = new Date(time);
        Date today = new Date();
        String timeText;
        // On the same calendar day the elapsed whole hours come from integer division. For
        // example, 9,000,000 ms / 3,600,000 gives 2, and anything under one hour falls to the
        // "just now" text.
        if (TimeUtil.isTheDay(d, today)) {
            long interval = today.getTime() - time;
            if (interval / (3600 * 1000) > 0) {
                timeText = interval / (3600 * 1000) + "小时前";
            } else {

                timeText = "刚刚";
            }
        } else if (TimeUtil.isTheDay(time + 24 * 3600 * 1000, today)) {
            // Reached when adding one day (86,400,000 ms) to the creation time lands on today. For
            // example, 23:00 yesterday plus one day is 23:00 today.
            timeText = "昨天";
        } else {
            // Older records show year-month-day; Locale.ENGLISH keeps the digits ASCII whatever
            // the device locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            timeText = df.format(d);

        }
        holder.commentItemTime.setText(timeText);

        // Empty or null content removes the view entirely with GONE, so it takes no space in the
        // row.
        if (TextUtils.isEmpty(bean.getContent())) {
            holder.commentItemContent.setVisibility(View.GONE);
        } else {
            holder.commentItemContent.setVisibility(View.VISIBLE);
            holder.commentItemContent.setText(bean.getContent());
        }

        // This runs on every bind and overrides the typeface set by populateRobotLight at
        // inflation.
        holder.commentItemContent.setTypeface(EToolApplication.getRobotTypeFace(), Typeface.NORMAL);

        String speakRUrl = bean.getSpeakUrl();
        // The player appears only for a non-empty speak URL longer than 10 characters; shorter
        // values are treated as absent.
        if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.length() > 10) {
            holder.player.setVisibility(View.VISIBLE);
            // Integer division by 1000, so a speak time of 4500 gives a length of 4.
            holder.player.setAudioLength(bean.getSpeakTime() / 1000);
            holder.player.setAudio(bean.getSpeakUrl(), true);
        } else {
            holder.player.setVisibility(View.GONE);
        }

        // The image is shown only when its URL starts with "http", which also covers "https".
        if (!TextUtils.isEmpty(bean.getImgUrl()) && bean.getImgUrl().startsWith("http")) {
            holder.mainimage.setVisibility(View.VISIBLE);
            ImageManager.bindImage(holder.mainimage, bean.getImgUrl());
        } else {
            holder.mainimage.setVisibility(View.GONE);
        }

        try {
            // Rows with no meaning hide the translation view rather than show an empty line.
            if (!TextUtils.isEmpty(bean.getMeans())) {
                holder.translateText.setText(bean.getMeans());
                holder.translateText.setVisibility(View.VISIBLE);
            } else {
                holder.translateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // The read button speaks the translation (means), not the original content, URL-encoded
        // as UTF-8. A translation holding Chinese characters adds the le=chn parameter.
        holder.readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TranslateDataMan.isChinese(bean.getMeans())) {
                    playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getMeans()) + "&type=2&le=chn");
                } else {
                    playVoice("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(bean.getMeans()) + "&type=2");
                }
            }
        });

        // isEngWord passes only content made entirely of letters and hyphens. Otherwise the
        // listener is cleared, so a recycled row cannot open the word of the record it showed
        // earlier.
        if (TranslateDataMan.isEngWord(bean.getContent())) {
            holder.wordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's bean, so each bind attaches a listener for
                    // the record currently shown.
                    WordBookDetailActivity.open( bean.getContent(), context);
                }
            });
            holder.moreBtn.setVisibility(View.VISIBLE);
        } else {
            holder.wordBtn.setOnClickListener(null);
            holder.moreBtn.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Synchronized on the adapter instance. An empty URL, or one not starting with "http", is
     * ignored; otherwise a "pronouncing" toast is shown before playback is handed to AudioMgr.
     */
    public synchronized void playVoice(String voiceUrl) {
        if (!TextUtils.isEmpty(voiceUrl) && voiceUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(voiceUrl,
                    new AudioMgr.SuccessListener() {

                        @Override
                        public void success() {
                        }

                        @Override
                        public void playover() {
                        }
                    });
        }
    }

    /**
     * Caches a row's child views after the first lookup, so later binds of a recycled row skip
     * findViewById.
     */
    private final class ViewHolder {
        public ImageView commentItemImg;
        public TextView commentItemTime;
        public TextView commentItemContent;
        public TextView translateText;
        public ImageView mainimage;
        public ImageView readBtn;
        public ImageView moreBtn;
        public View wordBtn;

        public PublishAudioPlayer player;
    }

}
