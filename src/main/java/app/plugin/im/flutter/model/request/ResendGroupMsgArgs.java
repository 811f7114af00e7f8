package app.plugin.im.flutter.model.request;

import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import io.flutter.plugin.common.MethodCall;

/**
 * Dart arguments of resendGroupMsg: message (the failed message as sendMsgCallback gave it),
 * sender_info and extra.
 */
public class ResendGroupMsgArgs extends NWResendGroupMsgRequest<NWChatMessageEntityForFlutter> {

    /**
     * Unlike the private resend there is no receiver_info. A missing sender_info leaves senderInfo
     * null.
     */
    public static ResendGroupMsgArgs parse(MethodCall call) {
        ResendGroupMsgArgs request = new ResendGroupMsgArgs();
        request.msgEntity = Arguments.message(call);
        request.senderInfo = Arguments.user(call, "sender_info");
        request.extra = call.argument("extra");
        return request;
    }
}
