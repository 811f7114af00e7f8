/*
 * Wraps an OkHttp request body so that writing it reports upload progress to a ProgressListener on
 * the Android main thread. Type and length come from the delegate. writeTo sends the delegate's
 * output through a counting ForwardingSink and then flushes it. Each write adds its byte count. At
 * most about every 20 ms, or once the count reaches the total, it posts the bytes written, the
 * total, the fraction and the bytes per second.
 */
package net.jalvovia.progress;

import android.os.Handler;
import android.os.Looper;

import app.network.request.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public final RequestBody delegate; //实际的待包装请求体
    public final ProgressListener listener; //进度回调接口
    public BufferedSink bufferedSink; //包装完成的BufferedSink


    public ProgressRequestBody (RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType () {
        return this.delegate.contentType();
    }

    @Override
    public long contentLength () throws IOException {
        return this.delegate.contentLength();
    }

    @Override
    public void writeTo (BufferedSink sink) throws IOException {
        // Each call wraps the sink it is given, so a body written again (a retry or redirect)
        // goes to the new sink.
        //包装
        bufferedSink = Okio.buffer(wrapSink(sink));

        //写入
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();

    }

    /**
     * 写入，回调进度接口
     *
     * @param sink Sink
     * @return Sink
     */

    public final Sink wrapSink (Sink sink) {
        // Counters live in each wrapper, so every writeTo starts again at zero bytes and at the
        // time the wrapper was made.
        return new ForwardingSink(sink) {
            //当前写入字节数
            public long bytesWritten = 0L;
            //总字节长度，避免多次调用contentLength()方法
            public long totalBytes = 0L;
            public long lastUpdateTime = System.currentTimeMillis();
            public long lastBytesWritten = 0L;


            @Override
            public void write (Buffer source, long byteCount) throws IOException {
                // Counts bytes only after the underlying sink has taken them.
                super.write(source, byteCount);
                // Fetched on the first write; a length of 0 is fetched again on every write.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }

                // Copied into a final local so the posted Runnable reports this write's count, not
                // a later one.
                final long written = bytesWritten += byteCount;
                long curTime = System.currentTimeMillis();
                if(curTime - lastUpdateTime >= 20|| written == totalBytes) {
                    // Milliseconds, raised to at least 1; the speed is bytes per second.
                    long useTime = curTime - lastUpdateTime;
                    if(useTime == 0) {
                        useTime += 1;
                    }
                    //计算写入速度
                    final long speed = (written - lastBytesWritten) * 1000 / useTime ;
                    //构造一个Handler对象
                    Handler handler = new Handler(Looper.getMainLooper());
                    //将运行在主线程当中的Runnable投放到消息队列当中等待执行
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(written, totalBytes, written * 1.0f / totalBytes, speed);
                        }
                    });
                    //一定要刷新这两个值，否则计算写入速度会不准。
                    lastUpdateTime = System.currentTimeMillis();
                    lastBytesWritten = written;
                }
            }
        };
    }
}
