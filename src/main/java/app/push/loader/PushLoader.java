/*
 * Contract each push channel loader fulfils: SDK setup, token registration by user uid or by
 * device id, and unregistering a uid.
 */
package app.push.loader;

import android.content.Context;

/**
 * 推送加载器
 */
public abstract class PushLoader {
    public abstract void init(Context context);
    public abstract void unregister(Context context, long uid);
    public abstract void register(Context context, long uid);
    public abstract void registerByDeviceId(Context context);
}
