/*
 * Updates the user profile from a map sent by Flutter. The map is serialized to JSON and handed to
 * the user SDK. The SDK callback then answers the call.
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

public class UpdateProfileHandler implements MethodHandler {
    @Override
    public void handle(MethodCall methodCall, MethodChannel.Result result) {
        Map<String, Object> profile = methodCall.argument("profile");
        // A missing "profile" argument is answered at once with error code -1, and the SDK is
        // never called.
        if (profile == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
        } else {
            // The SDK takes the profile as a JSON string, so the map from the channel is
            // serialized first.
            String json = NwGson.get().toJson(profile);
            FlutterUserSdk.getInstance().updateFlutterProfile(json, new UpdateUserProfileListener() {
                @Override
                public void onSuccess() {
                    result.success(FlutterResponse.success());
                }

                @Override
                public void onError(NvwaError error) {
                    result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
                }
            });
        }
    }
}
