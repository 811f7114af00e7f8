/*
 * Keeps one open chat conversation in step between the local message database, the server and the
 * SDK's conversation helper, and hands new messages for that conversation to a single listener.
 * setChatTarget fixes the conversation, entity class and listener; startListening then watches
 * long-connection pushes, stores the matching ones and schedules a catch-up sync. Loading starts
 * with loadLatestMessages, which reads the newest local page or the first server screen and then
 * syncs forward from cursor; loadMessages and loadPageFromServer page backward from
 * oldestVersionId. Each send inserts a local entity first, reports it to the SDK and calls the
 * network; on success it saves the server copy, otherwise it marks the local entity failed. Most
 * results come back on the Android main thread through RxJava chains.
 */
package app.im.group;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.net.ChatNetHelper;
import com.obronix.common.newimcomponent.net.ImageUploadHelper;
import com.obronix.common.newimcomponent.net.error.ImDataException;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import app.im.sdk.AppEnv;
import app.im.sdk.ImSdk;
import app.im.debounce.DebouncedRunner;
import chat.db.dao.ChatRepository;
import app.im.longconn.LongConnectionManager;
import app.im.sdk.core.message.model.MessageListResponse;
import app.im.sdk.core.message.model.MessagePage;
import app.im.message.MessageUtils;
import app.im.util.FilePathResolver;
import app.im.util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import androidx.core.util.Consumer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * All paging and sync state lives in public fields on one instance, so targetId, conversationType,
 * cursor, oldestVersionId and hasMore describe one conversation at a time, and loads for another
 * conversation overwrite them.
 */
public class ImChatRepository {

    /**
     * Target of the open chat; 0 means no chat is open, which the push-driven sync checks before
     * running and which insertMessage uses as a fallback.
     */
    public long targetId;
    /**
     * Conversation type of the open chat: private sends pass 1 and group sends pass 2, while 0
     * means none.
     */
    public int conversationType;
    /**
     * Extra payload from the most recent load or sync request, reused when the push-driven sync
     * builds its own request.
     */
    public Object extra;
    /**
     * Set by setChatTarget; dispatchPushMessage parses pushed JSON into this class and
     * loadUnreadMessages passes it on.
     */
    public Class<? extends NWChatMessageEntity<?>> entityClass;

    /**
     * Receives only messages that pass the conversation filter in notifyNewMessages; reset clears
     * it.
     */
    public OnNewChatMessageListener messageListener;

    /**
     * oldestVersionId is the oldest loaded version, used to anchor paging back through local
     * history. cursor is the newest stored version, used to fetch newer messages. hasMore is the
     * server's flag for older pages.
     */
    public long oldestVersionId = 0;
    /**
     * Recomputed from the database maximum after each syncHistory batch and after loadFirstScreen
     * saves, so the next forward fetch starts after the rows just stored.
     */
    public long cursor = 0;
    /**
     * loadLatestMessages sets this to true and loadPageFromServer replaces it with the server
     * flag; loadMessages goes to the server only while it is true.
     */
    public boolean hasMore = false;

    /**
     * Fetches history for the chat being closed, then forgets the target. The order matters:
     * loadUnreadMessages copies targetId, conversationType and entityClass into locals before
     * these fields are zeroed, so its asynchronous chain still queries the old conversation.
     */
    public void reset() {
        loadUnreadMessages();
        messageListener = null;
        this.conversationType = 0;
        this.targetId = 0;
    }

    /**
     * Schedules the push-driven catch-up sync; startListening sets its delay and callback.
     */
    public DebouncedRunner debouncer = new DebouncedRunner();

