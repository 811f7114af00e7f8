/*
 * Computes the MD5 digest of a file by streaming it through MessageDigest in 4096-byte chunks, so
 * memory use does not grow with file size. md5 opens the stream and hands it to updateDigest, then
 * closes it in finally. Any failure is logged and yields null, and toHex passes that null through
 * instead of producing hex.
 */
package app.util.md5;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import app.util.Md5Util;

/**
 * desc :  文件md5工具
 */
public class FileMd5Util {

    /**
     * 算出大文件的md5值
     */
    public static byte[] md5(File file) {
        BufferedInputStream bufferedInputStream = null;
        byte[] bytes;
        byte[] buffer = null;
        try {
            try {
                buffer = new byte[4096];
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file), 4096);
                MessageDigest messagedigest = MessageDigest.getInstance("md5");
                // updateDigest always reads with a fixed length of 4096, so the buffer passed in
                // must hold at least that many bytes.
                updateDigest(buffer, messagedigest, bufferedInputStream);
                bytes = messagedigest.digest();
            } catch (Exception exception) {
                Log.e("IKLog", "获取大文件的md5出错");
                return null;
            }
            return bytes;
        } finally {
            CloseUtil.close(bufferedInputStream);
        }
    }

    public static String toHex(byte[] md5) {
        if (md5 == null)
            return null;
        return Md5Util.toHex(md5);
    }

    public static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream stream) throws IOException {
        int read = stream.read(buffer, 0, 4096);

        while (read > -1) {
            digest.update(buffer, 0, read);
            read = stream.read(buffer, 0, 4096);
        }

        return digest;
    }
}
