/*
 * Contract for starting a connection with a Netty Bootstrap, reporting the active channel and
 * connecting state, and closing.
 */
package app.conn.strategy;

import app.conn.core.Connection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

public interface ConnectStrategy {
    void connect(Bootstrap bootstrap, Connection c);
    Channel getChannel();
    boolean isConnecting();
    void close();
}
