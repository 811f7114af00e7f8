/*
 * Byte-array encrypt/decrypt pair that Connection binds into its pipeline handlers.
 */
package app.conn.core;

public interface Cipher {

    byte[] encrypt(byte[] encrypt);

    byte[] decrypt(byte[] decrypt);
}
