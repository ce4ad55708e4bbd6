/*
 * Supplies the publish screens with a temp directory, random .jpg names and Intents that open the
 * camera, the gallery picker or CropImageActivity through startActivityForResult. Each result
 * returns to the calling Activity's onActivityResult under the requestCode passed in.
 */
package com.tormevex.publish.common;

import java.io.File;
import java.util.Random;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.tormevex.publish.CropImageActivity;

/**
 * 发表模块的工具: 临时文件, 拍照, 相册, 裁剪.
 */
public class PublishUtils {

	/**
	 * One generator shared by every call that makes a file name.
	 */
	private static final Random random = new Random();

	/** 临时目录: 外部缓存目录 (没有时用内部缓存) 下的 publish */
	public static String getExternalTempPath(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// mkdirs does nothing when the directory already exists, so repeated calls return the same
		// path.
		File path = new File(dir, "publish");
		path.mkdirs();
		return path.getAbsolutePath();
	}

	public static String getRandomFileName() {
		// Names look like <millis>_<0..9999>.jpg, so two names clash only if both the millisecond
		// and the random part match.
		return System.currentTimeMillis() + "_" + random.nextInt(10000) + ".jpg";
	}

	/** 拍照到 out; file:// 经 FileProvider 转成 content:// 交给相机 */
	public static void takePhoto(Activity activity, Uri out, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if ("file".equals(out.getScheme())) {
			out = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
					new File(out.getPath()));
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void selectImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The picked image comes back as a Uri, which the Uri overload of cropImage accepts.
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, String srcPath, String dstPath, int requestCode) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra(CropImageActivity.EXTRA_SRC_PATH, srcPath);
		intent.putExtra(CropImageActivity.EXTRA_DST_PATH, dstPath);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, Uri src, String dstPath, int requestCode) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra(CropImageActivity.EXTRA_SRC_URI, src);
		intent.putExtra(CropImageActivity.EXTRA_DST_PATH, dstPath);
		activity.startActivityForResult(intent, requestCode);
	}
}
