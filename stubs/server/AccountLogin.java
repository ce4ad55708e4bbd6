package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the outside account-login host (a sign-in service, not rebuilt), served over https. It holds an RSA
 * key pair made at start and hands out the public key ({@code /login/acc/rp}: {@code pc} = hex X.509 key,
 * {@code pci} = its id). {@code /login/acc/login} decrypts the {@code lo} header with the private key and checks
 * {@code username} and the md5 {@code password} against data/account-users.json: a right pair gets the user and the
 * session cookies, an unknown user answers 420, a wrong password 460 (the codes of the app's LoginException).
 */
public final class AccountLogin {

    static final String HOST = "dict.youdao.com";

    /** Sessions given out: session cookie -> user name. */
    public static final Map<String, String> SESSIONS = new HashMap<>();

    private static KeyPair keys;
    private static String pci;

    static void install(StandInServer s) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        pci = token();
        StandInServer.onReset(SESSIONS::clear);
        s.path(HOST, "/login/acc/rp", AccountLogin::rp);
        s.path(HOST, "/login/acc/login", AccountLogin::login);
    }

    public static Response rp(Request r) {
        if (!"rsa".equals(r.q("al"))) {
            return Response.text(400, "only rsa");
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("pc", HexFormat.of().formatHex(keys.getPublic().getEncoded()));
        m.put("pci", pci);
        return Response.json(m);
    }

    public static Response login(Request r) throws Exception {
        String lo = r.header("lo");
        if (lo == null || !pci.equals(r.q("pci"))) {
            return Response.text(400, "no key");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] plain = cipher.doFinal(HexFormat.of().parseHex(lo));
        int start = 0;
        while (start < plain.length && plain[start] == 0) {
            start++;
        }
        Map<String, String> sent = new HashMap<>();
        for (String pair : new String(plain, start, plain.length - start, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            sent.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
        }
        for (JsonElement e : StandInServer.seed("account-users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (!u.get("username").getAsString().equals(sent.get("username"))) {
                continue;
            }
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
                    .digest(u.get("password").getAsString().getBytes(StandardCharsets.UTF_8)));
            if (!md5.equals(sent.get("password"))) {
                return Response.text(460, "账号或密码错误");
            }
            String session = token();
            SESSIONS.put(session, sent.get("username"));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("username", sent.get("username"));
            m.put("userid", u.get("userid").getAsString());
            m.put("DICT-PC", token());
            return Response.json(m).cookie("DICT_SESS=" + session + "; Path=/").cookie("DICT_LOGIN=" + token() + "; Path=/");
        }
        return Response.text(420, "用户名不存在");
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
