/*
 * Drives camera capture, gallery pick and crop through system intents, tracking the latest target
 * file in tempUri and picFile. doTakePhoto and startPhotoZoom both call getFileUri, which creates
 * a new timestamped JPEG path under an upload folder on external storage and makes it current. A
 * caller can take a photo, check it with takePhotoExist, crop it, and then decode whatever tempUri
 * last points to.
 */
package com.tormevex.etool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class BitmapUtil {

	public final static int activity_result_camara_with_data = 1006;
	public final static int activity_result_cropimage_with_data = 1007;

	/**
	 * A value of -1 leaves the matching aspect extra off the crop intent.
	 */
	private int aspectX = 1;
	private int aspectY = 1;

	/**
	 * Crop output size in pixels: 200 by 200 unless the setters change it.
	 */
	private int spectXWidth = 200;
	private int spectYWidth = 200;

	private Context context;

	public BitmapUtil(Context context, int aspectX, int aspectY) {
		this.context = context;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	public BitmapUtil(Context context) {
		this(context, 1, 1);
	}

	public void setSpectXWidth(int spectXWidth) {
		this.spectXWidth = spectXWidth;
	}

	public void setSpectYWidth(int spectYWidth) {
		this.spectYWidth = spectYWidth;
	}

	public void doTakePhoto(Activity activity) {
		tempUri = null;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());

		// Request code 2; the camera writes to the file getFileUri just created.
		activity.startActivityForResult(intent, 2);
	}

	public void doCropPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		// Request code 1; picks from the external image store without cropping.
		activity.startActivityForResult(intent, 1);
	}

	public Uri getFileUri() {
		File f = new File(Environment.getExternalStorageDirectory(),
				"/upload");

		if (!f.exists())
			f.mkdirs();

		picFile = new File(f, System.currentTimeMillis() + ".jpg");
		tempUri = Uri.fromFile(picFile);
		return tempUri;
	}

	public void startPhotoZoom(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		if (aspectX != -1)
			intent.putExtra("aspectX", aspectX);

		if (aspectY != -1)
			intent.putExtra("aspectY", aspectY);

		intent.putExtra("outputX", spectXWidth);
		intent.putExtra("outputY", spectYWidth);
		intent.putExtra("scale", false);
		intent.putExtra("return-data", false);
		// The crop result goes to a new file, so tempUri moves from the source photo to the crop
		// output. Because return-data is false, the image exists only on disk.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		activity.startActivityForResult(intent, 3);
	}

	public File getPicFile() {
		return picFile;
	}

	/**
	 * True only when a URI is set and its file exists, e.g. after the camera has written the
	 * photo.
	 */
	public boolean takePhotoExist() {
		if (tempUri != null) {
			File f = new File(tempUri.getPath());
			if (f.exists())
				return true;
		}
		return false;
	}

	public void startPhotoZoom(Activity activity) {
		if (tempUri != null)
			startPhotoZoom(getPhotoUri(), activity);
	}

	public Uri getPhotoUri() {
		return tempUri;
	}

	private Uri tempUri;
	private File picFile;

	public Uri photoUri;

	public String decodeUriAsString(Context context) {
		String url = null;
		try {
			if (tempUri != null)
				url = tempUri.getPath();
		} catch (Exception e) {
		}
		return url;
	}

	public Bitmap decodeUriAsBitmap(Context context) {
		Bitmap bitmap = null;
		try {
			if (tempUri != null) {
				// Copies tempUri into the public photoUri before decoding; any exception returns
				// null.
				photoUri = tempUri;
				bitmap = ImageManager.compressImageSize(photoUri.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

}
