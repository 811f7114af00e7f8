/*
 * Wraps the conversation-list endpoints: first screen, new and history pages, per-target
 * properties, mark read, delete and total unread count. Each method copies its arguments or
 * request fields into a dedicated params class, whose @RequestOptions names NvwaURLBuilder and a
 * URL key. It then posts that object through HttpWorkerWrapper for an Observable of
 * RspNvwaDefault. The four list fetchers fix the response type to RspConversationListEntity, while
 * mark read, delete and unread count take the response class from the caller.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.domain.entity.RspConversationListEntity;
import com.obronix.common.newimcomponent.net.model.TargetInfo;

import app.network.request.RequestInfo.RequestOptions;

import java.util.List;

import rx.Observable;

public class ConversationNetHelper {

    /**
     * Pages backward through conversations from versionId; fetchNewConversations sends the same
     * field to the new-conversations endpoint.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchConversationHistory(long versionId, Object extra) {
        RqConversationHistoryParams param = new RqConversationHistoryParams();
        param.version_id = versionId;
        param.extra = extra;

        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    /**
     * The response is typed RspConversationListEntity, the same as the history, first-screen and
     * properties calls.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchNewConversations(long versionId, Object extra) {
        RqNewConversationParams param = new RqNewConversationParams();
        param.version_id = versionId;
        param.extra = extra;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    /**
     * Sends only extra; no version is sent, unlike the new and history fetches.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchConversationFirstScreen(Object extra) {
        RqFirstScreenParams param = new RqFirstScreenParams();
        param.extra = extra;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    /**
     * request is dereferenced without a null check, so it must be non-null. Only its extra,
     * conversationType and targetId are sent.
     */
    public static <T extends NWRspMarkConversationReadEntity<?>> Observable<RspNvwaDefault<T>> markConversationRead(NWMarkConversationReadRequest request, Class<T> responseClass) {
        RqMarkConversationReadParams param = new RqMarkConversationReadParams();
        param.extra = request.extra;
        param.conversation_type = request.conversationType;
        param.target_id = request.targetId;

        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    /**
     * Copies the same three fields as markConversationRead but targets the delete URL key; request
     * must also be non-null.
     */
    public static <T extends NWRspDeleteConversationEntity<?>> Observable<RspNvwaDefault<T>> deleteConversation(NWDeleteConversationRequest request, Class<T> responseClass) {
        RqDeleteConversationParams param = new RqDeleteConversationParams();
        param.extra = request.extra;
        param.conversation_type = request.conversationType;
        param.target_id = request.targetId;

        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    public static <T extends NWRspTotalUnReadCountEntity<?>> Observable<RspNvwaDefault<T>> fetchTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> responseClass) {
        RqTotalUnreadCountParams param = new RqTotalUnreadCountParams();
        // A null request is allowed here; the params are then posted with extra left null.
        if(request != null) {
            param.extra = request.extra;
        }

        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(responseClass), null, (byte) 0);
    }

    /**
     * ownerId and the target list are assigned unchanged, so an empty or null list is posted as
     * given.
     */
    public static Observable<RspNvwaDefault<RspConversationListEntity>> fetchConversationProperties(long ownerId, List<TargetInfo> targetInfoList, Object extra) {
        RqConversationPropertyParams param = new RqConversationPropertyParams();
        param.owner_id = ownerId;
        param.target_infos = targetInfoList;
        param.extra = extra;
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(RspConversationListEntity.class), null, (byte) 0);
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS")
    public static class RqConversationPropertyParams extends NvwaParamEntity {
        public long owner_id;
        public List<TargetInfo> target_infos;
        public Object extra;
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_UNREAD_COUNT")
    public static class RqTotalUnreadCountParams extends NvwaParamEntity {
        public Object extra;
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_DEL")
    public static class RqDeleteConversationParams extends NvwaParamEntity {
        public long target_id;
        public int conversation_type;
        public Object extra;
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_CONVERSATION_READ")
    public static class RqMarkConversationReadParams extends NvwaParamEntity {
        public long target_id;
        public int conversation_type;
        public Object extra;
    }

    /**
     * Same simple name as ChatNetHelper.RqFirstScreenParams, but this one carries only extra and
     * has a different URL key.
     */
    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION")
    public static class RqFirstScreenParams extends NvwaParamEntity {
        public Object extra;
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_NEW_CONVERSATION")
    public static class RqNewConversationParams extends NvwaParamEntity {
        public long version_id;
        public Object extra;
    }

    @RequestOptions(builder = NvwaURLBuilder.class, urlKey = "IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION")
    public static class RqConversationHistoryParams extends NvwaParamEntity {
        public Object extra;
        public long version_id;
    }

}
