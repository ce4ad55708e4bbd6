/*
 * Keeps one shared instance that plays follow-read audio through a single static MediaPlayer and
 * fetches follow-read lists and details from the API, converting each JSON response on the way.
 * List results are written to preferences under a key built from id and source, so a later call
 * can hand back the cached list at once and let the network call only refresh it. The same
 * preferences also hold the play mode read by isSingleLineCircle and isActicleCircle.
 */
package com.tormevex.etool.readfollow;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.EncryptUtil;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowReadDataMan extends SuperDataMan {

	private static MediaPlayer mMediaPlayer = null;
	private static FollowReadDataMan readDataMan = null;

	private FollowReadDataMan() {
	}

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
	 */
	public static synchronized FollowReadDataMan getDataMan() {
		if (readDataMan == null) {
			readDataMan = new FollowReadDataMan();
		}
		return readDataMan;
	}

	private PlayListener playListener;

	public void setPlayListener(PlayListener playListener) {
		this.playListener = playListener;
	}

	public interface PlayListener {
		void complete(int duration);

		void start(int duration);
	}

	public synchronized MediaPlayer getMediaPlayer() {
		if (mMediaPlayer == null)
			mMediaPlayer = new MediaPlayer();
		return mMediaPlayer;
	}

	public void stop() {
		MediaPlayer mp = this.getMediaPlayer();
		if (mp.isPlaying())
			mp.stop();
	}

	/**
	 * The player is reset before setDataSource so it can be reused for a new URL; prepare() is the
	 * blocking form, so this call waits until the source is ready before start(). Any failure
	 * during setup, preparation or start is caught and dropped, and playListener then receives no
	 * callback.
	 */
	public synchronized void startMediaPlayer(final String audioUrl) {
		final MediaPlayer mediaPlayer = getMediaPlayer();
		try {
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (playListener != null)
								playListener.complete(mp.getDuration());
						}
					});
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioUrl);
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							if (playListener != null) {
								playListener.start(mp.getDuration());
							}
						}
					});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
		}
	}

	/**
	 * 跟读列表数据
	 * 
	 * @param id
	 * @param source
	 * @param httpModuleHandleListener
	 */
	public void listFollowReads(final String id, final String source,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/api/api.s?h=QueryNewFollowReadHandler&id="
				+ id + "&source=" + source;
		List<FollowRead> frs = loadFollowReads(id, source);

		// When the cache is non-empty the caller's listener is replaced by a no-op, so the caller
		// hears only the cached list and never the network result or failure.
		if (frs.size() > 0) {
			// cached data is delivered at once; the network result only refreshes the cache
			httpModuleHandleListener.onComplete(url, frs);
			httpModuleHandleListener = new HttpModuleHandleListener() {
				public void onComplete(Object input, Object datas) {
				}

				public void onFail(Object input, String errorMsg) {
				}
			};
		}

		Map<String, String> params = new HashMap<String, String>();

		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {

			@Override
			public Object convert(String json) {

				List<FollowRead> acticles = new ArrayList<FollowRead>();
				try {

					Map<String, Object> result = EToolMan.getMananger()
							.getGson().fromJson(json, HashMap.class);

					acticles = ReflectionUtil.fillMapByReflect(FollowRead.class, result);

					if (acticles != null) {
						for (FollowRead fr : acticles) {
							String content = fr.getContent();
							// Content arrives Base64-encoded and encrypted; it is decoded and
							// decrypted here, so the cache written below holds plain text.
							if (!TextUtils.isEmpty(content)) {
								content = EncryptUtil.decrypt(EncryptUtil
										.decodeBase64(content));
								fr.setContent(content);
							}
						}
					}

					saveFollowReads(acticles, id, source);

				} catch (Exception e) {
				}

				return acticles;
			}

		});

	}

	/**
	 * 跟读详情
	 * 
	 * @param id
	 * @param httpModuleHandleListener
	 */
	public void detailFollowRead(String id,
			HttpModuleHandleListener httpModuleHandleListener) {
		String url = "http://api.example/api/api.s?h=QueryDetailFollowReadHandler&id="
				+ id;

		Map<String, String> params = new HashMap<String, String>();

		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {

			@Override
			public Object convert(String json) {
				FollowRead read = null;
				try {
					Map<String, Object> result = EToolMan.getMananger()
							.getGson().fromJson(json, HashMap.class);

					// The detail object sits under the "data" key of the response; any parse or
					// cast failure leaves the result null.
					Map<String, Object> data = (Map<String, Object>) result
							.get("data");

					read = ReflectionUtil.fillObjectByReflect(
							FollowRead.class, data);

				} catch (Exception e) {
				}

				return read;
			}

		});
	}

	public List<FollowRead> loadFollowReads(String id, String type) {
		// Key example: id "7" with type "2" reads "followread_article_7_2"; an empty value means
		// nothing cached and yields an empty list, never null.
		String json = getPref("followread_article_" + id + "_" + type, "");

		List<FollowRead> la = null;

		if (TextUtils.isEmpty(json)) {
			la = new ArrayList<FollowRead>();
		} else {
			List<String> stored = EToolMan.getMananger().getGson()
					.fromJson(json, List.class);

			Map<String, Object> datas = new HashMap<String, Object>();

			// The stored list is wrapped under "datas", the same map shape handed to
			// ReflectionUtil.fillMapByReflect when building FollowRead objects.
			datas.put("datas", stored);

			la = ReflectionUtil.fillMapByReflect(FollowRead.class, datas);
		}

		return la;
	}

	public void saveFollowReads(List<FollowRead> las, String id, String type) {
		String data = EToolMan.getMananger().getGson().toJson(las);
		savePref("followread_article_" + id + "_" + type, data);
	}

    public void setPlayModelType(int type){
        savePref("followread_play_model",type);
    }

    /**
     * The mode defaults to 1 when unset, so article looping is the default; 0 means single-line
     * looping, and any other stored value makes both checks false.
     */
    public boolean isSingleLineCircle(){
       return getPref("followread_play_model",1)==0;
    }

    public boolean isActicleCircle(){
        return getPref("followread_play_model",1)==1;
    }
}
