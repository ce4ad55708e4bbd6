package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server for the app's remote hosts, social part: users (sign-in binds the device's aid to the
 * user, so later calls know who posts), the user host's handlers, feedback, and the account-login host.
 * Comments, messages and the circle (SocialComments, SocialCircle) work over the state kept here.
 */
public final class Social {

    public static final class User {
        public long userId;
        public String openId, nickname, headImgUrl, loginType, city, province, country, unionid, product, deviceToken;
        Integer sex;
    }

    public static final class Comment {
        public Long id;
        public String source, content, translateText, targetId, toTargetId, fromId, fromLabel, fromImgUrl, imgUrl, title,
                targetImgUrl, speakUrl;
        public long speakTime, createTime;
        public int contentType, ups, replyCount;
    }

    static final class Follow {
        long from, to, time;
    }

    private static final Gson GSON = new Gson();
    public static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, String> DEVICES = new HashMap<>();
    public static final List<Comment> COMMENTS = new ArrayList<>();
    static final List<Follow> FOLLOWS = new ArrayList<>();
    static final Set<String> UPS = new HashSet<>();
    static final Map<String, Set<String>> DELIVERED = new HashMap<>();
    public static final List<String> FEEDBACK = new ArrayList<>();
    static long lastTime;

    static void install(StandInServer s) {
        load();
        StandInServer.onReset(Social::load);
        s.route("user.example", "/userapi/api.s", "LoginHandler", Social::login);
        s.route("user.example", "/userapi/api.s", "QueryDetailUserHandler", Social::detail);
        s.route("user.example", "/userapi/api.s", "UpdateTokenHandler", Social::updateToken);
        s.route("api.example", "/app/api.s", "FeedBackHandler", Social::feedback);
        SocialComments.install(s);
        SocialCircle.install(s);
    }

    private static void load() {
        USERS.clear();
        DEVICES.clear();
        COMMENTS.clear();
        FOLLOWS.clear();
        UPS.clear();
        DELIVERED.clear();
        FEEDBACK.clear();
        lastTime = 0;
        List<User> users = GSON.fromJson(StandInServer.seed("social-users.json"), new TypeToken<List<User>>() { }.getType());
        for (User u : users) {
            USERS.put(u.openId, u);
        }
        COMMENTS.addAll(GSON.<List<Comment>>fromJson(StandInServer.seed("social-comments.json"),
                new TypeToken<List<Comment>>() { }.getType()));
        for (Comment c : COMMENTS) {
            User u = byId(c.fromId);
            c.fromLabel = u.nickname;
            c.fromImgUrl = u.headImgUrl;
        }
        FOLLOWS.addAll(GSON.<List<Follow>>fromJson(StandInServer.seed("social-follows.json"),
                new TypeToken<List<Follow>>() { }.getType()));
    }

    /** The user the calling device signed in as, or null. */
    static User me(Request r) {
        String openId = DEVICES.get(r.param("aid"));
        return openId == null ? null : USERS.get(openId);
    }

    static User byId(String userId) {
        for (User u : USERS.values()) {
            if (String.valueOf(u.userId).equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /** A time in ms after every earlier one, so each post and follow has its own time. */
    static long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static Map<String, Object> code(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> datas(List<?> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("datas", list);
        return m;
    }

    /** Stores or updates the posted user, gives a new one the next user id, and binds the device to it. */
    public static Response login(Request r) {
        String openId = r.param("openId");
        if (openId == null || openId.isEmpty()) {
            return Response.json(code(400, "缺少用户标识"));
        }
        User u = USERS.get(openId);
        if (u == null) {
            u = new User();
            u.openId = openId;
            for (User o : USERS.values()) {
                u.userId = Math.max(u.userId, o.userId);
            }
            u.userId++;
            USERS.put(openId, u);
        }
        u.nickname = r.param("nickname");
        u.headImgUrl = r.param("headImgUrl");
        u.loginType = r.param("loginType");
        u.city = r.param("city");
        u.province = r.param("province");
        u.country = r.param("country");
        u.unionid = r.param("unionid");
        u.product = r.param("product");
        u.sex = r.param("sex") == null ? null : r.intParam("sex", 0);
        DEVICES.put(r.param("aid"), openId);
        Map<String, Object> m = code(200, "登录成功");
        m.put("userId", u.userId);
        return Response.json(m);
    }

    static Response detail(Request r) {
        User u = USERS.get(r.q("id"));
        if (u == null) {
            return Response.json(code(404, "没有此用户"));
        }
        Map<String, Object> m = code(200, "ok");
        m.put("data", u);
        return Response.json(m);
    }

    static Response updateToken(Request r) {
        User u = me(r);
        if (u == null) {
            return Response.json(code(401, "未登录"));
        }
        u.deviceToken = r.param("deviceToken");
        return Response.json(code(200, "ok"));
    }

    static Response feedback(Request r) {
        String content = r.param("content");
        if (content == null || content.isEmpty()) {
            return Response.json(code(400, "内容为空"));
        }
        FEEDBACK.add(content);
        return Response.json(code(200, "ok"));
    }
}
