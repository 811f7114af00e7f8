/*
 * Wraps an OkHttp response body so that reading it reports download progress to a ProgressListener
 * on the Android main thread. Length and type come from the wrapped body. source() buffers one
 * counting ForwardingSource and reuses it. Each read adds its byte count to a running total. At
 * most about every 20 ms, or when the total reaches the content length, it posts an update with
 * the bytes per second since the previous update.
 */
package app.network.request;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    public final ResponseBody responseBody;
    public BufferedSource bufferedSource;
    public final ProgressListener listener;
    public long lastUpdateTime = System.currentTimeMillis();
    public long lastBytesRead = 0;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    public long contentLength() {
        return this.responseBody.contentLength();
    }

    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    public BufferedSource source() {
        // Wrapped only on the first call, so every caller shares one counter and calling again
        // does not restart progress at zero.
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(this.wrapSource(this.responseBody.source()));
        }

        return this.bufferedSource;
    }

    public final Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            public long totalRead = 0L;

            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream and adds nothing to the total.
                this.totalRead += bytesRead != -1L?bytesRead:0L;
                final long speed;
                final long contentLength = ProgressResponseBody.this.responseBody.contentLength();
                final long totalBytesRead = this.totalRead;
                long curTime = System.currentTimeMillis();
                // A read at the end of the stream leaves the total equal to the length, so it may
                // post one more update.
                if(curTime -  lastUpdateTime >= 20|| totalBytesRead == contentLength ) {
                    // Elapsed time in milliseconds, raised to at least 1; speed is bytes per
                    // second: 300000 bytes in 1500 ms gives 200000.
                    long useTime = curTime - lastUpdateTime;
                    if(useTime == 0) {
                        useTime += 1;
                    }
                    speed = (totalBytesRead - ProgressResponseBody.this.lastBytesRead) * 1000 / useTime;

                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            ProgressResponseBody.this.listener.onProgress(totalBytesRead, contentLength, (float)totalBytesRead * 1.0F / (float)contentLength, speed);
                        }
                    });
                    // Resets the baseline after posting, so the next speed covers only the bytes
                    // read since this update.
                    lastUpdateTime = System.currentTimeMillis();
                    lastBytesRead = totalBytesRead;
                }


                return bytesRead;
            }
        };
    }
}
