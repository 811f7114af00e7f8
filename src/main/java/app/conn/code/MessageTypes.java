/*
 * Defines the normal and urgent message type marks as 0 and 1.
 */
package app.conn.code;

import net.renvatec.field.MarkField;

public final class MessageTypes {

    public static final MarkField NORMAL = MarkField.of(0);
    public static final MarkField URGENT = MarkField.of(1);
}
