package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubs.server.Social.Comment;
import stubs.server.Social.Follow;
import stubs.server.Social.User;

/**
 * Stand-in server for the app's remote hosts: the circle on the account host, over the comment store and
 * the users (feeds, a user's posts, up counts, page summary, follow / unfollow, follow and follower lists,
 * profile).
 */
final class SocialCircle {

    private static final String A = "account.example", P = "/api/api.s";

    static void install(StandInServer s) {
        s.route(A, P, "QueryQuanziMsgHandler", r -> posts(r, c -> true));
        s.route(A, P, "QueryUserQuanziMsgHandler", r -> {
            User u = owner(r);
            String id = u == null ? null : String.valueOf(u.userId);
            return posts(r, c -> c.fromId.equals(id));
        });
        s.route(A, P, "QueryHotestQuanziMsgHandler", SocialCircle::hot);
        s.route(A, P, "QueryCommentUpsHandler", SocialCircle::ups);
        s.route(A, P, "QueryIndexSummaryHandler", SocialCircle::summary);
        s.route(A, P, "AddFriendHandler", SocialCircle::follow);
        s.route(A, P, "DeleteFriendHandler", SocialCircle::unfollow);
        s.route(A, P, "QueryFriendsHandler", r -> friends(r, true));
        s.route(A, P, "QueryToFriendsHandler", r -> friends(r, false));
        s.route(A, P, "QueryUserProfileHandler", SocialCircle::profile);
    }

    /** The user named by userId, or the caller when it is empty or "null". */
    static User owner(Request r) {
        String id = r.q("userId");
        return id == null || id.isEmpty() || "null".equals(id) ? Social.me(r) : Social.byId(id);
    }

    /** Posts newer than lastId, newest first, at most 20. */
    static Response posts(Request r, Predicate<Comment> p) {
        long lastId = Long.parseLong(r.q("lastId") == null ? "0" : r.q("lastId"));
        List<Comment> out = new ArrayList<>();
        for (Comment c : Social.COMMENTS) {
            if (c.id > lastId && p.test(c)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Comment c) -> c.createTime).reversed());
        return Response.json(Social.datas(out.subList(0, Math.min(20, out.size()))));
    }

    /** Posts with ups, most ups first. */
    static Response hot(Request r) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : Social.COMMENTS) {
            if (c.ups > 0) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingInt((Comment c) -> c.ups).reversed());
        return Response.json(Social.datas(out.subList(0, Math.min(20, out.size()))));
    }

    static Response ups(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String id : String.valueOf(r.q("ids")).split(",")) {
            Comment c = SocialComments.find(id);
            if (c != null) {
                m.put(id, c.ups);
            }
        }
        return Response.json(m);
    }

    static boolean follows(long from, long to) {
        for (Follow f : Social.FOLLOWS) {
            if (f.from == from && f.to == to) {
                return true;
            }
        }
        return false;
    }

    static int count(Predicate<Follow> p) {
        int n = 0;
        for (Follow f : Social.FOLLOWS) {
            n += p.test(f) ? 1 : 0;
        }
        return n;
    }

    /** Counts of the page's owner; type 0 = the caller follows the owner, 1 = not, 2 = the caller's own page. */
    static Response summary(Request r) {
        User me = Social.me(r);
        User u = owner(r);
        if (me == null || u == null) {
            return Response.json(Social.code(404, "没有此用户"));
        }
        String id = String.valueOf(u.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        int posts = 0, board = 0;
        for (Comment c : Social.COMMENTS) {
            posts += c.fromId.equals(id) ? 1 : 0;
            board += "person".equals(c.source) && id.equals(c.targetId) ? 1 : 0;
        }
        m.put("myCommentCount", posts);
        m.put("toMyCommentCount", SocialComments.repliesTo(u).size());
        m.put("friendCount", count(f -> f.from == u.userId));
        m.put("toFriendCount", count(f -> f.to == u.userId));
        m.put("personCommentCount", board);
        m.put("userName", u.nickname);
        m.put("userPhotoUrl", u.headImgUrl);
        m.put("type", u == me ? 2 : follows(me.userId, u.userId) ? 0 : 1);
        m.put("userId", u.userId);
        m.put("selfUserId", me.userId);
        return Response.json(m);
    }

    static Response follow(Request r) {
        User me = Social.me(r);
        User to = Social.byId(r.q("toUserId"));
        if (me == null || to == null) {
            return Response.json(Social.code(404, "没有此用户"));
        }
        if (to == me || follows(me.userId, to.userId)) {
            return Response.json(Social.code(400, "已关注"));
        }
        Follow f = new Follow();
        f.from = me.userId;
        f.to = to.userId;
        f.time = Social.now();
        Social.FOLLOWS.add(f);
        return Response.json(Social.code(200, "关注成功"));
    }

    static Response unfollow(Request r) {
        User me = Social.me(r);
        String to = r.q("toUserId");
        boolean removed = me != null && Social.FOLLOWS.removeIf(f -> f.from == me.userId && String.valueOf(f.to).equals(to));
        return Response.json(removed ? Social.code(200, "已取消关注") : Social.code(400, "未关注"));
    }

    /** Whom the user follows, or with follows false who follows the user; type 0 when the caller follows that one too. */
    static Response friends(Request r, boolean follows) {
        User me = Social.me(r);
        User u = owner(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Follow f : Social.FOLLOWS) {
            if (u != null && (follows ? f.from : f.to) == u.userId) {
                User to = Social.byId(String.valueOf(follows ? f.to : f.from));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("toUserId", to.userId);
                m.put("toUserName", to.nickname);
                m.put("toUserImgUrl", to.headImgUrl);
                m.put("type", me != null && follows(me.userId, to.userId) ? 0 : 1);
                out.add(m);
            }
        }
        return Response.json(Social.datas(out));
    }

    /** Gold coins: ups the user's posts got; silver coins: the user's posts. */
    static Response profile(Request r) {
        User u = Social.USERS.get(r.q("openId"));
        if (u == null) {
            return Response.json(Social.code(404, "没有此用户"));
        }
        int gold = 0, silver = 0;
        for (Comment c : Social.COMMENTS) {
            if (c.fromId.equals(String.valueOf(u.userId))) {
                gold += c.ups;
                silver++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("goldCoins", gold);
        m.put("silverCoins", silver);
        m.put("friendCount", count(f -> f.from == u.userId));
        m.put("toFriendCount", count(f -> f.to == u.userId));
        return Response.json(m);
    }
}
