/*
 * Profile and settings screen built from the wo layout. It shows the launcher icon as the profile
 * photo, rounded by ImageManager, and wires three buttons.
 */
package com.tormevex.gaokao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.util.ImageManager;

public class SettingListActivity extends XiaoYouActivity{
	View setHeadBtn;
	View favoriteBtn;
	View favoriteWordBtn;
	private ImageView photoImage;
	private TextView talkMsgBtn;

	private boolean firstFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo);
		photoImage = (ImageView) findViewById(R.id.photoImage);
		setHeadBtn = findViewById(R.id.setHeadBtn);
		favoriteBtn = findViewById(R.id.favoriteBtn);
		favoriteWordBtn = findViewById(R.id.favoriteWordBtn);
		// If the resource cannot be loaded as a Bitmap, the photo keeps whatever image the layout
		// gives it.
		Bitmap bitMap = ImageManager.getRes(this,R.drawable.ic_launcher);
		if(bitMap != null){
			Bitmap bm = ImageManager.toRoundBitmap(bitMap);
			photoImage.setImageBitmap(bm);
		}
		
		favoriteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		favoriteWordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		setHeadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(firstFlag){
			return;
		} else {
		}
	}
}
