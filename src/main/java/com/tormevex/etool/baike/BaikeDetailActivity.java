/*
 * Shows one article passed in the launching intent. The header can hold a video, an image or an
 * audio player, and the article HTML is rendered in a WebView, with a comment list below that
 * users can post to or reply to. Page scripts call the ReadBrowserApi bridge, which posts
 * EventData on the default EventBus. onEventMainThread turns those events into word lookups, and
 * the result appears in a floating bar placed from the fractional coordinates the page reported.
 * Comments go from PublishReplyView through doReply into postComments, which uploads any attached
 * files on a worker thread before postBean sends the comment. The static shareListener and
 * finishListener are shared by every instance, so callers set them before creating or finishing
 * the activity.
 */
package com.tormevex.etool.baike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.ShareListener;
import com.tormevex.etool.book.DensityUtil;
import com.tormevex.etool.comment.CommentAdapter;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.readfollow.FollowReadForwardHelper;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.video.MediaView;
import com.tormevex.etool.video.NativeResponse;
import com.tormevex.etool.video.VideoActicle;
import com.tormevex.etool.video.VideoAdRenderer;
import com.tormevex.etool.video.ViewBinder;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IAudioRecorderActionListener;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishAudioPlayer;
import com.tormevex.publish.view.PublishReplyView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most of the view fields declared further down are assigned only in onCreate, so any method that
 * touches them relies on onCreate having completed.
 */
