/*
 * Shared guards and helpers for the protocol code: checks that throw unchecked exceptions, UTF-8
 * conversions, a process-wide request sequence and client id, random strings, MD5 digests, JSON
 * dispatch, and cancelling or closing that tolerates null. The static state (the random source,
 * the counter and the nonce) is set once per class load and shared by all threads.
 */
package net.renvatec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.wellara.luban.comm.conn.core.uint.UInt16;

import net.renvatec.Packet;

import io.netty.channel.ChannelFuture;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks and small helpers the protocol code shares. Text is UTF-8 throughout.
 */
public final class Preconditions {
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Must stay declared above CLIENT_NONCE: static fields initialise in textual order, and the
     * nonce's randomString call needs RANDOM already set.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Counts calls to nextSeq; being atomic, concurrent callers each get a distinct counter value.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(0);
    /** Tells this process's sessions of a uid apart from the uid's sessions elsewhere. */
    private static final String CLIENT_NONCE = randomString(8);

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> void forEach(List<T> list, Consumer<T> action) {
        for (T item : list) {
            action.accept(item);
        }
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 1..65535 in turn; 0 is never used, so a server packet with seq 0 matches no request.
     */
    public static UInt16 nextSeq() {
        // floorMod keeps the result in 0..65534 even after the int counter overflows to negative,
        // so adding 1 yields 1..65535. Counter 0 gives 1, counter 65534 gives 65535, and counter
        // 65535 starts over at 1.
        return UInt16.fromInt(Math.floorMod(SEQ.getAndIncrement(), 0xFFFF) + 1);
    }

    public static String clientIdOf(long uid) {
        // For example, uid 42 with nonce aB3dE9xQ gives "42-aB3dE9xQ"; the nonce stays the same
        // for the life of the process.
        return uid + "-" + CLIENT_NONCE;
    }

    public static boolean isSuccess(Packet packet) {
        // A packet without a rescode counts as a failure, as does any nonzero code.
        return packet.rescode != null && packet.rescode.unsignedValue() == 0;
    }

    public static String toStr(byte[] bytes) {
        return new String(bytes, UTF8);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(UTF8);
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each of the 26 + 26 + 10 characters with equal chance.
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /** MD5 of the UTF-8 text, in hex. */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(toBytes(text))) {
                // Masking to 0..255 with %02x keeps leading zeros, so the 16 digest bytes always
                // become 32 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so that callers need not declare or handle the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static void cancel(ScheduledFuture<?> future) {
        if (future != null) {
            // false: a run already in progress may finish, and only later runs are prevented.
            future.cancel(false);
        }
    }

    /**
     * Hands the text to the action when it is a JSON object; anything else is logged and dropped.
     */
    public static void parseJson(String text, Consumer<JSONObject> action) {
        // Null or empty text returns quietly, without logging.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            Logger.debug("Preconditions", "not json: " + text);
            return;
        }
        // Outside the try, so only parsing failures are caught; anything the action throws reaches
        // the caller.
        action.accept(json);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void closeFuture(ChannelFuture future, String tag) {
        // A null future, or one without a channel, is ignored.
        if (future != null && future.channel() != null) {
            Logger.debug(tag, "close channel " + future.channel());
            // Netty's close is asynchronous, and this call does not wait for it to finish.
            future.channel().close();
        }
    }
}
