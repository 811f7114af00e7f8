package stubs.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service-info table: every key the app reads and its path on this server. The table is the
 * one the app ships (src/main/assets/127_0_0_1.json, read from the working directory); its
 * version is the md5 of its "key url" lines. A request that names the current version gets "no
 * new data": the version and an empty list.
 */
public final class ServiceInfoEndpoint {
    static final String TABLE = "src/main/assets/127_0_0_1.json";

    private final JsonArray servers;
    private final String md5;

    ServiceInfoEndpoint() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(TABLE)), StandardCharsets.UTF_8);
            servers = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("server");
        } catch (IOException e) {
            throw new IllegalStateException("can't read the service-info table " + TABLE, e);
        }
        StringBuilder lines = new StringBuilder();
        for (JsonElement server : servers) {
            JsonObject entry = server.getAsJsonObject();
            lines.append(entry.get("key").getAsString()).append(' ').append(entry.get("url").getAsString()).append('\n');
        }
        md5 = md5(lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The table's version. */
    public String md5() {
        return md5;
    }

    void register(AppServer server) {
        server.route("GET", "/api/v2/base/serviceinfo/info", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("md5", md5);
            data.put("server", md5.equals(call.query.get("md5")) ? new JsonArray() : servers);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("dm_error", 0);
            reply.put("error_msg", "");
            reply.put("data", data);
            return AppServer.Reply.json(200, reply);
        });
    }
}
