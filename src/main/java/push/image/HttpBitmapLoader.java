/*
 * Downloads an image with a single HTTP GET and decodes it into a bitmap, returning null on any
 * failure.
 */
package push.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBitmapLoader implements BitmapLoader {
    @Override
    public Bitmap load(String url) {
        HttpURLConnection mHttpConnection = null;
        InputStream inputStream = null;
        try {


            URL mUrl = new URL(url);
            mHttpConnection = (HttpURLConnection) mUrl.openConnection();
            // Connect and read each give up after 3000 ms; the resulting timeout exception is
            // caught below and the method returns null.
            mHttpConnection.setConnectTimeout(3000);
            mHttpConnection.setReadTimeout(3000);
            mHttpConnection.setInstanceFollowRedirects(true);
            mHttpConnection.setUseCaches(true);
            mHttpConnection.setDoOutput(false);
            mHttpConnection.setRequestMethod("GET");
            mHttpConnection.setRequestProperty("Connection", "close");
            inputStream = mHttpConnection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so a null result
            // comes from either bad data or the catch path.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether decoding returned or threw; the connection is released before the
            // stream is closed, and a failed close is only printed.
            if (null != mHttpConnection) {
                mHttpConnection.disconnect();
            }

            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

}
