/*
 * Sends chat messages and fetches message pages for a conversation. Each call fills a
 * request-params object and posts it through HttpWorkerWrapper, which returns an rx Observable of
 * RspNvwaDefault. The text, image and content senders all funnel into sendMessage, and sendMessage
 * is the only method that builds RqSendChatMsgParams; each fetcher builds its own params class.
 * Each params class is bound by its @RequestOptions annotation to NvwaURLBuilder and a distinct
 * URL key, so the class chosen, not any argument, selects the endpoint. No state is kept between
 * calls; every call builds a new params object.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import app.im.sdk.core.message.model.MessageListResponse;
import app.network.request.RequestInfo.RequestOptions;

import rx.Observable;

public class ChatNetHelper {

    /**
     * Puts the text into the content field of a new BaseMessageContent before delegating; all
     * other arguments pass through unchanged.
     */
    public static <T extends NWChatMessageEntity<?>> Observable<RspNvwaDefault<T>> sendTextMessage(String text, long targetId,
                                                                                      int conversationType, long seqId,
                                                                                      Object extra,
                                                                                      NWImSimpleUserEntity senderInfo,
                                                                                      NWImSimpleUserEntity receiveInfo,
                                                                                      Class<T> responseClass) {
        BaseMessageContent baseMessageContent = new BaseMessageContent();
        baseMessageContent.content = text;

        // message type 1: text
        return sendMessage(baseMessageContent, 1, targetId, conversationType, seqId, extra, senderInfo, receiveInfo, responseClass);
    }

    /**
     * The image content object is sent as given, with no wrapping or checks here.
     */
    public static <T extends NWChatMessageEntity<?>> Observable<RspNvwaDefault<T>> sendImageMessage(NWImageContent nwImageContent, long targetId,
                                                                                        int conversationType, long seqId,
                                                                                        Object extra,
                                                                                        NWImSimpleUserEntity senderInfo,
                                                                                        NWImSimpleUserEntity receiveInfo,
                                                                                        Class<T> responseClass) {
        // message type 2: image
        return sendMessage(nwImageContent, 2, targetId, conversationType, seqId, extra, senderInfo, receiveInfo, responseClass);
    }

    /**
     * The caller supplies the message type code. Only NwFlutterContentWrapper content is treated
     * differently from the rest.
     */
    public static <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> Observable<RspNvwaDefault<T>> sendContentMessage(C baseMessageContent,
                                                                                                                        int type,
                                                                                                                        long targetId,
                                                                                                                        int conversationType,
                                                                                                                        long seqId,
                                                                                                                        Object extra,
                                                                                                                        NWImSimpleUserEntity senderInfo,
                                                                                                                        NWImSimpleUserEntity receiveInfo,
                                                                                                                        Class<T> responseClass) {
        // A Flutter wrapper is unwrapped so that its realDataContent becomes the request content
        // instead of the wrapper object itself; the caller's type is kept in both branches.
        if(baseMessageContent instanceof NwFlutterContentWrapper) {
            Object realDataContent = ((NwFlutterContentWrapper) baseMessageContent).realDataContent;
            return sendMessage(realDataContent, type, targetId, conversationType, seqId, extra, senderInfo, receiveInfo, responseClass);
        }

        return sendMessage(baseMessageContent, type, targetId, conversationType, seqId, extra, senderInfo, receiveInfo, responseClass);
    }

    /**
     * All three senders end here. content is typed Object so that both BaseMessageContent
     * subclasses and unwrapped Flutter data fit. responseClass is handed to RspNvwaDefault and
     * fixes the element type T of the returned Observable.
     */
    public static <T extends NWChatMessageEntity<?>> Observable<RspNvwaDefault<T>> sendMessage(Object baseMessageContent,
                                                                                          int type,
                                                                                          long targetId,
                                                                                          int conversationType,
                                                                                          long seqId,
                                                                                          Object extra,
                                                                                          NWImSimpleUserEntity senderInfo,
                                                                                          NWImSimpleUserEntity receiveInfo,
                                                                                          Class<T> responseClass) {
        RqSendChatMsgParams rqSendChatMsgParams = new RqSendChatMsgParams();
        rqSendChatMsgParams.content = baseMessageContent;
        rqSendChatMsgParams.type = type;
        rqSendChatMsgParams.conversation_type = conversationType;
        rqSendChatMsgParams.seq_id = seqId;
        rqSendChatMsgParams.target_id = targetId;
        rqSendChatMsgParams.extra = extra;
        rqSendChatMsgParams.sender_info = senderInfo;
        rqSendChatMsgParams.receive_info = receiveInfo;

        // Every post in these helpers passes null and (byte) 0 as its last two arguments.
        return HttpWorkerWrapper.post(rqSendChatMsgParams, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    /**
     * Takes the same arguments and response type as fetchHistoryMessages; only the params class,
     * and so the URL key, differs.
     */
    public static Observable<RspNvwaDefault<MessageListResponse>> fetchNewMessages(int conversationType, long targetId, long versionId, Object extra) {
        RqNewMsgParams rqNewMsgParams = new RqNewMsgParams();
        rqNewMsgParams.conversation_type = conversationType;
        rqNewMsgParams.target_id = targetId;
        rqNewMsgParams.version_id = versionId;
        rqNewMsgParams.extra = extra;
        return HttpWorkerWrapper.post(rqNewMsgParams, new RspNvwaDefault<>(MessageListResponse.class), null, (byte) 0);
    }

    /**
     * Only sendMessage fills this class. content and extra are Object, so any payload the caller
     * builds is carried.
     */
    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_SEND")
    public static class RqSendChatMsgParams extends NvwaParamEntity {
        public int type;
        public int conversation_type;
        public long target_id;
        public Object content;
        public long seq_id;
        public Object extra;
        public NWImSimpleUserEntity sender_info;
        public NWImSimpleUserEntity receive_info;
    }

    /**
     * Shares its simple name with ConversationNetHelper.RqFirstScreenParams in the same package,
     * but it has a different URL key and carries the conversation fields. Only the outer class
     * name tells the two apart.
     */
    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_FIRST_SCREEN")
    public static class RqFirstScreenParams extends NvwaParamEntity {
        public int conversation_type;
        public long target_id;
        public Object extra;
    }

    /**
     * Unlike the new and history fetchers, no version is sent, and the response is typed
     * RspFirstScreenEntity rather than MessageListResponse.
     */
    public static Observable<RspNvwaDefault<RspFirstScreenEntity>> fetchFirstScreenMessages(int conversation_type, long target_id, Object extra) {
        RqFirstScreenParams rqFirstScreenParams = new RqFirstScreenParams();
        rqFirstScreenParams.conversation_type = conversation_type;
        rqFirstScreenParams.target_id = target_id;
        rqFirstScreenParams.extra = extra;
        return HttpWorkerWrapper.post(rqFirstScreenParams, new RspNvwaDefault<>(RspFirstScreenEntity.class), null, (byte) 0);
    }

    /**
     * Same fields as RqHistoryParams; the annotation's URL key is the only difference.
     */
    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_NEW_LIST")
    public static class RqNewMsgParams extends NvwaParamEntity {
        public int conversation_type;
        public long target_id;
        public long version_id;
        public Object extra;
    }


    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_HISTORY_LIST")
    public static class RqHistoryParams extends NvwaParamEntity {
        public int conversation_type;
        public long target_id;
        public long version_id;
        public Object extra;
    }

    /**
     * Mirrors fetchNewMessages field for field, so the endpoint is chosen only by which of the two
     * methods is called.
     */
    public static Observable<RspNvwaDefault<MessageListResponse>> fetchHistoryMessages(int conversationType, long targetId, long versionId, Object extra) {
        RqHistoryParams rqHistoryParams = new RqHistoryParams();
        rqHistoryParams.conversation_type = conversationType;
        rqHistoryParams.target_id = targetId;
        rqHistoryParams.version_id = versionId;
        rqHistoryParams.extra = extra;
        return HttpWorkerWrapper.post(rqHistoryParams, new RspNvwaDefault<>(MessageListResponse.class), null, (byte) 0);
    }
}
