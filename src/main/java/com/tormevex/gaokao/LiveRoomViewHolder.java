/*
 * Plain holder of one live-room row's views, so an adapter can cache them, with three picture
 * slots.
 */
package com.tormevex.gaokao;

import android.widget.ImageView;
import android.widget.TextView;

public class LiveRoomViewHolder {
	ImageView userIcon;
	TextView userTitle;
	TextView tipNum;
	TextView backTime;
	TextView liveroomDesc;
	TextView liveroomAddr;
	ImageView picture1;
	ImageView picture2;
	ImageView picture3;
	TextView personNum;
}
