/*
 * Gives the app one process-wide entry point to the IM service. Callers get the shared instance
 * through get(), call init once with a Context, and only then use the other methods. init builds
 * proxImService and proxFlutterImService, and it hands the Context to proxImService. Each instance
 * method other than init passes hasInit to ImLog.checkPrecondition and then calls the method of
 * the same name on proxImService, with its arguments unchanged. All of these methods are void:
 * results come back through the listener argument, typed by the caller's Class token or, for
 * resends, by the request's type parameter.
 */
package app.im.sdk;

import android.content.Context;

import app.im.api.ImServiceImpl;
import app.im.util.ImLog;
import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.ImFlutterServiceImpl;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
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
 * Thin front for the IM service. Each method checks hasInit and then forwards its arguments
 * unchanged to proxImService, so the precondition check has to come before the forward in every
 * method added here.
 */
public class ImSdkFacade {
    /**
     * Becomes true on the first init and is never reset in this class, not even by logout, so one
     * facade instance is initialized only once. It is public and writable, so code outside this
     * class can change it without creating any services.
     */
    public boolean hasInit = false;
    /**
     * Stays null until init assigns it; each forwarding method dereferences it right after its
     * precondition check.
     */
    public NvwaImService proxImService;
    /**
     * Created by init alongside proxImService but, unlike it, not given the Context in this class.
     */
    public NvwaImFlutterService proxFlutterImService;

    /**
     * Holds the shared instance; the JVM initializes this class, and so builds instance, the first
     * time one of its static members is used, which makes creation lazy and happen once.
     */
    public static class SingletonHolder {
        /**
         * Constructed with hasInit false and both services null, so init still has to be called on
         * it.
         */
        public static final ImSdkFacade instance = new ImSdkFacade();

        public static ImSdkFacade getInstance() {
            return instance;
        }
    }

    /**
     * Each call returns the same object as SingletonHolder.getInstance().
     */
    public static ImSdkFacade get() {
        return SingletonHolder.getInstance();
    }

    /**
     * Order matters here: the flag is set first, then both implementations are built, and the
     * Context goes to proxImService.init only after both fields are assigned.
     */
    public void init(Context context) {
        // A repeat call leaves the existing services in place, so listeners and state already
        // registered with the first proxImService are kept rather than replaced by a fresh
        // instance.
        if (hasInit) {
            ImLog.checkPrecondition(true, "请不要重复初始化ImSdk");
            return;
        }

        // Set before the services are constructed, so a nested call to init made while they are
        // being built takes the early-return branch instead of building a second pair.
        hasInit = true;
        // The concrete NvwaImService from app.im.api; every forwarding method below sends its call
        // to this one object.
        proxImService = new ImServiceImpl();
        proxFlutterImService = new ImFlutterServiceImpl();
        // Only the main service receives the Context; the Flutter service gets none from this
        // class.
        proxImService.init(context);
    }

    //登录
    public void login(long uid, Object userInfo) {
        // Only initialization is checked. Nothing in this class records whether login succeeded,
        // so the order of login relative to sends or queries is left to proxImService. uid and
        // userInfo are passed as given, with userInfo untyped.
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.login(uid, userInfo);
    }

    //登出
    public void logout() {
        // Logout keeps hasInit and both service objects, so the facade can log in again afterwards
        // without calling init.
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.logout();
    }

