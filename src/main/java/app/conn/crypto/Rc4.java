/*
 * Implements the RC4 stream cipher. initKeyBox runs the key schedule that permutes a 256-byte
 * table by the key, and crypt runs the keystream generator over a fresh table, XORing one
 * keystream byte into each input byte. Because XOR is its own inverse, the same call both encrypts
 * and decrypts.
 */
package app.conn.crypto;

/**
 * This class implements a RC4 ("Arcfour") symmetric cipher. RC4 is optimized
 * for software performance.Of course, RC4 algorithm is susceptible to attack now
 */
public class Rc4 {

    /**
     * 用密钥初始化S盒，再逐字节异或完成加解密
     */
    public static byte[] crypt(byte[] input, String key) {
        byte[] s = initKeyBox(key);
        byte[] cipher;
        int i = 0;
        int j = 0;
        byte[] data = input;

        cipher = new byte[data.length];
        for (int m = 0; m < data.length; m++) {
            i = (i + 1) & 0xFF;
            j = (j + (s[i] & 0xff)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;

            int t = ((s[i] & 0xff) + (s[j] & 0xff)) & 0xFF;
            // s[t] is a signed byte, so k may be negative, but the cast back to byte keeps only
            // the low eight bits of the XOR.
            int k = s[t];
            cipher[m] = (byte) (data[m] ^ k);
        }

        return cipher;
    }

    public static byte[] initKeyBox(String sKey)  
    {
        int i;
        byte[] s = new byte[256];
        for(i=0; i<256; i++)             //初始化keybox
        {
            s[i] = (byte)i;
        }
        // getBytes uses the platform default charset, so a non-ASCII key yields the same box only
        // under the same charset.
        byte[] key = sKey.getBytes();
        if(key.length==0)
        {
            return null;
        }

        int j = 0;
        for(i=0; i<256; i++)
        {
            j = (j + (s[i] & 0xff) + (key[i % key.length] & 0xff)) & 0xFF;
            byte tmp = s[i];
            s[i] = s[j];
            s[j] = tmp;
        }
        return s;
    }
}
