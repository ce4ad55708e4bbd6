package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server for WeChat's open API (api.weixin.qq.com), the two sign-in calls: the token
 * endpoint issues an access token and an openid for a code (each code keeps its openid), and the
 * user-info endpoint answers the WeChat user of that openid for a token it issued.
 */
final class WeixinHandlers {

    /** code -> openid, access_token -> openid, openid -> unionid. */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, String> UNIONIDS = new HashMap<>();

    static void install(StandInServer s) {
        s.path("api.weixin.qq.com", "/sns/oauth2/access_token", WeixinHandlers::token);
        s.path("api.weixin.qq.com", "/sns/userinfo", WeixinHandlers::userInfo);
        StandInServer.onReset(() -> {
            CODES.clear();
            TOKENS.clear();
            UNIONIDS.clear();
        });
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Response error(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return Response.json(m);
    }

    /** The codes the WeChat stand-in makes are 32 hex characters; anything else is not a code. */
    static Response token(Request r) {
        String code = r.q("code");
        if (code == null || !code.matches("[0-9a-f]{32}") || !"authorization_code".equals(r.q("grant_type"))) {
            return error(40029, "invalid code");
        }
        String openId = CODES.computeIfAbsent(code, c -> "o" + id().substring(0, 27));
        String token = id();
        TOKENS.put(token, openId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", token);
        m.put("expires_in", 7200);
        m.put("refresh_token", id());
        m.put("openid", openId);
        m.put("scope", "snsapi_userinfo");
        return Response.json(m);
    }

    static Response userInfo(Request r) {
        String openId = TOKENS.get(r.q("access_token"));
        if (openId == null || !openId.equals(r.q("openid"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("openid", openId);
        m.put("nickname", "微信用户" + openId.substring(1, 5));
        m.put("sex", 1);
        m.put("city", "");
        m.put("province", "");
        m.put("country", "");
        m.put("headimgurl", "http://img.example/default_avatar.png");
        m.put("unionid", UNIONIDS.computeIfAbsent(openId, o -> "u" + id().substring(0, 27)));
        return Response.json(m);
    }
}
