package stubs.appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.connserver.ConnServer;

/**
 * Chat messages, kept in memory per conversation: a private conversation is the pair of its two
 * users, a group conversation its group id. The caller is the user the request's uid parameter
 * names (the session the user SDK sets), else the sender the message names. Each stored message
 * gets a server id and a version that grows with time and is its creation time; a message is returned as its viewer sees
 * it: target_id is the other user (or the group) and is_sender tells whether the viewer sent it.
 * A new message also goes live to its receivers over the connection server (deliver).
 * <ul>
 * <li>POST /im/message/v2/send: stores the message (refused when no caller is known); a second
 * send with the same seq_id by the same sender (a resend) returns the stored one.</li>
 * <li>POST /im/message/v2/new_list: the next messages after version_id, oldest first.</li>
 * <li>POST /im/message/v2/history_list: the page before version_id (0: the newest), and has_more.</li>
 * <li>POST /im/message/v2/first_screen: the newest page.</li>
 * <li>POST /im/image/upload: the image in the body, served at GET /im/image/files/{id}.</li>
 * </ul>
 */
public final class ImEndpoint {
    static final int NEW_PAGE = 15;
    static final int PAGE = 20;

    private static final class Message {
        long id;
        long version;
        long sender;
        long receiver;
        long seqId;
        int type;
        int conversationType;
        long createTime;
        JsonElement content;
        JsonElement senderInfo;
        JsonElement extra;
    }

    private final ConnServer conn;
    private final Map<String, List<Message>> conversations = new ConcurrentHashMap<>();
    /** A group's members, as far as this server knows them: the users who sent to it or loaded it. */
    private final Map<String, Set<Long>> members = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private long lastId;
    private long lastVersion;

    ImEndpoint(ConnServer conn) {
        this.conn = conn;
    }

    /** The stored image with id, or null. */
    public byte[] image(String id) {
        return images.get(id);
    }

