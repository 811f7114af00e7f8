/*
 * Creates the Connection that ConnManager wraps, given the caller's listener list.
 */
package app.conn.core;

import net.renvatec.ConnListener;

import java.util.List;

public interface ConnFactory {

    Connection create(List<ConnListener> cl);
}
