/*
 * Keeps chat messages and conversations in one Room database, opened once for the process, and
 * puts each DAO call behind an RxJava 1 pipeline that runs on the io scheduler. Methods that
 * return an Observable do nothing until subscribed. The void methods subscribe themselves and give
 * the caller no completion signal. Paged loads map a version of 0 to Long.MAX_VALUE, meaning
 * "start from the newest". Rows keep the original JSON in originDataString, and the load methods
 * parse it back into the caller's entity class.
 */
package chat.db.dao;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.db.ImDatabase;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import app.im.message.MessageUtils;
import nvwa.context.AppContext;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Repository of all Chat database operation.
 * Wraps the DAO.
 */
public class ChatRepository {
    /**
     * Assigned only in the constructor, and getDao reads it on every call, so all DAO access goes
     * through this one database object.
     */
    public ImDatabase database = null;

    public ChatRepository() {
        // allowMainThreadQueries lets getDao be queried on the main thread as well.
        // fallbackToDestructiveMigration makes Room drop and rebuild the tables when no registered
        // migration fits, which loses the stored messages and conversations.
        database = Room.databaseBuilder(AppContext.getContext(), ImDatabase.class, "nvwa_im.db")
                .allowMainThreadQueries()
                .addMigrations(ImDatabase.MIGRATION_1_2)
                .fallbackToDestructiveMigration()
                .build();
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE the first time this class is used, so the
     * database opens lazily, only once, and class initialization makes that thread-safe.
     */
    public static class InstanceHolder {
        public static final ChatRepository INSTANCE = new ChatRepository();

        public static ChatRepository get() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static ChatRepository getInstance() {
        return InstanceHolder.get();
    }

    public AbstractChatDao getDao() {
        return database.getChatDao();
    }

    /**
     * 分页加载 version 小于传入值的消息，每页 30 条；满页时会补充加载最小 version 对应的消息数据。
     *
     * @param version 起始的 version，为 0 时从最新开始
     * @return 解析并排序后的消息列表
     */
    public <T extends NWChatMessageEntity<?>> Observable<List<T>> loadMessages(
            final Class<T> clazz, final long hostId, long targetId, int conversationType, long version) {
        // The page size of 30 is used twice: as the query limit and as the full-page test below.
        // Change both together.
        return Observable.just(version)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long version) {
                        // Long.MAX_VALUE as the upper bound includes every stored version. Any
                        // value other than 0, including a negative one, passes through unchanged.
                        if (version == 0) {
                            version = Long.MAX_VALUE;
                        }
                        return version;
                    }
                })
                .map(new Func1<Long, List<T>>() {
                    @Override
                    public List<T> call(Long version) {
                        List<ChatMsgTableEntity> entities = getDao()
                                .getMessagesBefore(hostId, targetId, conversationType, version, 30);

                        List<String> payloads = new ArrayList<>();
                        // Both start at Long.MAX_VALUE, so the first entity always replaces them.
                        // On an empty result they stay unchanged, but they are never used, because
                        // the size is 0 rather than 30.
                        long minVersion = Long.MAX_VALUE;
                        long minCreateTime = Long.MAX_VALUE;
                        for (ChatMsgTableEntity entity : entities) {
                            payloads.add(entity.originDataString);
                            // The smallest versionId wins, and ties go to the earliest createTime.
                            // For rows (7, 500), (5, 300), (5, 200), the first 5 sets minVersion 5
                            // and time 300, and the tie then lowers the time to 200.
                            if (entity.versionId < minVersion) {
                                minVersion = entity.versionId;
                                minCreateTime = entity.createTime;
                            } else if (entity.versionId == minVersion &&
                                    entity.createTime < minCreateTime) {
                                minCreateTime = entity.createTime;
                            }
                        }
                        // Only an exactly full page runs the extra query. Its payloads are
                        // appended after the page's own with no de-duplication here.
                        if (entities.size() == 30) {
                            // 一页已满时，补充加载最小 version 与 createTime 对应的消息数据。
                            payloads.addAll(getDao().getMessageDataByVersion(
                                    hostId, targetId, conversationType, minVersion, minCreateTime));
                        }
                        // Parsing and sorting happen on the combined list, so the appended extras
                        // end up in createTime order with the rest, whatever order the two queries
                        // returned.
                        List<T> messages = MessageUtils.parseMessageJsons(payloads, clazz);
                        MessageUtils.sortMessagesByCreateTime(messages);
                        return messages;
                    }
                });
    }

    /**
     * 以 version + 1 为上界加载消息 id，最多 45 条；version 为 0 时从最新开始。
     */
    public Observable<List<Long>> loadMessageIds(
            final long hostId, final long targetId, final int conversationType, long version) {
        // Works like loadMessages, but returns message ids only, up to 45, with no full-page
        // supplement and no parsing.
        return Observable.just(version)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long version) {
                        if (version == 0) {
                            version = Long.MAX_VALUE;
                        }
                        return version;
                    }
                })
                .map(new Func1<Long, List<Long>>() {
                    // For example, version 100 queries with the bound 101, and version 0 becomes
                    // Long.MAX_VALUE and is passed on as is.
                    @Override
                    public List<Long> call(Long version) {
                        // Long.MAX_VALUE 加 1 会溢出为负数
                        return getDao().getMessageIdsBefore(hostId, targetId, conversationType,
                                version == Long.MAX_VALUE ? version : version + 1, 45);
                    }
                });
    }

    /**
     * A null or empty list skips the insert but still emits true, so true does not show that rows
     * were written. An exception from insertMessages reaches the subscriber's onError.
     */
    public Observable<Boolean> saveMessages(List<ChatMsgTableEntity> entities) {
        return Observable.just(entities)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<ChatMsgTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<ChatMsgTableEntity> entities) {
                        if (entities != null && !entities.isEmpty()) {
                            getDao().insertMessages(entities);
                        }
                        return true;
                    }
                });
    }

    /**
     * Subscribes at once. observeOn(io) delivers the host id on an io thread, so the delete runs
     * there and the caller does not wait. Failures are only printed.
     */
    public void deleteByHost(long hostUid) {
        Observable.just(hostUid)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long id) {
                        getDao().deleteByHost(id);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Converts and writes on io through replaceMessage rather than insertMessage. It returns
     * nothing, so the caller cannot learn whether or when the write happened.
     */
    public void saveMessage(NWChatMessageEntity<?> message) {
        Observable.just(message)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NWChatMessageEntity<?>, ChatMsgTableEntity>() {
                    @Override
                    public ChatMsgTableEntity call(NWChatMessageEntity<?> nwChatMessageEntity) {
                        return ChatMsgTableEntity.fromChatMsgEntity(nwChatMessageEntity);
                    }
                })
                .subscribe(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity entity) {
                        getDao().replaceMessage(entity);
                    }
                });
    }

    /**
     * A null json stops at the filter before toString would be called. A null result from fromJson
     * is skipped by the check before the insert. Nothing is reported back to the caller.
     */
    public void saveMessageFromJson(final JSONObject json) {
        Observable.just(json)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject jsonObject) {
                        return json != null;
                    }
                })
                .map(new Func1<JSONObject, ChatMsgTableEntity>() {
                    @Override
                    public ChatMsgTableEntity call(JSONObject jsonObject) {
                        return ChatMsgTableEntity.fromJson(jsonObject.toString());
                    }
                })
                .doOnNext(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity entity) {
                        if (entity != null) {
                            getDao().insertMessage(entity);
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Emits true only when the DAO's return value is positive: 12 gives true, while 0 or -1 gives
     * false. Conversion and insert both run when subscribed.
     */
    public Observable<Boolean> insertMessage(NWChatMessageEntity<?> message) {
        return Observable.just(message)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NWChatMessageEntity<?>, Boolean>() {
                    @Override
                    public Boolean call(NWChatMessageEntity<?> nwChatMessageEntity) {
                        ChatMsgTableEntity entity = ChatMsgTableEntity.fromChatMsgEntity(nwChatMessageEntity);
                        return getDao().insertMessage(entity) > 0;
                    }
                });
    }

    /**
     * A null or empty list is filtered out, so the DAO is not called. The conversion to table rows
     * also runs on io, and failures are only printed.
     */
    public <T extends NWConversationEntity<?>> void saveConversations(List<T> conversations) {
        Observable.just(conversations)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<List<T>, Boolean>() {
                    @Override
                    public Boolean call(List<T> ts) {
                        return ts != null && !ts.isEmpty();
                    }
                })
                .map(new Func1<List<T>, List<ConversationTableEntity>>() {
                    @Override
                    public List<ConversationTableEntity> call(List<T> ts) {
                        return MessageUtils.toConversationTables(ts);
                    }
                })
                .subscribe(new Action1<List<ConversationTableEntity>>() {
                    @Override
                    public void call(List<ConversationTableEntity> conversation) {
                        getDao().insertConversations(conversation);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Writes through insertConversations, the same DAO call saveConversations uses, but takes rows
     * that are already in table form and skips conversion.
     */
    public void updateConversations(List<ConversationTableEntity> conversations) {
        Observable.just(conversations)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<List<ConversationTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<ConversationTableEntity> entities) {
                        return entities != null && !entities.isEmpty();
                    }
                })
                .subscribe(new Action1<List<ConversationTableEntity>>() {
                    @Override
                    public void call(List<ConversationTableEntity> conversations) {
                        getDao().insertConversations(conversations);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * A null conversation is filtered out, and the Observable then completes without emitting.
     * Otherwise it emits the value saveConversation returns.
     */
    public <T extends NWConversationEntity<?>> Observable<Long> insertConversation(final T conversation) {
        return Observable.just(conversation)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T nwConversationEntity) {
                        return nwConversationEntity != null;
                    }
                })
                .map(new Func1<T, Long>() {
                    @Override
                    public Long call(T nwConversationEntity) {
                        ConversationTableEntity entity = MessageUtils.toConversationTable(nwConversationEntity);
                        return getDao().saveConversation(entity);
                    }
                });
    }

    /**
     * Loads pages of 30 conversations for one host, below the given version, with 0 mapped to
     * Long.MAX_VALUE as for messages. The DAO's raw data strings are parsed into clazz.
     */
    public <T extends NWConversationEntity> Observable<List<T>> loadConversationPage(final Class<T> clazz, final long hostId, long maxVersion) {
        return Observable.just(maxVersion)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long version) {
                        if (version == 0) {
                            version = Long.MAX_VALUE;
                        }
                        return version;
                    }
                })
                .map(new Func1<Long, List<T>>() {
                    @Override
                    public List<T> call(Long version) {
                        return MessageUtils.parseConversationJsons(
                                getDao().getConversationDataBefore(hostId, version, 30), clazz);
                    }
                });
    }

    /**
     * The emitted host id only starts the chain. The query uses the captured hostId, which holds
     * the same value.
     */
    public Observable<Long> loadMaxConversationVersion(final long hostId) {
        return Observable.just(hostId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return getDao().getMaxConversationVersion(hostId);
                    }
                });
    }

    /**
     * just(0) only serves to run the query on io, and its value is ignored. The result is whatever
     * the DAO returns for this conversation.
     */
    public Observable<Long> loadMinMessageVersion(final long hostId, final long targetId, final int conversationType) {
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object o) {
                        return getDao().getMinMessageVersion(hostId, targetId, conversationType);
                    }
                });
    }

    /**
     * Same trigger pattern as loadMinMessageVersion, but asks the DAO for the largest message
     * version of the conversation.
     */
    public Observable<Long> loadMaxMessageVersion(final long hostId, final long targetId, final int conversationType) {
        return Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object o) {
                        return getDao().getMaxMessageVersion(hostId, targetId, conversationType);
                    }
                });
    }

    /**
     * Resets unread in two places: the unreadCount column and the unread_count key inside the
     * stored JSON. Conversations parsed back from originDataString therefore also show zero. A
     * missing conversation is a no-op.
     */
    public void clearUnread(final long hostId, final long targetId, final int conversationType) {
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ConversationTableEntity entity = getDao().getConversation(hostId, targetId, conversationType);
                        if (entity != null) {
                            entity.unreadCount = 0;
                            // updateConversation sits inside the try, so if originDataString is
                            // not valid JSON, the column reset is not saved either and the row
                            // stays as it was.
                            try {
                                JSONObject object = new JSONObject(entity.originDataString);
                                object.put("unread_count", 0);
                                entity.originDataString = object.toString();
                                getDao().updateConversation(entity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .subscribe();
    }
}
