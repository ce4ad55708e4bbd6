/*
 * Process-wide singleton for comment operations: a registry of click handlers keyed by source,
 * locally persisted like flags, and server requests for listing, counting, adding, deleting and
 * liking comments. Each request method builds a URL with its query values and passes it to the
 * inherited handle method. With it goes a converter that turns the response body into the value
 * given to the listener's onComplete. List converters parse the JSON into a map with Gson and fill
 * Comment objects through ReflectionUtil, returning an empty list if anything throws.
 */
package com.tormevex.etool.comment;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentDataMan extends SuperDataMan {
    /**
     * A later registration for the same source replaces the earlier handler.
     */
    private Map<String, CommentHandler> commentHandlers = new HashMap();
    private static CommentDataMan commentDataMan;

    private CommentDataMan() {
    }

    /**
     * Lazily created; synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }
        return commentDataMan;
    }

    public void registerCommentHandler(String source, CommentHandler handler) {
        commentHandlers.put(source, handler);
    }

    public CommentHandler getCommentHandler(String source) {
        // Returns null when nothing is registered for the source.
        return commentHandlers.get(source);
    }

    /**
     * Reads the flag stored under comment_ups_ plus the id. A value of 1 means liked, and a
     * missing entry defaults to 0, not liked.
     */
    public boolean isUps(String id) {
        return getPref("comment_ups_" + id, 0) == 1;
    }

    public void cancelUps(String id) {
        savePref("comment_ups_" + id, 0);
    }

    public void setUps(String id) {
        savePref("comment_ups_" + id, 1);
    }


    /**
     * Asks the server to remove a like. On success the local flag is cleared again; on failure
     * nothing happens, so the local flag stays as the caller set it.
     */
    public void cancelUpComment(final String id) {
        String url = "http://comment.example/api/api.s?h=UpsCommentHandler&id=" + id + "&type=minus";
        Map<String, String> params = new HashMap();
        handle(url, params, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object input, Object datas) {
                getCommentDataMan().cancelUps(id);
            }

            @Override
            public void onFail(Object input, String msg) {
            }

        }, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    /**
     * Mirror of cancelUpComment: sends an add request and saves the liked flag again when it
     * completes.
     */
    public void addUpComment(final String id) {
        String url = "http://comment.example/api/api.s?h=UpsCommentHandler&id=" + id + "&type=add";
        Map<String, String> params = new HashMap();
        handle(url, params, new HttpModuleHandleListener() {

            @Override
            public void onComplete(Object input, Object datas) {
                getCommentDataMan().setUps(id);
            }

            @Override
            public void onFail(Object input, String msg) {
            }

        }, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    /**
     * The caller's listener receives the fixed result ok on completion, whatever the body holds.
     */
    public void deleteComment(final String id, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/api/api.s?h=DeleteCommentHandler&id=" + id;
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    /**
     * Fetches the first 100 comments written by the current login, identified by openId and
     * loginType. A userId that is non-empty and not the literal text null switches to that user's
     * comments, and openId and loginType are then dropped.
     */
    public void listMyComment(String openId, String loginType, String source, final HttpModuleHandleListener httpModuleHandleListener, String userId) {
        String url = "http://comment.example/api/api.s?h=QueryMyCommentHandler&openId=" + openId
                + "&source=" + source + "&loginType=" + loginType + "&from=0&size=100";
        if (!TextUtils.isEmpty(userId) && !"null".equals(userId)) {
            url = "http://comment.example/api/api.s?h=QueryHisCommentHandler&userId=" + userId
                    + "&source=" + source + "&from=0&size=100";
        }
        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                // A parse or mapping failure reaches the listener as an empty list through
                // onComplete, not through onFail.
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    /**
     * Fetches the first 100 comments addressed to the current login, parsed the same way as
     * listMyComment.
     */
    public void listToMyComment(String openId, String loginType, String source, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/api/api.s?h=QueryToMyCommentHandler&openId=" + openId
                + "&source=" + source + "&loginType=" + loginType + "&from=0&size=100";

        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    /**
     * Lists up to 200 comments on the target item for the given source.
     */
    public void listComment(Long id, String appName, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/api/api.s?h=QueryCommentHandler&targetId=" + id
                + "&source=" + appName + "&from=0&size=200";

        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    /**
     * Same as listComment but limited to 5 comments.
     */
    public void listLastestComment(Long id, String appName, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/api/api.s?h=QueryLastestCommentHandler&targetId=" + id
                + "&source=" + appName + "&from=0&size=5";

        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                List<Comment> acticles = new ArrayList<Comment>();
                try {
                    Map result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(Comment.class, result);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }

    /**
     * Reports the count as a String: the integer count field of the response, or 0 when that field
     * is absent or the body is not JSON. For example, a count of 12 gives 12.
     */
    public void listCommentSummary(Long id, String appName, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/api/api.s?h=QueryCommentSummaryHandler&targetId=" + id
                + "&source=" + appName;

        Map<String, String> params = new HashMap();
        handle(url, params, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                String s = "0";
                try {
                    JSONObject j = new JSONObject(json);
                    s = j.getInt("count") + "";
                } catch (Exception e) {

                }
                return s;
            }
        });
    }

    /**
     * Sends the Comment itself as the request parameters. The listener gets the response parsed
     * into a map, or an empty map if parsing fails.
     */
    public void addComment(Comment bean, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://comment.example/api/api.s?h=InsertCommentHandler";

        handle(url, bean, httpModuleHandleListener, new com.tormevex.etool.common.dta.IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                Map map;
                try {
                    map = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    map = new HashMap();
                }
                return map;
            }
        });
    }
}