    /**
     * Call this after setChatTarget. The push filter and the sync callback read targetId and
     * conversationType each time a push or callback runs, not once when listening starts.
     */
    public void startListening() {
        // Each matching push calls trigger(), and the callback below is what the debouncer runs,
        // set up here with a 5000 ms delay.
        debouncer.setDelayMillis(5000);
        debouncer.setCallback(() -> {
            // Skips the sync once reset has zeroed the target, because such a request names no
            // conversation.
            if (conversationType != 0 && targetId != 0) {
                NWChatMessageRequest request = new NWChatMessageRequest();
                request.conversationType = conversationType;
                request.targetId = targetId;
                request.extra = extra;
                // Passing true only adds a log line of the filtered result inside syncHistory; the
                // fetch is the same forward sync from cursor.
                syncHistory(request, entityClass, true);
            }
        });
        //开始监听im下行
        Set<String> topicSet = new HashSet<>(Arrays.asList(
                "im.n.new_msg",
                "im.n.create_group",
                "im.n.dismiss_group",
                "im.n.join_group",
                "im.n.quit_group",
                "im.n.kickout_group"
        ));
        // Each run of this method registers a new listener on the shared long connection. Only the
        // six topics in topicSet are acted on; any other topic, or a null body, is ignored.
        LongConnectionManager.getInstance().addListener(new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String tp, JSONObject body) {
                if (topicSet.contains(tp) && body != null) {
                    IKLog.i("NvwaImSdk", "ImChatRepository, 收到IM下行，tp: " + tp + "  bd: " + body.toString());
                    // The message sits under the "msg" key of the push body; matchesConversation
                    // compares it with the open target and type.
                    JSONObject jsonObject = body.optJSONObject("msg");
                    if (MessageUtils.matchesConversation(targetId, conversationType, jsonObject)) {
                        IKLog.i("NvwaImSdk", "ImChatRepository, 属于当前会话的IM下行，tp: " + tp + "  bd: " + body.toString());
                        // The sync is scheduled first, then the raw JSON is saved, then it is
                        // parsed off the main thread for the listener, so the save is requested
                        // whether or not parsing in dispatchPushMessage later fails.
                        debouncer.trigger();
                        ChatRepository.getInstance().saveMessageFromJson(jsonObject);
                        dispatchPushMessage(jsonObject);
                    }
                }
            }
        });
    }

    /**
     * Parses one pushed message into entityClass on the computation scheduler and delivers it on
     * the main thread to notifyNewMessages as a one-element list. A null parse result becomes
     * ImDataException, which reaches an error handler that only prints the stack trace, so the
     * listener hears nothing about that push.
     */
    public final void dispatchPushMessage(JSONObject jsonObject) {
        Observable.just(jsonObject)
                .subscribeOn(Schedulers.computation())
                .map(JSONObject::toString)
                .map(s -> {
                    NWChatMessageEntity<?> entity = NWChatMessageEntity.fromJson(s, entityClass);
                    if (entity == null) {
                        throw new ImDataException("数据异常:" + s);
                    }
                    IKLog.i("NvwaImSdk", "ImChatRepository, 长链接IM数据抛给上层，数据: " + s);
                    return entity;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    List<NWChatMessageEntity<?>> entities = new ArrayList<>();
                    entities.add(entity);
                    notifyNewMessages(entities);
                }, Throwable::printStackTrace);
    }

    /**
     * Called after each successful send; asks the SDK conversation helper to drop its listener.
     */
    public final void removeSdkListener() {
        ImSdk.getInstance().conversationHelper.removeListener();
    }

    /**
     * Fetches one older page from the server, saves it, and then serves the page from the local
     * database. A response that fails before the save is reported through onFailed in doOnNext,
     * and the filter then ends the stream, so that response gets no onSuccess. Example: if the
     * stored minimum version is 500, 500 is sent as the history version, the returned rows are
     * saved, and the local read uses the current oldestVersionId as its anchor.
     */
    public final <T extends NWChatMessageEntity<?>> void loadPageFromServer(NWChatMessageRequest request, Class<T> clz, ChatMessageListener<T> listener) {
        // hostUid is read once and used for both the version lookup and the local read.
        long hostUid = ImSdk.getInstance().getHostUid();
        // The oldest server version stored for this conversation becomes the version argument of
        // the history request.
        ChatRepository.getInstance().loadMinMessageVersion(hostUid, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, Observable<RspNvwaDefault<MessageListResponse>>>() {
                    @Override
                    public Observable<RspNvwaDefault<MessageListResponse>> call(Long aLong) {
                        return ChatNetHelper.fetchHistoryMessages(
                                request.conversationType,
                                request.targetId,
                                aLong,
                                request.extra
                        );
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<MessageListResponse>>() {
                    @Override
                    public void call(RspNvwaDefault<MessageListResponse> rnd) {
                        // An unsuccessful response reports the server's code and message, and a
                        // successful one without a body reports -1000; the filter below drops
                        // both.
                        if (!rnd.isSuccess && listener != null) {
                            String message = rnd.getErrorMessage();
                            listener.onFailed(rnd.getErrorCode(), message == null ? "" : message);
                        } else if (rnd.getResultEntity() == null && listener != null) {
                            listener.onFailed(-1000, "内部错误");
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<MessageListResponse>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<MessageListResponse> rnd) {
                        return rnd.isSuccess && rnd.getResultEntity() != null;
                    }
                })
                .map(new Func1<RspNvwaDefault<MessageListResponse>, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RspNvwaDefault<MessageListResponse> rnd) {
                        MessageListResponse rsp = rnd.getResultEntity();
                        // The server's hasMore replaces the local flag before the rows are saved;
                        // loadMessages reads it to decide whether a short local page goes back to
                        // the server.
                        hasMore = rsp.hasMore;
                        return MessageUtils.parseChatMessageTables(rsp.messages);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<ChatMsgTableEntity> entities) {
                        // The saved rows are not passed on; only the save's emission moves the
                        // chain on to the local read.
                        return ChatRepository.getInstance().saveMessages(entities);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Boolean aBoolean) {
                        // After the server page is saved, the page is served from the local
                        // database, starting at the current oldestVersionId anchor.
                        return ChatRepository.getInstance().loadMessages(clz, hostUid, request.targetId, request.conversationType, oldestVersionId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        // oldestVersionId keeps the smallest version loaded so far and is the
                        // anchor for the next local page. It only changes when the page is
                        // non-empty, so an empty page leaves the anchor where it was.
                        if (!list.isEmpty()) oldestVersionId = MessageUtils.minVersionIdOfMessages(list, oldestVersionId);
                        if (listener != null) {
                            listener.onSuccess(list, hasMore);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error along the chain, including a failed save or local read, is
                        // reported as -1000 with the throwable's message.
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Chooses the conversation that pushes, notifications and insertMessage fallbacks refer to. It
     * loads nothing and leaves cursor, oldestVersionId and hasMore as they are.
     */
    public <T extends NWChatMessageEntity<?>> void setChatTarget(long targetId, int conversationType, Class<T> clz, OnNewChatMessageListener<T> listener) {
        this.messageListener = listener;
        this.entityClass = clz;
        this.targetId = targetId;
        this.conversationType = conversationType;
    }

    /**
     * 拉取历史消息
     */
    public <T extends NWChatMessageEntity<?>> void loadLatestMessages(
            NWChatMessageRequest request,
            Class<T> clz,
            ChatMessageListener<T> listener) {
        // Entry point when a chat opens: the newest local page first, then a forward sync. hasMore
        // is forced to true so the first backward page in loadMessages may go to the server.
        long hostUid = ImSdk.getInstance().getHostUid();
        hasMore = true;
        extra = request.extra;
        // Marking read runs before any loading and does not depend on its outcome.
        markConversationRead(request.targetId, request.conversationType);
        ChatRepository.getInstance().loadMaxMessageVersion(hostUid, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Long aLong) {
                        // The newest server version stored becomes the cursor for the following
                        // syncHistory call.
                        cursor = aLong;
                        // 从本地取消息
                        return ChatRepository.getInstance().loadMessages(clz, ImSdk.getInstance().getHostUid(), request.targetId, request.conversationType, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        // 本地没有消息则从远程拉最新的一页
                        if (list.size() == 0) {
                            // With no local history, loadFirstScreen answers the listener instead
                            // and sets cursor itself.
                            loadFirstScreen(request, clz, listener);
                        } else {
                            // Local rows go to the listener right away with hasMore true.
                            // syncHistory then fetches anything newer than cursor, and those rows
                            // arrive later through notifyNewMessages, not through this listener.
                            oldestVersionId = MessageUtils.minVersionIdOfMessages(list, oldestVersionId);
                            if (listener != null) {
                                listener.onSuccess(list, true);
                            }
                            syncHistory(request, clz, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Used when the conversation has no local rows. The first server screen is parsed on the
     * computation scheduler and saved, cursor is read straight from the DAO as the newest stored
     * version, and the page is read back from the local database at anchor 0, so it has the same
     * form as a local load. A failed response calls onFailed in doOnNext, and the filter then ends
     * the stream with no onSuccess.
     */
    public final <T extends NWChatMessageEntity<?>> void loadFirstScreen(NWChatMessageRequest request, Class<T> clz, ChatMessageListener<T> listener) {
        long hostUid = ImSdk.getInstance().getHostUid();
        ChatNetHelper.fetchFirstScreenMessages(request.conversationType, request.targetId, request.extra)
                .doOnNext(new Action1<RspNvwaDefault<RspFirstScreenEntity>>() {
                    @Override
                    public void call(RspNvwaDefault<RspFirstScreenEntity> rsp) {
                        if (!rsp.isSuccess && listener != null) {
                            String message = rsp.getErrorMessage();
                            listener.onFailed(rsp.getErrorCode(), TextUtils.isEmpty(message) ? "" : message);
                        } else if (rsp.getResultEntity() == null && listener != null) {
                            // Unlike loadPageFromServer, a missing body here reports -1000 with an
                            // empty message.
                            listener.onFailed(-1000, "");
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<RspFirstScreenEntity>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<RspFirstScreenEntity> rsp) {
                        return rsp.isSuccess && rsp.getResultEntity() != null;
                    }
                })
                .map(new Func1<RspNvwaDefault<RspFirstScreenEntity>, RspFirstScreenEntity>() {
                    @Override
                    public RspFirstScreenEntity call(RspNvwaDefault<RspFirstScreenEntity> rsp) {
                        return rsp.getResultEntity();
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspFirstScreenEntity, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RspFirstScreenEntity rspFirstScreenEntity) {
                        return MessageUtils.parseChatMessageTables(rspFirstScreenEntity.messageList);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<ChatMsgTableEntity> models) {
                        return ChatRepository.getInstance().saveMessages(models);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Boolean aBoolean) {
                        // This DAO call runs synchronously inside the chain after saveMessages has
                        // emitted, and becomes the starting point of the next forward sync.
                        cursor = ChatRepository.getInstance().getDao()
                                .getMaxMessageVersion(hostUid, request.targetId, request.conversationType);
                        return ChatRepository.getInstance().loadMessages(
                                clz,
                                hostUid,
                                request.targetId,
                                request.conversationType,
                                0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        // The null and empty check guards only the anchor update; onSuccess still
                        // receives whatever list arrived, with hasMore true.
                        if (list != null && !list.isEmpty()) oldestVersionId = MessageUtils.minVersionIdOfMessages(list, oldestVersionId);
                        if (listener != null) {
                            listener.onSuccess(list, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Serves the next older page from the local database, starting at oldestVersionId, and falls
     * back to the server when the local page is short. Example: 4 local rows with hasMore true
     * start loadPageFromServer and those 4 rows are not delivered here; 12 rows, or any count once
     * hasMore is false, are delivered and the anchor moves to their minimum version.
     */
    public <T extends NWChatMessageEntity<?>> void loadMessages(NWChatMessageRequest request,
                                                                Class<T> clz,
                                                                ChatMessageListener<T> listener) {
        long hostUid = ImSdk.getInstance().getHostUid();
        ChatRepository.getInstance().loadMessages(clz, hostUid, request.targetId, request.conversationType, oldestVersionId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<T>>() {
            @Override
            public void call(List<T> list) {
                // 本地不足一页且还有更多时从服务端拉取
                if (list.size() < 10 && hasMore) {
                    loadPageFromServer(request, clz, listener);
                } else {
                    oldestVersionId = MessageUtils.minVersionIdOfMessages(list, oldestVersionId);
                    if (listener != null) {
                        listener.onSuccess(list, hasMore);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (listener != null) {
                    listener.onFailed(-1000, throwable.getMessage());
                }
            }
        });
    }

    /**
     * Shorter form that never logs the filtered result.
     */
    public <T extends NWChatMessageEntity<?>> void syncHistory(NWChatMessageRequest request, Class<T> clz) {
        syncHistory(request, clz, false);
    }

    /**
     * Pulls messages newer than cursor, drops those already stored, inserts the rest and notifies
     * the listener. Failed or empty responses are filtered out with no callback, and errors are
     * only printed, so this path tells the UI about new messages and nothing else.
     */
    public final <T extends NWChatMessageEntity<?>> void syncHistory(NWChatMessageRequest request,
                                                                     Class<T> clz,
                                                                     boolean isIntervalCheck) {
        // Kept so the push-driven sync can reuse the same extra.
        extra = request.extra;
        long hostUid = ImSdk.getInstance().getHostUid();
        // The request passes cursor, the newest stored version, as its starting point.
        ChatNetHelper.fetchNewMessages(request.conversationType, request.targetId, cursor, request.extra)
                .filter(new Func1<RspNvwaDefault<MessageListResponse>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<MessageListResponse> rsp) {
                        return rsp.isSuccess && rsp.getResultEntity() != null;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<RspNvwaDefault<MessageListResponse>, MessagePage<T>>() {
                    @Override
                    public MessagePage<T> call(RspNvwaDefault<MessageListResponse> rnd) {
                        List<ChatMsgTableEntity> chatEntities = MessageUtils.parseChatMessageTables(rnd.getResultEntity().messages);
                        // count is taken before duplicates are removed, so it is the size of the
                        // server batch, not the number of new rows.
                        int count = chatEntities.size();
                        if (count > 0) {
                            // Ids stored after the old cursor go into a set so each server row is
                            // checked in constant time, and rows whose messageId is already local
                            // are removed. Example: the server returns 7, 8 and 9 while 8 is
                            // stored, which leaves 7 and 9 to insert.
                            List<Long> localIds = ChatRepository.getInstance().getDao()
                                    .getMessageIdsAfter(hostUid, request.targetId, request.conversationType, cursor);
                            Set<Long> idSet = new HashSet<>(localIds);
                            Iterator<ChatMsgTableEntity> iterator = chatEntities.iterator();
                            while (iterator.hasNext()) {
                                if (idSet.contains(iterator.next().messageId)) {
                                    iterator.remove();
                                }
                            }
                        }
                        //存入本地
                        if (!chatEntities.isEmpty()){
                            // The remaining rows are sorted by create time before the batch
                            // insert.
                            MessageUtils.sortTableEntitiesByCreateTime(chatEntities);
                            ChatRepository.getInstance().getDao().insertMessages(chatEntities);
                        }
                        // cursor is taken from the database maximum rather than from the batch, so
                        // it reflects every stored row for the conversation, including rows
                        // skipped here as duplicates.
                        cursor = ChatRepository.getInstance().getDao().getMaxMessageVersion(
                                hostUid, request.targetId, request.conversationType);
                        // 转换为实体
                        List<T> entities = MessageUtils.parseChatMessages(chatEntities, clz);
                        if (isIntervalCheck) {
                            IKLog.i("NvwaImSdk", "ImChatRepository, 长链接定时，拉取新增，过滤后的结果，数据: " + NwGson.get().toJson(entities));
                        }
                        // The page carries the deduplicated entities together with the raw batch
                        // count.
                        return new MessagePage<>(entities, count);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MessagePage<T>>() {
                    @Override
                    public void call(MessagePage<T> page) {
                        List<T> items = page.items;
                        // notifyNewMessages filters again by the open conversation, so a sync that
                        // finishes after the chat has changed delivers nothing.
                        notifyNewMessages(items);
                        // 有消息更新，继续查询
                        if (page.count >= 15) {
                            // A batch of 15 or more starts another round from the new cursor.
                            // Example: 20 server rows with 3 duplicates notify 17 and repeat,
                            // while 14 rows end the loop. Later rounds use the two-argument form,
                            // so they do not log.
                            syncHistory(request, clz);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
    // ----- 发送消息 -----

    // --- 私聊 ---

    public <T extends NWChatMessageEntity<?>> void sendPrivateText(NWSendPrivateTextMsgRequest request,
                                                                   Class<T> clz,
                                                                   SendMsgListener<T> listener) {
        // The send time in milliseconds is the client id of a new message; resends reuse the
        // original message's sequenceId instead.
        long clientVersionId = System.currentTimeMillis();
        // Private chats pass the receiver's uid as the target and 1 as the conversation type.
        sendTextMessage(
                request.content,
                request.receiverInfo.uid,
                1,
                clientVersionId,
                request.extra,
                request.senderInfo,
                request.receiverInfo,
                clz,
                listener);
    }

    /**
     * Same form as sendPrivateText; sendImageMessage resolves, checks and uploads the image.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImage(NWSendPrivateImageMsgRequest request,
                                                                    Class<T> clz,
                                                                    SendMsgListener<T> listener) {
        long clientVersionId = System.currentTimeMillis();
        sendImageMessage(request.fileUri, request.receiverInfo.uid, 1,
                clientVersionId, request.extra, request.senderInfo, request.receiverInfo,
                clz, listener);
    }

    /**
     * Custom content keeps its own contentType, which is what a later resend uses to choose the
     * custom path.
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustom(NWSendPrivateCustomMsgRequest<?> request,
                                                                     Class<T> clz,
                                                                     SendMsgListener<T> listener) {
        long clientVersionId = System.currentTimeMillis();
        sendCustomMessage(request.content, request.contentType, request.receiverInfo.uid,
                1, clientVersionId, request.extra,
                request.senderInfo, request.receiverInfo, clz, listener);
    }

    // --- 群聊 ---

    public <T extends NWChatMessageEntity<?>> void sendGroupText(NWSendGroupTextMsgRequest request,
                                                                   Class<T> clz,
                                                                   SendMsgListener<T> listener) {
        // Group sends target the group id with conversation type 2 and no receiver.
        long clientVersionId = System.currentTimeMillis();
        sendTextMessage(
                request.content,
                request.targetId,
                2,
                clientVersionId,
                request.extra,
                request.senderInfo,
                null, // 群聊没有接收者信息，传null
                clz,
                listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendGroupImage(NWSendGroupImageMsgRequest request,
                                                                   Class<T> clz,
                                                                   SendMsgListener<T> listener) {
        long clientVersionId = System.currentTimeMillis();
        sendImageMessage(request.fileUri, request.targetId, 2,
                clientVersionId, request.extra, request.senderInfo, null,
                clz, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendGroupCustom(NWSendGroupCustomMsgRequest<?> request,
                                                                   Class<T> clz,
                                                                   SendMsgListener<T> listener) {
        long clientVersionId = System.currentTimeMillis();
        sendCustomMessage(request.content, request.contentType, request.targetId,
                2, clientVersionId, request.extra, request.senderInfo,
                null, clz, listener);
    }

    // ----- 重发消息 -----

    public <T extends NWChatMessageEntity<?>> void resendPrivateMessage(NWResendPrivateMsgRequest<T> request,
                                                                        SendMsgListener<T> listener) {
        // Rebuilds a send from the stored entity. contentType 1 goes back through the text path; 2
        // goes through the image path with the stored content string as the file URI; any other
        // value goes through the custom path with the whole content object. The entity's own class
        // is reused, so the server reply is parsed into the same type as the original.
        NWChatMessageEntity<?> originMsg = request.msgEntity;
        int type = originMsg.conversationType;
        long targetId = originMsg.targetId;
        int contentType = originMsg.contentType;
        BaseMessageContent content = originMsg.content;
        // Reusing sequenceId keeps the retry's client id equal to the one the local row was
        // created with.
        long clientVersionId = originMsg.sequenceId;
        Class cls = originMsg.getClass();
        if (contentType == 1) {
            sendTextMessage(content.content, targetId, type, clientVersionId, request.extra,
                    request.senderInfo, request.receiverInfo, cls, listener);
        } else if(contentType == 2) {
            sendImageMessage(content.content, targetId, type, clientVersionId, request.extra,
                    request.senderInfo, request.receiverInfo, cls, listener);
        } else {
            sendCustomMessage(content, contentType, targetId, type, clientVersionId, request.extra,
                    request.senderInfo, request.receiverInfo, cls, listener);
        }
    }

    /**
     * Same dispatch as resendPrivateMessage, except receiverInfo is always null for groups.
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMessage(NWResendGroupMsgRequest<T> request,
                                                                        SendMsgListener<T> listener) {
        NWChatMessageEntity<?> originMsg = request.msgEntity;
        int type = originMsg.conversationType;
        long targetId = originMsg.targetId;
        int contentType = originMsg.contentType;
        BaseMessageContent content = originMsg.content;
        long clientVersionId = originMsg.sequenceId;
        Class cls = originMsg.getClass();
        if (contentType == 1) {
            sendTextMessage(content.content, targetId, type, clientVersionId, request.extra,
                    request.senderInfo, null, cls, listener);
        } else if(contentType == 2) {
            sendImageMessage(content.content, targetId, type, clientVersionId, request.extra,
                    request.senderInfo, null, cls, listener);
        } else {
            sendCustomMessage(content, contentType, targetId, type, clientVersionId, request.extra,
                    request.senderInfo, null, cls, listener);
        }
    }

    // ------发送消息·结束------

    public final <T extends NWChatMessageEntity<?>> void sendTextMessage(String message, long targetId, int type,
                                                                         long clientId, Object extra, NWImSimpleUserEntity senderInfo,
                                                                         NWImSimpleUserEntity receiverInfo, Class<T> clz, SendMsgListener<T> listener) {
        // Sends a text message. A local entity with content type 1 is inserted into the database;
        // on the main thread it is handed to the SDK, set to status 1 and reported through
        // onSending before the network call. A failed or bodiless response sets it to status 2,
        // reports it, saves it and updates the SDK, and the filter then stops the chain. A good
        // response has its "data" object parsed into clz and saved as the server copy.
        T entity = MessageUtils.createTextMessage(clz,
                message, 1, type, targetId, clientId);
        ChatRepository.getInstance().insertMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<RspNvwaDefault<T>>>() {
                    @Override
                    public Observable<RspNvwaDefault<T>> call(Object aBoolean) {
                        // 插入本地, 通知sdk
                        insertMessageInSdk(entity, senderInfo, receiverInfo);
                        // 发送中
                        entity.status = 1;
                        if (listener != null) {
                            listener.onSending(entity);
                        }
                        return ChatNetHelper.sendTextMessage(message, targetId, type, clientId,
                                extra, senderInfo, receiverInfo, clz);
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rsp) {
                        if(!rsp.isSuccess && listener != null) {
                            String errorTip = rsp.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(rsp.getErrorCode(), errorTip == null ? "" : errorTip, entity);
                            // Saving and updating the SDK keep the failed status in both the local
                            // store and the SDK's conversation state.
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        } else if (rsp.getRawResult() == null && listener != null) {
                            entity.status = 2;
                            listener.onFailed(-1000, "数据异常", entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rsp) {
                        return rsp.isSuccess && rsp.getRawResult() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspNvwaDefault<T>, T>() {
                    @Override
                    public T call(RspNvwaDefault<T> rsp) {
                        // Any parse problem, including a missing "data" object that makes toString
                        // throw, is rethrown as RuntimeException, so it reaches the error handler
                        // below and marks the local entity failed.
                        String raw = rsp.getRawResult();
                        try {
                            T message = NWChatMessageEntity.fromJson(new JSONObject(raw)
                                    .optJSONObject("data").toString(), clz);
                            if (message == null) {
                                throw new ImDataException("数据异常:" + raw);
                            }
                            return message;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("NewIm", e.getMessage());
                            throw new RuntimeException("数据异常");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T message) {
                        // On success the server's copy, not the local entity, is saved and passed
                        // to onSuccess.
                        ChatRepository.getInstance().saveMessage(message);
                        if (listener != null) {
                            listener.onSuccess(message);
                        }
                        // removeSdkListener runs only on this success branch.
                        removeSdkListener();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error in the chain ends here: status 2, onFailed with the local
                        // entity, a local save and an SDK update.
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage(), entity);
                        }
                        ChatRepository.getInstance().saveMessage(entity);
                        updateMessageInSdk(entity, senderInfo, receiverInfo);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Resolves the URI to a file path, reads only the image bounds for width and height, and
     * inserts a local entity before anything is checked. The file is checked only after the SDK
     * has been told about the message. A bad path or a non-image file reports onFailed with a null
     * entity, and the filter ends the chain before upload. A valid file is uploaded, the returned
     * URL and the measured dimensions are sent, and the reply is parsed as in a text send.
     */
    public final <T extends NWChatMessageEntity<?>> void sendImageMessage(String fileUri,
                                                                          long targetId, int type, long clientId, Object extra,
                                                                          NWImSimpleUserEntity senderInfo, NWImSimpleUserEntity receiverInfo,
                                                                          Class<T> clz, SendMsgListener<T> listener) {
        // FilePathResolver turns the URI into a filesystem path; the validation filter below
        // checks for an empty result.
        String realPath = FilePathResolver.getPath(AppEnv.getInstance().getContext(), Uri.parse(fileUri));
        String filePath = "file://" + realPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap, so the
        // image is measured without being loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        // 构建消息实体
        T entity = MessageUtils.createImageMessage(clz, filePath,
                options.outWidth, options.outHeight,
                2, type, targetId, clientId);
        // 构建本地消息
        ChatRepository.getInstance().insertMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // 插入呈现
                        insertMessageInSdk(entity, senderInfo, receiverInfo);
                        // 检验图片
                        boolean isFailed = false;
                        // The first case covers an empty or missing path and the second a file
                        // that is not an image. The entity keeps its created status, because
                        // status is set to 1 only when both checks pass.
                        if (TextUtils.isEmpty(realPath) || !new File(realPath).exists()) {
                            isFailed = true;
                            if (listener != null) {
                                listener.onFailed(-1, "图片路径错误，或者无法解析图片路径，" + fileUri, null);
                            }
                        } else if (!FilePathResolver.isImageFile(realPath)) {
                            isFailed = true;
                            if (listener != null) {
                                listener.onFailed(-1, "不是正确的图片文件，" + fileUri, null);
                            }
                        }
                        // 发送中
                        if (!isFailed) {
                            entity.status = 1;
                            if (listener != null) {
                                listener.onSending(entity);
                            }
                        }
                        // Returning false stops the chain, so no upload, no send and no success
                        // callback follow.
                        return !isFailed;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<RspNvwaDefault<ImageUploadRspEntity>>>() {
                    @Override
                    public Observable<RspNvwaDefault<ImageUploadRspEntity>> call(Boolean aBoolean) {
                        return ImageUploadHelper.uploadImage(new File(realPath));
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<ImageUploadRspEntity>>() {
                    @Override
                    public void call(RspNvwaDefault<ImageUploadRspEntity> rsp) {
                        if(!rsp.isSuccess && listener != null) {
                            String errorTip = rsp.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(rsp.getErrorCode(), errorTip == null ? "" : errorTip, entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        } else if ((rsp.getResultEntity() == null
                                || rsp.getResultEntity().url == null) && listener != null) {
                            // A successful upload without a URL counts as a failure with -1000,
                            // because the send step needs that URL.
                            entity.status = 2;
                            listener.onFailed(-1000, "图片上传失败", entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<ImageUploadRspEntity>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<ImageUploadRspEntity> rsp) {
                        return rsp.isSuccess && rsp.getResultEntity() != null && rsp.getResultEntity().url != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspNvwaDefault<ImageUploadRspEntity>, ImageUploadRspEntity>() {
                    @Override
                    public ImageUploadRspEntity call(RspNvwaDefault<ImageUploadRspEntity> rsp) {
                        return rsp.getResultEntity();
                    }
                })
                .flatMap(new Func1<ImageUploadRspEntity, Observable<RspNvwaDefault<T>>>() {
                    @Override
                    public Observable<RspNvwaDefault<T>> call(ImageUploadRspEntity rsp) {
                        // The message sent to the server carries the uploaded URL rather than the
                        // local path, with the dimensions measured before upload.
                        NWImageContent imageContent = new NWImageContent();
                        imageContent.content = rsp.url;
                        imageContent.width = options.outWidth;
                        imageContent.height = options.outHeight;
                        return ChatNetHelper.sendImageMessage(imageContent, targetId, type, clientId,
                                extra, senderInfo, receiverInfo, clz);
                    }
                })
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rsp) {
                        // This single filter both reports failures and drops them, doing the work
                        // of the doOnNext and filter pair used in the text and custom paths.
                        if(!rsp.isSuccess && listener != null) {
                            String errorTip = rsp.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(rsp.getErrorCode(), errorTip == null ? "" : errorTip, entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        } else if (rsp.getRawResult() == null && listener != null) {
                            entity.status = 2;
                            listener.onFailed(-1000, "数据异常", entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        }
                        return rsp.isSuccess && rsp.getRawResult() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspNvwaDefault<T>, T>() {
                    @Override
                    public T call(RspNvwaDefault<T> rsp) {
                        String raw = rsp.getRawResult();
                        try {
                            T message = NWChatMessageEntity.fromJson(new JSONObject(raw)
                                    .optJSONObject("data").toString(), clz);
                            if (message == null) {
                                throw new ImDataException("数据异常:" + raw);
                            }
                            return message;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("NewIm", e.getMessage());
                            throw new RuntimeException("数据异常");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T message) {
                        ChatRepository.getInstance().saveMessage(message);
                        if (listener != null) {
                            listener.onSuccess(message);
                        }
                        removeSdkListener();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Same failure handling as the text path: status 2, onFailed, local save
                        // and SDK update.
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage(), entity);
                        }
                        ChatRepository.getInstance().saveMessage(entity);
                        updateMessageInSdk(entity, senderInfo, receiverInfo);
                        throwable.printStackTrace();
                    }
                });
    }
    /**
     * Same flow as sendTextMessage, except the local entity is built from the caller's content
     * object and contentType, and the network call sends that content as given.
     */
    public final <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> void sendCustomMessage(C content, int contentType,
                                                                                                         long targetId, int type,
                                                                                                         long clientId, Object extra, NWImSimpleUserEntity senderInfo,
                                                                                                         NWImSimpleUserEntity receiverInfo, Class<T> clz, SendMsgListener<T> listener) {
        T entity = MessageUtils.createLocalMessageEntity(clz, content, contentType, type, targetId, clientId);
        ChatRepository.getInstance().insertMessage(entity)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<RspNvwaDefault<T>>>() {
                    @Override
                    public Observable<RspNvwaDefault<T>> call(Object aBoolean) {
                        // 插入本地, 通知sdk
                        insertMessageInSdk(entity, senderInfo, receiverInfo);
                        // 发送中
                        entity.status = 1;
                        if (listener != null) {
                            listener.onSending(entity);
                        }
                        return ChatNetHelper.sendContentMessage(content, contentType, targetId, type, clientId,
                                extra, senderInfo, receiverInfo, clz);
                    }
                })
                .doOnNext(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rsp) {
                        if(!rsp.isSuccess && listener != null) {
                            String errorTip = rsp.getErrorMessage();
                            entity.status = 2;
                            listener.onFailed(rsp.getErrorCode(), errorTip == null ? "" : errorTip, entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        } else if (rsp.getRawResult() == null && listener != null) {
                            entity.status = 2;
                            listener.onFailed(-1000, "数据异常", entity);
                            ChatRepository.getInstance().saveMessage(entity);
                            updateMessageInSdk(entity, senderInfo, receiverInfo);
                        }
                    }
                })
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rsp) {
                        return rsp.isSuccess && rsp.getRawResult() != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspNvwaDefault<T>, T>() {
                    @Override
                    public T call(RspNvwaDefault<T> rsp) {
                        String raw = rsp.getRawResult();
                        try {
                            T message = NWChatMessageEntity.fromJson(new JSONObject(raw)
                                    .optJSONObject("data").toString(), clz);
                            if (message == null) {
                                throw new ImDataException("数据异常:" + raw);
                            }
                            return message;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("NewIm", e.getMessage());
                            throw new RuntimeException("数据异常");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T message) {
                        ChatRepository.getInstance().saveMessage(message);
                        if (listener != null) {
                            listener.onSuccess(message);
                        }
                        removeSdkListener();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        entity.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage(), entity);
                        }
                        ChatRepository.getInstance().saveMessage(entity);
                        updateMessageInSdk(entity, senderInfo, receiverInfo);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Adds a message to the local database only, with no network call and no SDK notification; the
     * listener receives the entity built here, not a row read back. A zero conversationType or
     * targetId in the request falls back to the open chat. Example: request target 0 while
     * targetId is 42 stores the message for 42; with no chat open both stay 0.
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(
            NWInsertMessageRequest<C> request, Class<T> clz, CommonListener<T> listener) {
        C content = request.content;
        int contentType = request.customContentType;
        // A timestamp client id, as for a fresh send.
        long clientVersionId = System.currentTimeMillis();
        int conversationType = request.conversationType == 0? this.conversationType : request.conversationType;
        long targetId = request.targetId == 0? this.targetId : request.targetId;
        T message = MessageUtils.createMessageEntity(clz,
                content, contentType, conversationType, targetId, clientVersionId);
        // 构建本地消息
        ChatRepository.getInstance().insertMessage(message)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        if (listener != null) {
                            listener.onSuccess(message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Asks the SDK conversation helper to mark the conversation read and passes no callbacks, so
     * the result is not observed here.
     */
    public final void markConversationRead(long targetId, int conversationType) {
        NWMarkConversationReadRequest markRequest = new NWMarkConversationReadRequest();
        markRequest.conversationType = conversationType;
        markRequest.targetId = targetId;
        ImSdk.getInstance().conversationHelper.markRead(markRequest, null, null);
    }

    /**
     * Fetches server history for the conversation currently held in the fields, starting from its
     * newest stored version, and stores anything missing. The filter lets only positive versions
     * through, so nothing is fetched when no server version is stored. It passes a null callback,
     * so results surface only through notifyNewMessages.
     */
    public final void loadUnreadMessages() {
        long hostUid = ImSdk.getInstance().getHostUid();
        // The fields are copied now because reset clears them right after calling this method.
        long targetId = this.targetId;
        int conversationType = this.conversationType;
        Class entityType = entityClass;
        ChatRepository.getInstance().loadMaxMessageVersion(hostUid, targetId, conversationType)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // History is fetched only when a server version is stored. That version is
                        // passed on as the version argument.
                        return aLong > 0;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        loadMessagesWithCallback(targetId, conversationType, aLong, entityType, null);
                    }
                });
    }

    /**
     * Loads local ids and a server history page for the same version and zips the two. Server rows
     * whose messageId is already stored are dropped, the rest are inserted and converted to clz,
     * and the list goes to notifyNewMessages and then to the callback. Example: local ids 5 and 6
     * with a server page of 4, 5, 6 and 7 insert 4 and 7 and pass those two on.
     */
    public final <T extends NWChatMessageEntity<?>> void loadMessagesWithCallback(long targetId, int conversationType,
                                                                                  long version, Class<T> clz, Consumer<List<T>> callback) {
        long hostUid = ImSdk.getInstance().getHostUid();
        Observable.zip(ChatRepository.getInstance().loadMessageIds(hostUid, targetId, conversationType, version),
                        ChatNetHelper.fetchHistoryMessages(conversationType, targetId, version, null),
                        new Func2<List<Long>, RspNvwaDefault<MessageListResponse>, List<T>>() {
                            @Override
                            public List<T> call(List<Long> localIds, RspNvwaDefault<MessageListResponse> nwRsp) {
                                List<T> entities = new ArrayList<>();
                                // Only a successful response with a message list is used;
                                // otherwise the combiner returns the empty list created just
                                // above.
                                if (nwRsp.isSuccess && nwRsp.getResultEntity() != null &&
                                        nwRsp.getResultEntity().messages != null) {
                                    // 解析为本地表实体
                                    List<ChatMsgTableEntity> tableEntities = MessageUtils.parseChatMessageTables(nwRsp.getResultEntity().messages);
                                    // 过滤重复
                                    Iterator<ChatMsgTableEntity> iterator = tableEntities.iterator();
                                    Set<Long> idSet = new HashSet<>(localIds);
                                    while (iterator.hasNext()) {
                                        ChatMsgTableEntity entity = iterator.next();
                                        if (entity != null && idSet.contains(entity.messageId)) {
                                            iterator.remove();
                                        }
                                    }
                                    if (!tableEntities.isEmpty()){
                                        ChatRepository.getInstance().getDao().insertMessages(tableEntities);
                                        // 转换为消息列表
                                        entities = MessageUtils.parseChatMessages(tableEntities, clz);
                                    }
                                }
                                return entities;
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> list) {
                        notifyNewMessages(list);
                        if (callback != null) {
                            callback.accept(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            // On error the callback still receives an empty list, but
                            // notifyNewMessages is not called.
                            callback.accept(new ArrayList<T>());
                        }
                    }
                });
    }

    /**
     * Passes on only entities whose targetId and conversationType match the open chat at delivery
     * time, so results for an earlier conversation, or unread loading after reset, are dropped.
     * Example: with target 42 and type 2, an entity for target 42 with type 1 is removed.
     */
    public final <T extends NWChatMessageEntity<?>> void notifyNewMessages(List<T> list) {
        List<T> filteredList = ListUtils.filter(list, new ListUtils.Converter<T, Boolean>() {
            @Override
            public Boolean call(T entity) {
                return entity.targetId == targetId && entity.conversationType == conversationType;
            }
        });
        // An empty filtered list, or no listener, means no callback.
        if (!filteredList.isEmpty() && messageListener != null) {
            messageListener.onNewMessage(filteredList);
        }
    }


    /**
     * Tells the SDK conversation helper about a newly created local message with its sender and
     * receiver info; group sends pass a null receiver.
     */
    public final <T extends NWChatMessageEntity<?>> void insertMessageInSdk(T message,
                                                                            NWImSimpleUserEntity senderInfo,
                                                                            NWImSimpleUserEntity receiverInfo) {
        ImSdk.getInstance().conversationHelper.insertMessage(message, senderInfo, receiverInfo);
    }

    /**
     * Reports a changed local message to the SDK; the send paths call it after marking a message
     * status 2.
     */
    public final <T extends NWChatMessageEntity<?>> void updateMessageInSdk(T message,
                                                                            NWImSimpleUserEntity senderInfo,
                                                                            NWImSimpleUserEntity receiverInfo) {
        ImSdk.getInstance().conversationHelper.updateMessage(message, senderInfo, receiverInfo);
    }
}