    /**
     * 注册会话监听
     */
    public <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> classT, OnNewConversationListener<T> onnewconversationinfolistener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // classT ties the listener's T to a concrete NWConversationEntity subtype chosen by the
        // caller, and the two are forwarded together.
        proxImService.registerConversationListener(classT, onnewconversationinfolistener);
    }

    /**
     * 解注册会话监听
     */
    public void unRegisterNewConversationListener(OnNewConversationListener<?> onnewconversationinfolistener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // The listener is taken with a wildcard type, so the instance given to
        // registerConversationListener can be passed back here whatever T it was registered with.
        proxImService.unRegisterNewConversationListener(onnewconversationinfolistener);
    }

    /**
     * 注册会话属性变更监听
     */
    public <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(Class<T> classT, ConversationPropertyUpdateListener<T> conversationPropertyUpdateListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Same pattern as the conversation listener: a Class token plus a listener of the matching
        // T.
        proxImService.registerConversationPropertyUpdateListener(classT, conversationPropertyUpdateListener);
    }

    /**
     * 取消注册会话属性变更监听
     */
    public void unRegisterConversationPropertyUpdateLister() {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Unlike most unregister calls here it takes no listener, so it cannot say which
        // registration to drop; what gets removed is up to proxImService.
        proxImService.unRegisterConversationPropertyUpdateLister();
    }

    /**
     * 注册长链接状态监听
     */
    public void registerLongConnectionListener(ImLongConnectionListener imLongConnectionListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // The matching unregister method takes the listener object itself, so callers need to keep
        // a reference to the instance they register here.
        proxImService.registerLongConnectionListener(imLongConnectionListener);
    }

    /**
     * 取消注册长链接状态监听
     */
    public void unRegisterImLongConnectionListener(ImLongConnectionListener imLongConnectionListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.unRegisterImLongConnectionListener(imLongConnectionListener);
    }

    /**
     * 注册IM未读消息数监听
     */
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // No Class token is passed here, unlike the entity-typed listeners.
        proxImService.registerTotalUnReadCountListener(totalUnreadCountChangeListener);
    }

    /**
     * 取消注册IM未读消息数监听
     */
    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.unRegisterTotalUnReadCountListener(totalUnreadCountChangeListener);
    }

    /**
     * 注册消息监听
     */
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int conversationType, Class<T> classT, OnNewChatMessageListener<T> onNewChatMessageListener) {
        // targetId and conversationType are passed through as given; classT fixes the concrete
        // message type the listener receives as T.
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.registerNewChatMessageListener(targetId, conversationType, classT, onNewChatMessageListener);
    }

    /**
     * 取消注册新消息监听
     */
    public void unRegisterNewChatMessageListener() {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Takes no arguments even though registration is made per targetId and conversationType,
        // so it names no conversation; which registrations it clears is up to proxImService.
        proxImService.unRegisterNewChatMessageListener();
    }

    /**
     * 发送普通私聊消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest nwSendPrivateTextMsgRequest, Class<T> classT, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Send methods pass classT so that the SendMsgListener is typed with the caller's message
        // entity subtype; the request object carries what is sent.
        proxImService.sendPrivateTextMessage(nwSendPrivateTextMsgRequest, classT, sendMsgListener);
    }

    /**
     * 发送群聊普通消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest nwSendGroupTextMsgRequest, Class<T> classT, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Mirrors the private send; only the request type differs.
        proxImService.sendGroupTextMessage(nwSendGroupTextMsgRequest, classT, sendMsgListener);
    }

    /**
     * 发送群聊图片消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest nwSendGroupImageMsgRequest, Class<T> classT, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.sendGroupImageMessage(nwSendGroupImageMsgRequest, classT, sendMsgListener);
    }

    /**
     * 发送私聊图片消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest privateImageMsgRequest, Class<T> classT, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.sendPrivateImageMessage(privateImageMsgRequest, classT, sendMsgListener);
    }

    /**
     * 发送群聊自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> sendGroupCustomMsgRequest, Class<T> classT, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // The request's own type argument is a wildcard, so the custom content it carries is not
        // tied to T; T only types what the listener receives.
        proxImService.sendGroupCustomMessage(sendGroupCustomMsgRequest, classT, sendMsgListener);
    }

    /**
     * 发送私聊自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> sendPrivateCustomMsgRequest, Class<T> classT, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.sendPrivateCustomMessage(sendPrivateCustomMsgRequest, classT, sendMsgListener);
    }

    /**
     * 重发私聊消息
     */
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> resendPrivateMsgRequest, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // No Class token here: T comes from NWResendPrivateMsgRequest<T>, so the request and the
        // listener must agree on the entity type at compile time.
        proxImService.resendPrivateMsg(resendPrivateMsgRequest, sendMsgListener);
    }

    /**
     * 重发群聊消息
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> resendGroupMsgRequest, SendMsgListener<T> sendMsgListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Typed like resendPrivateMsg: the group resend request's type parameter fixes the
        // listener's T.
        proxImService.resendGroupMsg(resendGroupMsgRequest, sendMsgListener);
    }

    /**
     * 获取消息内容
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest nwChatMessageRequest, Class<T> classT, ChatMessageListener<T> chatMessageListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Results arrive through chatMessageListener typed by classT; the request object decides
        // which messages are asked for.
        proxImService.getChatMessageList(nwChatMessageRequest, classT, chatMessageListener);
    }

    /**
     * 获取消息记录内容
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest nwChatMessageRequest, Class<T> classT, ChatMessageListener<T> chatMessageListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Has the same signature as getChatMessageList; the two differ only in which proxImService
        // method receives the call.
        proxImService.getChatMessageHistoryList(nwChatMessageRequest, classT, chatMessageListener);
    }


    /**
     * 获取当前会话列表
     */
    public <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest nwConversationListRequest, Class<T> classT, ConversationListListener<T> conversationListListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Conversation queries follow the message-query shape: a request, a Class token and a
        // typed list listener.
        proxImService.getConversationList(nwConversationListRequest, classT, conversationListListener);
    }

    /**
     * 获取会话历史列表
     */
    public <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest nwConversationListRequest, Class<T> classT, ConversationListListener<T> conversationListListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.getConversationHistoryList(nwConversationListRequest, classT, conversationListListener);
    }

    /**
     * 删除会话
     */
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest nwDeleteConversationRequest, Class<T> classT, CommonListener<T> stringCommonListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Response-side operations bound T by a response entity rather than a message or
        // conversation type, so classT has to name a subtype of NWRspDeleteConversationEntity.
        proxImService.deleteConversation(nwDeleteConversationRequest, classT, stringCommonListener);
    }

    /**
     * 标记会话消息已读
     */
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest nwMarkConversationReadRequest, Class<T> classT, CommonListener<T> stringCommonListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.markConversationMessageRead(nwMarkConversationReadRequest, classT, stringCommonListener);
    }

    /**
     * 解散群聊
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest dismissGroupRequest, Class<T> classT, CommonListener<T> stringCommonListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.dismissGroup(dismissGroupRequest, classT, stringCommonListener);
    }

    /**
     * 获取群成员列表
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest getGroupMemberListRequest, Class<T> classT, CommonListener<T> listCommonListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // NWRspGroupMemberListEntity takes two type arguments, both left open by wildcards, so any
        // concrete subtype fits the bound whatever its arguments are.
        proxImService.getGroupMemberList(getGroupMemberListRequest, classT, listCommonListener);
    }

    /**
     * 获取未读消息总数
     */
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest nwTotalUnreadCountRequest, Class<T> classT, CommonListener<T> totalUnReadCountCommonListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // The request-based counterpart to registerTotalUnReadCountListener: the answer comes
        // through the CommonListener passed in, not through a registered listener.
        proxImService.getTotalUnreadCount(nwTotalUnreadCountRequest, classT, totalUnReadCountCommonListener);
    }


    /**
     * 加入群聊
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest joinGroupRequest, Class<T> classT, CommonListener<T> joinGroupListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.joinGroup(joinGroupRequest, classT, joinGroupListener);
    }

    /**
     * 踢出群聊
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest kickoutGroupRequest, Class<T> classT, CommonListener<T> kickoutGroupListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        proxImService.kickoutGroup(kickoutGroupRequest, classT, kickoutGroupListener);
    }

    /**
     * 退出群聊
     */
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest quitGroupRequest, Class<T> classT, CommonListener<T> quitGroupListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // joinGroup, kickoutGroup and quitGroup each bind T to their own response entity type.
        proxImService.quitGroup(quitGroupRequest, classT, quitGroupListener);
    }

    /**
     * 创建群聊
     */
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest createGroupRequest, Class<T> classT, CommonListener<T> createGroupListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Answers with a group-info entity rather than an Rsp-prefixed response type, typed by
        // classT.
        proxImService.createGroup(createGroupRequest, classT, createGroupListener);
    }

    /**
     * 注册自定义消息实体
     */
    public <T extends BaseMessageContent> void registerContentType(int contentType, Class<T> classT) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // Maps an int contentType to a BaseMessageContent subclass. Nothing in this class checks
        // for a contentType that was already registered, so duplicates go to proxImService as they
        // are.
        proxImService.registerContentType(contentType, classT);
    }

    /**
     * 插入一条消息
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> insertMessageRequest, Class<T> classT, CommonListener<T> insertMessageListener) {
        ImLog.checkPrecondition(hasInit, "请初始化ImSdk");
        // C and T are independent: C types the content inside the request and T the message entity
        // returned through the listener, so neither constrains the other.
        proxImService.insertMessage(insertMessageRequest, classT, insertMessageListener);
    }

}
