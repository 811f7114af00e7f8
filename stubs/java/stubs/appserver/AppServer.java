package stubs.appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import stubs.connserver.ConnServer;

/**
 * Replacement for the app's HTTP server (a stand-in, not the real service): listens on loopback
 * port 18080, the port the manifest's base URLs name, and does the endpoints' work in memory.
 * Each endpoint class registers its routes in start(); a later endpoint is one more register call.
 * It runs the replacement long-connection server too, which its connection config points at.
 */
public final class AppServer {
    public static final int PORT = 18080;
    static final Gson GSON = new Gson();

    private static AppServer running;

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public final ServiceInfoEndpoint serviceInfo = new ServiceInfoEndpoint();
    public final TrackerEndpoint tracker = new TrackerEndpoint();
    public final UploadEndpoint upload = new UploadEndpoint();
    public final AccountEndpoint account = new AccountEndpoint();
    public final ImEndpoint im;
    public final PushRegisterEndpoint pushRegister = new PushRegisterEndpoint();
    /** The replacement long-connection server, which the connection config points the app at. */
    public final ConnServer conn;
    public final ConnConfigEndpoint connConfig;

    /** One HTTP exchange as an endpoint sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
        }

        /** The address this server was reached at, e.g. "http://127.0.0.1:18080". */
        public String baseUrl() {
            return "http://" + headers.get("Host").get(0);
        }
    }

    /** What an endpoint answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** The app's usual reply head: {"dm_error": code, "error_msg": message}. */
        public static Reply result(int status, int code, String message) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("dm_error", code);
            body.put("error_msg", message);
            return json(status, body);
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::dispatch);
        serviceInfo.register(this);
        tracker.register(this);
        upload.register(this);
        account.register(this);
        pushRegister.register(this);
        conn = new ConnServer();
        im = new ImEndpoint(conn);
        im.register(this);
        connConfig = new ConnConfigEndpoint(conn);
        connConfig.register(this);
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized AppServer start() {
        if (running == null) {
            try {
                running = new AppServer();
            } catch (IOException e) {
                throw new IllegalStateException("can't listen on 127.0.0.1:" + PORT, e);
            }
            running.server.start();
        }
        return running;
    }

    /**
     * Routes "METHOD /path" to handler; a path ending in "/" takes every path under it.
     */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    private Handler find(String method, String path) {
        Handler handler = routes.get(method + " " + path);
        for (int slash = path.lastIndexOf('/'); handler == null && slash >= 0; slash = path.lastIndexOf('/', slash - 1)) {
            handler = routes.get(method + " " + path.substring(0, slash + 1));
        }
        return handler;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            Handler handler = find(call.method, call.path);
            reply = handler == null ? Reply.result(404, 404, "no such endpoint: " + call.method + " " + call.path) : handler.handle(call);
        } catch (Exception e) {
            reply = Reply.result(400, 400, String.valueOf(e));
        }
        // One line a request, so what reached the server shows beside the app's output.
        System.out.println("[app-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
