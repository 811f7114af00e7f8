package lib.conn.kit.sdk.core.conn.uid;

/**
 * The user id a long connection logs in with.
 */
public final class Uid {
    public final long uid;

    private Uid(long uid) {
        this.uid = uid;
    }

    /**
     * Each call makes a new Uid. Nothing is cached or checked.
     */
    public static Uid of(long uid) {
        return new Uid(uid);
    }

    @Override
    public String toString() {
        return "Uid{" + uid + '}';
    }
}
