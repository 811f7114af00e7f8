/*
 * Builds the SDK chat-message request from a Dart call by copying three arguments. The numeric
 * arguments go through the shared Arguments readers.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of getChatMessageList and getChatMessageHistoryList: target_id,
 * conversation_type and extra.
 */
public final class ChatMessageRequestArgs {

    private ChatMessageRequestArgs() {
    }

    public static NWChatMessageRequest parse(MethodCall call) {
        NWChatMessageRequest request = new NWChatMessageRequest();
        request.targetId = Arguments.targetId(call);
        // Read as a long, then cast to int, so a value beyond the int range wraps.
        request.conversationType = Arguments.intArgument(call, "conversation_type");
        // Passed on untyped, exactly as Dart sent it.
        request.extra = call.argument("extra");
        return request;
    }
}
