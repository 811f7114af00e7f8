package connection.core.subscribe.backup;

/**
 * The backup HTTP URIs the connection config names (single_backup_uri). An empty list keeps the
 * last ones.
 */
public final class BackupUriConfig {
    /**
     * Never null, since update ignores null and empty arrays. The array given is stored, not
     * copied.
     */
    public static volatile String[] uris = new String[0];

    public static void update(String[] newUris) {
        if (newUris != null && newUris.length > 0) {
            uris = newUris;
        }
    }
}