    /** The messages of a conversation as viewer sees them, oldest first. */
    public synchronized List<Map<String, Object>> messages(long viewer, int conversationType, long targetId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Message message : conversation(viewer, conversationType, targetId)) {
            result.add(view(message, viewer));
        }
        return result;
    }

    /** Stores a message sent from outside the app, as the other user or a group member would. */
    public synchronized Map<String, Object> receive(long sender, int conversationType, long targetId, String text) {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        JsonObject senderInfo = new JsonObject();
        senderInfo.addProperty("uid", sender);
        return view(store(sender, conversationType, targetId, 1, System.nanoTime(), content, senderInfo, null), sender);
    }

    void register(AppServer server) {
        server.route("POST", "/im/message/v2/send", call -> {
            JsonObject body = body(call);
            long sender = caller(call, body);
            if (sender == 0) {
                return AppServer.Reply.result(401, 401, "no session and no sender");
            }
            Message message = store(sender, body.get("conversation_type").getAsInt(), body.get("target_id").getAsLong(),
                    body.get("type").getAsInt(), body.get("seq_id").getAsLong(), body.get("content"), body.get("sender_info"), body.get("extra"));
            return reply(view(message, sender));
        });
        server.route("POST", "/im/message/v2/new_list", call -> {
            JsonObject body = body(call);
            long viewer = caller(call, body);
            long after = body.get("version_id").getAsLong();
            List<Map<String, Object>> page = new ArrayList<>();
            synchronized (this) {
                for (Message message : conversation(viewer, body.get("conversation_type").getAsInt(), body.get("target_id").getAsLong())) {
                    if (message.version > after && page.size() < NEW_PAGE) {
                        page.add(view(message, viewer));
                    }
                }
            }
            return reply(page(page, false));
        });
        server.route("POST", "/im/message/v2/history_list", call -> {
            JsonObject body = body(call);
            long before = body.get("version_id").getAsLong();
            return reply(pageBefore(caller(call, body), body, before == 0 ? Long.MAX_VALUE : before));
        });
        server.route("POST", "/im/message/v2/first_screen", call -> {
            JsonObject body = body(call);
            return reply(pageBefore(caller(call, body), body, Long.MAX_VALUE));
        });
        server.route("POST", "/im/message/v2/conversation_read", call -> {
            // Nothing is counted unread here: the mark is taken, with the request's extra back.
            JsonObject body = body(call);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("extra", body.get("extra"));
            return reply(data);
        });
        server.route("POST", "/im/image/upload", call -> {
            if (call.body.length == 0) {
                return AppServer.Reply.result(200, 1, "no image in the body");
            }
            String id = UUID.randomUUID().toString();
            images.put(id, call.body);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", call.baseUrl() + "/im/image/files/" + id);
            return reply(data);
        });
        server.route("GET", "/im/image/files/", call -> {
            byte[] image = images.get(call.path.substring("/im/image/files/".length()));
            return image == null ? AppServer.Reply.result(404, 404, "no such image")
                    : new AppServer.Reply(200, "application/octet-stream", image);
        });
    }

    private static JsonObject body(AppServer.Call call) throws Exception {
        return JsonParser.parseString(new String(call.body, "UTF-8")).getAsJsonObject();
    }

    /** The uid of the session the request was made in, else the sender it names, else 0. */
    private static long caller(AppServer.Call call, JsonObject body) {
        String uid = call.query.get("uid");
        if (uid != null && uid.matches("\\d+")) {
            return Long.parseLong(uid);
        }
        JsonElement sender = body.get("sender_info");
        return sender != null && sender.isJsonObject() && sender.getAsJsonObject().has("uid")
                ? sender.getAsJsonObject().get("uid").getAsLong() : 0;
    }

    private static String key(long user, int conversationType, long targetId) {
        return conversationType == 1 ? "p:" + Math.min(user, targetId) + ":" + Math.max(user, targetId) : "g:" + targetId;
    }

    private List<Message> conversation(long user, int conversationType, long targetId) {
        String key = key(user, conversationType, targetId);
        if (conversationType != 1) {
            members.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(user);
        }
        return conversations.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private synchronized Message store(long sender, int conversationType, long targetId, int type, long seqId,
                                       JsonElement content, JsonElement senderInfo, JsonElement extra) {
        List<Message> messages = conversation(sender, conversationType, targetId);
        for (Message message : messages) {
            if (message.sender == sender && message.seqId == seqId) {
                return message;
            }
        }
        Message message = new Message();
        message.id = ++lastId;
        message.version = lastVersion = Math.max(lastVersion + 1, System.currentTimeMillis());
        message.createTime = message.version;
        message.sender = sender;
        message.receiver = targetId;
        message.seqId = seqId;
        message.type = type;
        message.conversationType = conversationType;
        message.content = content;
        message.senderInfo = senderInfo;
        message.extra = extra;
        messages.add(message);
        deliver(message);
        return message;
    }

    /**
     * Sends a new message to the connections of the other user of a private conversation, or of
     * the group's other members, as the IM downstream topic im.n.new_msg that the client listens
     * to: {"uid":..,"bus_buf":{"ms":[{"tp":"im.n.new_msg","bd":{"msg":<as the receiver sees it>}}]}}.
     */
    private void deliver(Message message) {
        Set<Long> receivers = message.conversationType == 1 ? Collections.singleton(message.receiver)
                : members.getOrDefault(key(message.sender, message.conversationType, message.receiver), Collections.emptySet());
        for (long receiver : receivers) {
            if (receiver == message.sender) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tp", "im.n.new_msg");
            item.put("bd", Collections.singletonMap("msg", view(message, receiver)));
            Map<String, Object> downstream = new LinkedHashMap<>();
            downstream.put("uid", receiver);
            downstream.put("bus_buf", Collections.singletonMap("ms", Collections.singletonList(item)));
            try {
                conn.send(receiver, new JSONObject(AppServer.GSON.toJson(downstream)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private synchronized Map<String, Object> pageBefore(long viewer, JsonObject body, long before) {
        List<Message> messages = new ArrayList<>(conversation(viewer, body.get("conversation_type").getAsInt(), body.get("target_id").getAsLong()));
        messages.removeIf(message -> message.version >= before);
        messages.sort(Comparator.comparingLong(message -> -message.version));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Message message : messages.subList(0, Math.min(PAGE, messages.size()))) {
            page.add(view(message, viewer));
        }
        return page(page, messages.size() > PAGE);
    }

    private static Map<String, Object> page(List<Map<String, Object>> messages, boolean hasMore) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("msgs", messages);
        page.put("has_more", hasMore);
        return page;
    }

    private static Map<String, Object> view(Message message, long viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("msg_id", message.id);
        view.put("type", message.type);
        view.put("owner_id", viewer);
        view.put("is_sender", message.sender == viewer);
        view.put("seq_id", message.seqId);
        view.put("target_id", message.conversationType == 1 && message.sender != viewer ? message.sender : message.receiver);
        view.put("conversation_type", message.conversationType);
        view.put("version_id", message.version);
        view.put("status", 0);
        view.put("create_time", message.createTime);
        view.put("update_time", message.createTime);
        view.put("user_info", message.senderInfo);
        view.put("content", message.content);
        view.put("extra", message.extra);
        return view;
    }

    private static AppServer.Reply reply(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("dm_error", 0);
        reply.put("error_msg", "");
        reply.put("data", data);
        return AppServer.Reply.json(200, reply);
    }
}
