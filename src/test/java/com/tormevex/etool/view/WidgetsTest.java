/*
 * Tests small widgets in a plain activity. It covers the confirm dialog's buttons, the option-list
 * dialog's item callback and dismissal, and the tab strip switching pages and recolouring tabs. It
 * also covers the busy overlay attaching to and leaving the root, the visualizer drawing FFT data
 * and still taking clicks, and the video cover loading its image and playing its link. Listeners
 * append to calls. After each click the main looper is idled, because dialog and pager callbacks
 * may be posted rather than run at once.
 */
package com.tormevex.etool.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.tormevex.etool.book.SpinningProgressView;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.video.MediaView;
import com.tormevex.etool.video.NativeResponse;
import com.tormevex.etool.video.VideoActicle;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.tormevex.gaokao.AppTestRunner;

import stubs.server.StandInServer;

/** Dialogs (J8, J9), tab strip (J10), busy overlay (J11), visualizer button (J12), video cover (J13). */
@RunWith(AppTestRunner.class)
public class WidgetsTest {

	private Activity activity;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void confirmDelete() {
		SwDialog dialog = new SwDialog(activity, "删除操作", "你确定要删除此收藏吗?");
		dialog.setOkListener(() -> calls.add("deleted"));
		dialog.show();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the dialog without calling the ok listener.
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.isEmpty());
		// The same dialog can be shown again. Its positive button calls the ok listener once.
		dialog.show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("deleted"), calls);
	}

	@Test
	public void pickFromOptionList() {
		SwListDialog dialog = new SwListDialog(activity, Arrays.asList("复制翻译结果", "复制所有", "删除"));
		dialog.setItemListener((position, title) -> calls.add(position + " " + title));
		dialog.show();
		// Clicking item 2 passes both its position and its title to the listener, and the dialog
		// is dismissed afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("2 删除"), calls);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void switchPagesWithTabStrip() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity, null);
		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		final String[] titles = { "听力", "阅读", "百科" };
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public CharSequence getPageTitle(int i) { return titles[i]; }
			public Object instantiateItem(ViewGroup c, int i) {
				TextView t = new TextView(activity); t.setText(titles[i]); c.addView(t); return t;
			}
			public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
		});
		root.addView(tabs, new LinearLayout.LayoutParams(-1, 80));
		root.addView(pager, new LinearLayout.LayoutParams(-1, 300));
		activity.setContentView(root);
		tabs.setSelectedTextColor(0xffbe1029);
		tabs.setTextColor(0xffa0a0a0);
		tabs.setViewPager(pager);
		// The page-change listener is set on the tab strip, which passes pager changes on to it.
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) { calls.add("page " + position); }
		});
		shadowOf(Looper.getMainLooper()).idle();

		// The strip's first child holds one text view per page, built from getPageTitle.
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		TextView third = (TextView) strip.getChildAt(2);
		assertEquals("百科", third.getText().toString());
		// Tapping a tab moves the pager to that page and fires onPageSelected once. That tab takes
		// the selected colour, and the other tabs keep the normal colour.
		third.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(List.of("page 2"), calls);
		assertEquals(0xffbe1029, third.getCurrentTextColor());
		assertEquals(0xffa0a0a0, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void busyOverlay() {
		FrameLayout content = new FrameLayout(activity);
		activity.setContentView(content);
		SpinningProgressView spinner = new SpinningProgressView(activity);
		spinner.setOnClickListener(v -> spinner.removeFromRoot());
		spinner.addToRoot(content);
		// addToRoot attaches the spinner to the content view's root, not to the given view itself.
		assertSame(content.getRootView(), spinner.getParent());
		spinner.performClick(); // a tap dismisses it
		assertNull(spinner.getParent());
		spinner.removeFromRoot(); // safe twice
		spinner.addToRoot(new FrameLayout(activity)); // an anchor not yet attached: over the window
		assertSame(activity.getWindow().getDecorView(), spinner.getParent());
	}

	@Test
	public void visualizerButton() {
		BaseVisualizerView view = new BaseVisualizerView(activity, null);
		view.setOnClickListener(v -> calls.add("openLast"));
		// Gives the view a 160 by 40 size before drawing, so it draws into a non-empty area.
		view.layout(0, 0, 160, 40);
		view.onFftDataCapture(null, new byte[] { 0, 0, 40, 40, 10, 0, 0, 0, 0, 0 }, 44100);
		// Draws the captured FFT data onto a bitmap of the same size. The click after it must
		// still reach the listener.
		view.draw(new Canvas(Bitmap.createBitmap(160, 40, Bitmap.Config.ARGB_8888)));
		view.performClick();
		assertEquals(List.of("openLast"), calls);
	}

	@Test
	public void videoCoverPlaysItsLink() throws Exception {
		FrameLayout row = new FrameLayout(activity);
		MediaView media = new MediaView(activity, null);
		media.setId(View.generateViewId());
		TextView time = new TextView(activity);
		time.setId(View.generateViewId());
		row.addView(media);
		row.addView(time);
		activity.setContentView(row);
		VideoAdRenderer renderer = new VideoAdRenderer(new ViewBinder.Builder(0)
				.videoId(media.getId()).timeId(time.getId()).build());
		// The server is started before rendering, because the cover image is fetched from the
		// image host.
		StandInServer.start();
		renderer.renderAdView(null, null); // tolerated
		renderer.renderAdView(row, new NativeResponse(new VideoActicle(
				"http://static.example/video/1.mp4", "http://img.example/default_avatar.png", "视频", 1L, "tom")));
		// The media view holds the video view first and the cover image second.
		VideoView video = (VideoView) media.getChildAt(0);
		ImageView cover = (ImageView) media.getChildAt(1);
		// Polls up to 50 times at 100 ms, about 5 seconds, for the fetched cover to arrive as a
		// bitmap.
		for (int i = 0; i < 50 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cover.getDrawable() instanceof BitmapDrawable); // cover fetched from the image host
		assertEquals(View.GONE, video.getVisibility());
		// Tapping the cover shows the video view, sets it to the video link and starts playback.
		media.performClick();
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals("http://static.example/video/1.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		// the device reports the prepared video: 125 s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.example/video/1.mp4"),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
		// A prepared player for the same link is passed to the video's prepared listener, so the
		// renderer reads the length set above.
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("http://static.example/video/1.mp4");
		player.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		// 125000 ms is 125 s, which is 2 min 5 s and shows as "02:05".
		assertEquals("02:05", time.getText().toString());
	}
}
