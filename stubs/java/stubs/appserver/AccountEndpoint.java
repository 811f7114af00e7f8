package stubs.appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Accounts, sessions and profiles, kept in memory. Phone numbers arrive RSA-encrypted with the
 * public key the app ships (src/main/assets/rsa_public_key.pem) and are read with its private key
 * (rsa_private_key.pem beside this file, read from the working directory). A verification code is
 * issued per phone and purpose and "texted" by writing it to this server's log, the SMS gateway's
 * stand-in; it is good once, for five minutes, with the request_id it was issued under. A WeChat
 * code is the WeChat stand-in's "{openid}.{nonce}", good once. Logins open a session (sid), which
 * the requests name in their "sid" parameter, until logout, account deletion or its lifetime ends.
 * Business errors come as HTTP 200 with a dm_error other than 0.
 */
public final class AccountEndpoint {
    static final String PRIVATE_KEY = "stubs/java/stubs/appserver/rsa_private_key.pem";
    static final long CODE_LIFETIME_MS = TimeUnit.MINUTES.toMillis(5);

    static final int WRONG_CODE = 1001;
    static final int BAD_PHONE = 1002;
    static final int PHONE_BOUND = 1003;
    static final int NOT_BOUND_PHONE = 1004;
    static final int NO_REBIND_PROOF = 1005;
    static final int BAD_WECHAT_CODE = 1006;
    static final int WECHAT_BOUND = 1007;
    static final int NO_USER = 1008;
    static final int SESSION_INVALID = 604;

    /** How long a session stays valid after login. */
    public volatile long sessionLifetimeMs = TimeUnit.DAYS.toMillis(30);

    private static final class User {
        final long uid;
        String phone;
        String openid;
        JsonObject profile = new JsonObject();

        User(long uid) {
            this.uid = uid;
            profile.addProperty("nick", "user" + uid);
        }
    }

    private static final class Session {
        final long uid;
        final long created = System.currentTimeMillis();

        Session(long uid) {
            this.uid = uid;
        }
    }

    private static final class Code {
        final String purpose;
        final String phone;
        final String code;
        final String seqId;
        final long expires = System.currentTimeMillis() + CODE_LIFETIME_MS;

        Code(String purpose, String phone, String code, String seqId) {
            this.purpose = purpose;
            this.phone = phone;
            this.code = code;
            this.seqId = seqId;
        }
    }

    /** A refusal, answered as {"dm_error": code, "error_msg": message}. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Action {
        Object run(Map<String, String> params, String body) throws Exception;
    }

    private final PrivateKey key;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Long> rebindProofs = new HashMap<>();
    private final Set<String> usedWechatCodes = new HashSet<>();
    private final Map<String, String> outbox = new HashMap<>();
    private long nextUid = 10001;

    AccountEndpoint() {
        try {
            String pem = new String(Files.readAllBytes(Paths.get(PRIVATE_KEY)), StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalStateException("can't read the phone key " + PRIVATE_KEY, e);
        }
    }

    /** The last code texted to phone (area code and number, digits only), or null. */
    public synchronized String lastSms(String phone) {
        return outbox.get(phone);
    }

