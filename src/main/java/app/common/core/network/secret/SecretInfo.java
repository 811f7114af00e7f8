package app.common.core.network.secret;

/**
 * What an encrypted request carries; HttpClient checks it before the request is sent.
 */
public interface SecretInfo<A, B, C> {
    /**
     * Called before sending. Each implementation decides what counts as invalid.
     */
    void check();
}
