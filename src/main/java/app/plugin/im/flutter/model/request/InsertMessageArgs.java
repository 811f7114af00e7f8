/*
 * Subclasses the SDK insert request, fixed to BaseMessageContent, and adds a parse factory that
 * fills it from the Dart call.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of insertMessage: content_type, content (a map), conversation_type and
 * target_id (0 or absent: the open conversation).
 */
public class InsertMessageArgs extends NWInsertMessageRequest<BaseMessageContent> {

    public static InsertMessageArgs parse(MethodCall call) {
        InsertMessageArgs request = new InsertMessageArgs();
        // The content map is wrapped unchanged in an NwFlutterContentWrapper, so it travels as a
        // BaseMessageContent without conversion.
        request.content = Arguments.content(call);
        // content_type goes into customContentType here, while the send arguments use contentType.
        request.customContentType = Arguments.intArgument(call, "content_type");
        request.conversationType = Arguments.intArgument(call, "conversation_type");
        request.targetId = Arguments.targetId(call);
        return request;
    }
}
