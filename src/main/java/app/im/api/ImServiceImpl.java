/*
 * Implements NvwaImService by forwarding each call to a singleton and keeping no state of its own:
 * setup and session go to ImSdk, long-connection listeners to LongConnectionManager, content types
 * to MessageTypeRegistry, and message, conversation and group work to the chatRepository,
 * conversationHelper and groupOperations fields of ImSdk. Because all shared state lives in those
 * singletons, separate instances of this class behave the same. The expected order is
 * init(Context) to start the SDK, login to set the session, then the data calls, then logout to
 * stop. Data calls return nothing: results arrive on the listener, and the Class argument is
 * passed through unchanged beside a listener typed on the same entity T.
 */
package app.im.api;

import android.content.Context;

import com.obronix.common.baselibcomponent.framework.legacy.SubComponentDispatcher;
import com.obronix.common.newimcomponent.api.NvwaImService;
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

import app.im.group.MessageTypeRegistry;
import app.im.longconn.LongConnectionManager;
import app.im.sdk.AppEnv;
import app.im.sdk.ImSdk;
import app.im.util.ImLog;

public class ImServiceImpl implements NvwaImService {

    /**
     * Order matters here: sub-components get their init event first, then the context is stored in
     * AppEnv, and only then is ImSdk started, so anything the start reads through AppEnv finds the
     * context already set.
     */
    @Override
    public void init(Context context) {
        // 组件初始化分发
        SubComponentDispatcher.dispatchInitEvent(context);

        AppEnv.getInstance().setContext(context);

        // 启动IM SDK
        ImSdk.getInstance().start();
    }

    /**
     * The warnIf condition is the constant true, so every call logs the warning and nothing is set
     * up: no sub-component dispatch, no AppEnv context and no ImSdk start. Callers need
     * init(Context) instead.
     */
    @Override
    public void init() {
        ImLog.warnIf(true, "this method is out of date!");
    }

    /**
     * Only hands uid and user info to ImSdk. It does not start the SDK itself, so init(Context) is
     * still required.
     */
    @Override
    public void login(long uid, Object userInfo) {
        ImSdk.getInstance().setSession(uid, userInfo);
    }

    /**
     * Counterpart of the ImSdk start in init(Context). Listeners registered through this class are
     * held by other singletons and are not removed by this method itself.
     */
    @Override
    public void logout() {
        ImSdk.getInstance().stop();
    }

    /**
     * The listener goes straight into LongConnectionManager's list, where adding the same instance
     * twice is ignored. It only receives messages while that manager is listening, which its start
     * turns on; registering here does not start it.
     */
    @Override
    public void registerLongConnectionListener(ImLongConnectionListener listener) {
        LongConnectionManager.getInstance().addListener(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    @Override
    public void unRegisterImLongConnectionListener(ImLongConnectionListener listener) {
        LongConnectionManager.getInstance().removeListener(listener);
    }

    /**
     * Maps the integer contentType to the given BaseMessageContent subclass in the shared
     * MessageTypeRegistry singleton, so the mapping is seen by every user of that registry and not
     * just by this instance.
     */
    @Override
    public <T extends BaseMessageContent> void registerContentType(int contentType, Class<T> clazz) {
        MessageTypeRegistry.getInstance().registerMessageType(contentType, clazz);
    }

    /**
     * Message operations go through chatRepository, conversation operations through
     * conversationHelper, and group operations through groupOperations. A new method should use the
     * same helper as its neighbours.
     */
    @Override
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().chatRepository.insertMessage(request, cls, listener);
    }

    /**
     * Registration takes a class and a listener, but the matching unregister below takes no
     * arguments, so it cannot pick out one registration; which listeners it clears is decided by
     * conversationHelper.
     */
    @Override
    public <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(Class<T> clazz, ConversationPropertyUpdateListener<T> listener) {
        ImSdk.getInstance().conversationHelper.registerConversationPropertyUpdateListener(clazz, listener);
    }

    @Override
    public void unRegisterConversationPropertyUpdateLister() {
        ImSdk.getInstance().conversationHelper.unRegisterConversationPropertyUpdateListener();
    }

    /**
     * Registration is scoped to one targetId and conversationType pair. The unregister below takes
     * no arguments.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int conversationType, Class<T> cls, OnNewChatMessageListener<T> listener) {
        ImSdk.getInstance().chatRepository.setChatTarget(targetId, conversationType, cls, listener);
    }

    /**
     * Takes no listener and calls chatRepository.reset rather than a removal method, so it does
     * not undo one particular setChatTarget call; whatever reset clears is cleared, whichever
     * target was set.
     */
    @Override
    public void unRegisterNewChatMessageListener() {
        ImSdk.getInstance().chatRepository.reset();
    }

    @Override
    public <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener) {
        ImSdk.getInstance().conversationHelper.registerConversationListener(clazz, listener);
    }

