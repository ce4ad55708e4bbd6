package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import stubs.server.Social.Comment;
import stubs.server.Social.Follow;
import stubs.server.Social.User;

/**
 * Stand-in server for the app's remote hosts: the comment host (list, latest, count, mine, his, replies to
 * me, post, up/down, delete) and message delivery (replies, board posts and new followers of the signed-in
 * user, each delivered once). The poster is the user the calling device signed in as.
 */
final class SocialComments {

    private static final String C = "comment.example", P = "/api/api.s";

    static void install(StandInServer s) {
        s.route(C, P, "QueryCommentHandler", r -> list(r, c -> onTarget(r, c), true));
        s.route(C, P, "QueryLastestCommentHandler", r -> list(r, c -> onTarget(r, c), true));
        s.route(C, P, "QueryCommentSummaryHandler", SocialComments::summary);
        s.route(C, P, "QueryMyCommentHandler", r -> byUser(r, Social.USERS.get(r.q("openId"))));
        s.route(C, P, "QueryHisCommentHandler", r -> byUser(r, Social.byId(r.q("userId"))));
        s.route(C, P, "QueryToMyCommentHandler", SocialComments::toMe);
        s.route(C, P, "InsertCommentHandler", SocialComments::insert);
        s.route(C, P, "UpsCommentHandler", SocialComments::ups);
        s.route(C, P, "DeleteCommentHandler", SocialComments::delete);
        s.route("account.example", P, "ReceiveMsgsHandler", SocialComments::receive);
    }

    private static boolean onTarget(Request r, Comment c) {
        return c.targetId.equals(r.q("targetId")) && c.source.equals(r.q("source"));
    }

    static Set<String> sources(Request r) {
        return new HashSet<>(Arrays.asList(String.valueOf(r.q("source")).split(",")));
    }

