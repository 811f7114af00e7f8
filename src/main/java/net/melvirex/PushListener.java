/*
 * Per-user push callbacks: tasks needing an ack, ack replies and ack-send results.
 */
package net.melvirex;

import java.util.List;

public interface PushListener {
    void onPushArrive(long uid, List<String> taskIds);

    void onRevAckResult(long uid, List<String> taskIds);

    void onSendSynResult(long uid, List<String> taskIds, int resultCode, Throwable cause);
}
