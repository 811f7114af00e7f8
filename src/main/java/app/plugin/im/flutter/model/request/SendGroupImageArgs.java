package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of sendGroupImageMessage: file_uri (a content: or file: URI of the image),
 * target_id (the group), sender_info and extra.
 */
public final class SendGroupImageArgs {

    private SendGroupImageArgs() {
    }

    public static NWSendGroupImageMsgRequest parse(MethodCall call) {
        NWSendGroupImageMsgRequest request = new NWSendGroupImageMsgRequest();
        // The URI is stored as a string. It is not opened or checked here.
        request.fileUri = call.argument("file_uri");
        request.targetId = Arguments.targetId(call);
        request.senderInfo = Arguments.user(call, "sender_info");
        request.extra = call.argument("extra");
        return request;
    }
}