    static Comment find(String id) {
        for (Comment c : Social.COMMENTS) {
            if (String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The matching comments, newest or oldest first, paged by from/size. */
    static Response list(Request r, Predicate<Comment> p, boolean newestFirst) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : Social.COMMENTS) {
            if (p.test(c)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong(c -> c.createTime));
        if (newestFirst) {
            Collections.reverse(out);
        }
        int from = Math.min(r.intParam("from", 0), out.size());
        int size = r.intParam("size", 20);
        return Response.json(Social.datas(out.subList(from, Math.min(out.size(), from + size))));
    }

    static Response summary(Request r) {
        int n = 0;
        for (Comment c : Social.COMMENTS) {
            n += onTarget(r, c) ? 1 : 0;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", n);
        return Response.json(m);
    }

    static Response byUser(Request r, User u) {
        Set<String> sources = sources(r);
        String id = u == null ? null : String.valueOf(u.userId);
        return list(r, c -> c.fromId.equals(id) && sources.contains(c.source), false);
    }

    /** Replies by others to the comments of the user, oldest first. */
    static Response toMe(Request r) {
        User u = Social.USERS.get(r.q("openId"));
        Set<String> sources = sources(r);
        List<Comment> replies = repliesTo(u);
        return list(r, c -> replies.contains(c) && sources.contains(c.source), false);
    }

    static List<Comment> repliesTo(User u) {
        List<Comment> out = new ArrayList<>();
        Set<String> mine = idsOf(u);
        for (Comment c : Social.COMMENTS) {
            if (mine.contains(c.toTargetId) && !c.fromId.equals(String.valueOf(u.userId))) {
                out.add(c);
            }
        }
        return out;
    }

    static Set<String> idsOf(User u) {
        Set<String> ids = new HashSet<>();
        for (Comment c : Social.COMMENTS) {
            if (u != null && c.fromId.equals(String.valueOf(u.userId))) {
                ids.add(String.valueOf(c.id));
            }
        }
        return ids;
    }

    static Response insert(Request r) {
        User u = Social.me(r);
        if (u == null) {
            return Response.json(Social.code(401, "请先登录"));
        }
        Comment c = new Comment();
        long id = 0;
        for (Comment o : Social.COMMENTS) {
            id = Math.max(id, o.id);
        }
        c.id = id + 1;
        c.source = r.param("source");
        c.content = r.param("content");
        c.translateText = r.param("translateText");
        c.targetId = r.param("targetId");
        c.toTargetId = r.param("toTargetId") == null ? "0" : r.param("toTargetId");
        c.imgUrl = r.param("imgUrl");
        c.speakUrl = r.param("speakUrl");
        c.speakTime = r.intParam("speakTime", 0);
        c.contentType = r.intParam("contentType", 1);
        c.title = r.param("title");
        c.fromId = String.valueOf(u.userId);
        c.fromLabel = u.nickname;
        c.fromImgUrl = u.headImgUrl;
        c.createTime = Social.now();
        Comment parent = find(c.toTargetId);
        if (parent != null) {
            parent.replyCount++;
        }
        Social.COMMENTS.add(c);
        Map<String, Object> m = Social.code(200, "ok");
        m.put("id", c.id);
        return Response.json(m);
    }

    /** One up per device and comment: a second add, or a minus without an up, changes nothing. */
    static Response ups(Request r) {
        Comment c = find(r.q("id"));
        if (c == null) {
            return Response.json(Social.code(404, "评论不存在"));
        }
        String key = r.param("aid") + ":" + c.id;
        if ("add".equals(r.q("type")) && Social.UPS.add(key)) {
            c.ups++;
        } else if ("minus".equals(r.q("type")) && Social.UPS.remove(key)) {
            c.ups--;
        }
        Map<String, Object> m = Social.code(200, "ok");
        m.put("ups", c.ups);
        return Response.json(m);
    }

    /** Only the poster may delete a comment. */
    static Response delete(Request r) {
        User u = Social.me(r);
        Comment c = find(r.q("id"));
        if (c == null) {
            return Response.json(Social.code(404, "评论不存在"));
        }
        if (u == null || !c.fromId.equals(String.valueOf(u.userId))) {
            return Response.json(Social.code(403, "只能删除自己的评论"));
        }
        Social.COMMENTS.remove(c);
        return Response.json(Social.code(200, "ok"));
    }

    /** New replies to the user's comments, posts on the user's board and new followers, oldest first. */
    static Response receive(Request r) {
        User u = Social.me(r);
        List<Map<String, Object>> out = new ArrayList<>();
        if (u == null) {
            return Response.json(Social.datas(out));
        }
        Set<String> sources = sources(r);
        Set<String> sent = Social.DELIVERED.computeIfAbsent(u.openId, k -> new HashSet<>());
        String me = String.valueOf(u.userId);
        Set<String> mine = idsOf(u);
        for (Comment c : Social.COMMENTS) {
            boolean toMe = mine.contains(c.toTargetId)
                    || "person".equals(c.source) && me.equals(c.targetId) && "0".equals(c.toTargetId);
            if (toMe && !c.fromId.equals(me) && sources.contains(c.source) && sent.add("c" + c.id)) {
                out.add(msg(c.id, c.content, c.fromId, c.source, c.targetId, c.createTime));
            }
        }
        for (Follow f : Social.FOLLOWS) {
            if (f.to == u.userId && sources.contains("friend") && sent.add("f" + f.from + ":" + f.time)) {
                User from = Social.byId(String.valueOf(f.from));
                out.add(msg(f.time, from.nickname + "关注了你", String.valueOf(f.from), "friend",
                        String.valueOf(f.from), f.time));
            }
        }
        out.sort(Comparator.comparingLong(m -> (Long) m.get("updateTime")));
        return Response.json(Social.datas(out));
    }

    private static Map<String, Object> msg(long id, String content, String fromId, String source, String targetId,
                                           long time) {
        User from = Social.byId(fromId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("content", content);
        m.put("fromId", fromId);
        m.put("fromLabel", from == null ? null : from.nickname);
        m.put("fromImgUrl", from == null ? null : from.headImgUrl);
        m.put("source", source);
        m.put("targetId", targetId);
        m.put("updateTime", time);
        return m;
    }
}
