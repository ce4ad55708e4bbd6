/*
 * Adapts a list of Comment objects into rows inflated from quanzimsg_row, inflating and looking up
 * child views only when no recycled view is supplied and otherwise reusing the ViewHolder kept in
 * the row's tag. getView resets and fills each part of the row: text, optional audio player,
 * optional attached image, author icon and name, target title and image, source label and time. It
 * also wires a row click that opens the commented target. Whether a comment is upvoted comes from
 * the shared CommentDataMan. The count shown beside it comes from this adapter's own map, which
 * only the zan image's click handler changes.
 */
package com.tormevex.etool.comment;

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
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.quanzi.QuanziUtils;
import com.tormevex.etool.util.EToolUtils;
import com.tormevex.etool.util.FontUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.publish.view.PublishAudioPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list reference directly, so getCount and getItem always reflect that
	 * list's current contents.
	 */
	private List<Comment> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Per-comment up counts for this adapter instance, keyed by String.valueOf(id); a missing key
	 * reads as zero, so counts start from nothing each time an adapter is created.
	 */
	private Map<String, Integer> commentMaps = new HashMap<String, Integer>();

	public MyCommentAdapter(Context context, List<Comment> items) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Caches the child views of one inflated row so that findViewById runs once per row rather
	 * than on every bind.
	 */
	class ViewHolder {

		TextView tTitle;
		ImageView mainimage, downloadBtn;
		TextView dateText, category, source, userName, commentItemTime;
		PublishAudioPlayer fayin;
		View topSeparator;
		ImageView readedIcon, userIcon;
		TextView title;
		TextView numText;
		TextView zanText;
		ImageView zanImage;
		ImageView commentImage;
		View msgContainer;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Comment getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row uses the same layout, so any recycled view handed to getView can be rebound to any
	 * position.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	public View createView(final int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		return layoutInflater.inflate(R.layout.quanzimsg_row, parent, false);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Final so that the click listeners created below capture the item bound at this moment.
		final Comment news = getItem(position);
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();

			// The inflate result is null-checked before the holder is filled and stored as the tag
			// that the bind step below reads back.
			if (convertView != null) {
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.userIcon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.category = (TextView) convertView
						.findViewById(R.id.category);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.commentItemTime = (TextView) convertView
						.findViewById(R.id.commentItemTime);
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				holder.tTitle = (TextView) convertView.findViewById(R.id.tTitle);

				holder.fayin = (PublishAudioPlayer) convertView.findViewById(R.id.fayin);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.zanText = (TextView) convertView.findViewById(R.id.zanText);
				holder.zanImage = (ImageView) convertView.findViewById(R.id.zanImage);
				holder.commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
				holder.msgContainer = convertView.findViewById(R.id.msgContainer);

				FontUtils.populateRobotLight(holder.userName);
				FontUtils.populateRobotLight(holder.tTitle);
				FontUtils.populateRobotLight(holder.title);
				convertView.setTag(holder);
			}
		}

		if(convertView != null){
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The whole content and upvote block depends on the layout having a title view;
			// without it only the user, title, image, source and time parts below are bound.
			if (holder.title != null) {
				// A recycled row may still show the previous item's text or player, so both start
				// hidden and are re-shown only when this item supplies data.
				holder.title.setVisibility(View.GONE);
				holder.fayin.setVisibility(View.GONE);
				try {
					if (!TextUtils.isEmpty(news.getContent())) {
						holder.title.setText(news.getContent());
						holder.title.setVisibility(View.VISIBLE);
					}

					// The player is shown only for a positive speak time and a speak URL that
					// begins with "http"; the speak time is divided by 1000 before being passed as
					// the audio length.
					if (news.getSpeakTime() > 0) {
						String speakRUrl = news.getSpeakUrl();
						if(TextUtils.isEmpty(speakRUrl) || ! speakRUrl.startsWith("http")){
							holder.fayin.setVisibility(View.GONE);
						}else {
							holder.fayin.setVisibility(View.VISIBLE);
							holder.fayin.setAudioLength(news.getSpeakTime() / 1000);
							holder.fayin.setAudio(news.getSpeakUrl(), true);
						}
					}

					if (holder.commentImage != null) {
						if(TextUtils.isEmpty(news.getImgUrl()) || ! news.getImgUrl().startsWith("http")){
							holder.commentImage.setVisibility(View.GONE);
							// The bitmap is cleared in both branches so an image from a recycled
							// row never stays visible, either when hidden or while the new image
							// loads.
							holder.commentImage.setImageBitmap(null);
						}else {
							holder.commentImage.setVisibility(View.VISIBLE);
							holder.commentImage.setImageBitmap(null);
							ImageManager.bindCircleImage(holder.commentImage, news.getImgUrl(), 0);
						}
					}

					// The highlighted or blurred state comes from CommentDataMan, keyed by the id
					// as a string, and is independent of the local count shown next to it.
					boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(news.getId()));
					if (isUps) {
						holder.zanImage.setImageResource(R.drawable.zan);
						holder.zanText.setTextColor(0xffbe1029);
					}else {
						holder.zanImage.setImageResource(R.drawable.zan_blur);
						holder.zanText.setTextColor(0xffaaaaaa);
					}
					holder.zanText.setText(getUps(news.getId()));

					// Captured as final locals because the listener must update this row's views,
					// and the listener is replaced on every bind so a recycled row toggles the
					// item it currently shows.
					final ImageView zanImage = holder.zanImage;
					final TextView zanText = holder.zanText;
					// Each tap flips the state and updates both stores: with no entry, an up makes
					// the local count 1 and shows "1"; a second tap cancels it back to 0 and shows
					// "0".
					holder.zanImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean isUps = CommentDataMan.getCommentDataMan().isUps(String.valueOf(news.getId()));
							if(isUps){
								zanImage.setImageResource(R.drawable.zan_blur);
								zanText.setTextColor(0xffaaaaaa);
								cancelUps(news.getId());
								zanText.setText(getUps(news.getId()));
								CommentDataMan.getCommentDataMan().cancelUps(String.valueOf(news.getId()));
								CommentDataMan.getCommentDataMan().cancelUpComment(String.valueOf(news.getId()));
							}else {
								zanImage.setImageResource(R.drawable.zan);
								zanText.setTextColor(0xffbe1029);
								setUps(news.getId());
								zanText.setText(getUps(news.getId()));
								CommentDataMan.getCommentDataMan().setUps(String.valueOf(news.getId()));
								CommentDataMan.getCommentDataMan().addUpComment(String.valueOf(news.getId()));
							}
						}
					});

				}catch (Exception e){
					// Any exception inside this block is printed and binding carries on with the
					// user, title and image parts below.
					System.out.println(e);
				}
			} 

			// Both the avatar and the name are bound to the same author id, so tapping either
			// leads to the same place.
			QuanziUtils.bindToQuanziIndex(holder.userIcon, context, news.getFromId());
			QuanziUtils.bindToQuanziIndex(holder.userName, context, news.getFromId());

			// The target container is shown only when the layout has a tTitle view and the comment
			// carries a non-empty title; otherwise it is hidden so a recycled row does not show an
			// old title.
			if (holder.tTitle != null && !TextUtils.isEmpty(news.getTitle())) {

				holder.tTitle.setText(news.getTitle());
				if(holder.msgContainer != null){
					holder.msgContainer.setVisibility(View.VISIBLE);
				}
			}else{
				if(holder.msgContainer != null){
					holder.msgContainer.setVisibility(View.GONE);
				}
			}
			if (holder.mainimage != null && ! TextUtils.isEmpty(news.getTargetImgUrl())) {
				ImageManager.bindCircleImage(holder.mainimage, news.getTargetImgUrl(), 0);
			} else if (holder.mainimage != null) {
				// Cleared when there is no target image URL so a recycled row does not keep the
				// previous picture.
				holder.mainimage.setImageBitmap(null);
			}

			if (holder.userIcon != null && !TextUtils.isEmpty(news.getFromImgUrl())) {
				ImageManager.bindCircleImage(holder.userIcon, news.getFromImgUrl(), 100);
			} else if (holder.userIcon != null) {
				// Falls back to the default head drawable when the author has no image URL.
				holder.userIcon.setImageResource(R.drawable.dhead);
			}

			if (holder.userName != null) {
				holder.userName.setText(news.getFromLabel());
			}

			if (holder.source != null) {
				holder.source.setText(EToolUtils.getTypeLabel(news.getSource()));
			}

			if (holder.commentItemTime != null) {
				holder.commentItemTime.setText(TimeUtil.getDateStr(news.getCreateTime()));
			}

			// Opens the commented target using its id together with the comment's source.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ForwardHelper.openDetail(news.getTargetId(), news.getSource());
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false reports the long click as unhandled.
					return false;
				}
			});
		}

		return convertView;
	}

	/**
	 * Returns the local count as text, "0" when the id has never been upvoted here.
	 */
	private String getUps(Long id){
		Integer i = commentMaps.get(String.valueOf(id));
		i = (i == null ? 0 : i);
		return String.valueOf(i);
	}

	/**
	 * Decrements only an existing entry, so cancelling an up that this adapter never recorded
	 * leaves the count absent and it still reads "0".
	 */
	private void cancelUps(Long id){
		Integer i = commentMaps.get(String.valueOf(id));
		// nothing to cancel when no up was recorded
		if (i != null) {
			i--;
			commentMaps.put(String.valueOf(id), i);
		}
	}

	/**
	 * Treats a missing entry as 0 before adding one, so the first up stores 1 and an entry of 2
	 * becomes 3.
	 */
	private void setUps(Long id){
		Integer i = commentMaps.get(String.valueOf(id));
		i = (i == null ? 0 : i);
		i = i+1;
		commentMaps.put(String.valueOf(id), i);
	}

}