@SuppressLint("NewApi")
public class BaikeDetailActivity extends EToolActivity implements
		IImageSelectorActionListener, IReplyListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Renders the HTML built by loadData. Its width and height also feed the word-bar placement in
	 * refreshDialogPosition.
	 */
	private WebView mWebView;
	/**
	 * Exposed to page scripts under the name "readBrowserApi" in onCreate.
	 */
	ReadBrowserApi readBrowserApi;
	/**
	 * Read from the "news" intent extra in onCreate. Nearly every method dereferences it, so the
	 * extra must be present.
	 */
	private BaikeActicle news;
	private ImageView mainimage;
	private ImageView favorBtn;
	private ImageView favorWordBtn;
	private TextView contentView;
	/**
	 * Header audio player. initContent hands it the landpage URL for articles that are not video.
	 */
	private PublishAudioPlayer player;
	/**
	 * Stays hidden until initContent finds an http landpage to play.
	 */
	private View fayinContainer;
	private TextView waitLabel;
	private View shareBtn;
	private TextView pkBtn;

	/**
	 * Static, so it is shared by all instances. If it is still null when onCreate runs, the share
	 * button is hidden for that screen.
	 */
	private static ShareListener shareListener;

	/**
	 * Chooses the favorite icon from the local favorite table. It must run after news and favorBtn
	 * are set.
	 */
	private void refreshFavor() {
		if (!BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(
				news.getId())) {
			favorBtn.setImageResource(R.drawable.listenfavor);
		} else {
			favorBtn.setImageResource(R.drawable.listenfavored);
		}
	}

	/**
	 * Fills the header according to the article's type flags. Video articles render a MediaView
	 * from the landpage and hide mainimage. Image articles bind the image only when its URL is
	 * non-empty. If an article reports both types, the image branch runs second and makes
	 * mainimage visible again.
	 */
	private void initContent() {
		if (news.isVideoType()) {
			VideoAdRenderer videoAdRender = new VideoAdRenderer(
					new ViewBinder.Builder(R.layout.baike_head)
							.videoId(R.id.mediaView)
							.mainImageId(R.id.mainimage).build());
			MediaView mediaView = (MediaView) headview.findViewById(R.id.mediaView);
			videoAdRender.renderAdView(mediaView, new NativeResponse(
					new VideoActicle(news.getLandpage(), news.getImgUrl(),
							news.getTitle(), news.getId(), news.getUserName())));
			mediaView.setVisibility(View.VISIBLE);
			mainimage.setVisibility(View.GONE);
		}

		if (news.isImageType()) {
			if (!TextUtils.isEmpty(news.getImgUrl())) {
				ImageManager.bindImage(mainimage, news.getImgUrl());
				mainimage.setVisibility(View.VISIBLE);
			}
		}
		// For non-video articles the landpage is treated as an audio URL, and only when it starts
		// with "http".
		if (!news.isVideoType()) {
			if (!TextUtils.isEmpty(news.getLandpage())
					&& news.getLandpage().startsWith("http")) {
				// The speak time is in milliseconds and is divided down to whole seconds with
				// integer division. For example, 2500 becomes 2, and a null value gives 0.
				int speakTime = 0;
				if (news.getSpeakTime() != null) {
					speakTime = news.getSpeakTime();
				}
				player.setAudioLength(speakTime / 1000);
				player.setAudio(news.getLandpage(), true);
				fayinContainer.setVisibility(View.VISIBLE);
			}
		}
		// Records the article in the local table under the "detail" tag each time initContent
		// runs, which is once per onCreate.
		BaikeHSQLDataMan.getDbDataManager().saveUniqueActicle(news, "detail");

		refreshFavor();
	}

	/**
	 * Replaces the whole list with the latest comments from the server. A null result keeps the
	 * old rows. Both outcomes stop the swipe spinner and hide the loading drawable.
	 */
	public void refreshComments() {
		long targetId = news.getId();
		CommentDataMan.getCommentDataMan().listLastestComment(targetId,
				"baike", new HttpModuleHandleListener() {

					@Override
					public void onComplete(Object input, Object datas) {
						List<Comment> comments = (List<Comment>) datas;
						if (comments != null) {
							list.clear();
							list.addAll(comments);
							adapter.notifyDataSetChanged();
						}
						mSwipeLayout.setRefreshing(false);
						refreshDrawable.setVisibility(View.GONE);
					}

					@Override
					public void onFail(Object input, String msg) {
						try {
							mSwipeLayout.setRefreshing(false);
							refreshDrawable.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Doubles as a busy flag and as the next free slot in the upload array. The worker thread sets
	 * it back to 0 on success, on a non-200 code and on an exception.
	 */
	protected int uploadCount = 0;

	/**
	 * Takes a comment whose image and audio fields still hold local file paths. A comment with
	 * neither file skips the upload and goes straight to postBean.
	 */
	public void postComments(final Comment bean) {
		if (uploadCount > 0) {
			ToastUtils.show("请稍后再评论");
			return;
		}
		uploadCount = 0;
		// There are two slots, filled in order: the image first, then the audio. With audio only,
		// the audio file lands in slot 0.
		final File[] files = new File[2];
		if (!TextUtils.isEmpty(bean.getImgUrl())) {
			String imgUrl = bean.getImgUrl();
			File file = new File(imgUrl);
			files[uploadCount++] = file;
		}
		if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
			String speak = bean.getSpeakUrl();
			File file = new File(speak);
			files[uploadCount++] = file;
		}
		if (uploadCount <= 0) {
			postBean(bean);
			return;
		}

		try {

			final Map<String, String> map = new HashMap<String, String>();
			map.put("userId", bean.getFromId());

			// The upload runs on its own thread so the network call stays off the main thread.
			// postBean is then handed back to the main thread through handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String response = FileUploadUtil.uploadSubmit(
								"http://upload.example/filesystem/file.s",
								map, files);

						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.optString("code");
						// The server's "code" must be the string "200". optString returns an empty
						// string when the key is missing, and that is treated as a failure.
						if (!"200".equals(status)) {
							uploadCount = 0;
							ToastUtils.show(failTips);
						} else {
							uploadCount = 0;
							// The response keys file0 and file1 follow the slot order of files, so
							// an image is always file0.
							if (!TextUtils.isEmpty(bean.getImgUrl())) {
								String imgUrl = jsonObject.optString("file0");
								bean.setImgUrl(imgUrl);
							}
							if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
								// With both files attached, the audio comes back as file1. With
								// audio alone it is file0, which the fallback below handles.
								String speakUrl = jsonObject.optString("file1");
								if (TextUtils.isEmpty(speakUrl)) {
									speakUrl = jsonObject.optString("file0");
								}
								bean.setSpeakUrl(speakUrl);
							}
							// postBean changes list and the adapter, so it is posted to the
							// main-thread handler rather than called from this worker thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									postBean(bean);
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
						uploadCount = 0;
					}
				}
			}).start();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sends the comment, whose file fields by now hold server URLs. On success it appends the same
	 * bean to the local list instead of refetching, clears the input view and shows the message
	 * that doReply stored in tips.
	 */
	private void postBean(final Comment bean) {
		CommentDataMan.getCommentDataMan().addComment(bean,
				new HttpModuleHandleListener() {

					@Override
					public void onComplete(Object input, Object datas) {
						list.add(bean);
						adapter.notifyDataSetChanged();
						commentList.setSelection(130);
						publishView.clean();
						ToastUtils.show(tips);
					}

					@Override
					public void onFail(Object input, String msg) {
						ToastUtils.show(failTips);
					}
				});
	}

	/**
	 * Builds a top-level comment from the snapshot that doReply took. Its toTargetId is "0",
	 * whereas replyComment uses the chosen comment's id. The local audio and image paths are later
	 * swapped for uploaded URLs in postComments.
	 */
	private void publishComment() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，在发表评论");
			return;
		}

		String imgUrl = user.getHeadImgUrl();

		Comment bean = new Comment();
		bean.setSource("baike");
		bean.setContent(comment);
		bean.setTranslateText(publishView.getTranslateText());
		bean.setTargetId(String.valueOf(news.getId()));
		bean.setFromId(String.valueOf(user.getUserId()));
		bean.setFromLabel(user.getNickname());
		bean.setCreateTime(new Date().getTime());
		bean.setContentType(1);
		bean.setToTargetId("0");
		bean.setFromImgUrl(imgUrl);
		if (audio != null) {
			bean.setSpeakTime(time);
			bean.setSpeakUrl(audio.getAbsolutePath());
		}
		if (mainImage != null) {
			bean.setImgUrl(mainImage.getAbsolutePath());
		}
		postComments(bean);
	}

	/**
	 * Same as publishComment, except the target is the comment at position, which was set by
	 * handler message 10. If position is out of range, it returns without any message to the user.
	 */
	private void replyComment() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，在发表评论");
			return;
		}

		String imgUrl = user.getHeadImgUrl();

		Comment bean = new Comment();
		bean.setContent(comment);
		bean.setSource("baike");
		bean.setTranslateText(publishView.getTranslateText());
		bean.setTargetId(String.valueOf(news.getId()));
		bean.setFromId(String.valueOf(user.getUserId()));
		bean.setFromLabel(user.getNickname());
		// position is an index into list, with the header rows already subtracted by the item
		// click listener.
		if (position < 0 || list == null || position >= list.size()) {
			return;
		} else {
			String toTargetId = String.valueOf(list.get(position).getId());
			bean.setContentType(1);
			bean.addReplyCount();
			bean.setCreateTime(new Date().getTime());
			bean.setToTargetId(toTargetId);
			bean.setFromImgUrl(imgUrl);
			if (audio != null) {
				bean.setSpeakTime(time);
				bean.setSpeakUrl(audio.getAbsolutePath());
			}
			if (mainImage != null) {
				bean.setImgUrl(mainImage.getAbsolutePath());
			}

			postComments(bean);
		}
	}

	// Plays the pronunciation of the currently shown word; the argument is not used.
	public synchronized void playVoice(String speakUrl) {
		// Only http URLs are played. speakRUrl is set by showWordQuery, and both playback
		// callbacks are empty.
		if (!TextUtils.isEmpty(speakRUrl) && speakRUrl.startsWith("http")) {
			ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(speakRUrl, new AudioMgr.SuccessListener() {
				@Override
				public void success() {
				}

				@Override
				public void playover() {
				}
			});
		}
	}

	/**
	 * Comment input panel. onCreate registers this activity as its reply and image-selector
	 * listener.
	 */
	private PublishReplyView publishView = null;
	private ImageView share;
	/**
	 * This field and the three below are a snapshot taken in doReply and read by publishComment
	 * and replyComment.
	 */
	private String comment = "";
	private File mainImage = null;
	private File audio = null;
	private long time;

	/**
	 * Makes the first onResume load the comments and report the transfer statistic exactly once.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up front, so a caller that used startActivityForResult, as open does, always
		// receives RESULT_OK.
		setResult(RESULT_OK);
		// requestFeature throws once window content has been added. The guard lets the screen
		// continue without the title progress bar if that happens.
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception ea) {

		}
		news = (BaikeActicle) getIntent().getSerializableExtra("news");
		setContentView(R.layout.baike_detail);
		// commentList is not assigned until further down, so the header is inflated unattached.
		// Its children are found through headview, and it joins the list later via addHeaderView.
		headview = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.baike_head, commentList);
		player = (PublishAudioPlayer) headview.findViewById(R.id.fayin);
		pkBtn = (TextView) headview.findViewById(R.id.pkBtn);

		fayinContainer = headview.findViewById(R.id.fayinContainer);
		mainimage = (ImageView) headview.findViewById(R.id.mainimage);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(news.getTitle());

		waitLabel = (TextView) findViewById(R.id.waitLabel);
		shareBtn = findViewById(R.id.shareBtn);
		favorBtn = (ImageView) findViewById(R.id.favorBtn);
		// Requires a logged-in user. Each tap toggles the local favorite, saving it with the
		// user's openId or deleting it by article id, and flips the icon to match.
		favorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = UserDataMan.getUserDataMan().getUser();
				if (user == null) {
					ToastUtils.show("请先登录");
					return;
				}
				if (!BaikeHSQLDataMan.getDbDataManager()
						.isExistFavoriteActicle(news.getId())) {
					BaikeHSQLDataMan.getDbDataManager().saveFavoriteActicle(
							news, user.getOpenId());
					favorBtn.setImageResource(R.drawable.listenfavored);
				} else {
					BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(
							news.getId());
					favorBtn.setImageResource(R.drawable.listenfavor);
				}
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.show(news, BaikeDetailActivity.this, shareBtn);
				}
			}
		});
		if (shareListener == null) {
			shareBtn.setVisibility(View.GONE);
		}

		// Starts the follow-read creation screen. The article title is passed as both the content
		// and the source title.
		pkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String source = "baike";
				String content = news.getTitle();
				String fromTitle = news.getTitle();
				String fromId = String.valueOf(news.getId());
				FollowReadForwardHelper.toCreateFollowReadActivity(
						BaikeDetailActivity.this, source, content, fromTitle,
						fromId);
			}
		});

		commentList = (ListView) findViewById(R.id.commentList);
		adapter = new CommentAdapter(this, list, handler);
		if (news.followRead()) {
			adapter.setFollowRead(news.getTitle());
		}

		RelativeLayout commentBanner = (RelativeLayout) LayoutInflater.from(
				this).inflate(R.layout.comment_head, null);
		commentText = (TextView) commentBanner.findViewById(R.id.title);
		// Adds two header rows, the article header and then the comment banner, so list rows are
		// offset by 2.
		commentList.addHeaderView(headview);
		commentList.addHeaderView(commentBanner);
		commentList.setAdapter(adapter);
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position includes header rows. With 2 headers, row 1 (the banner) gives pos
				// -1 and opens the full comment page. Row 2 gives pos 0, the first comment. Row 0
				// gives -2, which the handler's range check ignores.
				int count = commentList.getHeaderViewsCount();
				int pos = position - count;
				if (pos == -1) {
					if (news.followRead()) {
						ForwardHelper.toFollowReadCommentActivity(
								BaikeDetailActivity.this, news.getId(),
								news.getTitle(), "baike");
					} else {
						ForwardHelper.toCommentActivity(
								BaikeDetailActivity.this, news.getId(),
								news.getTitle(), "baike");
					}
				} else {
					handler.sendMessage(handler.obtainMessage(10, pos));
				}
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		userIcon = (ImageView) headview.findViewById(R.id.userIcon);
		userNameText = (TextView) headview.findViewById(R.id.userName);
		if (!TextUtils.isEmpty(news.getPhotoUrl())) {
			ImageManager.bindCircleImage(userIcon, news.getPhotoUrl(), 100);
		}
		if (!TextUtils.isEmpty(news.getUserName())) {
			userNameText.setText(news.getUserName());
		}
		mWebView = (WebView) headview.findViewById(R.id.webview);
		contentView = (TextView) headview.findViewById(R.id.content);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		final WebSettings webSettings = mWebView.getSettings();

		readBrowserApi = new ReadBrowserApi();
		// Each bridge method posts on the EventBus. The activity registers with the EventBus a few
		// lines below, so those events reach onEventMainThread.
		mWebView.addJavascriptInterface(readBrowserApi, "readBrowserApi");

		// Also puts the raw content into contentView as plain text. onPageFinished clears and
		// hides it.
		loadData(news.getContent());

		mWebView.getSettings().setAppCacheEnabled(true);
		enableCookies();
		webSettings.setJavaScriptEnabled(true);
		// EventBus finds onEventMainThread by its name and calls it on the main thread. The
		// matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// 不要缩放
		webSettings.setUseWideViewPort(false);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				System.out.println("shouldInterceptRequest:" + url);
				if (url.endsWith("cj_all_picture.png")) {
					return null;
				}
				return null;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) {
					return false;
				}

				boolean flag = url.contains("view_escape_identify=1");
				if (!flag) {
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				rocketAnimation.stop();
				refreshDrawable.setVisibility(View.GONE);
				contentView.setText("");
				contentView.setVisibility(View.GONE);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				BaikeDetailActivity.this.setTitle("Loading...");
				BaikeDetailActivity.this.setProgress(progress * 100);

				if (progress == 100) {
					BaikeDetailActivity.this.setTitle(webView.getUrl());

				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return false;
			}
		});

		// Tapping this panel hides both the panel and the word bar.
		bgCatchPanel = findViewById(R.id.catchtips_Panel);
		favorWordBtn = (ImageView) findViewById(R.id.favorWordBtn);

		waitLabel = (TextView) findViewById(R.id.waitLabel);
		wordCatchBar = findViewById(R.id.wordCatchBar);
		wordText = (TextView) findViewById(R.id.word);
		wordMeanText = (TextView) findViewById(R.id.wordMeans);
		wordSpellText = (TextView) findViewById(R.id.wordSpell);
		readBtn = (ImageView) findViewById(R.id.readBtn);
		readBtn.setBackgroundResource(R.drawable.readbtn);
		bgCatchPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bgCatchPanel.setVisibility(View.GONE);
				wordCatchBar.setVisibility(View.GONE);
			}
		});
		// The read button and the spelling text both replay the last looked-up pronunciation.
		readBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(speakRUrl);
			}
		});
		wordSpellText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVoice(speakRUrl);
			}
		});

		commentCounttextView = (TextView) headview
				.findViewById(R.id.commentCounttextView);
		setCommentCountText();
		commentCounttextView.setTypeface(EToolApplication.getRobotTypeFace(),
				Typeface.NORMAL);

		refreshDrawable = (ImageView) headview
				.findViewById(R.id.refreshDrawable);
		refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
		// The loading animation is the drawable set as the background just above. It starts near
		// the end of onCreate and stops in onPageFinished.
		rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();

		smile = (ImageView) headview.findViewById(R.id.smile);
		// Smile and sad act as a two-way local vote on smileCount that is never sent to a server.
		// Switching from sad to smile adds 2 to undo the sad vote; for example, 230 goes to 229
		// after sad, then to 231 after smile. Repeated taps on the active button do nothing.
		smile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSmileClick) {
					if (isSadClick) {
						isSadClick = false;
						sad.setImageResource(R.drawable.sad);
						smileCount += 2;
					} else {
						smileCount += 1;
					}
					isSmileClick = true;
					smile.setImageResource(R.drawable.smile_click);
					setCommentCountText();
				}
			}
		});

		sad = (ImageView) headview.findViewById(R.id.sad);
		sad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSadClick) {
					if (isSmileClick) {
						isSmileClick = false;
						smile.setImageResource(R.drawable.smile);
						smileCount -= 2;
					} else {
						smileCount -= 1;
					}
					isSadClick = true;
					sad.setImageResource(R.drawable.sad_click);
					setCommentCountText();
				}
			}
		});

		share = (ImageView) headview.findViewById(R.id.share);
		// Only shows a toast. shareCount is not changed.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.show("分享成功");
			}
		});

		rocketAnimation.start();
		publishView = (PublishReplyView) findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		// The same file receives the camera photo and serves as the crop output. Its random name
		// is chosen once per activity instance.
		image = new File(PublishUtils.getExternalTempPath(this),
				PublishUtils.getRandomFileName());
		// Must come after player, mainimage, fayinContainer and headview are found, because
		// initContent writes to all of them.
		initContent();

		publishView.setAudioRecorderActionListener(new IAudioRecorderActionListener() {

			@Override
			public void onRecordStop() {
				// Stopping a recording in the panel also stops the recognition module's audio
				// recording.
				RecognitionDataMan.getDataMan().stopAudioRecord();
			}

			@Override
			public void onRecordStart() {
			}

			@Override
			public void onAudioDelete() {
			}
		});
	}

	/**
	 * Reads the whole asset script into memory and runs it in the page through a "javascript:"
	 * URL. Any failure only shows a toast with the exception message.
	 */
	public void loadCatchWordJs(WebView webView) {
		try {
			InputStream is = webView.getContext().getAssets()
					.open("scripts/read_catchword.js");

			byte[] buffer = new byte[is.available()];

			is.read(buffer);

			is.close();

			webView.loadUrl("javascript:" + new String(buffer, "utf-8"));

		} catch (Exception e) {

			Toast.makeText(webView.getContext(),
					"add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Fetches the article by id first and only then starts this activity, with the article as the
	 * "news" extra. A null id or context does nothing, and a failed fetch shows a toast.
	 */
	public static void open(final Long id, final Context activity) {
		if (id == null || activity == null) {
			return;
		}
		BaikeDataMan.getBaikeDataMan().listArticle(id,
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
						ToastUtils.show("加载数据错误");
					}

					@Override
					public void onComplete(Object input, Object datas) {
						if (datas != null) {
							BaikeActicle bac = (BaikeActicle) datas;
							Intent intent = new Intent(activity,
									BaikeDetailActivity.class);
							intent.putExtra("id", String.valueOf(id));
							intent.putExtra("title", bac.getTitle());
							intent.putExtra("news", bac);
							// NEW_TASK allows starting from a non-Activity context. An Activity
							// context instead uses startActivityForResult with request code 0 plus
							// the open transition.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (activity instanceof Activity) {
								Activity ac = (Activity) activity;
								ac.startActivityForResult(intent, 0);
								ac.overridePendingTransition(
										R.anim.listen_activity_open_in_anim,
										R.anim.listen_activity_open_out_anim);
							} else {
								activity.startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Injects the bundled jQuery file into the current page in the same way as loadCatchWordJs.
	 */
	public void loadBasic(WebView webView) {
		try {
			InputStream is = webView.getContext().getAssets()
					.open("scripts/jquery-1.4.4.min.js");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception e) {
			Toast.makeText(webView.getContext(),
					"add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Injects jQuery first and then initial.js. Each step has its own catch, so a failure in the
	 * first does not stop the second.
	 */
	public void loadInitial(WebView webView) {
		loadBasic(webView);
		try {
			InputStream is = webView.getContext().getAssets()
					.open("scripts/initial.js");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			webView.loadUrl("javascript:" + new String(buffer, "utf-8"));
		} catch (Exception e) {
			Toast.makeText(webView.getContext(),
					"add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private View loadPanel;
	private AnimationDrawable rocketAnimation;
	private CommentAdapter adapter;
	private RelativeLayout headview;
	/**
	 * Fixed starting values shown in the header, not loaded from anywhere. Only smileCount
	 * changes, through the smile and sad buttons.
	 */
	private int smileCount = 230;
	private int commentCount = 20;
	private int shareCount = 50;

	private TextView commentCounttextView;

	/**
	 * Joins the three counters into one line. With the starting values it reads "好笑 230·评论 20·分享
	 * 50".
	 */
	private void setCommentCountText() {
		StringBuilder sb = new StringBuilder();
		sb.append("好笑");
		sb.append(" ").append(smileCount);
		sb.append("·").append("评论").append(" ").append(commentCount);
		sb.append("·").append("分享").append(" ").append(shareCount);
		String text = sb.toString();
		commentCounttextView.setText(text);
	}

	private ImageView smile;
	private ImageView sad;
	private boolean isSmileClick;
	private boolean isSadClick;

	/**
	 * This is the same list instance handed to CommentAdapter. Changes show up after
	 * notifyDataSetChanged, and replacing the reference would detach it from the adapter.
	 */
	private List<Comment> list = new ArrayList<Comment>();
	private ListView commentList;
	private File image;
	/**
	 * Camera and gallery results both lead to a crop request into image. The crop result is then
	 * handed to publishView.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;
	private ImageView refreshDrawable;

	private SwipeRefreshLayout mSwipeLayout;

	@Override
	public void loginBack(View view) {
		this.finish();
	}

	private ImageView userIcon;
	private TextView userNameText;

	/**
	 * Message from the JavaScript bridge. type is 0 for play, 1 for addLine and 2 for
	 * showTranslate; data carries the word and data2 the "x,y" position. Only data and data2 are
	 * read.
	 */
	class EventData {
		int type;
		String data;
		String data2;
	}

	private View bgCatchPanel;
	private TextView wordText;
	private TextView wordMeanText;
	private View wordCatchBar;
	private TextView wordSpellText;
	private WordQuery queryingWord;
	/**
	 * Hold fractions of the WebView size as strings, parsed in refreshDialogPosition. They start
	 * at "0".
	 */
	private String x = "0";
	private String y = "0";
	/**
	 * Pronunciation URL from the last lookup that had a spelling.
	 */
	private String speakRUrl;
	private WordQuery mWordQuery;

	/**
	 * Acts only when data2 splits into at least two comma-separated parts, so play events, which
	 * carry no data2, are ignored. For example, "0.3,0.5" gives x "0.3" and y "0.5"; any extra
	 * parts are dropped.
	 */
	public void onEventMainThread(EventData ed) {
		if (!TextUtils.isEmpty(ed.data2)) {
			String[] pos = ed.data2.split(",");
			if (pos.length >= 2) {
				x = pos[0];
				y = pos[1];
				WordQuery wordQuery = new WordQuery();
				wordQuery.setWord(ed.data);
				wordQuery.setX(x);
				wordQuery.setY(y);
				query(wordQuery);
			}
		}
	}

	/**
	 * Stores the coordinates for placement, shows the panel, clears the old meaning and schedules
	 * positioning before the network lookup. The result is read from the map key "wordResult", and
	 * a null result leaves the bar unchanged.
	 */
	public void query(WordQuery wordQuery) {
		this.queryingWord = wordQuery;

		x = wordQuery.getX();
		y = wordQuery.getY();

		bgCatchPanel.setVisibility(View.VISIBLE);

		waitLabel.setVisibility(View.GONE);
		waitLabel.setText("正在查询，请等待...");
		wordMeanText.setText("");

		refreshDialogByDelay();

		SpeakDataMan.getSpeakDataMan().query(wordQuery.getWord(),
				new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
						waitLabel.setText("查询失败,请重试!");
					}

					@Override
					public void onComplete(Object input, Object results) {
						Map<String, Object> map = (Map<String, Object>) results;
						WordQuery nWordQuery = (WordQuery) map.get("wordResult");
						if (nWordQuery != null) {
							showWordQuery(nWordQuery);
						}
						waitLabel.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * The word line is the spelling, a space, then the meaning with newlines removed. For example,
	 * spelling "a" and meaning "x\ny" give "a xy". The read button is shown only when there is a
	 * spelling.
	 */
	public void showWordQuery(WordQuery wordQuery) {
		if (wordQuery != null) {
			mWordQuery = wordQuery;
			if (!TextUtils.isEmpty(wordQuery.getMean())) {
				String spell = wordQuery.getSpell();
				wordText.setText(spell + " "
						+ wordQuery.getMean().replace("\n", ""));
			}
			TextUtils.isEmpty(wordQuery.getWord());
			if (!TextUtils.isEmpty(wordQuery.getSpell())) {
				wordSpellText.setText(wordQuery.getSpell());
				wordSpellText.setVisibility(View.VISIBLE);
				readBtn.setVisibility(View.VISIBLE);
				speakRUrl = wordQuery.getSpeakResourceUrl();

			} else {
				wordSpellText.setVisibility(View.GONE);
				readBtn.setVisibility(View.GONE);
			}

			bgCatchPanel.setVisibility(View.VISIBLE);

			refreshDialogByDelay();

			// Rebound on every lookup so the tap acts on this lookup's word and data.
			favorWordBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleWordBarStatus(wordQuery.getWord(), wordQuery);
				}
			});

			favorWordBtn.setVisibility(View.VISIBLE);
			refreshWordBarStatus(wordQuery.getWord());
			readBtn.setBackgroundResource(R.drawable.readbtn);
			RecognitionDataMan.getDataMan();
		}
	}

	/**
	 * Runs refreshDialogPosition 50 ms later through a Handler on the calling thread's looper. By
	 * then the views made visible just before have had a chance to lay out.
	 */
	public void refreshDialogByDelay() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDialogPosition();
			}
		}, 50);
	}

	/**
	 * Converts the page's fractional coordinates into a top margin for the word bar. For example,
	 * y 0.25 in a 2000 px WebView gives 500. Subtracting a 200 px bar and adding
	 * DensityUtil.dip2px(this, 85), say 170, gives 470. Video articles get a further dip2px(this,
	 * 195). The side margins are fixed at 30 px.
	 */
	public void refreshDialogPosition() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float width = dm.widthPixels;
		float height = dm.heightPixels;
		int webviewH = mWebView.getHeight();

		float density = dm.density;

		float left = Float.parseFloat(x) * mWebView.getWidth();
		float top = Float.parseFloat(y) * webviewH;

		int leftest = (int) (width - 100);
		float ch = wordCatchBar.getHeight();
		top = top - ch + DensityUtil.dip2px(this, 85);

		if (left < 40) {
			left = 40;
		}

		if (left > leftest) {
			left = leftest;
		}

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) wordCatchBar
				.getLayoutParams();
		if (news.isVideoType()) {
			top += DensityUtil.dip2px(this, 195);
		}
		lp.setMargins(30, (int) top, 30, 0);
		wordCatchBar.setLayoutParams(lp);

		wordCatchBar.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wordText.setFocusable(true);
				wordText.requestFocus();
			}
		}, 2000);
	}

	/**
	 * Shows the add icon when the word is not yet in the local word book and the delete icon when
	 * it is.
	 */
	public void refreshWordBarStatus(String word) {
		boolean isFavorWord = WordBookSQLDataMan.getDbDataManager()
				.isExistWordBook(word);
		if (!isFavorWord) {
			favorWordBtn
					.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
		} else {
			favorWordBtn
					.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
		}
	}

	/**
	 * Toggles the word book entry. A new entry stores the article id, meaning, spelling and audio
	 * URL, and also records a save-word footprint.
	 */
	public void toggleWordBarStatus(String word, WordQuery wordQuery) {
		boolean isFavorWord = WordBookSQLDataMan.getDbDataManager()
				.isExistWordBook(word);
		if (isFavorWord) {
			WordBookSQLDataMan.getDbDataManager().deleteWordBook(word);
			favorWordBtn
					.setBackgroundResource(R.drawable.ic_quick_query_add_pressed);
		} else {
			WordBook wb = new WordBook();
			wb.setWord(word);
			wb.setNewsId(news.getId());
			wb.setMeans(wordQuery.getMean());
			wb.setSpell(wordQuery.getSpell());
			wb.setSpeakResourceUrl(wordQuery.getSpeakResourceUrl());
			WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);
			favorWordBtn
					.setBackgroundResource(R.drawable.ic_quick_query_del_pressed);
			UserSQLDataMan.getDbDataManager().saveFootPrint(
					FootPrintFactory.createSaveWordFootPrint(wordQuery
							.getWord(), wordQuery.getMean()));
		}
	}

	@Override
	protected void onDestroy() {

		// Balances the register call in onCreate, so the bridge's events no longer reach this
		// instance.
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the post panel is open, any key just hides it. The key is not passed to super, so
		// back does not close the screen.
		if (publishView.isPostPanelVisible()) {
			publishView.hidePostPanel();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * createInstance must run before the getInstance calls in onResume and onPause. onCreate calls
	 * this first.
	 */
	private void enableCookies() {
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCommentNum();

		CookieSyncManager.getInstance().startSync();
		// Comments and the transfer statistic load only on the first resume. The comment count
		// refreshes on every resume.
		if (isFirst) {
			isFirst = false;
			refreshComments();
			try {
				TataDataMan.getDataMan().transferStat(
						String.valueOf(news.getId()), "baike");
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Prepends a head with UTF-8 and viewport meta tags plus the loadFont CSS. rawUrl is the base
	 * URL, so relative links and resources resolve against it.
	 */
	public void loadData(String data) {

		contentView.setText(data);

		data = "<head>\n" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
				+ "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; minimum-scale=1.0; maximum-scale=1.0\"/>\n"
				+ "<style type='text/css'> \n" + "<!--\n" + "\n"
				+ loadFont() + "\n" + "-->\n" + " </style>\n" + "</head>\n"
				+ data;

		mWebView.loadDataWithBaseURL(news.getRawUrl(), data, "text/html",
				"utf-8", null);

	}

	private ImageView readBtn;

	/**
	 * Produces the body rule placed inside the style block that loadData builds.
	 */
	public String loadFont() {
		StringBuilder sb = new StringBuilder();
		sb.append("body {");
		sb.append("font-family:'palatino';");
		sb.append("line-height:36px;");
		sb.append("font-size:18px;");
		sb.append("padding:12px;");
		sb.append("}\n");
		return sb.toString();
	}

	private TextView commentText;

	@Override
	public void finish() {
		super.finish();
		if (finishListener != null) {
			finishListener.finish(this);
		}
	}

	private static BaikeFinishListener finishListener;

	public static void setFinishListener(
			BaikeFinishListener finishListener) {
		BaikeDetailActivity.finishListener = finishListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				PublishUtils.cropImage(this, image.getAbsolutePath(),
						image.getAbsolutePath(), REQUEST_CROP);
				break;
			case REQUEST_GALLERY:
				if (data.getData() != null) {
					PublishUtils.cropImage(this, data.getData(),
							image.getAbsolutePath(), REQUEST_CROP);
				}
				break;
			case REQUEST_CROP:
				publishView.setImage(image);
				break;
			}
		}
	}

	/**
	 * Set by handler message 10 and consumed by doReply. isReply goes back to false once a reply
	 * has been sent.
	 */
	private boolean isReply;
	private int position;
	// Message 10 opens the reply box for the comment at the given position.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				isReply = true;
				position = (Integer) msg.obj;
				if (position < list.size() && position >= 0) {
					String nickName = list.get(position).getFromLabel();
					publishView.setText("回复" + nickName + " : ");
					publishView.showComment();
				}

			}

		}
	};
	/**
	 * Chosen in doReply before sending and read by the upload and post callbacks.
	 */
	private String tips;
	private String failTips;

	@Override
	public void onPhotoTake() {
		PublishUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
	}

	@Override
	public void onImageSelect() {
		PublishUtils.selectImage(this, REQUEST_GALLERY);
	}

	@Override
	public void onImageCancel() {
		publishView.setImage(null);
	}

	@Override
	public void doReply() {
		comment = publishView.getComment();
		mainImage = publishView.getImage();
		audio = publishView.getAudio();
		time = publishView.getAudioLength();
		if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
			ToastUtils.show("评论为空");
		} else {
			publishView.minimize();
			if (isReply) {
				tips = "回复成功";
				failTips = "回复失败";
				replyComment();
				isReply = false;
			} else {
				tips = "发布成功";
				failTips = "发布失败";
				publishComment();
			}
		}

	}

	@Override
	public void onDisplayStatusChanged(int status) {

	}

	/**
	 * The server returns the total as a String, which goes into the banner text. A failure leaves
	 * the banner unchanged.
	 */
	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(),
				"baike", new HttpModuleHandleListener() {

					@Override
					public void onFail(Object input, String msg) {
					}

					@Override
					public void onComplete(Object input, Object datas) {
						String count = (String) datas;
						commentText.setText("查看全部评论（" + count + "）");
					}
				});
	}

	@Override
	public void onRefresh() {
		refreshComments();
		refreshCommentNum();
	}

	@SuppressLint("JavascriptInterface")
	class ReadBrowserApi {
		public ReadBrowserApi() {
		}

		@JavascriptInterface
		public void play(String source, String word) {
			EventData ed = new EventData();
			ed.type = 0;
			ed.data = word;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void addLine(String word, String positions) {
			EventData ed = new EventData();
			ed.type = 1;
			ed.data = word;
			ed.data2 = positions;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void showTranslate(String word, String x, String y) {
			EventData ed = new EventData();
			ed.type = 2;
			ed.data = word;
			ed.data2 = x + "," + y;
			EventBus.getDefault().post(ed);
		}

		@JavascriptInterface
		public void hideTranslate() {
			// Posts the Integer value of View.GONE rather than an EventData, so
			// onEventMainThread(EventData) in this class does not receive it.
			EventBus.getDefault().post(View.GONE);
		}
	}

	/**
	 * Stored statically and read in onCreate, so it must be set before the activity starts for the
	 * share button to appear.
	 */
	public static void setShareListener(ShareListener sListener) {
		BaikeDetailActivity.shareListener = sListener;
	}

	/**
	 * Called from finish, after super.finish, with the finishing activity.
	 */
	public interface BaikeFinishListener {
		void finish(Context activity);
	}
}