    void register(AppServer server) {
        route(server, "POST", "/user/phone/send_code", (p, body) -> sendCode("login", phone(p), null));
        route(server, "POST", "/user/account/phone/login", (p, body) ->
                login(userByPhone(take("login", p).phone)));
        route(server, "POST", "/user/visitor/login", (p, body) -> login(newUser()));
        route(server, "POST", "/user/account/thirdpart/login", (p, body) -> {
            String openid = wechatOpenid(p);
            for (User user : users.values()) {
                if (openid.equals(user.openid)) {
                    return login(user);
                }
            }
            User user = newUser();
            user.openid = openid;
            return login(user);
        });
        route(server, "GET", "/user/account/session/check", (p, body) -> {
            String sid = p.getOrDefault("sid", "");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("valid", session(sid) != null);
            data.put("sid", sid);
            return data;
        });
        route(server, "POST", "/user/session/logout", (p, body) -> {
            sessions.remove(p.get("sid"));
            return null;
        });
        route(server, "GET", "/user/account/logoff", (p, body) -> {
            User user = user(p);
            users.remove(user.uid);
            sessions.values().removeIf(session -> session.uid == user.uid);
            return null;
        });
        route(server, "POST", "/user/bind/send_code", (p, body) -> sendCode("bind", phone(p), user(p)));
        route(server, "POST", "/user/bind/check_code", (p, body) -> {
            User user = user(p);
            String phone = take("bind", p).phone;
            User holder = holderOf(phone);
            if (holder != null && holder != user) {
                throw new Refused(PHONE_BOUND, "the phone is bound to another account");
            }
            user.phone = phone;
            return bindInfo(user);
        });
        route(server, "POST", "/user/rebind/send_old_code", (p, body) -> {
            User user = user(p);
            String phone = phone(p);
            if (!phone.equals(user.phone)) {
                throw new Refused(NOT_BOUND_PHONE, "not the phone bound to this account");
            }
            return sendCode("rebind_old", phone, user);
        });
        route(server, "POST", "/user/rebind/check_cur_code", (p, body) -> {
            User user = user(p);
            take("rebind_old", p);
            String seqId = UUID.randomUUID().toString();
            rebindProofs.put(seqId, user.uid);
            return single("seq_id", seqId);
        });
        route(server, "POST", "/user/rebind/send_new_code", (p, body) -> {
            User user = user(p);
            String seqId = p.getOrDefault("seq_id", "");
            if (!Long.valueOf(user.uid).equals(rebindProofs.get(seqId))) {
                throw new Refused(NO_REBIND_PROOF, "the old phone was not confirmed");
            }
            String phone = phone(p);
            User holder = holderOf(phone);
            if (holder != null && holder != user && !"1".equals(p.get("force"))) {
                throw new Refused(PHONE_BOUND, "the phone is bound to another account");
            }
            return sendCode("rebind_new", phone, user, seqId);
        });
        route(server, "POST", "/user/rebind/check_new_code", (p, body) -> {
            User user = user(p);
            Code code = take("rebind_new", p);
            rebindProofs.remove(code.seqId);
            User holder = holderOf(code.phone);
            if (holder != null) {
                holder.phone = null;
            }
            user.phone = code.phone;
            return bindInfo(user);
        });
        route(server, "POST", "/user/account/thirdpart/bind", (p, body) -> {
            User user = user(p);
            String openid = wechatOpenid(p);
            for (User other : users.values()) {
                if (other != user && openid.equals(other.openid)) {
                    throw new Refused(WECHAT_BOUND, "the WeChat account is bound to another account");
                }
            }
            user.openid = openid;
            return bindInfo(user);
        });
        route(server, "GET", "/user/profile/get", (p, body) -> {
            user(p);
            User target = users.get(Long.parseLong(p.getOrDefault("id", "0")));
            if (target == null) {
                throw new Refused(NO_USER, "no such user");
            }
            return model(target, null);
        });
        route(server, "POST", "/user/profile/update", (p, body) -> {
            user(p).profile = JsonParser.parseString(body).getAsJsonObject();
            return null;
        });
        route(server, "POST", "/user/profile/update_v2", (p, body) -> {
            User user = user(p);
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                user.profile.add(field.getKey(), field.getValue());
            }
            return model(user, null);
        });
    }

    /**
     * Routes to action with the query and the body's fields as parameters (the body's win), under
     * this endpoint's lock; the action's value, unless null, is the reply's "data".
     */
    private void route(AppServer server, String method, String path, Action action) {
        server.route(method, path, call -> {
            String body = new String(call.body, StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>(call.query);
            if (body.startsWith("{") && !path.startsWith("/user/profile/update")) {
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    if (field.getValue().isJsonPrimitive()) {
                        params.put(field.getKey(), field.getValue().getAsString());
                    }
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (this) {
                try {
                    Object data = action.run(params, body);
                    reply.put("dm_error", 0);
                    reply.put("error_msg", "");
                    if (data != null) {
                        reply.put("data", data);
                    }
                } catch (Refused refused) {
                    reply.put("dm_error", refused.code);
                    reply.put("error_msg", refused.getMessage());
                }
            }
            return AppServer.Reply.json(200, reply);
        });
    }

    /** The phone the "phone" parameter carries, decrypted: area code and number. */
    private String phone(Map<String, String> params) throws Refused {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(params.get("phone"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused(BAD_PHONE, "the phone number can't be read");
        }
    }

    private Object sendCode(String purpose, String phone, User user) {
        return sendCode(purpose, phone, user, null);
    }

    private Object sendCode(String purpose, String phone, User user, String seqId) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        String requestId = UUID.randomUUID().toString();
        codes.put(requestId, new Code(purpose, phone, code, seqId));
        outbox.put(phone, code);
        System.out.println("[app-server] SMS to +" + phone + ": your verification code is " + code);
        return single("request_id", requestId);
    }

    /** Uses up the code the parameters name, if it is the one issued for their phone and purpose. */
    private Code take(String purpose, Map<String, String> params) throws Refused {
        Code issued = codes.get(params.getOrDefault("request_id", ""));
        if (issued == null || !issued.purpose.equals(purpose) || System.currentTimeMillis() > issued.expires
                || !issued.code.equals(params.get("code")) || !issued.phone.equals(phone(params))) {
            throw new Refused(WRONG_CODE, "wrong or expired verification code");
        }
        codes.remove(params.get("request_id"));
        return issued;
    }

    private String wechatOpenid(Map<String, String> params) throws Refused {
        String code = params.getOrDefault("code", "");
        int dot = code.lastIndexOf('.');
        if (!"weixin".equals(params.get("plat")) || dot < 2 || !code.startsWith("o") || !usedWechatCodes.add(code)) {
            throw new Refused(BAD_WECHAT_CODE, "invalid or used WeChat code");
        }
        return code.substring(0, dot);
    }

    private Session session(String sid) {
        Session session = sessions.get(sid);
        if (session != null && System.currentTimeMillis() - session.created >= sessionLifetimeMs) {
            sessions.remove(sid);
            session = null;
        }
        return session;
    }

    /** The user of the session the parameters name. */
    private User user(Map<String, String> params) throws Refused {
        Session session = session(params.getOrDefault("sid", ""));
        User user = session == null ? null : users.get(session.uid);
        if (user == null) {
            throw new Refused(SESSION_INVALID, "the session is no longer valid");
        }
        return user;
    }

    private User newUser() {
        User user = new User(nextUid++);
        users.put(user.uid, user);
        return user;
    }

    private User holderOf(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        User user = holderOf(phone);
        if (user == null) {
            user = newUser();
            user.phone = phone;
        }
        return user;
    }

    private Object login(User user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new Session(user.uid));
        return model(user, sid);
    }

    private static Map<String, Object> model(User user, String sid) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("uid", user.uid);
        if (sid != null) {
            model.put("sid", sid);
        }
        model.put("profile", user.profile);
        model.put("bind_info", bindInfo(user).get("bind_info"));
        return model;
    }

    private static Map<String, Object> bindInfo(User user) {
        List<Map<String, String>> list = new ArrayList<>();
        if (user.phone != null) {
            list.add(bind("phone", user.phone));
        }
        if (user.openid != null) {
            list.add(bind("weixin", user.openid));
        }
        return single("bind_info", list);
    }

    private static Map<String, String> bind(String plat, String unionid) {
        Map<String, String> bind = new LinkedHashMap<>();
        bind.put("plat", plat);
        bind.put("unionid", unionid);
        return bind;
    }

    private static <T> Map<String, T> single(String key, T value) {
        Map<String, T> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
