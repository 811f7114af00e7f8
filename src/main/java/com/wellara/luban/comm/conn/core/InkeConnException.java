package com.wellara.luban.comm.conn.core;

/**
 * A failure of the long connection; its message is what callers report.
 */
public class InkeConnException extends Exception {

    public InkeConnException(String message) {
        super(message);
    }

    /**
     * A catch of InkeConnException also takes both subclasses. Catch the subclasses first to tell
     * them apart.
     */
    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }

    public static class NoNetWorkException extends InkeConnException {
        public NoNetWorkException() {
            super("no network");
        }
    }
}
