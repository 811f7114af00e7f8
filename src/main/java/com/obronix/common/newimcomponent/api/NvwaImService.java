/*
 * Declares the IM operations the app reaches through IKFramework. These cover the session
 * lifecycle (init, login and logout) and listener registration for unread counts, the long
 * connection, new conversations, conversation property updates and new chat messages. They also
 * cover conversation and message queries, sending and resending group and private messages, and
 * group membership changes. Most calls take a request object, a Class of the expected result
 * entity and a listener, so the caller picks the concrete entity subclass that results are
 * delivered as.
 */
package com.obronix.common.newimcomponent.api;

import android.content.Context;

import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * Implemented by ImServiceImpl, which NewImComponent wraps in an ImServiceProvider and registers
 * before the application is created. The bound on each Class parameter ties it to the response
 * family of that call; for example, markConversationMessageRead accepts only subclasses of
 * NWRspMarkConversationReadEntity. The resend methods take no Class, because their request is
 * already typed by T. insertMessage carries a second type parameter, C, for the message content it
 * inserts.
 */
public interface NvwaImService {

    /**
     * 默认进行一些init相关操作,
     */
    @Deprecated
    void init();

    /**
     * Of the two init overloads, only this one is not deprecated, and only this one receives a
     * Context.
     */
    void init(Context context);

    /**
     * Logs in a user by id. The user info is typed as Object, so the implementation decides which
     * types it accepts.
     */
    void login(long uid, Object userInfo);

    <T extends BaseMessageContent> void registerContentType(int type, Class<T> contentClazz);

    /**
     * Takes no arguments, while login takes a uid and an Object user info.
     */
    void logout();

    /**
     * Paired with unRegisterTotalUnReadCountListener below, which takes a listener back as its
     * argument, so callers keep the reference they registered in order to remove it.
     */
    void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener);

    /**
     * Takes the listener to remove, unlike unRegisterNewChatMessageListener and
     * unRegisterConversationPropertyUpdateLister, which take no argument.
     */
    void unRegisterTotalUnReadCountListener(final TotalUnreadCountChangeListener listener);

    /**
     * Removal takes an ImLongConnectionListener reference, the same type that
     * registerLongConnectionListener below accepts.
     */
    void unRegisterImLongConnectionListener(ImLongConnectionListener imLongConnectionListener);

    /**
     * Registration takes only the listener, with no Class or target, unlike the conversation and
     * chat message registrations.
     */
    void registerLongConnectionListener(ImLongConnectionListener imLongConnectionListener);

    /**
     * The wildcard parameter accepts a listener of any conversation entity type. A listener
     * registered through registerConversationListener with any Class<T> can therefore be removed
     * without naming T again.
     */
    void unRegisterNewConversationListener(OnNewConversationListener<?> onNewConversationListener);

    <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener);

    <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(Class<T> clazz, ConversationPropertyUpdateListener<T> propertyUpdateListener);

    /**
     * Takes no argument, while registerConversationPropertyUpdateListener takes a Class and a
     * typed listener, so this call has no parameter to say which listener is removed.
     */
    void unRegisterConversationPropertyUpdateLister();

    <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest request, Class<T> clazz,
                                                                  ConversationListListener<T> listener);

    <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> clazz,
                                                                         ConversationListListener<T> listener);

    /**
     * 主动拉取新的消息
     */
    <T extends NWChatMessageEntity<?>> void requestNewChatMsgs(NWChatMessageRequest request, Class<T> clazz);

    <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest request, Class<T> clazz, ChatMessageListener<T> listener);

    <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest request, Class<T> clazz,
                                                                      ChatMessageListener<T> listener);

    <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request, Class<T> clazz,
                                                                         CommonListener<T> listener);

    <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int conversationType,
                                                                            Class<T> clazz, OnNewChatMessageListener<T> listener);

    /**
     * Takes no argument, unlike registration, which takes a target id, a conversation type and a
     * listener.
     */
    void unRegisterNewChatMessageListener();

    //发送消息
    <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);


    <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest request, Class<T> clazz, SendMsgListener<T> listener);

    //群成员变更
    <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest request, Class<T> clazz, CommonListener<T> listener);

    <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest request, Class<T> clazz, CommonListener<T> listener);

    <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest request, Class<T> clazz,
                                                              CommonListener<T> listener);

    <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest request, Class<T> clazz, CommonListener<T> listener);

    <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest request, Class<T> clazz, CommonListener<T> listener);

    <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> clazz, CommonListener<T> listener);

    <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> clazz, CommonListener<T> listener);

    <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> clazz,
                                                                          CommonListener<T> listener);

    <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(
            NWInsertMessageRequest<C> request, Class<T> clazz, CommonListener<T> listener);


    //消息重发
    <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> request, Class<T> clazz, SendMsgListener<T> listener);
    <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> request, Class<T> clazz, SendMsgListener<T> listener);
}
