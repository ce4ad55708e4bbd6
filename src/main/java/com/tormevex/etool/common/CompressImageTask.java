/*
 * Runs ImageManager.compressImageSize off the UI thread on the path passed as the first execute
 * argument. The listener is then called on the UI thread: completed with the bitmap, or failed
 * when the result is null, including when compression threw.
 */
package com.tormevex.etool.common;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tormevex.etool.util.ImageManager;

public class CompressImageTask extends AsyncTask<String, Void, Bitmap> {
	private CompressImageListener listener;
	public CompressImageTask(CompressImageListener listener) {
		this.listener = listener;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap source = null;
		try {
			// Only the first argument is used; any exception leaves source null, which routes to
			// failed.
			source = ImageManager.compressImageSize(params[0]);
		} catch (Exception e) {

		}
		return source;
	}
	@Override
	protected void onPostExecute(Bitmap receiveSource) {
	  if(receiveSource!=null){
	    listener.completed(receiveSource);
    } else {
      listener.failed();
    }
	}
	public interface CompressImageListener{
		public void completed(Bitmap source);
		public void failed();
	}

}
