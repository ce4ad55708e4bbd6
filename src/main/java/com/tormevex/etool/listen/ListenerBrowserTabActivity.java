/*
 * Shows one listening article, passed in the intent as "la", in a pager of three pages, or four
 * with a follow-read page first when followRead() is true. getTitles fixes the page count and
 * titles, the adapter maps positions to fragments with the same split, and four header texts with
 * marker dots mirror the selected page through selectTab, offset by one when the follow-read tab
 * is hidden. A more-menu offers download, favourite toggling and comments, using a comment count
 * fetched on first resume. finish() is reported to a static listener.
 */
package com.tormevex.etool.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.question.QuestionDetailFragment;
import com.tormevex.etool.readfollow.FollowReadBrowserFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.DialogUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.SwListDialog;
import com.tormevex.etool.view.SwListDialog.ItemListener;
import com.tormevex.etool.wordbook.WordListFragment;

import java.util.ArrayList;
import java.util.List;

public class ListenerBrowserTabActivity extends EToolFragmentActivity {

	private mPagerAdapter adapter;
	private View index_tab1;

	private Fragment currentTab;
	private TextView mTab1, mTab2, mTab3, mTab4;
	private TextView tabpoint1, tabpoint2, tabpoint3, tabpoint4;
	private ViewPager contentPager;
	/**
	 * Article shown; read in onCreate before initView, since the adapter, titles and tab clicks
	 * all branch on its followRead().
	 */
	private ListenActicle news;
	/**
	 * Comment count from the summary request; stays empty until it completes, and the menu then
	 * shows the plain comments label.
	 */
	private String count = "";
	private View moreBtn;
	private PagerSlidingTabStrip tabs;
	/**
	 * Lets onResume fetch the comment count only on the first resume, not on each return to the
	 * activity.
	 */
	private boolean isFirst = true;

