/*
 * Cipher that ignores the key and only Base64-encodes UTF-8 text, so decrypt undoes encrypt for
 * any string. DEFAULT flags add line breaks to long output, which decode accepts.
 */
package net.alvotec;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Codec implements app.pickle.Cipher {

    public final Charset charset = Charset.forName("UTF-8");

    @Override
    public String decrypt(String aKey, String aData) throws Exception {
        return new String(Base64.decode(aData, Base64.DEFAULT), charset);
    }

    @Override
    public String encrypt(String aKey, String aData) throws Exception {
        return Base64.encodeToString(aData.getBytes(charset), Base64.DEFAULT);
    }
}
