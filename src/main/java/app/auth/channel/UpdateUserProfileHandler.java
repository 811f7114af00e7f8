/*
 * Sends a partial profile update. The Flutter "profile" map is serialized to JSON with NwGson and
 * passed to FlutterUserSdk.updatePartialUserProfile, and the callback's outcome is forwarded as a
 * success or error envelope.
 */
package app.auth.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.UpdateUserProfileListener;

import app.user.flutter.FlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UpdateUserProfileHandler implements MethodHandler{
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {

        Map<String, Object> profile = call.argument("profile");

        // A missing profile answers with error -1 and a fixed message, without calling the SDK.
        if (profile == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }

        String profileJson = NwGson.get().toJson(profile);

        FlutterUserSdk.getInstance().updatePartialUserProfile(profileJson, new UpdateUserProfileListener() {
            @Override
            public void onError(NvwaError nvwaError) {
                // Errors are also sent through result.success, carrying the SDK's code and
                // message.
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
