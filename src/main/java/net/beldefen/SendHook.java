/*
 * Hook that writes a message id before sending and matches replies to requests.
 */
package net.beldefen;

import net.renvatec.Packet;

public interface SendHook {
    void beforeSend(SendRequest request, String msgId);
    boolean isSameChannel(Packet request, Packet response);
}
