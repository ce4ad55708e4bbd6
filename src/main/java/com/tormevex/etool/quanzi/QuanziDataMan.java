/*
 * Client for the circle endpoints. Each call builds a URL that names a server handler plus query
 * parameters, then passes it to SuperDataMan.handle along with an empty parameter map, the
 * caller's listener and a converter. The converter turns the JSON reply into the object the
 * listener receives; a failed conversion yields an empty list, an empty map or null rather than an
 * exception. Feed pulls ask only for posts newer than the newest one cached in QuanziHSQLDataMan,
 * which nothing in this class writes. The profile pull also caches its result in preferences for
 * getUserProfile.
 */
package com.tormevex.etool.quanzi;

import android.text.TextUtils;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The circle: feeds, personal pages, follows and profile counters. The server knows the caller by the
 * device it signed in from.
 */
public class QuanziDataMan extends SuperDataMan {
    private static final String URL = "http://account.example/api/api.s?h=";

    private QuanziDataMan() {
    }

    private static QuanziDataMan dataMan;

    public static synchronized QuanziDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new QuanziDataMan();
        }
        return dataMan;
    }

    /**
     * Parses the reply to a map and lets ReflectionUtil fill a list of c; on any failure the
     * listener gets the empty list made before the try.
     */
    private IHttpJsonConvert listConvert(final Class c) {
        return new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List list = new ArrayList();
                try {
                    list = ReflectionUtil.fillMapByReflect(c, EToolMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                }
                return list;
            }
        };
    }

    /**
     * Used by the follow and unfollow calls; a bad reply becomes an empty map, so the listener's
     * cast to Map still works.
     */
    private IHttpJsonConvert mapConvert() {
        return new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    return EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    return new HashMap();
                }
            }
        };
    }

    /**
     * The id of the newest post cached under key, so that pulls bring only newer ones.
     */
    private String lastId(String key) {
        List<QuanziMsg> las = QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(key, 0, 1);
        // With an empty cache the request carries lastId=0; otherwise it carries the id of the
        // first row of the newest-first list, for example 57.
        return las.size() > 0 ? String.valueOf(las.get(0).getId()) : "0";
    }

    public void pullQuanziMsg(HttpModuleHandleListener listener) {
        handle(URL + "QueryQuanziMsgHandler&lastId=" + lastId("index"), new HashMap(), listener,
                listConvert(QuanziMsg.class));
    }

    /**
     * One user's posts; a null or "null" userId means the signed-in user.
     */
    public void pullQuanziMsg(String userId, HttpModuleHandleListener listener) {
        User user = UserDataMan.getUserDataMan().getUser();
        // The cache key pairs the viewer's openId with the requested userId, so openId abc and
        // userId 9 give user-abc-9, and a signed-out state gives user--9.
        String key = "user-" + (user == null ? "" : user.getOpenId()) + "-" + userId;
        handle(URL + "QueryUserQuanziMsgHandler&userId=" + userId + "&lastId=" + lastId(key), new HashMap(),
                listener, listConvert(QuanziMsg.class));
    }

    public void pullHotestQuanziMsg(HttpModuleHandleListener listener) {
        handle(URL + "QueryHotestQuanziMsgHandler", new HashMap(), listener, listConvert(QuanziMsg.class));
    }

    /**
     * Reads at most 20 posts under the index-hot key; pullHotestQuanziMsg sends no lastId, and
     * this class does not fill that key.
     */
    public List<QuanziMsg> getHotestQuanziMsg() {
        return QuanziHSQLDataMan.getDbDataManager().listQuanziMsg("index-hot", 0, 20);
    }

    /**
     * The up counts of the posts, keyed String.valueOf(id).
     */
    public void pullQuanziMsgUps(List<QuanziMsg> msgs, HttpModuleHandleListener listener) {
        StringBuilder ids = new StringBuilder();
        if (msgs != null) {
            for (QuanziMsg msg : msgs) {
                // Ids are comma-joined, so posts 5 and 9 give 5,9; a null or empty list sends an
                // empty ids value.
                ids.append(ids.length() > 0 ? "," : "").append(msg.getId());
            }
        }
        handle(URL + "QueryCommentUpsHandler&ids=" + ids, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map<String, Integer> ups = new HashMap<String, Integer>();
                try {
                    Map<String, Object> m = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    for (Map.Entry<String, Object> e : m.entrySet()) {
                        // Gson parses numbers in a plain HashMap as doubles, so 3.0 becomes 3; a
                        // value that is not a number throws, and the map built so far is returned.
                        ups.put(e.getKey(), ((Number) e.getValue()).intValue());
                    }
                } catch (Exception e) {
                }
                return ups;
            }
        });
    }

    public void pullMyIndex(String userId, HttpModuleHandleListener listener) {
        handle(URL + "QueryIndexSummaryHandler&userId=" + userId, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map m = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // A reply without a userId key is treated as not found and passes null to the
                    // listener.
                    return m.containsKey("userId") ? ReflectionUtil.fillObjectByReflect(IndexSummary.class, m) : null;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    public void addFriend(String toUserId, HttpModuleHandleListener listener) {
        handle(URL + "AddFriendHandler&toUserId=" + toUserId, new HashMap(), listener, mapConvert());
    }

    public void deleteFriend(String toUserId, HttpModuleHandleListener listener) {
        handle(URL + "DeleteFriendHandler&toUserId=" + toUserId, new HashMap(), listener, mapConvert());
    }

    public void pullMyFriends(String userId, HttpModuleHandleListener listener) {
        handle(URL + "QueryFriendsHandler&userId=" + userId, new HashMap(), listener, listConvert(Friend.class));
    }

    /**
     * The followers of the user, as Friend rows whose toUserId is the follower.
     */
    public void pullHisFriends(String userId, HttpModuleHandleListener listener) {
        handle(URL + "QueryToFriendsHandler&userId=" + userId, new HashMap(), listener, listConvert(Friend.class));
    }

    /**
     * Keeps the profile for getUserProfile.
     */
    public void pullProfile(final String openId, HttpModuleHandleListener listener) {
        handle(URL + "QueryUserProfileHandler&openId=" + openId, new HashMap(), listener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                try {
                    Map m = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
                    if (m.containsKey("userId")) {
                        UserProfile profile = ReflectionUtil.fillObjectByReflect(UserProfile.class, m);
                        // Only a reply with a userId is cached, under user_profile_ plus the
                        // openId, so a failed pull keeps the earlier profile.
                        savePref("user_profile_" + openId, EToolMan.getMananger().getGson().toJson(profile));
                        return profile;
                    }
                } catch (Exception e) {
                }
                return null;
            }
        });
    }

    public UserProfile getUserProfile(String openId) {
        String profile = getPref("user_profile_" + openId, "");
        // An unset preference reads as empty and gives null.
        return TextUtils.isEmpty(profile) ? null : EToolMan.getMananger().getGson().fromJson(profile, UserProfile.class);
    }
}