    /**
     * Unlike unRegisterConversationPropertyUpdateLister, this and
     * unRegisterTotalUnReadCountListener remove by listener instance, so pass the same object that
     * was registered.
     */
    @Override
    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        ImSdk.getInstance().conversationHelper.unRegisterNewConversationListener(listener);
    }

    @Override
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        ImSdk.getInstance().conversationHelper.registerTotalUnReadCountListener(listener);
    }

    @Override
    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        ImSdk.getInstance().conversationHelper.unRegisterTotalUnReadCountListener(listener);
    }

    @Override
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().conversationHelper.getTotalUnreadCount(request, cls, listener);
    }

    /**
     * The history list and the current list take the same request type but go to different
     * conversationHelper methods, so the choice is made by which method is called, not by the
     * request's contents.
     */
    @Override
    public <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> cls, ConversationListListener<T> listener) {
        ImSdk.getInstance().conversationHelper.getConversationHistoryList(request, cls, listener);
    }

    @Override
    public <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest request, Class<T> cls, ConversationListListener<T> listener) {
        ImSdk.getInstance().conversationHelper.getConversationList(request, cls, listener);
    }

    @Override
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().conversationHelper.markConversationMessageRead(request, cls, listener);
    }

    @Override
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().conversationHelper.deleteConversation(request, cls, listener);
    }

    /**
     * Public names and repository names differ: the history call maps to loadMessages, the plain
     * list to loadLatestMessages, and requestNewChatMsgs to syncHistory. Check this mapping before
     * renaming either side.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest request, Class<T> cls, ChatMessageListener<T> listener) {
        ImSdk.getInstance().chatRepository.loadMessages(request, cls, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest request, Class<T> cls, ChatMessageListener<T> listener) {
        ImSdk.getInstance().chatRepository.loadLatestMessages(request, cls, listener);
    }

    /**
     * No listener is taken, so this method reports no result or failure to its caller.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void requestNewChatMsgs(NWChatMessageRequest request, Class<T> cls) {
        ImSdk.getInstance().chatRepository.syncHistory(request, cls);
    }

    /**
     * The six send methods map one to one onto chatRepository by chat kind (private or group) and
     * content kind (text, image or custom); the custom requests are typed with a wildcard, so
     * those methods accept a request for any content type.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.sendPrivateText(request, cls, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.sendPrivateImage(request, cls, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> request, Class<T> cls, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.sendPrivateCustom(request, cls, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.sendGroupText(request, cls, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest request, Class<T> cls, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.sendGroupImage(request, cls, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> request, Class<T> cls, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.sendGroupCustom(request, cls, listener);
    }

    /**
     * Resend takes no Class argument: the entity type T is fixed by the request's own type
     * parameter, which the compiler requires to match the listener's.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.resendPrivateMessage(request, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request, SendMsgListener<T> listener) {
        ImSdk.getInstance().chatRepository.resendGroupMessage(request, listener);
    }

    /**
     * All group management calls share groupOperations.
     */
    @Override
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().groupOperations.createGroup(request, cls, listener);
    }

    @Override
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().groupOperations.dismissGroup(request, cls, listener);
    }

    @Override
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().groupOperations.joinGroup(request, cls, listener);
    }

    @Override
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().groupOperations.quitGroup(request, cls, listener);
    }

    /**
     * The member-list response is the only group response here with two type parameters; both are
     * left open, so the caller's Class decides them.
     */
    @Override
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().groupOperations.getGroupMemberList(request, cls, listener);
    }

    @Override
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest request, Class<T> cls, CommonListener<T> listener) {
        ImSdk.getInstance().groupOperations.kickoutGroup(request, cls, listener);
    }
}
