/*
 * Routes user-channel method calls by name to MethodHandler objects. attach stores the application
 * context and channel and then fills the handler table, so it must run before dispatch can find
 * anything. dispatch looks up the call's method name and uses a no-op handler when no entry
 * matches. One shared instance is created lazily through a holder class.
 */
package app.flutter.bridge.user.router;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.auth.channel.BindPhoneHandler;
import app.auth.channel.DeleteAccountHandler;
import app.auth.channel.FetchUserModelHandler;
import app.auth.channel.IsLoggedInHandler;
import app.auth.channel.LogoutHandler;
import app.auth.channel.MethodHandler;
import app.auth.channel.NewPhoneRebindCodeHandler;
import app.auth.channel.NewPhoneRebindHandler;
import app.auth.channel.NoopMethodHandler;
import app.auth.channel.OldPhoneRebindCodeHandler;
import app.auth.channel.OldPhoneRebindHandler;
import app.auth.channel.PhoneBindCodeHandler;
import app.auth.channel.PhoneBindHandler;
import app.auth.channel.PhoneBindStatusHandler;
import app.auth.channel.PhoneLoginCodeHandler;
import app.auth.channel.PhoneLoginHandler;
import app.auth.channel.QqInstalledHandler;
import app.auth.channel.SaveUserModelHandler;
import app.auth.channel.SdkInitHandler;
import app.auth.channel.SessionCheckHandler;
import app.auth.channel.SessionHandler;
import app.auth.channel.UidHandler;
import app.auth.channel.UnsupportedMethodHandler;
import app.auth.channel.UpdateProfileHandler;
import app.auth.channel.UpdateUserModelCacheHandler;
import app.auth.channel.UpdateUserProfileHandler;
import app.auth.channel.UserModelHandler;
import app.auth.channel.VisitorLoginHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MethodRouter {

    /**
     * Set by attach and passed to SdkInitHandler when handlers are registered.
     */
    public MethodChannel channel;
    /**
     * Keys are Flutter method names. Each value is a single handler instance that is reused for
     * every call to that method.
     */
    public Map<String, MethodHandler> handlers = new ArrayMap<>();
    /**
     * Stays null until attach runs. Handlers built before then would receive null.
     */
    public Context appContext;

    public MethodRouter() {
    }

    public static MethodRouter getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Sets the context and channel before calling registerHandlers, because two handlers capture
     * them in their constructors.
     */
    public void attach(FlutterPlugin.FlutterPluginBinding binding, MethodChannel channel) {
        this.appContext = binding.getApplicationContext();
        this.channel = channel;
        this.registerHandlers();
    }


    /**
     * Lookup is by exact method name. An unknown name such as "foo" falls to a new
     * NoopMethodHandler created for that one call.
     */
    public void dispatch(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        MethodHandler handler = this.handlers.get(method);
        if (handler == null) {
            handler = new NoopMethodHandler();
        }
        handler.handle(call, result);
    }

    /**
     * put replaces any existing entry, so a second attach swaps in new handlers built with the
     * latest context and channel.
     */
    public final void registerHandlers() {
        this.handlers.put("init", new SdkInitHandler(appContext, channel));
        this.handlers.put("isLoggedIn", new IsLoggedInHandler());
        this.handlers.put("logout", new LogoutHandler());
        this.handlers.put("checkSession", new SessionCheckHandler());
        this.handlers.put("getMobilePhoneLoginCode", new PhoneLoginCodeHandler());
        this.handlers.put("loginWithMobilePhone", new PhoneLoginHandler());
        this.handlers.put("isQQAppInstalled", new QqInstalledHandler(this.appContext));
        // The method name is registered, but the call is answered by a handler for unsupported
        // methods.
        this.handlers.put("loginWithQQ", new UnsupportedMethodHandler());
        this.handlers.put("deleteAccount", new DeleteAccountHandler());

        // Phone binding: request a code, query bind status, bind, and read the bound phone.
        this.handlers.put("getPhoneBindCode", new PhoneBindCodeHandler());
        this.handlers.put("isPhoneBind", new PhoneBindStatusHandler());
        this.handlers.put("phoneBind", new PhoneBindHandler());
        this.handlers.put("getBindPhone", new BindPhoneHandler());
        // In each rebind pair, the "Code" class requests a code and the other class checks it.
        this.handlers.put("getRebindCodeWithOriginalPhone", new OldPhoneRebindCodeHandler());
        this.handlers.put("rebindCheckWithOriginalPhone", new OldPhoneRebindHandler());
        this.handlers.put("getRebindCodeWithNewPhone", new NewPhoneRebindCodeHandler());
        this.handlers.put("rebindCheckWithNewPhone", new NewPhoneRebindHandler());

        // Visitor login and user data: uid, session, cached model, remote fetch, and profile and
        // cache updates.
        this.handlers.put("visitorLogin", new VisitorLoginHandler());
        this.handlers.put("getUid", new UidHandler());
        this.handlers.put("getSession", new SessionHandler());
        this.handlers.put("getUserModel", new UserModelHandler());
        this.handlers.put("fetchUserModel", new FetchUserModelHandler());
        this.handlers.put("updateUserProfile", new UpdateProfileHandler());
        this.handlers.put("saveUserModel", new SaveUserModelHandler());
        this.handlers.put("updatePartialUserProfile", new UpdateUserProfileHandler());
        this.handlers.put("updateUserModelCache", new UpdateUserModelCacheHandler());
    }

    /**
     * The instance is built when this holder class is first initialized, that is, on the first
     * getInstance call. JVM class initialization makes that creation happen once.
     */
    public static final class InstanceHolder {
        public final static MethodRouter instance = new MethodRouter();

        public static MethodRouter get() {
            return instance;
        }
    }
}
