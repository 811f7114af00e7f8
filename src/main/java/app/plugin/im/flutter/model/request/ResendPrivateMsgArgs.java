/*
 * Rebuilds a private resend request from the Dart call. The message map is written to JSON and
 * parsed back into the Flutter message entity, and each user map is converted through JSON the
 * same way.
 */
package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of resendPrivateMsg: message (the failed message as sendMsgCallback gave it),
 * sender_info, receiver_info and extra.
 */
public final class ResendPrivateMsgArgs {

    private ResendPrivateMsgArgs() {
    }

    public static NWResendPrivateMsgRequest<NWChatMessageEntityForFlutter> parse(MethodCall call) {
        NWResendPrivateMsgRequest<NWChatMessageEntityForFlutter> request = new NWResendPrivateMsgRequest<>();
        request.msgEntity = Arguments.message(call);
        // A missing sender_info or receiver_info key leaves that field null, because
        // Arguments.user returns null for it.
        request.senderInfo = Arguments.user(call, "sender_info");
        request.receiverInfo = Arguments.user(call, "receiver_info");
        request.extra = call.argument("extra");
        return request;
    }
}
