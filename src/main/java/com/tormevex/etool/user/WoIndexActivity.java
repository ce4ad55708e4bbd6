/*
 * Shows the current user's city and gender. It reads them from UserDataMan in onResume, so the
 * screen refreshes each time it returns to the foreground.
 */
package com.tormevex.etool.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;

public class WoIndexActivity extends EToolActivity {
	private TextView placeText;
	private TextView genderText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woindex);

		placeText = (TextView) findViewById(R.id.placeText);
		genderText = (TextView) findViewById(R.id.genderText);
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = UserDataMan.getUserDataMan().getUser();
		
		// Fields are written only when a value is present, so missing data leaves the layout's
		// existing text. A sex of 1 or 0 picks one of the two labels, and any other value leaves
		// genderText unchanged.
		if (user != null) {
			if (!TextUtils.isEmpty(user.getCity())) {
				placeText.setText(user.getCity());
			}
			if (user.getSex() != null) {
				if (user.getSex() == 1) {
					genderText.setText("男");
				}
				if (user.getSex() == 0)
					genderText.setText("女");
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
