/*
 * Cipher that ignores the key and returns its data unchanged in both directions.
 */
package net.alvotec;

public class PlainCodec implements app.pickle.Cipher {

    @Override
    public String decrypt(String aKey, String aData) throws Exception {
        return aData;
    }

    @Override
    public String encrypt(String aKey, String aData) throws Exception {
        return aData;
    }
}
