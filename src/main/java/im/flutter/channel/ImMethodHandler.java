/*
 * Provides the IM channel's method handlers and registers them by name on an IM MethodRouter.
 * register stores the context that init later passes to the IM SDK, so it must come first. The
 * handlers call the IM SDK singleton and reply with FlutterResults payloads. The long-connection
 * listener is stored in a field, so only the most recent one stays registered, and it forwards
 * matching messages to Flutter as events on the main thread.
 */
package im.flutter.channel;

import android.content.Context;
import android.os.Build;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import app.flutter.bridge.im.ImTopics;
import app.plugin.im.flutter.EventDispatcher;
import app.plugin.im.flutter.MethodRouter;
import app.plugin.im.flutter.model.FlutterResults;
import im.util.IdConverter;
import im.util.MainThreadRunner;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImMethodHandler {

    /**
     * Registry that maps IM method names to the methods below.
     */
    public MethodRouter registry = null;
    public Context context = null;
    /**
     * The listener currently registered with the SDK, or null. It is replaced each time a listener
     * is registered and cleared when it is removed.
     */
    public ImLongConnectionListener longConnectionListener = null;

    public ImMethodHandler(MethodRouter registry) {
        this.registry = registry;
    }

    /**
     * Stores the context before adding the handlers, because init reads it when Flutter calls
     * "init".
     */
    public void register(Context context) {
        this.context = context;
        // Handlers are method references, so every call runs against this instance's fields.
        registry.addHandler("init", this::init);
        registry.addHandler("login", this::login);
        registry.addHandler("logout", this::logout);
        registry.addHandler("release", this::release);
        registry.addHandler("registerContentType", this::registerContentType);
        registry.addHandler("registerLongConnectionListener", this::registerLongConnectionListener);
        registry.addHandler("unRegisterImLongConnectionListener", this::unregisterLongConnectionListener);
        registry.addHandler("getPlatformVersion", this::getPlatformVersion);
    }

    /**
     * Initializes the IM SDK with the context from register, then registers a fixed set of content
     * types before replying with success.
     */
    public final void init(MethodCall call, MethodChannel.Result result) {
        NwFlutterImSdk.getInstance().init(context);
        NwFlutterImSdk.getInstance().registerFlutterContentType(1);
        NwFlutterImSdk.getInstance().registerFlutterContentType(2);
        NwFlutterImSdk.getInstance().registerFlutterContentType(30);
        NwFlutterImSdk.getInstance().registerFlutterContentType(31);
        NwFlutterImSdk.getInstance().registerFlutterContentType(32);
        NwFlutterImSdk.getInstance().registerFlutterContentType(33);
        NwFlutterImSdk.getInstance().registerFlutterContentType(34);
        result.success(FlutterResults.success());
    }

    public final void login(MethodCall call, MethodChannel.Result result) {
        // The standard codec delivers small integers as Integer and larger ones as Long, so
        // IdConverter accepts both. A missing uid becomes 0.
        long uid = IdConverter.toLong(call.argument("uid"));
        // Passed to the SDK untouched, in whatever form the codec decoded it.
        Object userModel = call.argument("user_model");
        NwFlutterImSdk.getInstance().login(uid, userModel);
        result.success(FlutterResults.success());
    }

    public final void logout(MethodCall call, MethodChannel.Result result) {
        NwFlutterImSdk.getInstance().logout();
        result.success(FlutterResults.success());
    }

    /**
     * Only acknowledges the call. No SDK resource is released here.
     */
    public final void release(MethodCall call, MethodChannel.Result result) {
        result.success(FlutterResults.success());
    }

    public final void registerContentType(MethodCall call, MethodChannel.Result result) {
        List<Integer> contentTypes = call.argument("content_type");
        // A null or empty list is answered with failure code -1, and nothing is registered.
        if (contentTypes == null || contentTypes.size() == 0) {
            result.success(FlutterResults.failure(-1, "contentTypes null"));
        } else {
            // Each entry is registered one by one. A null entry would fail when it is unboxed to
            // an int.
            for (Integer contentType : contentTypes) {
                NwFlutterImSdk.getInstance().registerFlutterContentType(contentType);
            }
            result.success(FlutterResults.success());
        }
    }

    public final void registerLongConnectionListener(MethodCall call, MethodChannel.Result result) {
        // Removes the previous listener first, so repeated calls leave exactly one listener
        // registered with the SDK.
        if (this.longConnectionListener != null) {
            NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(this.longConnectionListener);
        }
        this.longConnectionListener = new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String tp, JSONObject message) {
                // only the IM topics listed in ImTopics.ALL are forwarded to Flutter
                boolean found = false;
                // Linear scan. For example, a topic not in ImTopics.ALL makes found stay false,
                // and the message is dropped.
                for (int i = 0; i < ImTopics.ALL.length; i++) {
                    if (tp.equals(ImTopics.ALL[i])) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return;
                }
                // Events are dispatched on the main thread. This runs inline when already on it
                // and is posted otherwise.
                MainThreadRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> data = new HashMap<>();
                        data.put("tp", tp);
                        // A null message is sent as an empty string, so the "message" field is
                        // always a string.
                        data.put("message", message == null ? "" : message.toString());
                        EventDispatcher.getInstance().dispatch("onLongConnectionListener", FlutterResults.successWithData(data));
                    }
                });
            }
        };
        // The reply is sent right after registration. Messages arrive later as
        // "onLongConnectionListener" events.
        NwFlutterImSdk.getInstance().registerLongConnectionListener(this.longConnectionListener);
        result.success(FlutterResults.success());
    }

    public final void unregisterLongConnectionListener(MethodCall call, MethodChannel.Result result) {
        // Passes the current field even when it is null, for example when no listener was ever
        // registered.
        NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(this.longConnectionListener);
        this.longConnectionListener = null;
        result.success(FlutterResults.success());
    }

    public final void getPlatformVersion(MethodCall call, MethodChannel.Result result) {
        // Replies with a plain string such as "Android 14", not with a FlutterResults payload.
        result.success("Android " + Build.VERSION.RELEASE);
    }

}
