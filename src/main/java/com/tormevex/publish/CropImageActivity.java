/*
 * Keeps one decoded Bitmap as the working image: load() fills it in onCreate, each right-rotation
 * replaces it with a turned copy, and save() crops and writes whatever it holds then. The source
 * is decoded twice, first for its bounds only and then with a power-of-two sample size.
 * RESULT_CANCELED is set before anything else, so every exit except a written JPEG reports a
 * cancel.
 */
package com.tormevex.publish;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 裁剪图片: 读入 src_path 或 src_uri 的图片 (缩小读入), 可向右旋转; 确定时取中间的正方形,
 * 边长不超过 800 像素, 存为 JPEG 到 dst_path 并返回 RESULT_OK; 返回或重选时返回 RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_SRC_PATH = "src_path";
	public static final String EXTRA_SRC_URI = "src_uri";
	public static final String EXTRA_DST_PATH = "dst_path";
	/**
	 * load() lets the decoded image reach twice this, 1600 pixels a side, before it samples down.
	 */
	private static final int MAX_SIZE = 800;

	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.cropper_activity_title);
		setContentView(R.layout.activity_crop_image);
		setResult(RESULT_CANCELED);

		bitmap = load();
		// A null bitmap covers a source that cannot be opened or is not an image; the screen
		// toasts and closes with the cancel result already set.
		if (bitmap == null) {
			Toast.makeText(this, R.string.save_err, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageView = (ImageView) findViewById(R.id.crop_image_view);
		imageView.setImageBitmap(bitmap);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rotate_right).setOnClickListener(this);
		findViewById(R.id.crop_revise).setOnClickListener(this);
		findViewById(R.id.crop_confirm).setOnClickListener(this);
	}

	private Bitmap load() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
		// no pixels.
		decode(options);
		options.inSampleSize = 1;
		// Doubles the sample size until both sides fit within 1600: for 4000 x 3000, 4000/2 = 2000
		// is too wide, then 4000/4 = 1000 and 3000/4 = 750 fit, so inSampleSize is 4 and the
		// bitmap is about 1000 x 750.
		while (options.outWidth / options.inSampleSize > MAX_SIZE * 2
				|| options.outHeight / options.inSampleSize > MAX_SIZE * 2) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decode(options);
	}

	private Bitmap decode(BitmapFactory.Options options) {
		String path = getIntent().getStringExtra(EXTRA_SRC_PATH);
		Uri uri = getIntent().getParcelableExtra(EXTRA_SRC_URI);
		InputStream in = null;
		try {
			in = path != null ? new FileInputStream(path) : getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rotate_right) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// The 90° matrix gives a new bitmap with width and height swapped, so 1000 x 750
			// becomes 750 x 1000.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			imageView.setImageBitmap(bitmap);
		} else if (id == R.id.crop_confirm) {
			Toast.makeText(this, R.string.saving_image, Toast.LENGTH_SHORT).show();
			save();
		} else {
			// 返回, 重选
			finish();
		}
	}

	private void save() {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int side = Math.min(w, h);
		// The offsets centre the square: for 1000 x 750 the side is 750 and the crop starts at x =
		// (1000 - 750) / 2 = 125, y = 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
		// Only a square wider than 800 is scaled down; a 750 square is written at its own size.
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getIntent().getStringExtra(EXTRA_DST_PATH));
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Reached only when the file opened; an IOException, such as an unwritable dst_path,
			// toasts instead and leaves the screen open for another try.
			setResult(RESULT_OK);
			finish();
		} catch (IOException e) {
			Toast.makeText(this, R.string.save_err, Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
