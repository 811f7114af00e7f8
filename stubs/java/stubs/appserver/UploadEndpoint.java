package stubs.appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File upload in two steps. POST /upload/token with {"resource": [{type, length, md5 (Base64),
 * task, opt}]} answers, for each file, where to PUT it, the headers to send and where it is seen
 * afterwards; the PUT is taken when length and md5 match what was announced, and the file is then
 * served at GET /upload/files/{id}.
 */
public final class UploadEndpoint {

    private static final class Announced {
        final long length;
        final String md5;

        Announced(long length, String md5) {
            this.length = length;
            this.md5 = md5;
        }
    }

    private final Map<String, Announced> announced = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The stored file with id, or null. */
    public byte[] file(String id) {
        return files.get(id);
    }

    void register(AppServer server) {
        server.route("POST", "/upload/token", call -> {
            JsonObject request = JsonParser.parseString(new String(call.body, "UTF-8")).getAsJsonObject();
            List<Map<String, Object>> response = new ArrayList<>();
            for (JsonElement element : request.getAsJsonArray("resource")) {
                JsonObject resource = element.getAsJsonObject();
                String id = UUID.randomUUID().toString();
                announced.put(id, new Announced(resource.get("length").getAsLong(), resource.get("md5").getAsString()));
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("url", call.baseUrl() + "/upload/put/" + id);
                entry.put("headers", Collections.singletonMap("Content-Type", Collections.singletonList("application/octet-stream")));
                entry.put("effect_url", call.baseUrl() + "/upload/files/" + id);
                response.add(entry);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("dm_error", 0);
            reply.put("error_msg", "");
            reply.put("response", response);
            return AppServer.Reply.json(200, reply);
        });
        server.route("PUT", "/upload/put/", call -> {
            String id = call.path.substring("/upload/put/".length());
            Announced file = announced.get(id);
            if (file == null) {
                return AppServer.Reply.result(404, 404, "no upload announced as " + id);
            }
            String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(call.body));
            if (call.body.length != file.length || !md5.equals(file.md5)) {
                return AppServer.Reply.result(400, 400, "the file is not the one announced");
            }
            announced.remove(id);
            files.put(id, call.body);
            return AppServer.Reply.result(200, 0, "");
        });
        server.route("GET", "/upload/files/", call -> {
            byte[] file = files.get(call.path.substring("/upload/files/".length()));
            return file == null ? AppServer.Reply.result(404, 404, "no such file")
                    : new AppServer.Reply(200, "application/octet-stream", file);
        });
    }
}
