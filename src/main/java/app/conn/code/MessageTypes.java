package app.conn.code;

import app.conn.mark.MarkField;

public final class MessageTypes {

    public static final MarkField NORMAL = MarkField.of(0);
    public static final MarkField URGENT = MarkField.of(1);
}
