/*
 * Connects the IM SDK's conversation calls to the server helpers in ConversationNetHelper and to
 * the local ChatRepository. Server calls go through loadConversations for pages, or through post
 * for single replies, which run the local follow-up before telling the caller. conversationCursor
 * is shared state: each loaded page lowers it, and getConversationHistoryList reads it to ask for
 * the next older page, so history must follow at least one first-screen load. conversationClass is
 * set by registration and decides the type of conversation that saveLocalConversation builds for
 * insertMessage and updateMessage.
 */
package app.im.group;

import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.domain.entity.RspConversationListEntity;
import com.obronix.common.newimcomponent.net.ConversationNetHelper;

import app.im.listener.ConversationPropertyHolder;
import app.im.message.MessageUtils;
import app.im.sdk.ImSdk;
import chat.db.dao.ChatRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The conversation side of the IM SDK: conversation pages from the server kept in the database,
 * read marks, deletes and unread totals, and the local conversation that a sent or inserted
 * message updates. Listeners are called on the main thread.
 */
public class ConversationHelper {

    /**
     * Starts as the plain entity class. Each registerConversationListener call overwrites it, so
     * the class given last is used to build local conversations for every listener.
     */
    public Class conversationClass = NWConversationEntity.class;
    /**
     * Copy-on-write lists let a listener unregister while the loops over these lists are running
     * on the main thread.
     */
    public final List<OnNewConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    public final List<TotalUnreadCountChangeListener> unreadCountListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one property listener; registering again replaces it, and unregistering sets
     * it back to null.
     */
    public ConversationPropertyHolder propertyHolder;
    /** The oldest conversation version loaded, where the next history page starts. */
    public long conversationCursor = 0;

    /**
     * Conversations are read from the database and the server when asked, so starting keeps no
     * state beyond a fresh history cursor.
     */
    public void start() {
        // Clearing the cursor makes the next history request start again from 0, as if no page had
        // been loaded.
        conversationCursor = 0;
    }

    /**
     * Called once a sent message is confirmed. The local conversation was already written when the
     * message was stored, so no conversation listener is left to wait for it.
     */
    public void removeListener() {
    }

