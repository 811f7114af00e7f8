/*
 * Fills a group custom-message request from the Dart call. It uses the shared readers for the
 * content wrapper, the group id and the sender.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of sendGroupCustomMessage: content_type, content (a map), target_id (the group),
 * sender_info and extra.
 */
public final class SendGroupCustomArgs {

    private SendGroupCustomArgs() {
    }

    public static NWSendGroupCustomMsgRequest<BaseMessageContent> parse(MethodCall call) {
        NWSendGroupCustomMsgRequest<BaseMessageContent> request = new NWSendGroupCustomMsgRequest<>();
        // The map stays as Dart sent it inside the wrapper; it is not turned into a typed content
        // class.
        request.content = Arguments.content(call);
        // Read as a long and cast to int.
        request.contentType = Arguments.intArgument(call, "content_type");
        // Here target_id names the group, and no receiver_info is read.
        request.targetId = Arguments.targetId(call);
        request.senderInfo = Arguments.user(call, "sender_info");
        request.extra = call.argument("extra");
        return request;
    }
}
