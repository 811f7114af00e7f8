package stubs.appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push token registration. POST /push/device/register {push_type, token, smid, app_id} keeps the
 * token that reaches the device (smid) over that push channel; POST /push/register with a uid as
 * well binds the device's token to the user, and {uid, unbind: 1, smid} drops the user's binding of
 * the device. push_type is the channel code: 2 JPush, 3 Mi, 6 own, 8 Huawei, 9 OPPO, 10 vivo.
 */
public final class PushRegisterEndpoint {
    private static final List<Integer> PUSH_TYPES = Arrays.asList(2, 3, 6, 8, 9, 10);

    /** Tokens by device, then by push type. */
    private final Map<String, Map<Integer, String>> devices = new ConcurrentHashMap<>();
    /** The devices bound to a user, by uid. */
    private final Map<Long, Map<String, Map<Integer, String>>> users = new ConcurrentHashMap<>();

    /** The tokens that reach the device, by push type. */
    public Map<Integer, String> tokensOfDevice(String smid) {
        return new HashMap<>(devices.getOrDefault(smid, new HashMap<>()));
    }

    /** The tokens that reach the user's device, by push type. */
    public Map<Integer, String> tokensOfUser(long uid, String smid) {
        return new HashMap<>(users.getOrDefault(uid, new HashMap<>()).getOrDefault(smid, new HashMap<>()));
    }

    void register(AppServer server) {
        server.route("POST", "/push/device/register", call -> {
            JsonObject request = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            String error = check(request, false);
            if (error != null) {
                return AppServer.Reply.result(400, 400, error);
            }
            tokens(devices, request.get("smid").getAsString()).put(request.get("push_type").getAsInt(), request.get("token").getAsString());
            return AppServer.Reply.result(200, 0, "");
        });
        server.route("POST", "/push/register", call -> {
            JsonObject request = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            boolean unbind = request.has("unbind") && request.get("unbind").getAsInt() == 1;
            String error = request.has("uid") ? check(request, unbind) : "no uid";
            if (error != null) {
                return AppServer.Reply.result(400, 400, error);
            }
            Map<String, Map<Integer, String>> userDevices = users.computeIfAbsent(request.get("uid").getAsLong(), uid -> new ConcurrentHashMap<>());
            String smid = request.get("smid").getAsString();
            if (unbind) {
                userDevices.remove(smid);
            } else {
                int pushType = request.get("push_type").getAsInt();
                String token = request.get("token").getAsString();
                tokens(userDevices, smid).put(pushType, token);
                tokens(devices, smid).put(pushType, token);
            }
            return AppServer.Reply.result(200, 0, "");
        });
    }

    private static Map<Integer, String> tokens(Map<String, Map<Integer, String>> bySmid, String smid) {
        return bySmid.computeIfAbsent(smid, s -> new ConcurrentHashMap<>());
    }

    /** What is wrong with the request, or null. */
    private static String check(JsonObject request, boolean unbind) {
        if (!request.has("smid") || request.get("smid").getAsString().isEmpty()) {
            return "no smid";
        }
        if (!unbind && (!request.has("push_type") || !PUSH_TYPES.contains(request.get("push_type").getAsInt()))) {
            return "unknown push_type";
        }
        if (!unbind && (!request.has("token") || request.get("token").getAsString().isEmpty())) {
            return "no token";
        }
        return null;
    }
}
