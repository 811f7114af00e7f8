package stubs.appserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.connserver.ConnServer;

/**
 * The long-connection config, GET /conn/config or any path under /conn/ (such as one that
 * luban_comm refreshConfigUrl names): points the client at the replacement connection server
 * that AppServer runs, with the timeouts in seconds and a link session of its own for each device
 * (the query's devi).
 */
public final class ConnConfigEndpoint {
    private final ConnServer conn;
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    ConnConfigEndpoint(ConnServer conn) {
        this.conn = conn;
    }

    /** The paths of the config requests, in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    void register(AppServer server) {
        server.route("GET", "/conn/", call -> {
            requests.add(call.path);
            String device = call.query.getOrDefault("devi", "");
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("dm_error", 0);
            config.put("error_msg", "");
            config.put("single_ips", Collections.singletonList("127.0.0.1:" + conn.getPort()));
            config.put("link_session", sessions.computeIfAbsent(device, d -> sessions.size() + 1));
            config.put("uaconnect_timeout", 10);
            config.put("heartbeat_interval", 10);
            config.put("handshake_timeout", 10);
            config.put("ua_login_timeout", 10);
            config.put("subscribe_timeout", 10);
            config.put("sa_backup_connect_timeout", 5);
            config.put("sa_backup_readtimeout", 100);
            config.put("single_backup_uri", Collections.emptyList());
            return AppServer.Reply.json(200, config);
        });
    }
}
