/*
 * Shows the comments for one target, whose id and source come from the launching intent, and lets
 * the user pull to refresh them or post new comments and replies through the embedded publish
 * view. Tapping a row sends message 10 to the handler, which puts the next post into reply mode
 * for that row. doReply reads text, image and audio from the publish view, then publishComment or
 * replyComment builds a Comment and passes it to postComments. postComments uploads any local
 * files on a background thread first, then calls postBean to submit the comment through
 * CommentDataMan. The fields comment, mainImage, audio, time, isReply, position, tips and failTips
 * carry state from doReply into those later steps, so doReply has to set them before the builders
 * run.
 */
package com.tormevex.etool.comment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.EToolFragmentActivity;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.read.ReadActicle;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommentActivity extends EToolFragmentActivity implements IImageSelectorActionListener,
		IReplyListener, SwipeRefreshLayout.OnRefreshListener {

	private ListView commentList;
	private ImageView refreshDrawable;

	/**
	 * Backing list shared with the adapter; it is changed in place, so the adapter only shows
	 * changes after notifyDataSetChanged.
	 */
	private List<Comment> list = new ArrayList<Comment>();
	private CommentAdapter adapter;

	/**
	 * Read once from the intent and reused for listing, posting and the jump-to-target button.
	 */
	long targetId;
	private String source, followread;
	private String tips, failTips;

	private SwipeRefreshLayout mSwipeLayout;
	private AnimationDrawable rocketAnimation;
	private File image;
	/**
	 * Camera and gallery results both lead to a crop request, and only the crop result puts the
	 * image into the publish view.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;
	/**
	 * Last values taken from the publish view by doReply; the comment builders read them, so they
	 * always reflect the most recent submit.
	 */
	private String comment = "";
	private File mainImage = null;
	private String speakRUrl;
	private File audio = null;
	private long time;
	/**
	 * Set by message 10; replyComment reads list at position, so it relies on the list still
	 * holding that row when the reply is sent.
	 */
	private boolean isReply;
	private int position;

	private ReadActicle news;

	/**
	 * Number of files in the current upload; while it is above zero postComments refuses a new
	 * post, and the upload and post callbacks reset it to 0.
	 */
	protected int uploadCount = 0;
	private PublishReplyView publishView = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread even when posted from the upload thread.
	 */
	private Handler waitHandler = new Handler();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 10: reply to the comment at the list position in msg.obj
			if (msg.what == 10) {
				isReply = true;
				// msg.obj is the boxed row position sent by the item click listener.
				position = (Integer) msg.obj;
				String nickName = list.get(position).getFromLabel();
				// Prefills the input with a reply prefix naming the commenter, then opens the
				// input.
				publishView.setText("回复" + nickName + " : ");
				publishView.showComment();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);

		source = getIntent().getStringExtra("source");
		targetId = getIntent().getLongExtra("targetId", 4L);

		followread = getIntent().getStringExtra("followread");

		// The progress feature has to be requested before setContentView; windows that reject it
		// throw, and that failure is ignored.
		try {
			getWindow().requestFeature(Window.FEATURE_PROGRESS);
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception e) {
		}

		setContentView(R.layout.comment_list);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getIntent().getStringExtra("title"));

		commentList = (ListView) findViewById(R.id.commentList);
		adapter = new CommentAdapter(CommentActivity.this, list, handler);
		if (!TextUtils.isEmpty(followread)) {
			adapter.setFollowRead(followread);
		}

		commentList.setAdapter(adapter);

		// The first load starts here; its callback stops the swipe indicator and hides
		// refreshDrawable.
		refreshComments();

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routed through the handler as message 10, so a tap goes through the same reply
				// setup as any other message 10.
				handler.sendMessage(handler.obtainMessage(10, position));
			}
		});

		View totargetBtn = findViewById(R.id.totargetBtn);
		totargetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ForwardHelper.openDetail(String.valueOf(targetId), source);
			}
		});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_dark);

		refreshDrawable = (ImageView) findViewById(R.id.refreshDrawable);
		refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
		// The background set from the drawable resource is read back as an AnimationDrawable and
		// started; it is stopped again at the end of onCreate.
		rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();
		rocketAnimation.start();

		publishView = (PublishReplyView) findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		// A single temp file serves as camera output and crop target, so each new photo or crop
		// overwrites the previous one.
		image = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());

		rocketAnimation.stop();

		RecognitionDataMan.getDataMan();

	}

	/**
	 * Posting to waitHandler lets this be called from the upload thread; the dialog state is
	 * checked on the UI thread.
	 */
	private void showLoadingView(final String text) {
		waitHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.setMessage(text);
					progressDialog.show();
				}
			}
		});
	}

	private void dismissLoadingView() {
		waitHandler.post(new Runnable() {

			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Replaces the whole list only when the result is non-null, so a null result keeps the old
	 * rows; the refresh indicator stops either way.
	 */
	public void refreshComments() {
		CommentDataMan.getCommentDataMan().listComment(targetId, source,
				new HttpModuleHandleListener() {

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
					};

					@Override
					public void onFail(Object input, String msg) {
						// Exceptions from resetting the views are ignored on the failure path.
						try {
							mSwipeLayout.setRefreshing(false);
							refreshDrawable.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Uploads any local image or audio first, then posts the comment with the returned URLs;
	 * without files it posts at once.
	 */
	public void postComments(final Comment bean) {

		if (uploadCount > 0) {
			ToastUtils.show("请稍后再评论");
			return;
		}

		uploadCount = 0;

		// At most two files, image first and then audio. Image only gives files[0]=image and
		// uploadCount 1; audio only gives files[0]=audio; both give files[0]=image and
		// files[1]=audio with uploadCount 2.
		final File[] files = new File[2];
		if (!TextUtils.isEmpty(bean.getImgUrl())) {

			String imgUrl = bean.getImgUrl();
			files[uploadCount++] = new File(imgUrl);
		}

		if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
			String speak = bean.getSpeakUrl();
			files[uploadCount++] = new File(speak);
		}

		if (uploadCount > 0) {

			try {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("userId", bean.getFromId());
				new Thread(new Runnable() {
					@Override
					public void run() {
						showLoadingView("正在发送，请稍等");

						try {
							// Sends the userId field plus the files as one upload request and
							// parses the JSON reply.
							String response = FileUploadUtil.uploadSubmit(
									"http://filesystem.example/filesystem/file.s", map, files);

							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.optString("code");
							// Any code other than "200" counts as failure: the counter is reset
							// and failTips is shown.
							if (!"200".equals(status)) {

								uploadCount = 0;
								ToastUtils.show(failTips);

							} else {
								uploadCount = 0;
								if (!TextUtils.isEmpty(bean.getImgUrl())) {
									// The server names uploaded URLs file0, file1 in the order the
									// files were sent, so the image is always file0.
									String imgUrl = jsonObject.optString("file0");
									bean.setImgUrl(imgUrl);
								}

								if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
									// Audio is file1 when an image went first, otherwise file0;
									// with audio only, file1 is empty and the fallback reads
									// file0.
									String speakUrl = jsonObject.optString("file1");
									if (TextUtils.isEmpty(speakUrl)) {
										speakUrl = jsonObject.optString("file0");
									}
									bean.setSpeakUrl(speakUrl);
								}

								// bean now holds remote URLs in place of local paths, so the
								// posted comment refers to the uploaded files.
								postBean(bean);
								dismissLoadingView();
							}
						} catch (Exception e) {
							e.printStackTrace();
							uploadCount = 0;
							dismissLoadingView();
						}
					}
				}).start();

			} catch (Exception e) {
				e.printStackTrace();
				dismissLoadingView();
			}
		} else {
			postBean(bean);
		}
	}

	/**
	 * Submits bean via addComment on the handler's UI thread; on success the bean is appended
	 * locally without refetching, the input is cleared and tips is shown.
	 */
	private void postBean(final Comment bean) {
		UserDataMan.getUserDataMan().getUser();
		final HttpModuleHandleListener handle = new HttpModuleHandleListener() {
			@Override
			public void onComplete(Object input, Object datas) {
				list.add(bean);
				adapter.notifyDataSetChanged();
				commentList.setSelection(130);
				publishView.clean();
				uploadCount = 0;
				ToastUtils.show(tips);
			};

			@Override
			public void onFail(Object input, String msg) {
				uploadCount = 0;
				ToastUtils.show(failTips);
			}
		};

		handler.post(new Runnable() {

			@Override
			public void run() {
				CommentDataMan.getCommentDataMan().addComment(bean, handle);
			}
		});
	}

	/**
	 * Builds a top-level comment: toTargetId "0" here, whereas replies use the tapped row's id.
	 */
	private void publishComment() {

		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论");
		} else {

			String imgUrl = user.getHeadImgUrl();

			Comment bean = new Comment();
			bean.setSource(source);
			bean.setContent(comment);
			bean.setTranslateText(publishView.getTranslateText());
			bean.setTargetId(String.valueOf(targetId));
			bean.setFromId(String.valueOf(user.getUserId()));
			bean.setFromLabel(user.getNickname());
			bean.setCreateTime(new Date().getTime());
			bean.setContentType(1);
			bean.setToTargetId("0");
			bean.setFromImgUrl(imgUrl);
			// Local paths are stored for now; postComments swaps them for uploaded URLs before
			// posting.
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

	/**
	 * Same as publishComment except that toTargetId is the id of the row at position and the reply
	 * count is incremented.
	 */
	private void replyComment() {

		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论");
		} else {

			String imgUrl = user.getHeadImgUrl();

			Comment bean = new Comment();
			bean.setContent(comment);
			bean.setSource(source);
			bean.setTranslateText(publishView.getTranslateText());
			bean.setTargetId(String.valueOf(targetId));
			bean.setFromId(String.valueOf(user.getUserId()));
			bean.setFromLabel(user.getNickname());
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

	/**
	 * Only URLs starting with "http" are played, so empty strings and local paths are ignored;
	 * both playback callbacks do nothing.
	 */
	public synchronized void playVoice(String speakUrl) {
		if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
			ToastUtils.show("正在发音");
			AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {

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
	 * Builds CSS that styles the body and declares the palatino font from the bundled asset
	 * palatino.ttf.
	 */
	public String loadFont() {
		StringBuilder js = new StringBuilder();
		js.append("body {");
		js.append("font-family:'palatino';");
		js.append("line-height:36px;");
		js.append("font-size:18px;");
		js.append("padding:12px;");
		js.append("}\n");
		js.append("@font-face {");
		js.append("font-family: 'palatino';");
		js.append("font-style: normal;");
		js.append("font-weight: normal;");
		js.append("src: url('file:///android_asset/palatino.ttf') ;}\n");
		return js.toString();

	}

	public void loginBack(View view) {
		this.finish();
	}

	/**
	 * Reads the whole asset script into one buffer and runs it in the WebView through a
	 * javascript: URL; any error is shown as a toast.
	 */
	public void loadCatchWordJs(WebView wv) {
		try {
			InputStream in = wv.getContext().getAssets().open("scripts/catchword.js");
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			String script = new String(buffer, "utf-8");
			wv.loadUrl("javascript:" + script);

		} catch (Exception e) {
			Toast.makeText(wv.getContext(), "add tranJs error: " + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the post panel is open, back closes it and skips the superclass handler, so the
		// key does not leave the activity.
		if (publishView.isPostPanelVisible()) {
			publishView.hidePostPanel();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving the current image unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CAMERA:
			// The camera wrote into image, so the crop reads and writes that same path.
			PublishUtils.cropImage(this, image.getAbsolutePath(), image.getAbsolutePath(),
					REQUEST_CROP);
			break;
		case REQUEST_GALLERY:
			// The gallery returns a content URI, which is cropped into the temp file.
			if (data.getData() != null) {
				PublishUtils.cropImage(this, data.getData(), image.getAbsolutePath(), REQUEST_CROP);
			}
			break;
		case REQUEST_CROP:
			// The cropped result is in the temp file, which is now handed to the publish view.
			publishView.setImage(image);
			break;
		}
	}

	@Override
	public void onPhotoTake() {
		// The camera is told to write its photo into the temp file's URI.
		PublishUtils.takePhoto(this, Uri.fromFile(image), REQUEST_CAMERA);
	}

	@Override
	public void onImageSelect() {
		PublishUtils.selectImage(this, REQUEST_GALLERY);
	}

	@Override
	public void onImageCancel() {
		// Clears the image, so the next doReply reads null and sends no image.
		publishView.setImage(null);
	}

	@Override
	public void doReply() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论，谢谢！");
		} else {
			comment = publishView.getComment();
			mainImage = publishView.getImage();
			audio = publishView.getAudio();
			time = publishView.getAudioLength();

			// Rejects a submit that has no text, no image and no audio.
			if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
				ToastUtils.show("评论为空");
			} else {
				publishView.minimize();
				if (isReply) {
					tips = "回复成功";
					failTips = "回复失败";
					replyComment();
					// Cleared after the reply, so the next submit is a top-level comment unless
					// another row is tapped.
					isReply = false;

				} else {
					tips = "发布成功";
					failTips = "发布失败";
					publishComment();
				}
			}
		}
	}

	@Override
	public void onDisplayStatusChanged(int status) {

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the list the same way as the first load in onCreate.
		refreshComments();
	}
}
