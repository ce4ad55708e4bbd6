/*
 * Keeps a scrollable history of translations stored by TranslateDataMan and takes new input as
 * text, recorded audio or an image through a TranslateView panel. doReply turns the panel's input
 * into a Translate, postBean sends its text to queryLine, and on success appends it to the shown
 * list, stores it, and hands it to updateTranslate, which uploads any recorded audio on a
 * background thread before writing the record again. The list field is both the adapter's data and
 * the source for long-press actions, and refreshComments reloads it from the data manager. Camera,
 * gallery and crop results come back through onActivityResult and all use the single temp file
 * held in image.
 */
package com.tormevex.etool.translate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.etool.util.FileUploadUtil;
import com.tormevex.etool.util.FileUtils;
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.view.SwListDialog;
import com.tormevex.etool.wordbook.AudioMgr;
import com.tormevex.publish.common.PublishUtils;
import com.tormevex.publish.view.IImageSelectorActionListener;
import com.tormevex.publish.view.IReplyListener;
import com.tormevex.publish.view.TranslateView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pull-to-refresh and the panel's callbacks (take photo, pick image, cancel image, reply) all
 * arrive on this fragment through the three interfaces it implements.
 */
public class TranslateFragment extends Fragment implements
        IImageSelectorActionListener, IReplyListener, SwipeRefreshLayout.OnRefreshListener {
    private String speakRUrl;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Request codes that tell the three activity results apart in onActivityResult; both the
     * camera and gallery paths start the crop with REQUEST_CROP, so the cropped image always comes
     * back as code 3.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_CROP = 3;

    /**
     * comment, mainImage and audio are overwritten from the panel on each doReply call.
     */
    private String comment = "";
    private File mainImage = null;
    private File audio = null;

    private TranslateAdapter adapter;
    /**
     * Makes onResume do the first load and the first-use check only once for this fragment
     * instance.
     */
    private boolean isFirst = true;
    /**
     * The same list instance is given to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called, never reassigned.
     */
    private List<Translate> list = new ArrayList<Translate>();
    long targetId;

    /**
     * Set back to 0 after a translation succeeds and after every upload outcome; the upload thread
     * writes it as well as the main thread.
     */
    protected int uploadCount = 0;

    private TranslateView publishView = null;
    /**
     * Created once in onCreateView and reused as the camera output, the crop source and the crop
     * target.
     */
    private File image;
    private ListView commentList;
    private ImageView refreshDrawable;
    private AnimationDrawable rocketAnimation;
    private ProgressDialog progressDialog = null;
    /**
     * Built at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler waitHandler = new Handler();
    private boolean isReply;
    private String source;
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.translate_fragment, container,
                false);

        commentList = (ListView) view.findViewById(R.id.commentList);

        // Inflated with commentList as parent only for layout params (attach is false);
        // addHeaderView then puts it at list position 0.
        View head = getActivity().getLayoutInflater().inflate(
                R.layout.translate_head, commentList, false);
        commentList.addHeaderView(head);

        adapter = new TranslateAdapter(getActivity(), list);
        commentList.setAdapter(adapter);

        commentList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {

                        // The list has a header view at position 0, so list positions are one
                        // ahead of indices into the data list. Row 1 maps to list.get(0); the
                        // header itself has no entry.
                        final Translate translate = position > 0 ? list.get(position - 1) : null;
                        if (translate != null) {
                            List<String> items = new ArrayList<String>();
                            items.add("复制翻译结果");
                            items.add("复制所有");
                            items.add("删除");
                            SwListDialog exitDialog = new SwListDialog(
                                    getActivity(), items);
                            exitDialog
                                    .setItemListener(new SwListDialog.ItemListener() {
                                        @Override
                                        public void click(int position,
                                                String title) {
                                            // Dialog positions follow the order of items: 0 copies
                                            // only the meaning, 1 copies content and meaning
                                            // separated by a newline, 2 deletes the entry.
                                            if (position == 2) {
                                                deleteTranslate(translate);
                                            } else if (position == 0) {
                                                // Any exception from the clipboard lookup is caught
                                                // and ignored, so no toast appears in that case.
                                                try {
                                                    ClipboardManager c = (ClipboardManager) getActivity()
                                                            .getSystemService(
                                                                    getActivity().CLIPBOARD_SERVICE);
                                                    c.setText(translate
                                                            .getMeans());

                                                    ToastUtils.show("已复制到剪切板");
                                                } catch (Exception e) {

                                                }

                                            } else if (position == 1) {
                                                try {
                                                    ClipboardManager c = (ClipboardManager) getActivity()
                                                            .getSystemService(
                                                                    getActivity().CLIPBOARD_SERVICE);
                                                    c.setText(translate
                                                            .getContent()
                                                            + "\n"
                                                            + translate
                                                                    .getMeans());

                                                    ToastUtils.show("已复制到剪切板");
                                                } catch (Exception e) {

                                                }

                                            }
                                        }
                                    });
                            exitDialog.show();
                        }
                        // Returning false leaves the long press unconsumed, so the list can still
                        // run its default long-press handling.
                        return false;
                    }
                });

        // Set up the SwipeRefreshLayout
        mSwipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // A pull calls onRefresh, which reloads through refreshComments; that method also turns
        // the spinner off.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_dark);

        refreshDrawable = (ImageView) view.findViewById(R.id.refreshDrawable);
        // The cast that follows needs this resource to be an animation-list drawable, or it throws
        // ClassCastException.
        refreshDrawable.setBackgroundResource(R.drawable.refreshdrawable);
        // Get the AnimationDrawable object.
        rocketAnimation = (AnimationDrawable) refreshDrawable.getBackground();

        // 启动加载动画
        rocketAnimation.start();

        publishView = (TranslateView) view.findViewById(R.id.comment_view);
        publishView.setReplyListener(this);
        publishView.setImageSelectorActionListener(this);

        // Only the path is chosen here, with a random name under the external temp directory; the
        // file is written later by the camera or crop.
        image = new File(PublishUtils.getExternalTempPath(getActivity()),
                PublishUtils.getRandomFileName());

        // 停止加载动画
        rocketAnimation.stop();

        RecognitionDataMan.getDataMan();
        return view;
    }

    /**
     * Removes the entry from the store and then reloads the whole list from it, so the rows shown
     * match what is stored.
     */
    private void deleteTranslate(Translate translate) {
        TranslateDataMan.getDataMan().deleteTranslate(translate);

        refreshComments();
    }

    // 显示加载progress
    private void showLoadingView(final String text) {
        // Posted through waitHandler so it can be called from network or upload callbacks on other
        // threads; it does nothing unless progressDialog is set and not already showing.
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && !progressDialog.isShowing()) {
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
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces the contents of list in place, leaving it as it is if the store returns null, then
     * stops the spinner, hides the loading image and closes the panel. Because the header takes
     * row 0, data rows are 1 to n, so setSelection(n) scrolls to the last entry: with 3 entries,
     * rows are header, 1, 2, 3 and selection 3 is the newest.
     */
    public void refreshComments() {

        List<Translate> datas = TranslateDataMan.getDataMan().listTranslate();
        if (null != datas) {
            list.clear();
            list.addAll(datas);
            adapter.notifyDataSetChanged();
        }

        mSwipeLayout.setRefreshing(false);
        refreshDrawable.setVisibility(View.GONE);
        commentList.setSelection(datas.size());
        publishView.hidePostPanel();
    }

    public void postComments(Translate bean) {

        postBean(bean);
    }

    /**
     * Shows the wait message, then asks queryLine for the meaning of bean's content; onFail only
     * shows a toast. On success the result from WordQuery.getMean is stored on the bean, which is
     * appended, saved with addTranslate, and then passed to updateTranslate, so the record is
     * added before the update that refers to it.
     */
    private void postBean(final Translate bean) {
        showLoadingView("正在翻译，请稍等");
        TranslateDataMan.getDataMan().queryLine(bean.getContent(),
                new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("无法翻译，请检查网络");
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        if (null == datas) {
                            ToastUtils.show("无法翻译");
                        } else {
                            WordQuery wordQuery = (WordQuery) datas;
                            bean.setMeans(wordQuery.getMean());
                            list.add(bean);
                            adapter.notifyDataSetChanged();
                            commentList.setSelection(130);

                            publishView.clean();
                            uploadCount = 0;
                            TranslateDataMan.getDataMan().addTranslate(bean);
                            dismissLoadingView();
                            // The speak time is converted to a string and passed as
                            // updateTranslate's fourth parameter.
                            updateTranslate(bean.getContent(), bean.getMeans(),
                                    bean.getSpeakUrl(),
                                    String.valueOf(bean.getSpeakTime()));
                        }
                    }
                });
    }

    /**
     * Plays only when the URL is non-empty and starts with "http"; local file paths and empty
     * values are skipped without a message. Synchronized on the fragment instance.
     */
    public synchronized void playVoice(String speakUrl) {
        if (!TextUtils.isEmpty(speakUrl) && speakUrl.startsWith("http")) {
            ToastUtils.show("正在发音");
            AudioMgr.startPlayVoice(speakUrl,
                    new AudioMgr.SuccessListener() {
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
     * Not a Fragment override: it returns false after closing a visible panel and true otherwise,
     * and what these values mean depends on the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (null != publishView && publishView.isPostPanelVisible()) {
            handle = false;
            publishView.hidePostPanel();

        }
        return handle;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            refreshComments();
            firstCheck();
        }
    }

    /**
     * The flag is set before the sample word "hello" is posted, so even if that translation fails
     * it is not tried again on a later start.
     */
    private void firstCheck() {
        if (TranslateDataMan.getDataMan().isFirstUseTranslate()) {
            TranslateDataMan.getDataMan().setTranslateUsed();
            Translate ts = new Translate();
            ts.setContent("hello");
            ts.setCreateTime(System.currentTimeMillis());
            postComments(ts);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled capture, pick or crop leaves the panel
        // unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CAMERA:// 拍照
                // The camera wrote to image through the Uri given in onPhotoTake, so the crop
                // reads from and writes back to the same path.
                PublishUtils.cropImage(getActivity(), image.getAbsolutePath(),
                        image.getAbsolutePath(), REQUEST_CROP);
                break;
            case REQUEST_GALLERY:// 从图库选择
                // Only getData is checked for null here; data itself is used as if it were
                // non-null.
                if (data.getData() != null) {
                    PublishUtils.cropImage(getActivity(), data.getData(),
                            image.getAbsolutePath(), REQUEST_CROP);
                }
                break;
            case REQUEST_CROP:// 裁剪
                // The crop has written its output into image, so the panel is given that file.
                publishView.setImage(image);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onPhotoTake() {
        PublishUtils.takePhoto(getActivity(), Uri.fromFile(image),
                REQUEST_CAMERA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(getActivity(), REQUEST_GALLERY);
    }

    @Override
    public void onImageCancel() {        publishView.setImage(null);

    }

    @Override
    public void doReply() {
        comment = publishView.getComment();
        mainImage = publishView.getImage();
        audio = publishView.getAudio();
        long time = publishView.getAudioLength();

        // A non-empty translate text from the panel replaces the typed comment as the content to
        // translate.
        if (!TextUtils.isEmpty(publishView.getTranslateText())) {
            comment = publishView.getTranslateText();
        }

        // At least one of text or audio is needed; with neither, only a toast is shown.
        if (TextUtils.isEmpty(comment) && null == audio) { // 没有内容
            ToastUtils.show("你暂未输入任何文字或语音");
        } else {
            final Translate ts = new Translate();
            ts.setContent(comment);
            ts.setCreateTime(System.currentTimeMillis());
            // speakUrl is first set to the recording's path and is replaced by the copy's path
            // only when FileUtils.copy returns non-null.
            if (audio != null && !TextUtils.isEmpty(audio.getAbsolutePath())) {
                ts.setSpeakUrl(audio.getAbsolutePath());
                ts.setSpeakTime(time);
                String nFilePath = FileUtils.copy(audio.getAbsolutePath());
                if (nFilePath != null)
                    ts.setSpeakUrl(nFilePath);
            }

            // Audio without text means recognition produced nothing, so the Translate built above
            // is dropped instead of posted.
            if (null != audio && TextUtils.isEmpty(comment)) {
                ToastUtils.show("好像没有听清楚你说的话");
            } else {

                postComments(ts);
            }

        }

    }

    /**
     * A speakUrl longer than 10 characters is treated as a file to upload; otherwise the record is
     * updated with an empty URL and time. The Handler is bound to the thread calling this method,
     * which must have a Looper, and the delayed writes run on it.
     */
    private void updateTranslate(final String content, final String result,
            final String speakUrl, final String translate) {
        final Handler handler = new Handler();
        if (speakUrl != null && speakUrl.length() > 10) {
            try {
                final Map<String, String> map = new HashMap<String, String>();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(speakUrl);
                        try {
                            // Uploads the single audio file with an empty form map; this call runs
                            // on the new thread, off the calling thread.
                            String response = FileUploadUtil
                                    .uploadSubmit(
                                            "http://upload.example/filesystem/file.s",
                                            map, new File[] { file });
                            JSONObject jsonObject;
                            jsonObject = new JSONObject(response);

                            // Success is the string code "200"; the stored URL is taken from field
                            // file1, falling back to file0 when file1 is empty.
                            String status = jsonObject.optString("code");
                            if (!"200".equals(status)) {
                                uploadCount = 0;
                            } else {
                                uploadCount = 0;
                                String uploadedUrl = jsonObject.optString("file1");
                                if (TextUtils.isEmpty(uploadedUrl)) {
                                    uploadedUrl = jsonObject.optString("file0");
                                }
                                final String sUrl = uploadedUrl;
                                // The store update is posted back to the handler's thread after
                                // 100 ms instead of running on the upload thread.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        TranslateDataMan.getDataMan()
                                                .updateTranslate(content,
                                                        result, sUrl,
                                                        translate);
                                    }
                                }, 100);
                            }
                        } catch (Exception uploadException) {
                            // Any exception, including a response that is not valid JSON, resets
                            // the count and leaves the stored record without an uploaded URL.
                            uploadCount = 0;
                        }

                    }
                }).start();
            } catch (Exception ee) {

            }
        } else {
            // Null or short URLs still get an update, with empty strings for both the URL and the
            // time.
            handler.postDelayed(new Runnable() {
                public void run() {
                    TranslateDataMan.getDataMan().updateTranslate(content,
                            result, "", "");
                }
            }, 100);
        }

    }

    @Override
    public void onDisplayStatusChanged(int visibility) {
    }

    /**
     * Pull-to-refresh reloads from the store; refreshComments also ends the refreshing state.
     */
    @Override
    public void onRefresh() {
        refreshComments();
    }
}
