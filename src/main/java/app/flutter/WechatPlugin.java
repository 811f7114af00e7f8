/*
 * Bridges the Flutter method channel nvwa_user_wx to the user SDK. onMethodCall routes by method
 * name to four handlers; the two query handlers reply at once, while login and bind reply later
 * from FlutterUserSdk listener callbacks. Every reply, including failures, goes through
 * result.success wrapped in a FlutterResponse. The context from the binding is used only for the
 * installed-package check, and detaching removes the handler.
 */
package app.flutter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginListener;

import app.user.flutter.FlutterUserModel;
import app.user.flutter.FlutterUserSdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class WechatPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;
    public Context context;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The Dart side must open a channel with this exact name.
        channel = new MethodChannel(binding.getBinaryMessenger(), "nvwa_user_wx");
        channel.setMethodCallHandler(this);
        // This is the application context, so holding it does not tie the plugin to an activity.
        context = binding.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "isWechatAppInstalled":
                handleIsWechatAppInstalled(result);
                break;
            case "isWechatBind":
                handleIsWechatBind(call, result);
                break;
            case "loginWithWechat":
                handleLoginWithWechat(call, result);
                break;
            case "wechatBind":
                handleWechatBind(call, result);
                break;
            default:
                // Unknown methods reach Dart as a MissingPluginException.
                result.notImplemented();
        }
    }

    /**
     * 删除通道上的监听
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (channel != null) {
            // Clearing the handler stops further calls from reaching this instance.
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    /**
     * 微信是否安装
     */
    public final void handleIsWechatAppInstalled(MethodChannel.Result result) {
        boolean isInstall = false;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                // getPackageInfo throws NameNotFoundException when the package is absent, so the
                // catch below is the normal not-installed path and isInstall stays false; it also
                // stays false when context is null.
                PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
                if (packageInfo != null) {
                    isInstall = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<>();
        // The key names is_installed here and has_bind below are what Dart reads.
        map.put("is_installed", isInstall);
        result.success(FlutterResponse.success(map));
    }

    /**
     * 微信是否绑定
     */
    public final void handleIsWechatBind(MethodCall call, MethodChannel.Result result) {
        boolean isBind = FlutterUserSdk.getInstance().isWechatBind();
        Map<String, Object> map = new HashMap<>();
        map.put("has_bind", isBind);
        result.success(FlutterResponse.success(map));
    }

    /**
     * 微信登录
     */
    public final void handleLoginWithWechat(MethodCall call, MethodChannel.Result result) {
        // argument returns null when Dart omitted code; the value is passed on unchecked.
        String code = call.argument("code");
        FlutterUserSdk.getInstance().loginByWeChat(code, new WechatLoginListener<FlutterUserModel>() {
            @Override
            public void onNewData(FlutterUserModel data) {
                // data.json holds the data object text that FlutterUserModelUtils stored; turning
                // it into a HashMap lets the standard codec send it as a Dart map.
                HashMap hashMap = NwGson.get ().fromJson(data.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(hashMap));
            }

            @Override
            public void onError(NvwaError error) {
                // Errors are sent as success with an error payload, so Dart must inspect the
                // response rather than catch a PlatformException.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }

    /**
     * 微信绑定
     */
    public final void handleWechatBind(MethodCall call, MethodChannel.Result result) {
        String code = call.argument("code");
        String wxAppId = call.argument("app_id");
        FlutterUserSdk.getInstance().bindByWechat(code, wxAppId, new WechatBindListener() {
            @Override
            public void onSuccess() {
                // Binding success carries no payload.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }


}
