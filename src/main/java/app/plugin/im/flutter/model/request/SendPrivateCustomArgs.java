/*
 * Fills a private custom-message request from the Dart call. The content map goes into a wrapper,
 * content_type is narrowed to int, and both users are converted from maps through JSON.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of sendPrivateCustomMessage: content_type, content (a map), sender_info,
 * receiver_info and extra.
 */
public final class SendPrivateCustomArgs {

    private SendPrivateCustomArgs() {
    }

    public static NWSendPrivateCustomMsgRequest<BaseMessageContent> parse(MethodCall call) {
        NWSendPrivateCustomMsgRequest<BaseMessageContent> request = new NWSendPrivateCustomMsgRequest<>();
        request.content = Arguments.content(call);
        request.contentType = Arguments.intArgument(call, "content_type");
        request.senderInfo = Arguments.user(call, "sender_info");
        // No target_id is read; receiver_info alone identifies the other party.
        request.receiverInfo = Arguments.user(call, "receiver_info");
        request.extra = call.argument("extra");
        return request;
    }
}
