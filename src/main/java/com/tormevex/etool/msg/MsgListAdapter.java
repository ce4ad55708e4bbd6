/*
 * Renders each message row: sender avatar and name, formatted content, source label, time, an
 * unread marker and a like toggle. The items list is the activity's own list, so after
 * notifyDataSetChanged the adapter shows whatever the activity put there. Like state comes from
 * CommentDataMan, but the displayed like counts live only in this adapter's commentMaps, start at
 * zero and are lost with the adapter. Tapping a row marks the message read in the database and
 * opens its detail through ForwardHelper.
 */
package com.tormevex.etool.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.quanzi.QuanziUtils;
import com.tormevex.etool.util.EToolUtils;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {
    private List<Msg> items;
    private Context context;
    private LayoutInflater inflater;


    public MsgListAdapter(Context context, List<Msg> items) {
        super();
        // The list is kept by reference, not copied; the activity adds and clears items and then
        // notifies.
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Msg getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not identify a message across reloads.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type, any recycled row can be reused for any position.
        return 1;
    }

    /**
     * @param position 在listView 中的位置
     * @return List Item view
     */
    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false so that the ListView attaches the row itself.
        return layoutInflater.inflate(R.layout.msg_new_row, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Msg news = getItem(position);

        // Child views are looked up once per inflated row and cached in a ViewHolder stored as the
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tipIcon = (TextView) convertView.findViewById(R.id.tipIcon);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
                holder.source=(TextView) convertView.findViewById(R.id.source);

                holder.zanText=(TextView) convertView.findViewById(R.id.zanText);
                holder.zanImage=(ImageView) convertView.findViewById(R.id.zanImage);

                holder.commentImage=(ImageView) convertView.findViewById(R.id.commentImage);

                // The font is applied only when the row is created, since recycled rows keep it.
                FontUtils.populateRobotLight(holder.userName);
                FontUtils.populateRobotLight(holder.title);

                convertView.setTag(holder);
            }
        }


        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();


            if (holder.title != null) {
                // The content and audio views are hidden first because a recycled row may still
                // show them from a previous message; the title is shown again only when the
                // message has content.
                holder.title.setVisibility(View.GONE);
                holder.fayin.setVisibility(View.GONE);
                try {

                    if (news.getContent() != null) {
                        holder.title.setText(news.toFormatContent());
                        holder.title.setVisibility(View.VISIBLE);
                    }

					if(holder.commentImage!=null){
						holder.commentImage.setVisibility(View.GONE);
					}


                    // The liked state is keyed by the message id as a string, so id 42 becomes
                    // "42".
                    boolean isUps=CommentDataMan.getCommentDataMan().isUps(String.valueOf(news.getId()));
                    if(isUps){
						holder.zanImage.setImageResource(R.drawable.zan);
						holder.zanText.setTextColor(0xffBE1029);
                    }else{
						holder.zanImage.setImageResource(R.drawable.zan_blur);
						holder.zanText.setTextColor(0xffAAAAAA);
                    }

					// The shown count comes from commentMaps rather than the server, so it starts
					// at "0" for every message.
					holder.zanText.setText(getUps(news.getId()));


					// These final copies let the click listener update this row's views; the
					// listener is replaced on each bind, so it always targets the message
					// currently bound.
					final ImageView zanImage=holder.zanImage;
					final TextView zanText=holder.zanText;
					holder.zanImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The state is read again at click time so that repeated taps
							// alternate. A message that is not liked and has no count goes to 1
							// and liked; a second tap takes it back to 0 and not liked.
							boolean isUps=CommentDataMan.getCommentDataMan().isUps(String.valueOf(news.getId()));
							if(isUps){
								zanImage.setImageResource(R.drawable.zan_blur);
								zanText.setTextColor(0xffAAAAAA);
								cancelUps(news.getId());
								zanText.setText(getUps(news.getId()));
								// Both the liked flag and the up-comment record in CommentDataMan
								// are cleared, matching the two calls in the other branch.
								CommentDataMan.getCommentDataMan().cancelUps(String.valueOf(news.getId()));
								CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(news.getId()));
							}else{
								zanImage.setImageResource(R.drawable.zan);
								zanText.setTextColor(0xffBE1029);
								setUps(news.getId());
								zanText.setText(getUps(news.getId()));
								CommentDataMan.getCommentDataMan().setUps(String.valueOf(news.getId()));
								CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(news.getId()));
							}
						}
					});


                } catch (Exception e) {
                    // A failure while binding content or likes is only printed; the sender,
                    // source, time and unread parts below are still bound.
                    System.out.println(e);
                }
            }


            QuanziUtils.bindToQuanziIndex(holder.userIcon,context,news.getFromId());
			QuanziUtils.bindToQuanziIndex(holder.userName,context,news.getFromId());

            if (holder.userIcon != null && !TextUtils.isEmpty(news.getFromImgUrl())) {
                // A non-empty avatar URL is loaded as a circular image with size argument 100.
                // Otherwise the default head drawable is set, so a recycled row does not keep
                // another sender's picture.
                ImageManager.bindCircleImage(holder.userIcon, news.getFromImgUrl(), 100);
            } else if (holder.userIcon != null) {
                holder.userIcon.setImageResource(R.drawable.dhead);
            }

            if (holder.userName != null) {
                holder.userName.setText(news.getFromLabel());
            }

            if(holder.source != null) {
                holder.source.setText(EToolUtils.getTypeLabel(news.getSource()));
            }


            if (holder.commentItemTime != null) {
                holder.commentItemTime.setText(TimeUtil.getDateStr(news.getUpdateTime().longValue()));
            }

            // The unread marker is set in both branches so that a recycled row does not keep the
            // previous message's state.
            if (holder.tipIcon != null) {
                if (!news.isReaded()) {
                    holder.tipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tipIcon.setVisibility(View.GONE);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message is marked read by its update time before the detail opens; this
                    // row's unread marker changes only when the list is next bound, since the
                    // adapter is not notified here.
                    MsgSQLDataMan.getDbDataManager().setMsgReadedByTime(news.getUpdateTime());
                    //去具体的页面..

                    ForwardHelper.openDetail(news.getTargetId(),news.getSource(),context);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }

            });
        }

        return convertView;
    }

	/**
	 * Like counts for this adapter, keyed by the message id string; an entry appears only after
	 * the first like tap.
	 */
	private Map<String,Integer> commentMaps=new HashMap<String, Integer>();

	private String getUps(Long id){
		Integer num=commentMaps.get(String.valueOf(id));
		if(num==null){
			num=0;
		}
		return String.valueOf(num);
	}

	/**
	 * Only an existing entry is decremented, so an id with no entry keeps showing 0. For example,
	 * a message liked in CommentDataMan before this adapter existed shows "0" before and after it
	 * is unliked.
	 */
	private void cancelUps(Long id){
		Integer num=commentMaps.get(String.valueOf(id));
		if(num==null){
			num=0;
		}else{
			commentMaps.put(String.valueOf(id),num-1);
		}
	}

	/**
	 * A missing entry counts as 0, so the first like stores 1.
	 */
	private void setUps(Long id){
		Integer num=commentMaps.get(String.valueOf(id));
		if(num==null){
			num=0;
		}
		num=num+1;
		commentMaps.put(String.valueOf(id),num);
	}


    /**
     * Holds a row's child views, found once when the row is created; fields that getView never
     * looks up stay null.
     */
    class ViewHolder {
        ImageView readedIcon;
        ImageView userIcon;
        TextView title;
        View topSeparator;
        ImageView downloadBtn;
        ImageView mainimage;
        PublishAudioPlayer fayin;
        TextView userName;
        TextView dateText;
        TextView numText;
        TextView source;
        TextView tipIcon;

        TextView commentItemTime;
		TextView zanText;
		ImageView zanImage;
		ImageView commentImage;

    }

}
