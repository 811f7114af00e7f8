package stubs.connserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement for the long-connection server, a stand-in that keeps everything in memory (README,
 * "The long-connection server"). It listens on loopback and speaks the client's own protocol as
 * app/conn, net/renvatec and app/net define it: frames of a 20-byte head, the body and a JSON
 * header; an RSA handshake that hands out an RC4 session key; login; heartbeat; channel
 * subscription; sending with a reply; history sync; pushes and their ack.
 * <p>
 * Bodies from the client: LOGIN is plain JSON, HANDSHAKE is RSA, HISTORY is empty, the others are
 * RC4 under the session key. Bodies to the client: LOGIN plain JSON, HANDSHAKE RC4 under the
 * client's nonce, SEND_MSG gzip, the others gzip under the session key.
 */
public class ConnServer implements Closeable {
    public static final int PING = 0x4002, LOGIN = 0x4003, PUSH = 0x4005, PUSH_ACK = 0x4011, PUSH_ACK_REPLY = 0x4012,
            HISTORY = 0x4020, SUBSCRIBE = 0x4021, UNSUBSCRIBE = 0x4022, HANDSHAKE = 0x4c04, SEND_MSG = 0xb002;
    /** The private half of the key id 1 that the app ships with (manifest meta-data conn_rsa_key). */
    private static final String PRIVATE_KEY_1 = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDNsDjrEp3sQIJuiarGeFRG2Atkg4LR+mF/mGv8GkVn/W5/nIJr+Mq43goiP4Zod+TP3PjeOSEkC8N8FgxtbHzZqHhHCTAKVMOlcC+/vGiw8IXc5snp/p2+hoo5ElRQkAqMcXjB6cDkzEaGtm3XAuWPoudbCDxFOYbC/h3alksQS2PM7JqbBs4vs0MJyWj8h7Xu/NqFiWUbdLfq+FoKgHpct1tgFyYiZEMAueTXCy0AUxDOMMLJw+cDR5bmgIT5EMlrz5JV2XH7J2XX7CQpJKAHaP1e1sxp0+XZy1VOEyD9fdaO9reLk4NdzDL5LApwGayPx33hb75LcwUIdycrBb81AgMBAAECggEAMh85H39f4Ewv/IOri8WSs9i9nfa2EDj1PUSFO9+i/h4xqQMYfPsZW0cwLPxR4m8k4Mo2EuDVBJWhQ0GUMa34FooJFTZV8I6LRms6F3zv/f3+gL/0gAK9qcnbMOEYjrErAOI9zPMLQDXPEdCun3BjREcsHXC6TxwfjLCj0bpB/GwSvV/m+MZkZTWvA8CKRgRfGxaZoprlsi7mq16FkoB7m2dmOOO9i2o7fM+dEpoJUmSl3/rHAVPluv9bA3OYe5Pl1dP+xyPu63FMYvfdLcyz9DTRmM+aPqBaMg9ITRSyv5AAGDmOlI1Scx1/d1aOdNRbeEUjsOrHtznUswRMWY2e2QKBgQDrIEYlfPqfKd70xdYmWoT+e5jA8QXLQSrdT8KxGhRQo+9b+gJZ7uCW/hjSsS+k2OWNMcSA78M3FeClhb15ygEuNhrXL5tQi9PEFi7zfSSHR/SVPdorrUyukbPFQfTfCijQs3FVFg02wYFfBWL4GR6OxKD8eqdBE9Z06DpJlKfiWwKBgQDf8uprXDjrvCdm5YpTvng7IVqZOWQEVszm6bzf13qWmYnfA27QxG38HJy+oLnm6rTX83zZPNySEKadNQ3ff8g/+JokvLiyCTY0Eyrt9c39nEW6+mY3iyVjKlEKajsM4wiY2XmKoO+BJmh5ZrBCqgkfMbNxPgb20jZz5kHQH995rwKBgQDKDvI5RS4bmeAAegOO8jtYdt7O8FIKWfZ8Og8WI1NR+Y+5eyCKKL7ZA4RRi/Nltv+OVzaHl4Qr0qE7nbM29mINVHG8eyz+CyvxVx8CIIlDuJJ3rq/O2R8M5imXWxcUlaZ9s7exZ0HzzFdhUT+79dpM1q2CS+VwB5xE20077oRYAQKBgHyUHBWXGs8APwb9f+KwHR//oO+Fvn6vbpKxyfDXZIlsZgbaWQXnj6tkm0lsDZ5ISEutVnFeavESNC1Vux7ubY4wlEcFeNUJTM7RLttrFqkTCrNF4iDZ1fWBL83UZH75uOmWaQdWGYXFwO5v0nNzNVnWAxVmxOb+722v1EKbyGxfAoGBAL9LKjjBXl1gdtH4p6GkJ60Kwo8rTT2i/cc9V0va2OQAd40/6oQsFUQYGETcif6ecySpYzwyotA5jlv2mkeG/edJpOD/f9GWr/6CbnKK1m8tqzb8yqQD9of0bgaqao20CGr11n6am5mI3XR4vyp3YhTx+yf1rGTR7oKHDoWu31n+";
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final byte[] EMPTY = new byte[0];

