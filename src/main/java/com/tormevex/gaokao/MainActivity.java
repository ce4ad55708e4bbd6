/*
 * Splash screen: a background thread sleeps about one second and then posts a message to a
 * main-thread Handler. The Handler opens the tab home screen and finishes this activity, so Back
 * does not return to the splash.
 */
package com.tormevex.gaokao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends XiaoYouActivity{
	/**
	 * Points at the most recently created instance.
	 */
	static MainActivity instance;
	TextView startWelcomeCopyright;
	private View container;
	private Handler mHandler = new Handler();
	int alpha = 255;
	int counter = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startWelcomeCopyright = (TextView) findViewById(R.id.start_welcome_copyright);
		container = findViewById(R.id.container);
		startSplashActivity();
		mHandler = new Handler() {
			@Override			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				forwardToMain();
			}
		};
		instance = this;
	}
	
	public void startSplashActivity() {
	    // 用于启动后，延迟跳转到主界面
	    new Thread(new Runnable() {	
	      public void run() {
	        try {
	          Thread.sleep(1000);
	        } catch (InterruptedException e) {}
        // The handler was created on the main thread, so forwardToMain runs on the UI thread.
        mHandler.sendMessage(mHandler.obtainMessage());
	      }
	    }).start();
	}
	
	public void forwardToMain() {
    ForwardHelper.toMain(this);
      // Finishing right after the start removes the splash from the back stack.
      finish();
  }
}
