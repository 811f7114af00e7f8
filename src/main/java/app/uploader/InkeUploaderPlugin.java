/*
 * Bridges the Flutter method channel "inke_uploader" to UploadFacade, dispatching calls by method
 * name and answering unknown names with notImplemented. init checks that bizName and tokenUrl are
 * present, then installs an UploadConfig. upload runs on a pooled thread and replies with the
 * uploaded URL, or with the failure code and message. The channel is created on attach, and its
 * handler is cleared on detach.
 */
package app.uploader;

import android.os.Build;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.atom.AtomManager;

import app.threadpool.ThreadPools;
import app.upload.UploadConfig;
import app.upload.UploadFacade;
import app.upload.UploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

public class InkeUploaderPlugin implements FlutterPlugin, MethodCallHandler {

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_uploader");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // Each missing-argument case replies with code "-1" and the same text as message and
            // details. It returns before setConfig, so any earlier config stays in place.
            if (call.arguments == null) {
                result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
                return;
            }
            if (call.argument("bizName") == null) {
                result.error(String.valueOf(-1), "bizName can not be null!", "bizName can not be null!");
                return;
            }
            final String bizName = call.argument("bizName");
            if (call.argument("tokenUrl") == null) {
                result.error(String.valueOf(-1), "tokenUrl can not be null!", "tokenUrl can not be null!");
                return;
            }
            final String tokenUrl = call.argument("tokenUrl");
            UploadConfig config = new UploadConfig() {
                @Override
                public String getBizName() {
                    return bizName;
                }

                @Override
                public String getTokenUrl() {
                    return tokenUrl;
                }

                // Resolved on every call, so the uid follows the current AtomManager user rather
                // than the one present at init.
                @Override
                public String getUid() {
                    return AtomManager.getInstance().getModel().getUserId();
                }
            };
            UploadFacade.getInstance().setConfig(config);
            result.success(true);
        } else if (call.method.equals("upload")) {
            // Moves the upload off the platform thread; the reply is sent later from the listener
            // callbacks.
            ThreadPools.executorSupplier.get().submit(new Runnable() {
                @Override
                public void run() {
                    upload(call, result);
                }
            });
        } else {
            result.notImplemented();
        }
    }

    public final void upload(@NonNull MethodCall call, @NonNull final Result result) {
        Map queryParams = call.argument("queryParams");
        Map headers = call.argument("headers");
        String type = call.argument("type");
        String filePath = call.argument("filePath");
        // type, filePath and opt are passed through unchanged; call.argument returns null for any
        // that are absent.
        String opt = call.argument("opt");
        UploadFacade.getInstance().upload(type, filePath, opt, new UploadListener() {
            @Override
            public void onProgress(long total, long current) {
            }

            @Override
            public void onSuccess(String url, String md5) {
                // Only the URL goes back; the md5 is dropped.
                result.success(url);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The numeric failure code is sent as a string, and msg serves as both message and
                // details.
                result.error(String.valueOf(code), msg, msg);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is cleared; the channel field keeps its reference.
        channel.setMethodCallHandler(null);
    }
}
