package app.pickle;

/**
 * Encrypts a pickle's text before it is written and decrypts it when read; aKey is the pickle's key.
 */
public interface Cipher {

    /**
     * decrypt(k, encrypt(k, s)) must return s, or a stored pickle cannot be read back. Failures
     * are thrown to the caller.
     */
    String decrypt(String aKey, String aData) throws Exception;

    String encrypt(String aKey, String aData) throws Exception;
}
