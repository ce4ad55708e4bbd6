/*
 * Base activity for screens that post a comment through a PublishReplyView, with subclasses
 * supplying the target id and source. A subclass must call initPubishView before key events or
 * reply callbacks arrive, since both dereference publishView. Images come from the camera or
 * gallery, are cropped into one temp file and are then attached to the view. doReply collects the
 * text, image and audio, publishComment builds a Comment, and postComments uploads any local files
 * on a background thread before postBean sends the comment through CommentDataMan. uploadCount
 * serves as both the file index and a busy flag.
 */
package com.tormevex.etool.comment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.PublishReplyView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SuperCommentActivity extends EToolActivity implements
		IImageSelectorActionListener, IReplyListener {

	protected PublishReplyView publishView = null;

	private String comment = "";
	private File mainImage = null;
	private File audio = null;
	private long time;
	private String source;

	/**
	 * Temp file that serves as camera output, crop source and crop destination; it is created in
	 * onCreate, so the photo flow depends on onCreate having run.
	 */
	protected File image;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	private String tips = "发布成功";
	private String failTips = "发布失败";
	private Handler commentHandler;
	/**
	 * Counts the files queued for upload and, while nonzero, blocks a second post; each outcome of
	 * the upload thread resets it to 0.
	 */
	protected int uploadCount = 0;
	private ProgressDialog progressDialog = null;
	/**
	 * Created when the activity is constructed, so dialog show and dismiss requests posted from
	 * the upload thread run on the thread that built the activity.
	 */
	private Handler waitHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = new File(PublishUtils.getExternalTempPath(this),
				PublishUtils.getRandomFileName());
		commentHandler = new Handler();
		progressDialog = new ProgressDialog(this);

		RecognitionDataMan.getDataMan();
	}

	public void initPubishView(String source) {
		publishView = (PublishReplyView) findViewById(R.id.comment_view);
		publishView.setReplyListener(this);
		publishView.setImageSelectorActionListener(this);
		publishView.setVisibility(View.VISIBLE);

		this.source = source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each step hands off to the next: the camera result is cropped in place, a gallery pick
		// is cropped from its URI into the same temp file, and the crop result is attached to the
		// view.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// While the post panel is open, any key press only closes it and returns false instead of
		// reaching the activity.
		if (publishView.isPostPanelVisible()) {
			publishView.hidePostPanel();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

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
	public void onDisplayStatusChanged(int status) {
	}

	@Override
	public void doReply() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论，谢谢！");
			return;
		}

		comment = publishView.getComment();
		mainImage = publishView.getImage();
		audio = publishView.getAudio();
		time = publishView.getAudioLength();
		// A post is rejected only when text, image and audio are all absent; any one of them is
		// enough.
		if (TextUtils.isEmpty(comment) && mainImage == null && audio == null) {
			ToastUtils.show("评论为空");
			return;
		}

		publishView.minimize();
		// Both messages are reset before each post because the listeners read these fields when
		// the post finishes.
		tips = "发布成功";
		failTips = "发布失败";
		publishComment();
	}

	private void publishComment() {
		User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论");
			return;
		}

		String imgUrl = user.getHeadImgUrl();

		Comment bean = new Comment();
		bean.setSource(getSource());
		bean.setContent(comment);
		bean.setTranslateText(publishView.getTranslateText());
		bean.setTargetId(getTargetId());
		bean.setFromId(String.valueOf(user.getUserId()));
		bean.setFromLabel(user.getNickname());
		bean.setCreateTime(new Date().getTime());
		bean.setContentType(1);
		bean.setToTargetId("0");
		bean.setFromImgUrl(imgUrl);

		if (audio != null) {
			bean.setSpeakTime(time);
			// At this point speakUrl and imgUrl hold local file paths; postComments treats any
			// non-empty value as a file to upload and replaces it with the URL the server returns.
			bean.setSpeakUrl(audio.getAbsolutePath());
		}

		if (mainImage != null) {
			bean.setImgUrl(mainImage.getAbsolutePath());
		}

		postComments(bean);
	}

	public abstract String getTargetId();

	public abstract String getSource();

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

	public void postComments(final Comment bean) {
		// Rejects a new post while an upload is still running, and otherwise starts counting again
		// from 0.
		if (uploadCount > 0) {
			ToastUtils.show("正在发送，请稍等");
			return;
		} else {
			uploadCount = 0;
		}

		// Files go into slots in a fixed order, image then audio. With both present the image is
		// file0 and the audio is file1; with audio only, the audio is file0, which is why the
		// response parsing below falls back to file0.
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
							String response = FileUploadUtil
									.uploadSubmit(
											"http://files.example/filesystem/file.s",
											map, files);
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.optString("code");
							// Any response code other than "200" ends the post without sending the
							// comment and clears the busy count.
							if (!"200".equals(status)) {
								uploadCount = 0;
								ToastUtils.show(failTips);
								dismissLoadingView();
								return;
							}
							if (!TextUtils.isEmpty(bean.getImgUrl())) {
								String imgUrl = jsonObject.optString("file0");
								bean.setImgUrl(imgUrl);
							}
							if (!TextUtils.isEmpty(bean.getSpeakUrl())) {
								// the audio is "file0" when no image was uploaded
								String speakUrl = jsonObject
										.optString("file1");
								if (TextUtils.isEmpty(speakUrl)) {
									speakUrl = jsonObject.optString("file0");
								}
								bean.setSpeakUrl(speakUrl);
							}
							uploadCount = 0;
							// The comment is sent through commentHandler, created in onCreate, so
							// postBean and the view cleanup in its listener run on that handler's
							// thread rather than the upload thread.
							commentHandler.post(new Runnable() {
								@Override
								public void run() {
									postBean(bean);
								}
							});
							dismissLoadingView();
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
			// With nothing to upload, the comment is sent immediately on the calling thread.
			postBean(bean);
		}
	}

	private void postBean(final Comment bean) {
		final User user = UserDataMan.getUserDataMan().getUser();
		if (user == null) {
			ToastUtils.show("请先登录，再发表评论，谢谢！");
			return;
		}

		// On success the reply view is cleared and the success message shown; on failure the view
		// keeps its content and only the failure message appears.
		CommentDataMan.getCommentDataMan().addComment(bean,
				new HttpModuleHandleListener() {
					@Override
					public void onComplete(Object input, Object datas) {
						publishView.clean();
						ToastUtils.show(tips);
					}

					@Override
					public void onFail(Object input, String msg) {
						ToastUtils.show(failTips);
					}
				});
	}
}
