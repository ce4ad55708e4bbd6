/*
 * Tests the publish module's media pieces on Robolectric. It covers two voice clip players sharing
 * one playback, the pick and capture intents from PublishUtils, the crop screen writing an 800x800
 * result, and a check that every id fixed in public.xml has the same value in the module's R and
 * the app's R. NATIVE graphics mode is needed so that Bitmap compress, decode and scaling work on
 * real pixels and report real sizes.
 */
package com.tormevex.publish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishReplyView;

/** Voice clip player (J4), photo pick, capture and crop (J5), and the publish module's fixed ids. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishMediaTest {

	@Test
	public void playAndStopVoiceClip() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The URL holds a space, while its media info is registered under the percent-encoded
		// form, so the test expects the player to encode the space before handing the URL to
		// MediaPlayer.
		String url = "http://files.example/upload/a b.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.example/upload/a%20b.amr"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/tmp/b.amr"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Logs every MediaPlayer in the order it was created, which gives the test the players the
		// views make internally; index 0 belongs to the first view.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		PublishAudioPlayer first = new PublishAudioPlayer(activity, null);
		PublishAudioPlayer second = new PublishAudioPlayer(activity, null);
		first.setAudio(url, true);
		// The timer label follows the length set here, so 12 shows as 12" whatever the media's own
		// duration is.
		first.setAudioLength(12);
		second.setAudio("/tmp/b.amr", true);
		assertEquals("12\"", ((TextView) first.findViewById(R.id.timer)).getText().toString());

		first.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(((ImageView) first.findViewById(R.id.audio)).getDrawable() instanceof AnimationDrawable);
		second.performClick(); // one clip at a time
		shadowOf(Looper.getMainLooper()).idle();
		// END is the shadow state after release(), so starting the second clip has released the
		// first player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		second.performClick(); // tap again stops
		// There are still two players: the second tap created none and only released the one that
		// was playing.
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void takePhotoThenCrop() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A randomly named file in the external temp path; it receives the photo and later the
		// crop written over it.
		File image = new File(PublishUtils.getExternalTempPath(activity), PublishUtils.getRandomFileName());
		// Request code 2 should launch ACTION_PICK. getNextStartedActivityForResult pops that
		// intent, so the next call reads the camera intent instead.
		PublishUtils.selectImage(activity, 2);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		PublishUtils.takePhoto(activity, Uri.fromFile(image), 1);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT must be a content URI even though a file URI was passed in, because Android
		// 7 and later throw FileUriExposedException when a file URI is handed to another app.
		assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

		// the camera's part: a 1200x900 photo in the file
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Source and destination are the same path, so the crop overwrites the photo in place.
		PublishUtils.cropImage(activity, image.getAbsolutePath(), image.getAbsolutePath(), 3);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Robolectric starts no activity for startActivityForResult, so the recorded crop intent
		// is used to build CropImageActivity directly.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		// Rotate, then confirm: the activity must finish with RESULT_OK after writing the crop
		// back into the image file.
		cropper.findViewById(R.id.rotate_right).performClick();
		cropper.findViewById(R.id.crop_confirm).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Bitmap result;
		try (FileInputStream in = new FileInputStream(image)) {
			result = BitmapFactory.decodeStream(in);
		}
		assertEquals(800, result.getWidth());
		assertEquals(800, result.getHeight());
		PublishReplyView composer = new PublishReplyView(activity, null);
		composer.setImage(image); // the comment screen's thumbnail, a quarter of the crop
		// 800 / 4 gives the 200-pixel width expected of the thumbnail bitmap.
		assertEquals(200, ((BitmapDrawable) ((ImageView) composer.findViewById(R.id.im_photo)).getDrawable()).getBitmap().getWidth());
	}

	/** Every entry of public.xml has in the app's R the number the committed publish R gives it. */
	@Test
	public void publishResourcesKeepTheirIds() throws Exception {
		// The path is relative, so it resolves against the working directory and the test must run
		// from the module root.
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		// Captures the type, name and hex id of each entry whose attributes come in that order.
		// For example, type="id" name="foo" id="0x7f0a0001" gives the groups id, foo and 7f0a0001;
		// an entry with its attributes in another order is skipped.
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
		int n = 0;
		for (; m.find(); n++) {
			// R$ plus the type reaches the nested class, such as R$string; a field missing from
			// either R throws NoSuchFieldException and fails the test.
			Field publish = Class.forName("com.tormevex.publish.R$" + m.group(1)).getField(m.group(2));
			Field app = Class.forName("com.tormevex.etool.R$" + m.group(1)).getField(m.group(2));
			// Parsing 7f0a0001 in base 16 gives 2131361793; each assert carries the resource name
			// as its message, so a failure says which entry broke.
			assertEquals(m.group(2), Integer.parseInt(m.group(3), 16), publish.getInt(null));
			assertEquals(m.group(2), publish.getInt(null), app.getInt(null));
		}
		// Guards against the regex matching nothing, which would let the empty loop pass.
		assertTrue(n > 100);
	}
}