    public <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener) {
        conversationClass = clazz;
        conversationListeners.add(listener);
    }

    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        conversationListeners.remove(listener);
    }

    public <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(Class<T> clazz, ConversationPropertyUpdateListener<T> listener) {
        propertyHolder = new ConversationPropertyHolder<>(clazz, listener);
    }

    public void unRegisterConversationPropertyUpdateListener() {
        propertyHolder = null;
    }

    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        unreadCountListeners.add(listener);
    }

    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        unreadCountListeners.remove(listener);
    }

    /** The newest conversations: the server's first screen. */
    public <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest request, Class<T> clazz, ConversationListListener<T> listener) {
        // The first screen does not read the cursor, but loadConversations still lowers it with
        // this page's versions.
        loadConversations(ConversationNetHelper.fetchConversationFirstScreen(request.extra), clazz, listener);
    }

    /** The page older than the conversations loaded so far. */
    public <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> clazz, ConversationListListener<T> listener) {
        // Uses the cursor as it stands when called; a history call made right after start() asks
        // from 0.
        loadConversations(ConversationNetHelper.fetchConversationHistory(conversationCursor, request.extra), clazz, listener);
    }

    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request, Class<T> clazz, CommonListener<T> listener) {
        markRead(request, clazz, listener);
    }

    /**
     * Marks the conversation read on the server, then clears its local unread count. Without a
     * class the reply is read as the plain entity.
     */
    public <T extends NWRspMarkConversationReadEntity<?>> void markRead(NWMarkConversationReadRequest request, Class<T> clazz, CommonListener<T> listener) {
        // With a null clazz, the raw-class cast lets the plain reply entity stand in for T.
        Class<T> responseClass = clazz != null ? clazz : (Class) NWRspMarkConversationReadEntity.class;
        // The local unread count is cleared only after the server confirms, so a failed request
        // leaves the local badge unchanged.
        post(ConversationNetHelper.markConversationRead(request, responseClass), listener, entity ->
                ChatRepository.getInstance().clearUnread(ImSdk.getInstance().getHostUid(), request.targetId, request.conversationType));
    }

    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> clazz, CommonListener<T> listener) {
        // Unlike markRead, clazz is passed on as given. The local rows for this target are deleted
        // only after a successful server reply.
        post(ConversationNetHelper.deleteConversation(request, clazz), listener, entity ->
                ChatRepository.getInstance().getDao().deleteByTarget(ImSdk.getInstance().getHostUid(), request.targetId, request.conversationType));
    }

    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> clazz, CommonListener<T> listener) {
        // Because post runs this step first, the unread-count listeners hear the new total before
        // the caller's listener does.
        post(ConversationNetHelper.fetchTotalUnreadCount(request, clazz), listener, entity -> {
            for (TotalUnreadCountChangeListener l : unreadCountListeners) {
                l.onTotalUnreadCountChange(entity.unreadCount);
            }
        });
    }

    /** A message stored locally makes its conversation show it as the last message. */
    public <T extends NWChatMessageEntity<?>> void insertMessage(T message, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver) {
        saveLocalConversation(message, sender, receiver);
    }

    /** A message whose send failed updates its conversation the same way. */
    public <T extends NWChatMessageEntity<?>> void updateMessage(T message, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver) {
        saveLocalConversation(message, sender, receiver);
    }

    public final void saveLocalConversation(NWChatMessageEntity<?> message, NWImSimpleUserEntity sender, NWImSimpleUserEntity receiver) {
        // Without a sender no conversation is built, and no listener is told.
        if (sender == null) {
            return;
        }
        // The conversation is built as an instance of whatever class was registered last.
        NWConversationEntity<?> conversation = MessageUtils.createConversation(conversationClass, message, sender, receiver);
        ChatRepository.getInstance().insertConversation(conversation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    for (OnNewConversationListener l : conversationListeners) {
                        l.onNewConversation(MessageUtils.singletonList(conversation));
                    }
                }, Throwable::printStackTrace);
    }

    public final <T extends NWConversationEntity<?>> void loadConversations(Observable<RspNvwaDefault<RspConversationListEntity>> request,
                                                                             Class<T> clazz, ConversationListListener<T> listener) {
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> {
            // A failed or empty reply saves nothing and leaves the cursor unchanged. A null error
            // message becomes "" for the listener, and listener must not be null here.
            if (!rsp.isSuccess || rsp.getResultEntity() == null) {
                listener.onFailed(rsp.getErrorCode(), rsp.getErrorMessage() == null ? "" : rsp.getErrorMessage());
                return;
            }
            // Order matters: the page is saved before the cursor moves and before the caller hears
            // of it, so a history call made from onSuccess already uses the new cursor.
            List<T> conversations = MessageUtils.parseConversationElements(rsp.getResultEntity().conversations, clazz);
            ChatRepository.getInstance().saveConversations(conversations);
            // MessageUtils derives the new cursor from this page's versions and the old cursor.
            conversationCursor = MessageUtils.minVersionIdOfConversations(conversations, conversationCursor);
            listener.onSuccess(conversations, rsp.getResultEntity().hasMore);
        }, throwable -> listener.onFailed(-1000, throwable.getMessage()));
    }

    /**
     * Shared reply handling for single server calls. The listener may be null, but onSuccess then
     * still runs. Transport errors reach the listener as code -1000 with the throwable's message,
     * which may be null.
     */
    public final <T> void post(Observable<RspNvwaDefault<T>> request, CommonListener<T> listener, Action1<T> onSuccess) {
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> {
            // A success flag with no entity counts as a failure, so onSuccess never gets null.
            if (rsp.isSuccess && rsp.getResultEntity() != null) {
                onSuccess.call(rsp.getResultEntity());
                if (listener != null) {
                    listener.onSuccess(rsp.getResultEntity());
                }
            } else if (listener != null) {
                listener.onFailed(rsp.getErrorCode(), rsp.getErrorMessage() == null ? "" : rsp.getErrorMessage());
            }
        }, throwable -> {
            if (listener != null) {
                listener.onFailed(-1000, throwable.getMessage());
            }
        });
    }
}
