package net.renvatec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Server bodies carry gzip-compressed text: SEND_MSG bodies as they are, the others under the
 * session key (Rc4Codec.encryptEncoded).
 */
public final class Compression {

    public static byte[] decompress(byte[] data) throws IOException {
        // Data without a gzip header throws a ZipException, which is an IOException; the stream is
        // closed either way.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the data, which ends the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
