/*
 * Lists follow-read sentences and plays their audio one at a time. playMap marks the position
 * being played and playIndex remembers it. selectPlay sets both, starts the audio, scrolls to the
 * row and redraws; stopPlay clears the mark and stops FollowReadDataMan. The playing row is drawn
 * in blue with its operate bar shown. Tapping a row or its play button toggles play, and the
 * record and count buttons stop playback and open the detail screen.
 */
package com.tormevex.etool.readfollow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowReadAdapter extends ArrayAdapter<FollowRead> {

    private ListView mListView;
    private View lastOperateBar;
    /**
     * Holds at most one entry, because selectPlay clears the map before putting the new position.
     */
    private Map<Integer, Boolean> playMap = new HashMap<>();

    class ViewHolder {
        TextView content, cnContent;
        ImageView playBtn, recordBtn;
        TextView followReadNumText;
        TextView orderText;
        View topSeparator;
        View operateBar;
    }

    private List<FollowRead> items;

    public FollowReadAdapter(Context context, List<FollowRead> items, ListView mListView) {
        // The base adapter is given no list; count and items come from the items field, so changes
        // to that list need notifyDataSetChanged to show.
        super(context, 0);
        this.items = items;
        this.mListView = mListView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Starts at 0 and changes only when selectPlay finds an item at the requested position.
     */
    private int playIndex = 0;

    public int getPlayIndex() {
        return playIndex;
    }

    @Override
    public FollowRead getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public View createView(final int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.followread_row, parent, false);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Real rows get type 1. Out-of-range positions get -1, which is AdapterView's ignore type,
        // so those views are never recycled.
        return position >= 0 && position < getCount() ? 1 : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position must be within items, because followRead is used below without a null check.
        final FollowRead followRead = getItem(position);

        // A holder is built only for newly inflated rows; recycled rows keep theirs in the tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            final ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.cnContent = (TextView) convertView.findViewById(R.id.cnContent);

                holder.recordBtn = (ImageView) convertView.findViewById(R.id.recordBtn);
                holder.playBtn = (ImageView) convertView.findViewById(R.id.playBtn);
                holder.followReadNumText = (TextView) convertView.findViewById(R.id.followReadNumText);

                holder.orderText = (TextView) convertView.findViewById(R.id.orderText);

                holder.operateBar = convertView.findViewById(R.id.operateBar);

                FontUtils.populateRobotLight(holder.content);
                FontUtils.populateRobotLight(holder.cnContent);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            if (!TextUtils.isEmpty(followRead.getContent())) {
                holder.content.setText(followRead.getContent());
            }

            if (!TextUtils.isEmpty(followRead.getCnContent())) {
                holder.cnContent.setText(followRead.getCnContent());
            }

            // Listeners are set again on every bind so they capture this position and item, not
            // those of whichever row first created the view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isPlaying(position)) {
                        selectPlay(position);
                    }else{
                        stopPlay();
                    }
                }
            });

            holder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isPlaying(position)) {
                        selectPlay(position);
                    }else{
                        stopPlay();
                    }
                }
            });

            holder.recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowReadDataMan.getDataMan().stop();
                    FollowReadDetailActivity.open(followRead, getContext());
                }
            });

            holder.followReadNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowReadDataMan.getDataMan().stop();
                    FollowReadDetailActivity.open(followRead, getContext());
                }
            });

            if(isPlaying(position)){
                holder.content.setTextColor(0xff01a7f1);
                holder.cnContent.setTextColor(0xff01a7f1);
                holder.playBtn.setImageResource(R.drawable.followplaybtn);
                holder.operateBar.setVisibility(View.VISIBLE);
            }else{
                holder.content.setTextColor(0xff191919);
                holder.cnContent.setTextColor(0xff808080);
                holder.playBtn.setImageResource(R.drawable.followpausebtn);
                holder.operateBar.setVisibility(View.GONE);
            }

            // Null and zero both show "0人跟读"; a count of 5 shows "5人跟读".
            if (followRead.getCommentNum() != null && followRead.getCommentNum() > 0) {
                holder.followReadNumText.setVisibility(View.VISIBLE);
                holder.followReadNumText.setText(followRead.getCommentNum() + "人跟读");
            } else {
                holder.followReadNumText.setVisibility(View.VISIBLE);
                holder.followReadNumText.setText("0人跟读");
            }

            if (holder.orderText != null) {
                // Shows a 1-based order, so position 0 reads "1".
                holder.orderText.setText(String.valueOf(position + 1));
            }
        }
        return convertView;
    }

    /**
     * Wraps to the first item after the last. With 3 items and playIndex 2, it calls
     * selectPlay(0), which resets playIndex to 0.
     */
    public void playNext() {
        if (playIndex < items.size() - 1) {
            ++playIndex;
            selectPlay(playIndex);
        } else {
            selectPlay(0);
        }
    }

    /**
     * Wraps to the last item before the first. With 3 items at index 0 it plays index 2; on an
     * empty list selectPlay(-1) finds no item, so nothing plays.
     */
    public void playPrev() {
        if (playIndex > 0) {
            --playIndex;
            selectPlay(playIndex);
        } else {
            selectPlay(items.size() - 1);
        }
    }

    public void restartPlay(){
        selectPlay(playIndex);
    }

    public void selectPlay(int position) {
        // The mark is replaced before the item check, so a position with no item still drops the
        // old mark, though no playback or redraw follows.
        playMap.clear();
        playMap.put(position, true);
        FollowRead followRead = getItem(position);
        if (followRead != null) {
            playIndex = position;
            play(followRead);
            // Scrolls the row into view, then redraws so the highlight and operate bar move to it.
            mListView.smoothScrollToPosition(position);
            notifyDataSetChanged();
        }
    }

    public void stopPlay(){
        playMap.clear();
        FollowReadDataMan.getDataMan().stop();
        notifyDataSetChanged();
    }


    private boolean isPlaying(int position){
        Boolean isPlaying = playMap.get(position);
        // A position with no entry counts as not playing.
        return isPlaying == null ? false : isPlaying;
    }

    /**
     * Stops ListenMgr and releases RadioMgr first, so only the follow-read audio plays.
     */
    private void play(FollowRead followRead) {
        if (ListenMgr.isPlaying()) {
            ListenMgr.stop();
        }

        if (RadioMgr.isPlaying()) {
            RadioMgr.release();
        }

        // On load, the downloaded file's local path is played by FollowReadDataMan. On failure a
        // network toast is shown and nothing plays, while the row stays marked as playing.
        FollowReadDownloadMgr.loadAudio(followRead.getSpeakUrl(), new FollowReadDownloadMgr.AudioLoadListener() {
            @Override
            public void load(String path, String url) {
                FollowReadDataMan.getDataMan().startMediaPlayer(path);
            }

            @Override
            public void fail(String error, String url) {
                ToastUtils.show("读取数据失败，请检查网络");
            }
        });
    }

    /**
     * Replaces the ListView that selectPlay scrolls.
     */
    public void setList(ListView mListView) {
        this.mListView = mListView;
    }
}
