/*
 * Holds the OkHttpClient and application context shared by the request code. init installs both
 * under clientLock. getClient returns the installed client, or, if there is none, takes one from
 * clientSupplier and keeps it in the field.
 */
package app.network.request;

import android.content.Context;

import androidx.core.util.Supplier;
import app.threadpool.ThreadPools;

import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class NetworkConfig {

    /**
     * 就将作为单例保存，如果有配置需求需要重新配置，确保业务注意
     */
    public static OkHttpClient okHttpClient;
    public static Context appContext;
    public final static Object clientLock = new Object();
    /**
     * The default client runs its dispatcher on the shared thread pool, with a 10 s connect
     * timeout and 20 s read and write timeouts.
     */
    public final static Supplier<OkHttpClient> clientSupplier = Suppliers.synchronizedSupplier(Suppliers
            .memoize(new Supplier<OkHttpClient>() {
                @Override
                public OkHttpClient get() {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    Dispatcher dispatcher = new Dispatcher(ThreadPools.executorSupplier.get());
                    builder.dispatcher(dispatcher);
                    //默认的连接超时
                    builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
                    //默认的读取超时
                    builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
                    //默认写入超时
                    builder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
                    return builder.build();
                }
            }));

    /**
     * Calling init with a null client makes the next getClient fall back to the default. Calls
     * already created keep the client they were made on.
     */
    public static void init(OkHttpClient client, Context context) {
        synchronized (clientLock) {
            okHttpClient = client;
            appContext = context;
        }
    }

    public static OkHttpClient getClient() {
        synchronized (clientLock) {
            if (okHttpClient == null) {
                okHttpClient = clientSupplier.get();

            }
            return okHttpClient;
        }
    }


    /**
     * Throws until init has supplied a non-null context; unlike the client, the context has no
     * default.
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("HttpKit has not been inited!");
        }
        return appContext;
    }
}
