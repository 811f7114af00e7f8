package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of sendPrivateImageMessage: file_uri (a content: or file: URI of the image),
 * sender_info, receiver_info and extra.
 */
public final class SendPrivateImageArgs {

    private SendPrivateImageArgs() {
    }

    /**
     * Each call builds a new request. A key Dart leaves out stays null in its field.
     */
    public static NWSendPrivateImageMsgRequest parse(MethodCall call) {
        NWSendPrivateImageMsgRequest request = new NWSendPrivateImageMsgRequest();
        // The URI string is only stored here, not opened, so a bad URI shows up only when the
        // image is read.
        request.fileUri = call.argument("file_uri");
        request.senderInfo = Arguments.user(call, "sender_info");
        request.receiverInfo = Arguments.user(call, "receiver_info");
        request.extra = call.argument("extra");
        return request;
    }
}
