package stubs.appserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The tracker's upload: a POST of gzipped JSON events, one a line, kept in arrival order together
 * with the query the app sent them with.
 */
public final class TrackerEndpoint {

    /** A received event and the common parameters of its upload. */
    public static final class Event {
        public final JsonObject data;
        public final Map<String, String> query;

        Event(JsonObject data, Map<String, String> query) {
            this.data = data;
            this.query = query;
        }
    }

    private final List<Event> events = new CopyOnWriteArrayList<>();

    public List<Event> events() {
        return new ArrayList<>(events);
    }

    void register(AppServer server) {
        server.route("POST", "/log/upload", call -> {
            String text;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(call.body))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return AppServer.Reply.result(400, 400, "body is not gzip: " + e.getMessage());
            }
            List<Event> received = new ArrayList<>();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    received.add(new Event(JsonParser.parseString(line).getAsJsonObject(), call.query));
                }
            }
            events.addAll(received);
            return AppServer.Reply.result(200, 0, "ok");
        });
    }
}
