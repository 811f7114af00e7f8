/*
 * Fills a private text request from the Dart call. The text is assigned as sent, and both users
 * are converted from maps through the shared reader.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of sendPrivateTextMessage: content, sender_info, receiver_info and extra.
 */
public final class SendPrivateTextArgs {

    private SendPrivateTextArgs() {
    }

    public static NWSendPrivateTextMsgRequest parse(MethodCall call) {
        NWSendPrivateTextMsgRequest request = new NWSendPrivateTextMsgRequest();
        // Assigned as Dart sent it, with no content wrapper.
        request.content = call.argument("content");
        request.senderInfo = Arguments.user(call, "sender_info");
        request.receiverInfo = Arguments.user(call, "receiver_info");
        request.extra = call.argument("extra");
        return request;
    }
}