    private final ServerSocket serverSocket;
    private final Map<Integer, PrivateKey> keys = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Every message published on a channel, for history sync. */
    private final Map<String, List<Message>> history = new ConcurrentHashMap<>();
    /** Pushes sent with needack, by taskid, until the client acks them. */
    private final Map<String, Long> awaitingAck = new ConcurrentHashMap<>();
    private final AtomicLong msgIds = new AtomicLong();
    private final AtomicInteger gids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private final List<Frame> received = new ArrayList<>();

    public ConnServer() throws IOException {
        this(0);
    }

    public ConnServer(int port) throws IOException {
        try {
            keys.put(1, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY_1))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "conn-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Keeps the message in the channel's history and sends it to the sessions subscribed to it. */
    public void publish(String channel, JSONObject message) {
        Message m = new Message(msgIds.incrementAndGet(), message);
        history.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(m);
        for (Session session : sessions) {
            if (session.channels.contains(channel)) {
                session.deliver(m);
            }
        }
    }

    /** Sends the message to the user's sessions as a channel message comes (SEND_MSG, seq 0), kept in no history. */
    public void send(long uid, JSONObject message) {
        Message m = new Message(msgIds.incrementAndGet(), message);
        for (Session session : sessionsOf(uid)) {
            session.deliver(m);
        }
    }

    /**
     * Pushes to the user's sessions. An urgent push of {"taskid":..,"needack":true,..} waits for the
     * client's ack, which the server answers with PUSH_ACK_REPLY {"taskid":..}.
     */
    public void push(long uid, JSONObject push, boolean urgent) throws Exception {
        if (urgent && push.optBoolean("needack")) {
            awaitingAck.put(push.getString("taskid"), uid);
        }
        for (Session session : sessionsOf(uid)) {
            session.send(PUSH, 0, urgent ? 1 : 0, 0, session.seal(push), msgHeader(msgIds.incrementAndGet()));
        }
    }

    /** Sends the user's sessions a rescode on a PING: 113 server reboot, 115 session key expired. */
    public void control(long uid, int rescode) {
        for (Session session : sessionsOf(uid)) {
            session.send(PING, 0, 0, rescode, EMPTY, new JSONObject());
        }
    }

    /** Makes a new RSA key and hands it to the user's sessions with rescode 116; returns its id. */
    public int rotateKey(long uid) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        int id = keys.size() + 1;
        keys.put(id, pair.getPrivate());
        JSONObject key = new JSONObject();
        key.put("id", id);
        key.put("key", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        for (Session session : sessionsOf(uid)) {
            session.send(PING, 0, 0, 116, rc4(key.toString().getBytes(UTF_8), session.nonce), new JSONObject());
        }
        return id;
    }

    /** Closes the user's connections, as a server restart or a network loss would. */
    public void drop(long uid) {
        for (Session session : sessionsOf(uid)) {
            session.close();
        }
    }

    public boolean isOnline(long uid) {
        return !sessionsOf(uid).isEmpty();
    }

    /** Takes the next frame of the command the server received, waiting up to timeoutMs; null if none came. */
    public Frame await(int cmd, long timeoutMs) throws InterruptedException {
        return await(-1, cmd, timeoutMs);
    }

    /** Takes the next frame of the command that the user's client sent (any user's for -1), as await does. */
    public Frame await(long uid, int cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Iterator<Frame> it = received.iterator(); it.hasNext(); ) {
                    Frame frame = it.next();
                    if (frame.cmd == cmd && (uid == -1 || frame.header.optLong("long-uid", -1) == uid)) {
                        it.remove();
                        return frame;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Session session = new Session(serverSocket.accept());
                sessions.add(session);
                Thread reader = new Thread(session, "conn-server-session");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException closed) {
            // close() ends the server
        }
    }

    private List<Session> sessionsOf(long uid) {
        List<Session> result = new ArrayList<>();
        for (Session session : sessions) {
            if (session.uid == uid) {
                result.add(session);
            }
        }
        return result;
    }

    private static JSONObject msgHeader(long msgId) throws Exception {
        return new JSONObject().put("msg-id", msgId);
    }

    private static byte[] rc4(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "ARCFOUR"));
        return cipher.doFinal(data);
    }

    private static byte[] gzip(JSONObject json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json.toString().getBytes(UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String readString(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, UTF_8);
    }

    /** The client's handshake token: MD5 of "uid::salt" in lowercase hex (HandshakeRequest.buildToken). */
    private static String token(long uid) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((uid + "::<TOKEN_SALT>").getBytes(UTF_8))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static Frame readFrame(DataInputStream in) throws Exception {
        Frame frame = new Frame();
        frame.mark = in.readUnsignedByte();
        in.readUnsignedShort(); // version
        frame.basic = in.readUnsignedByte();
        frame.cmd = in.readUnsignedShort();
        frame.seq = in.readUnsignedShort();
        in.readInt(); // uid: always 0, the header's long-uid names the user
        in.readInt(); // session
        frame.rescode = in.readUnsignedShort();
        frame.body = new byte[in.readUnsignedShort()];
        in.readFully(frame.body);
        if ((frame.mark & 0x80) != 0) {
            byte[] header = new byte[in.readInt()];
            in.readFully(header);
            frame.header = new JSONObject(new String(header, UTF_8));
        }
        return frame;
    }

    /** A frame as the server received it. */
    public static class Frame {
        public int mark;
        public int basic;
        public int cmd;
        public int seq;
        public int rescode;
        public byte[] body;
        public JSONObject header = new JSONObject();
        /** The body as text once the session key, if any, is taken off; "" for HANDSHAKE and HISTORY. */
        public String text = "";
    }

    private static class Message {
        final long id;
        final JSONObject body;

        Message(long id, JSONObject body) {
            this.id = id;
            this.body = body;
        }
    }

    private class Session implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        final Set<String> channels = Collections.newSetFromMap(new ConcurrentHashMap<>());
        volatile long uid = -1;
        volatile String nonce;
        volatile String sessionKey;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    Frame frame = readFrame(in);
                    handle(frame);
                    synchronized (received) {
                        received.add(frame);
                        received.notifyAll();
                    }
                }
            } catch (Exception e) {
                // the client went away, or sent what the protocol does not allow
            } finally {
                close();
            }
        }

        void handle(Frame frame) throws Exception {
            if (frame.cmd == LOGIN) {
                frame.text = new String(frame.body, UTF_8);
            } else if (frame.cmd != HANDSHAKE && sessionKey != null && frame.body.length > 0) {
                frame.text = new String(rc4(frame.body, sessionKey), UTF_8);
            }
            switch (frame.cmd) {
                case HANDSHAKE:
                    handshake(frame);
                    break;
                case LOGIN:
                    JSONObject login = new JSONObject().put("gid", "g" + gids.incrementAndGet()).put("retcode", 0);
                    send(LOGIN, frame.seq, 0, 0, login.toString().getBytes(UTF_8), new JSONObject());
                    break;
                case PING:
                    send(PING, frame.seq, 0, 0, EMPTY, new JSONObject());
                    break;
                case SUBSCRIBE:
                case UNSUBSCRIBE:
                    String channel = new JSONObject(frame.text).getJSONObject("bus_buf").getString("id");
                    if (frame.cmd == SUBSCRIBE) {
                        channels.add(channel);
                    } else {
                        channels.remove(channel);
                    }
                    JSONObject reply = new JSONObject().put("id", channel).put("retcode", 0);
                    send(frame.cmd, frame.seq, 0, 0, seal(reply), new JSONObject());
                    break;
                case SEND_MSG:
                    // The message is taken and answered with, stamped with the time it was taken.
                    JSONObject sent = new JSONObject().put("uid", uid)
                            .put("bus_buf", new JSONObject(frame.text).opt("bus_buf"))
                            .put("ts", System.currentTimeMillis());
                    send(SEND_MSG, frame.seq, 0, 0, gzip(sent), new JSONObject());
                    break;
                case HISTORY:
                    for (Message m : history.getOrDefault(frame.header.optString("liveid"), Collections.emptyList())) {
                        deliver(m);
                    }
                    break;
                case PUSH_ACK:
                    JSONArray acks = new JSONObject(frame.text).getJSONArray("bus_buf");
                    for (int i = 0; i < acks.length(); i++) {
                        String taskId = acks.getJSONObject(i).getString("taskid");
                        if (awaitingAck.remove(taskId) != null) {
                            send(PUSH_ACK_REPLY, 0, 1, 0, seal(new JSONObject().put("taskid", taskId)), new JSONObject());
                        }
                    }
                    break;
                default:
                    // other commands get no answer
            }
        }

        void handshake(Frame frame) throws Exception {
            ByteBuffer body = ByteBuffer.wrap(frame.body);
            body.getShort(); // version 1
            PrivateKey key = keys.get(body.get() & 0xFF);
            long user = frame.header.optLong("long-uid", -1);
            String token = "";
            String clientNonce = "";
            if (key != null) {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, key);
                byte[] block = new byte[body.remaining()];
                body.get(block);
                ByteBuffer plain = ByteBuffer.wrap(rsa.doFinal(block));
                token = readString(plain);
                clientNonce = readString(plain);
            }
            if (!token.equals(token(user))) {
                send(HANDSHAKE, frame.seq, 0, 1, EMPTY, new JSONObject());
                return;
            }
            StringBuilder sessionKey = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sessionKey.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
            }
            this.uid = user;
            this.nonce = clientNonce;
            this.sessionKey = sessionKey.toString();
            byte[] reply = new JSONObject().put("key", this.sessionKey).toString().getBytes(UTF_8);
            send(HANDSHAKE, frame.seq, 0, 0, rc4(reply, clientNonce), new JSONObject());
        }

        /** gzip under the session key, the form of most server bodies. */
        byte[] seal(JSONObject json) throws Exception {
            return rc4(gzip(json), sessionKey);
        }

        void deliver(Message m) {
            try {
                send(SEND_MSG, 0, 0, 0, gzip(m.body), msgHeader(m.id));
            } catch (Exception e) {
                close();
            }
        }

        synchronized void send(int cmd, int seq, int basic, int rescode, byte[] body, JSONObject header) {
            byte[] head = header.toString().getBytes(UTF_8);
            try {
                out.writeByte(0x89);
                out.writeShort(3);
                out.writeByte(basic);
                out.writeShort(cmd);
                out.writeShort(seq);
                out.writeInt(0);
                out.writeInt(0);
                out.writeShort(rescode);
                out.writeShort(body.length);
                out.write(body);
                out.writeInt(head.length);
                out.write(head);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