	/**
	 * Static, so one listener is shared by every instance and stays set until replaced.
	 */
	private static ListenFinishListener finishListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listenerbrowsertab);
		news = (ListenActicle) getIntent().getSerializableExtra("la");
		// Static reference to the open instance; onDestroy clears it only while it still points
		// here, so a newer instance's entry is kept.
		ListenerBrowserActivity.instance = this;
		initView();
		initTabsValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
			refreshCommentNum();
		}
	}

	public void changeListen(ListenActicle acticle) {
		// Finishing first also notifies finishListener before the new article's screen is opened.
		finish();
		ListenerBrowserTabForwardHelper.open(acticle, this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		// The listener runs after the platform finish and receives this activity as its context.
		super.finish();
		if (finishListener != null) {
			finishListener.finish(this);
		}
	}

	public void loginBack(View view) {
		finish();
	}

	public void showMoreList() {
		String downStr = "下载听力";
		// Labels reflect download and favourite state at the moment the menu opens; their
		// insertion order fixes the positions 0, 1 and 2 handled below.
		if (ListenDataMan.getListenDataMan().containDownloadListen(news)) {
			downStr = "已下载";
		}
		String saveStr = "收藏听力";
		if (ListenDataMan.getListenDataMan().containFavor(news)) {
			saveStr = "取消收藏";
		}

		List<String> items = new ArrayList<String>();
		items.add(downStr);
		items.add(saveStr);
		if (TextUtils.isEmpty(count)) {
			items.add("查看评论");
		} else {
			items.add("查看评论(" + count + ")");
		}
		SwListDialog moreDialog = new SwListDialog(this, items);
		moreDialog.setItemListener(new ItemListener() {

			@Override
			public void click(int position, String title) {
				if (position == 0) {
					download();
				} else if (position == 1) {
					// The toast is chosen from the state before toggleFavor, so it describes the
					// new state: an already favoured article shows the cancelled message.
					if (ListenDataMan.getListenDataMan().containFavor(news)) {
						ToastUtils.show("已取消收藏");
					} else {
						ToastUtils.show("已收藏");
					}
					ListenDataMan.getListenDataMan().toggleFavor(news);
				} else if (position == 2) {
					ForwardHelper.toCommentActivity(ListenerBrowserTabActivity.this, news.getId(), news.getTitle(), "audio");
				}
			}
		});
		moreDialog.show();
	}

	private void initView() {
		contentPager = (ViewPager) findViewById(R.id.categorypager);
		adapter = new mPagerAdapter(getSupportFragmentManager());
		contentPager.setAdapter(adapter);
		// With at most four pages, a limit of four keeps every page alive.
		contentPager.setOffscreenPageLimit(4);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.categorytabs);
		tabs.setViewPager(contentPager);
		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				currentTab = adapter.getItem(page);
				selectTab(page);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		// initTabsValue runs after initView and sets the indicator height again, in dp.
		tabs.setIndicatorHeight(8);

		mTab1 = (TextView) findViewById(R.id.tab1);
		mTab2 = (TextView) findViewById(R.id.tab2);
		mTab3 = (TextView) findViewById(R.id.tab3);
		mTab4 = (TextView) findViewById(R.id.tab4);
		tabpoint1 = (TextView) findViewById(R.id.tabpoint1);
		tabpoint2 = (TextView) findViewById(R.id.tabpoint2);
		tabpoint3 = (TextView) findViewById(R.id.tabpoint3);
		tabpoint4 = (TextView) findViewById(R.id.tabpoint4);

		index_tab1 = findViewById(R.id.index_tab1);

		mTab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(0);
			}
		});
		mTab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without follow-read the pager has one page fewer, so each header tab maps to a
				// page index one lower: mTab2 is page 1 with follow-read, page 0 without.
				if (news.followRead()) {
					contentPager.setCurrentItem(1);
				} else {
					contentPager.setCurrentItem(0);
				}
			}
		});
		mTab3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news.followRead()) {
					contentPager.setCurrentItem(2);
				} else {
					contentPager.setCurrentItem(1);
				}
			}
		});
		mTab4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news.followRead()) {
					contentPager.setCurrentItem(3);
				} else {
					contentPager.setCurrentItem(2);
				}
			}
		});

		moreBtn = findViewById(R.id.moreBtn);
		moreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreList();
			}
		});

		// Follow-read articles open on page 1, the second of four. Others open on page 0 with the
		// first header tab hidden; the pager already sits at page 0, so no page change is reported
		// and selectTab is called directly.
		if (news.followRead()) {
			contentPager.setCurrentItem(1);
			currentTab = adapter.getItem(1);
		} else {
			contentPager.setCurrentItem(0);
			currentTab = adapter.getItem(0);
			mTab1.setVisibility(View.GONE);
			tabpoint1.setVisibility(View.GONE);
			index_tab1.setVisibility(View.GONE);
			selectTab(0);
		}
	}

	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "audio", new HttpModuleHandleListener() {

			@Override
			public void onFail(Object input, String msg) {

			}

			@Override
			public void onComplete(Object input, Object datas) {
				// onFail leaves count unchanged, so the menu keeps the plain comments label.
				count = (String) datas;
			}
		});
	}

	private void download() {
		String mp3Path = news.getMp3path();
		boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(news);
		// An existing file at mp3Path skips downloading but still records the article in the
		// download list if it is missing there.
		if (FileDownload.isExistFile(mp3Path)) {
			ToastUtils.show("已下载，无须重新下载");
			if (!isDownloaded) {
				ListenDataMan.getListenDataMan().saveDownloadListen(news);
			}
			return;
		} else {
			ToastUtils.show("已添加到下载队列，请到我的下载中查看");
			// The entry is saved before the network checks, so it stays listed even when the
			// download is not started below.
			ListenDataMan.getListenDataMan().saveDownloadListen(news);
		}
		// When this returns false, a missing network ends here; otherwise a dialog asks to enable
		// mobile-data downloads, and confirming saves SETTING_2G as true and starts the download.
		if (DownloadMgr.downloadAllowed(this)) {

			DownloadMgr.getDownloadMgr().startListenDownload(this, news);
		} else {
			if (!AndroidUtils.checkNetwork(this)) {
				ToastUtils.show("网络连接失败");
				return;
			}
			String title = "确定打开2G/3G/4G网络下载开关吗？";
			String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
			String yesText = "打开下载开关";
			String noText = "取消下载";
			DialogUtils.showConfirmNormalDia(title, text, yesText, noText, this, new OnClickListener() {

				@Override
				public void onClick(View v) {
					SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
					DownloadMgr.getDownloadMgr().startListenDownload(ListenerBrowserTabActivity.this, news);
				}
			});
		}
	}

	@SuppressLint("ResourceAsColor")
	public void selectTab(int i) {
		int red = getResources().getColor(R.color.main_color);
		int black = 0xffaaaaaa;
		mTab1.setTextColor(black);
		mTab2.setTextColor(black);
		mTab3.setTextColor(black);
		mTab4.setTextColor(black);
		tabpoint1.setVisibility(View.GONE);
		tabpoint2.setVisibility(View.GONE);
		tabpoint3.setVisibility(View.GONE);
		tabpoint4.setVisibility(View.GONE);
		if (!news.followRead()) {
			mTab1.setVisibility(View.GONE);
			tabpoint1.setVisibility(View.GONE);
			if (i == 0) {
				mTab2.setTextColor(red);
				tabpoint2.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				mTab3.setTextColor(red);
				tabpoint3.setVisibility(View.VISIBLE);
			} else {
				mTab4.setTextColor(red);
				tabpoint4.setVisibility(View.VISIBLE);
			}
		} else {
			if (i == 0) {
				mTab1.setTextColor(red);
				tabpoint1.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				mTab2.setTextColor(red);
				tabpoint2.setVisibility(View.VISIBLE);
			} else if (i == 2) {
				mTab3.setTextColor(red);
				tabpoint3.setVisibility(View.VISIBLE);
			} else {
				mTab4.setTextColor(red);
				tabpoint4.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// With SETTING_PLAY_CLOSE false (default true) and a player present, playback pauses and
		// its position is saved under CurrentPosition. Any exception is swallowed so the instance
		// cleanup and super.onDestroy still run.
		try {
			boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);

			if (!isContinue && ListenMgr.mp != null) {
				ListenMgr.pausePlay(this);
				SuperDataMan.savePref("CurrentPosition", Integer.valueOf(ListenMgr.mp.getCurrentPosition()));

			}
		} catch (Exception e) {

		}
		if (ListenerBrowserActivity.instance == this) ListenerBrowserActivity.instance = null;
		super.onDestroy();
	}

	private void initTabsValue() {
		tabs.setIndicatorColor(0xffbe1029);
		tabs.setDividerColor(0);
		tabs.setBackgroundColor(0xffffffff);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		// At density 3.0 the 1 dp underline is 3 px and the 3 dp indicator 9 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		tabs.setSelectedTextColor(0xffbe1029);
		tabs.setTextColor(0xffa0a0a0);
	}

	private class mPagerAdapter extends FragmentStatePagerAdapter {

		public mPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment on each call and keeps none; positions follow the same split
			// as getTitles, so null can only come from a position outside the page count.
			Fragment ft = null;
			if (news.followRead()) {
				if (position == 0) {
					ft = new FollowReadBrowserFragment();
				} else if (position == 1) {
					ft = new ListenerBrowserFragment();
				} else if (position == 2) {
					ft = new WordListFragment();
				} else if (position == 3) {
					ft = new QuestionDetailFragment();
				}
			} else {
				if (position == 0) {
					ft = new ListenerBrowserFragment();
				} else if (position == 1) {
					ft = new WordListFragment();
				} else if (position == 2) {
					ft = new QuestionDetailFragment();
				}
			}
			return ft;
		}

		@Override
		public int getCount() {
			// Count and titles both come from getTitles, giving four pages with follow-read and
			// three without.
			return getTitles().length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTitles()[position];
		}

	}

	public static void setFinishListener(ListenFinishListener fListener) {
		finishListener = fListener;
	}

	public interface ListenFinishListener {
		void finish(Context context);
	}

	/**
	 * Builds a new array on each call; other articles drop the follow-read entry, which lines the
	 * titles up with getItem's positions.
	 */
	public String[] getTitles() {
		String[] titles;
		if (news.followRead()) {
			titles = new String[] { "跟读", "原文", "单词", "提问" };
		} else {
			titles = new String[] { "原文", "单词", "提问" };
		}
		return titles;
	}
}
