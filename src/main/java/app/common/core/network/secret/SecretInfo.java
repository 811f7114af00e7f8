package app.common.core.network.secret;

/**
 * What an encrypted request carries; HttpClient checks it and then refuses to send the request.
 */
public interface SecretInfo<A, B, C> {
    void check();
}
