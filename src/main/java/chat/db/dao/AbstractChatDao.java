/*
 * Defines the storage contract for chat messages and conversations, each scoped by host user,
 * target and conversation type, and builds four composite operations from the abstract primitives.
 * replaceMessage deletes the id-less row that shares the message's sequence and then inserts the
 * message. deleteByHost and deleteByTarget clear both tables. saveConversation hands off to
 * insertConversation. The base class opens no transaction around these calls; RoomChatDao
 * overrides each composite to run it inside one.
 */
package chat.db.dao;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import java.util.List;

public abstract class AbstractChatDao {

    public abstract long insertMessage(ChatMsgTableEntity msg);

    public abstract void insertMessages(List<ChatMsgTableEntity> messageList);

    public abstract void insertConversations(List<ConversationTableEntity> tabList);

    /**
     * 替换消息
     */
    public long replaceMessage(ChatMsgTableEntity msg) {
        // The delete runs before the insert. For example, a stored row with sequenceId 42 and
        // messageId 0 is removed, and then the incoming message for sequence 42 is written. A
        // stored row for sequence 42 that already has a non-zero messageId is kept.
        deleteMessagesBySequence(msg.hostUid,msg.targetId,msg.conversationType,msg.sequenceId);
        return insertMessage(msg);
    }

    public abstract long insertConversation(ConversationTableEntity table);

    public abstract void updateConversation(ConversationTableEntity table);

    /**
     * The row id comes straight from insertConversation. There is no lookup-then-update path here,
     * so any merging with an existing row is left to the insert's own SQL.
     */
    public long saveConversation(ConversationTableEntity table) {
        return insertConversation(table);
    }

    public void deleteByHost(long hostUid) {
        deleteMessagesByHost(hostUid);
        deleteConversationsByHost(hostUid);
    }

    /**
     * The conversation row is deleted first, then its messages. Neither call reads the other's
     * result.
     */
    public void deleteByTarget(long hostUid, long targetId, int conversationType) {
        deleteConversationsByTarget(hostUid,targetId,conversationType);
        deleteMessagesByTarget(hostUid,targetId,conversationType);
    }

    public abstract void deleteMessagesByHost(long hostUid);

    public abstract void deleteConversationsByHost(long hostUid);

    public abstract void deleteMessagesByTarget(long hostUid,long targetId,int conversationType);

    public abstract void deleteConversationsByTarget(long hostUid,long targetId,int conversationType);


    public abstract ConversationTableEntity getConversation(long hostUid, long targetId, int conversationType);

    public abstract long getLatestConversationVersion(long hostUid);

    public abstract long getMaxConversationVersion(long hostUid);

    public abstract List<String> getConversationDataBefore(long hostUid,long beforeVersionId,int size);

    public abstract long getMinMessageVersion(long hostUid,long targetId,int conversationType);

    public abstract long getMaxMessageVersion(long hostUid,long targetId,int conversationType);

    public abstract long getLatestMessageVersion(long hostUid,long targetId,int conversationType);

    public abstract int getUnreadCount(long hostUid,long targetId,int conversationType);

    /**
     * 删除该序号下尚无服务器消息 ID（messageId = 0）的消息
     */
    public abstract void deleteMessagesBySequence(long hostUid,long targetId,int conversationType,long sequenceId);

    public abstract List<Long> getMessageIdsBefore(long hostUid,long targetId,int conversationType,long beforeVersionId,int size);

    public abstract List<Long> getMessageIdsAfter(long hostUid,long targetId,int conversationType,long afterVersionId);

    public abstract List<ChatMsgTableEntity> getMessagesBefore(long hostUid,long targetId,int conversationType,long beforeVersionId,int size);

    /**
     * 同一版本号下、创建时间早于给定时间的消息数据
     */
    public abstract List<String> getMessageDataByVersion(long hostUid, long targetId, int conversationType, long fromVersionId,long fromCreateTime);

    public abstract List<String> getLastMsgLocalData();

}
