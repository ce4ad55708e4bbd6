/*
 * Binds circle posts into rows and keeps a local map of up counts by post id. Counts come in
 * through addCommentUps and change on each up tap, while whether the viewer has upped a post is
 * read from and written to CommentDataMan; bindUps draws both. Rows reuse a ViewHolder stored in
 * the view tag. Every post-dependent part is set or hidden on each bind so that recycled rows
 * don't keep old content.
 */
package com.tormevex.etool.quanzi;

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
import com.tormevex.etool.util.EToolUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds circle posts into quanzimsg_row, as MyCommentAdapter binds comments; the up counts come from
 * the server (addCommentUps) and from taps on this adapter.
 */
public class QuanziMsgAdapter extends BaseAdapter {

	private List<QuanziMsg> items;
	private Context context;
	/**
	 * Up counts keyed by String.valueOf(post id).
	 */
	private Map<String, Integer> commentMaps = new HashMap<String, Integer>();

	public QuanziMsgAdapter(Context context, List<QuanziMsg> items) {
		this.items = items;
		this.context = context;
	}

	class ViewHolder {
		TextView title, tTitle, source, userName, commentItemTime, zanText;
		ImageView userIcon, mainimage, zanImage, commentImage;
		PublishAudioPlayer fayin;
		View msgContainer;
	}

	/**
	 * Unlike addAllAtHead, addAll and clear don't notify, so call notifyDataSetChanged after them
	 * for the list to redraw.
	 */
	public void addAll(List<QuanziMsg> msgs) {
		items.addAll(msgs);
	}

	public void addAllAtHead(List<QuanziMsg> msgs) {
		items.addAll(0, msgs);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Merged over the existing counts, so server values replace local tap changes for the same id;
	 * no redraw is triggered here.
	 */
	public void addCommentUps(Map<String, Integer> ups) {
		if (ups != null) {
			commentMaps.putAll(ups);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public QuanziMsg getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuanziMsg msg = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.quanzimsg_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.commentItemTime = (TextView) convertView.findViewById(R.id.commentItemTime);
			holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
			holder.tTitle = (TextView) convertView.findViewById(R.id.tTitle);
			holder.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
			holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
			holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
			holder.msgContainer = convertView.findViewById(R.id.msgContainer);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.title.setText(msg.getContent());
		holder.title.setVisibility(TextUtils.isEmpty(msg.getContent()) ? View.GONE : View.VISIBLE);
		String speakUrl = msg.getSpeakUrl();
		// The player shows only for a positive length with an http URL, which also covers https;
		// otherwise it is hidden so a recycled row drops the previous post's audio.
		if (msg.getSpeakTime() > 0 && speakUrl != null && speakUrl.startsWith("http")) {
			holder.fayin.setVisibility(View.VISIBLE);
			holder.fayin.setAudioLength(msg.getSpeakTime() / 1000);
			holder.fayin.setAudio(speakUrl, true);
		} else {
			holder.fayin.setVisibility(View.GONE);
		}
		// Cleared before binding so a recycled row doesn't show the previous post's picture.
		holder.commentImage.setImageBitmap(null);
		if (msg.getImgUrl() != null && msg.getImgUrl().startsWith("http")) {
			holder.commentImage.setVisibility(View.VISIBLE);
			ImageManager.bindCircleImage(holder.commentImage, msg.getImgUrl(), 0);
		} else {
			holder.commentImage.setVisibility(View.GONE);
		}

		// Final copies let the click handler rebind this row's up views.
		final ImageView zanImage = holder.zanImage;
		final TextView zanText = holder.zanText;
		bindUps(msg, zanImage, zanText);
		holder.zanImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = String.valueOf(msg.getId());
				Integer n = commentMaps.get(id);
				// Example: with no known count, a first up shows 1, and undoing an up at 0 stays
				// at 0 through Math.max.
				n = n == null ? 0 : n;
				// The upped flag and the up record are flipped together in CommentDataMan, keyed
				// by the same id string as the count map.
				if (CommentDataMan.getCommentDataMan().isUps(id)) {
					commentMaps.put(id, Math.max(0, n - 1));
					CommentDataMan.getCommentDataMan().cancelUps(id);
					CommentDataMan.getCommentDataMan().cancelUpComment(id);
				} else {
					commentMaps.put(id, n + 1);
					CommentDataMan.getCommentDataMan().setUps(id);
					CommentDataMan.getCommentDataMan().addUpComment(id);
				}
				bindUps(msg, zanImage, zanText);
			}
		});

		QuanziUtils.bindToQuanziIndex(holder.userIcon, context, msg.getFromId());
		QuanziUtils.bindToQuanziIndex(holder.userName, context, msg.getFromId());

		// The quoted target block shows only when the post has a title.
		if (!TextUtils.isEmpty(msg.getTitle())) {
			holder.tTitle.setText(msg.getTitle());
			holder.msgContainer.setVisibility(View.VISIBLE);
		} else {
			holder.msgContainer.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(msg.getTargetImgUrl())) {
			ImageManager.bindCircleImage(holder.mainimage, msg.getTargetImgUrl(), 0);
		} else {
			holder.mainimage.setImageBitmap(null);
		}
		if (!TextUtils.isEmpty(msg.getFromImgUrl())) {
			ImageManager.bindCircleImage(holder.userIcon, msg.getFromImgUrl(), 100);
		} else {
			// Without an avatar URL the default head is shown, which also replaces any image left
			// on a recycled row.
			holder.userIcon.setImageResource(R.drawable.dhead);
		}
		holder.userName.setText(msg.getFromLabel());
		holder.source.setText(EToolUtils.getTypeLabel(msg.getSource()));
		holder.commentItemTime.setText(TimeUtil.getDateStr(msg.getCreateTime()));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the post's target by its id and source, not the post itself.
				ForwardHelper.openDetail(msg.getTargetId(), msg.getSource());
			}
		});
		return convertView;
	}

	/**
	 * Reads the upped flag on each call, so tap changes show at once; a missing count is drawn as
	 * 0, and the text colour switches between two fixed values.
	 */
	private void bindUps(QuanziMsg msg, ImageView zanImage, TextView zanText) {
		String id = String.valueOf(msg.getId());
		boolean isUps = CommentDataMan.getCommentDataMan().isUps(id);
		zanImage.setImageResource(isUps ? R.drawable.zan : R.drawable.zan_blur);
		zanText.setTextColor(isUps ? 0xffbe1029 : 0xffaaaaaa);
		Integer n = commentMaps.get(id);
		zanText.setText(String.valueOf(n == null ? 0 : n));
	}
}
