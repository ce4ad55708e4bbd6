/*
 * Shows the user page: a list of stored footprints below a header with the user's avatar and
 * nickname. onCreate builds the header and an adapter over the shared items list. onResume
 * refreshes the header from the saved user and reloads footprints from UserSQLDataMan, and item
 * taps open a radio or an article depending on the footprint's kind. A rotate animation on the
 * header image is started by playAnimate and cleared in onPause.
 */
package com.tormevex.etool.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class UserIndexActivity extends EToolActivity {

    private UserIndexAdapter userIndexAdapter;
    private ListView listView;

    private ImageView lastPlayImg;
    private TextView lastPlayName;
    private ImageView userPhoto;

    /**
     * Shared with the adapter; loadDatas changes it in place so the adapter sees the new rows.
     */
    private List<FootPrint> items = new ArrayList<FootPrint>();
    Animation operatingAnim;

    /**
     * Must run before anything touches lastPlayImg, lastPlayName or operatingAnim, since it
     * assigns them; inflates with attachToRoot false because the ListView adds the view itself as
     * a header.
     */
    private View getHeaderView(ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View headerView = layoutInflater.inflate(R.layout.userindex_head, viewGroup, false);
        lastPlayImg = (ImageView) headerView.findViewById(R.id.lastPlayImg);
        lastPlayName = (TextView) headerView.findViewById(R.id.lastPlayName);
        userPhoto = (ImageView) headerView.findViewById(R.id.user_icon);
        lastPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListenerBrowserActivity.openLast(UserIndexActivity.this);
            }
        });

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.play_rotate);
        // Linear interpolation keeps the rotation at constant speed instead of easing at each
        // cycle.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        return headerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userindex);
        listView = (ListView) findViewById(R.id.xListView);
        userIndexAdapter = new UserIndexAdapter(this, items);
        View headerView = getHeaderView(listView);
        // Added before setAdapter; on older Android versions addHeaderView must come first.
        listView.addHeaderView(headerView);
        listView.setAdapter(userIndexAdapter);
        // Replaces the listener set in getHeaderView, because a view holds only one click
        // listener; taps on lastPlayImg then do nothing.
        lastPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    // Position 0 is the header, so footprint rows are offset by one: position 1
                    // reads item index 0.
                    FootPrint fp = userIndexAdapter.getItem(position - 1);
                    if (fp != null) {
                        if (fp.isRadioType()) {
                            // Radio footprints resolve objId through RadioDataMan, and nothing
                            // opens if no radio is found.
                            Radio fmRadio = RadioDataMan.getDataMan().getRadio(fp.getObjId());
                            if (fmRadio != null) {
                                RadioBrowserActivity.open(fmRadio, UserIndexActivity.this);
                            }
                        } else if (fp.isActicleType()) {
                            ListenerBrowserActivity.openById(fp.getObjId(), UserIndexActivity.this);
                        }
                    }
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a login or logout made elsewhere shows here.
        User userData = UserDataMan.getUserDataMan().getUser();
        //添加到头部等
        if (userData != null) {
            String headImgUrl = userData.getHeadImgUrl();
            String nickname = userData.getNickname();
            if (!TextUtils.isEmpty(headImgUrl)) {
                // The avatar is drawn as a circle into lastPlayImg, the same view that the rotate
                // animation runs on.
                ImageManager.bindCircleImage(lastPlayImg, headImgUrl, 1000);
            }
            if (!TextUtils.isEmpty(nickname)) {
                lastPlayName.setText(nickname);
            }
        }
        loadDatas();
    }

    public void playAnimate() {
        if (operatingAnim != null) {
            // Starts only while ListenMgr or RadioMgr reports playback; otherwise the image stays
            // still.
            if (ListenMgr.isPlaying() || RadioMgr.isPlaying()) {
                lastPlayImg.startAnimation(operatingAnim);
            }
        }
    }

    public void loadDatas() {
        // Replaces the whole list each time instead of appending, so repeated resumes do not
        // duplicate rows.
        List<FootPrint> fps = UserSQLDataMan.getDbDataManager().listFootPrint(0, 1000);
        items.clear();
        items.addAll(fps);
        userIndexAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (operatingAnim != null) {
            // Stops the rotation when the screen leaves the foreground; playAnimate must be called
            // again to restart it.
            lastPlayImg.clearAnimation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
