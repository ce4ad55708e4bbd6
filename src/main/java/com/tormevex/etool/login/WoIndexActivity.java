/*
 * Profile screen that shows the current user's head image and nickname, taken from UserDataMan. It
 * reads them again on every onResume, so a login completed elsewhere appears when the user
 * returns. It also loads a rotation animation set to a linear interpolator.
 */
package com.tormevex.etool.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ImageManager;

public class WoIndexActivity extends EToolActivity {
	private ImageView lastPlayImg;
	private TextView lastPlayName;
	private ImageView userPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woindex);

		lastPlayImg = (ImageView) findViewById(R.id.lastPlayImg);
		lastPlayName = (TextView) findViewById(R.id.lastPlayName);
		userPhoto = (ImageView) findViewById(R.id.user_icon);

		lastPlayImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.play_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		// A LinearInterpolator keeps the rotation at a constant speed, with no easing at the start
		// or end.
		operatingAnim.setInterpolator(lin);

		lastPlayImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	Animation operatingAnim;

	@Override
	public void onResume() {
		super.onResume();
		// If there is no user, the views keep their layout defaults. An empty URL or nickname
		// leaves only that view unchanged, not the other.
		com.tormevex.etool.user.User user = UserDataMan.getUserDataMan().getUser();
		if (user != null) {
			String headImgUrl = user.getHeadImgUrl();
			String nickname = user.getNickname();
			if (!TextUtils.isEmpty(headImgUrl)) {
				// The head image goes into lastPlayImg as a circular image, not into userPhoto.
				ImageManager.bindCircleImage(lastPlayImg, headImgUrl, 1000);
			}

			if (!TextUtils.isEmpty(nickname)) {
				lastPlayName.setText(nickname);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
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
