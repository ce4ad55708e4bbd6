/*
 * Plain holder of package-private view references for one row: five text views, two image views
 * and two plain views.
 */
package com.tormevex.etool.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LiveRoomViewHolder {
    TextView productTitle;
    TextView backCity;
    TextView backDay;
    TextView pTypeIcon;
    TextView timelineHLine;
    ImageView liveImage;
    ImageView pTypePointIcon;
    View playIcon;
    View playText;
}
