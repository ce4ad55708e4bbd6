/*
 * Backs a follow list with Friend rows and toggles following on a tap. Each tap sends deleteFriend
 * or addFriend through QuanziDataMan, with a callback that toasts the server's msg and asks the
 * FriendRefreshListener to reload. The button label therefore changes only after the owner reloads
 * the list with fresh types.
 */
package com.tormevex.etool.quanzi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * Rows of quanzi_friend_row: avatar, name and a follow / unfollow button (type 0 = followed by the
 * viewer). After a change the listener reloads the list.
 */
public class QuanziFriendListAdapter extends BaseAdapter {

	public interface FriendRefreshListener {
		void refreshFriends();
	}

	private List<Friend> items;
	private Context context;
	private ListView listView;
	private FriendRefreshListener listener;
	public boolean friendlist;

	public QuanziFriendListAdapter(Context context, List<Friend> items, ListView listView) {
		this.context = context;
		this.items = items;
		this.listView = listView;
	}

	public void setFriendRefreshListener(FriendRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Friend getItem(int position) {
		// Out-of-range positions give null rather than throwing; getView assumes the position it
		// gets is valid.
		return (position >= 0 && position < getCount()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.quanzi_friend_row, parent, false);
		}
		final Friend friend = getItem(position);
		ImageView userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
		TextView userName = (TextView) convertView.findViewById(R.id.userName);
		TextView addFriendBtn = (TextView) convertView.findViewById(R.id.addFriendBtn);
		userName.setText(friend.getToUserName());
		if (!TextUtils.isEmpty(friend.getToUserImgUrl())) {
			ImageManager.bindCircleImage(userIcon, friend.getToUserImgUrl(), 100);
		}
		// Type 0 shows the followed label and a tap unfollows; any other type shows follow and a
		// tap follows.
		addFriendBtn.setText(friend.getType() == 0 ? "已关注" : "关注");
		addFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpModuleHandleListener done = new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
						// On failure the list is not reloaded, so the button keeps its old label.
						ToastUtils.show("操作失败");
					}

					@Override
					public void onComplete(Object input, Object datas) {
						// datas is the map from mapConvert; an empty reply map shows no toast but
						// still triggers the reload.
						Object msg = ((Map) datas).get("msg");
						if (msg != null) {
							ToastUtils.show(String.valueOf(msg));
						}
						if (listener != null) {
							listener.refreshFriends();
						}
					}
				};
				// A null id is sent as the text null.
				String toUserId = String.valueOf(friend.getToUserId());
				if (friend.getType() == 0) {
					QuanziDataMan.getDataMan().deleteFriend(toUserId, done);
				} else {
					QuanziDataMan.getDataMan().addFriend(toUserId, done);
				}
			}
		});
		return convertView;
	}
}
