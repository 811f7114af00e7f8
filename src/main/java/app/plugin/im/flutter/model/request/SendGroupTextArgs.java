/*
 * Fills a group text request from the Dart call. The text is assigned as sent, while the group id
 * and sender go through the shared readers.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of sendGroupTextMessage: content, target_id (the group), sender_info and extra.
 */
public final class SendGroupTextArgs {

    private SendGroupTextArgs() {
    }

    public static NWSendGroupTextMsgRequest parse(MethodCall call) {
        NWSendGroupTextMsgRequest request = new NWSendGroupTextMsgRequest();
        // Assigned as Dart sent it, with no content wrapper, unlike the custom-message arguments.
        request.content = call.argument("content");
        request.targetId = Arguments.targetId(call);
        request.senderInfo = Arguments.user(call, "sender_info");
        request.extra = call.argument("extra");
        return request;
    }
}
