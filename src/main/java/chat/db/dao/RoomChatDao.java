/*
 * Implements the chat store on Room, using hand-written SQL against the chat_messages and
 * conversations tables. The constructor builds an insertion adapter for each table, an update
 * adapter for conversations and five reusable DELETE statements, all on one database. Each single
 * write runs inside its own transaction, and the composite methods of the base class are wrapped
 * in an outer transaction so their delete and insert steps commit together. Read methods bind
 * their arguments to a pooled RoomSQLiteQuery and map the cursor by hand, closing the cursor and
 * releasing the query in finally. The version lookups return 0 when the query yields no row.
 */
package chat.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed implementation. Each write runs between database.beginTransaction() and
 * database.endTransaction(), and database.setTransactionSuccessful() marks success before the end,
 * so a throw inside rolls the work back. Nested calls join the outer transaction.
 */
public final class RoomChatDao extends AbstractChatDao {
  /**
   * Every adapter and statement below is created against this instance, so all of them take part
   * in the transactions opened on it.
   */
  public final RoomDatabase database;

  /**
   * Used for both single and batch message inserts, so both follow the same replace-on-conflict
   * rule in its SQL.
   */
  public final EntityInsertionAdapter<ChatMsgTableEntity> chatMsgInsertAdapter;

  public final EntityInsertionAdapter<ConversationTableEntity> conversationInsertAdapter;

  /**
   * Picks the conversation by autoId. If no row has that autoId, nothing is changed and no error
   * is raised.
   */
  public final EntityDeletionOrUpdateAdapter<ConversationTableEntity> conversationUpdateAdapter;

  /**
   * The five delete fields each hold one DELETE text. It is compiled once and handed out again on
   * each call through acquire and release.
   */
  public final SharedSQLiteStatement deleteMsgBySequenceStatement;

  public final SharedSQLiteStatement deleteMsgByTargetStatement;

  public final SharedSQLiteStatement deleteConvByTargetStatement;

  public final SharedSQLiteStatement deleteMsgByHostStatement;

  public final SharedSQLiteStatement deleteConvByHostStatement;

  /**
   * Only builds objects; no statement is executed here.
   */
  public RoomChatDao(RoomDatabase __db) {
    this.database = __db;
    // The bind order must follow the column list in createQuery exactly. A new column has to be
    // added to both, in the same position.
    this.chatMsgInsertAdapter = new EntityInsertionAdapter<ChatMsgTableEntity>(__db) {
      @Override
      public String createQuery() {
        // autoId 为 0 时写入 NULL，由数据库自动生成
        return "INSERT OR REPLACE INTO `chat_messages`(`autoId`,`hostUid`,`messageId`,`conversationType`,`targetId`,`createTime`,`sequenceId`,`versionId`,`originDataString`,`isLocal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMsgTableEntity value) {
        // A non-zero autoId is written as given. Only the value 0 is turned into NULL by the SQL.
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.messageId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.targetId);
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.sequenceId);
        stmt.bindLong(8, value.versionId);
        // A null originDataString is written as SQL NULL instead of being passed to bindString.
        if (value.originDataString == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.originDataString);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The version queries filter
        // on isLocal = 0, and the read path maps any non-zero value back to true.
        final int _tmp = value.isLocal ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    // Follows the same pattern for conversations. Because of INSERT OR REPLACE, saving an entity
    // that collides with an existing row's unique key replaces that row instead of failing.
    this.conversationInsertAdapter = new EntityInsertionAdapter<ConversationTableEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `conversations`(`autoId`,`hostUid`,`targetId`,`conversationType`,`updateTime`,`unreadCount`,`versionId`,`originDataString`,`isLastMsgLocal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationTableEntity value) {
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.targetId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.updateTime);
        stmt.bindLong(6, value.unreadCount);
        stmt.bindLong(7, value.versionId);
        if (value.originDataString == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.originDataString);
        }
        // Rows stored with 1 here are the ones that getLastMsgLocalData returns.
        final int _tmp = value.isLastMsgLocal ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    // With UPDATE OR REPLACE, if the new values clash with another row's unique constraint, that
    // other row is deleted so the update can go ahead.
    this.conversationUpdateAdapter = new EntityDeletionOrUpdateAdapter<ConversationTableEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `conversations` SET `autoId` = ?,`hostUid` = ?,`targetId` = ?,`conversationType` = ?,`updateTime` = ?,`unreadCount` = ?,`versionId` = ?,`originDataString` = ?,`isLastMsgLocal` = ? WHERE `autoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationTableEntity value) {
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.targetId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.updateTime);
        stmt.bindLong(6, value.unreadCount);
        stmt.bindLong(7, value.versionId);
        if (value.originDataString == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.originDataString);
        }
        final int _tmp = value.isLastMsgLocal ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // The tenth placeholder is the WHERE key. autoId is bound both as the new value and as the
        // match, so this update never moves a row to a different autoId.
        stmt.bindLong(10, value.autoId);
      }
    };
    // Filters by host, target, type and sequence. The messageId = 0 condition keeps rows that
    // already have a message id out of the delete.
    this.deleteMsgBySequenceStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND sequenceId = ? AND messageId = 0";
        return _query;
      }
    };
    // Clears all messages of one conversation, whatever their sequence or local flag.
    this.deleteMsgByTargetStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        return _query;
      }
    };
    this.deleteConvByTargetStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        return _query;
      }
    };
    // The two host statements clear every message and every conversation of the user, across all
    // targets and types.
    this.deleteMsgByHostStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE hostUid = ?";
        return _query;
      }
    };
    this.deleteConvByHostStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversations WHERE hostUid = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id reported by insertAndReturnId. When the caller already holds a transaction,
   * as replaceMessage does, this call joins it.
   */
  @Override
  public long insertMessage(final ChatMsgTableEntity msg) {
    database.beginTransaction();
    try {
      final long _result = chatMsgInsertAdapter.insertAndReturnId(msg);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The whole list is written in one transaction, so an exception on any element leaves none of
   * them stored.
   */
  @Override
  public void insertMessages(final List<ChatMsgTableEntity> messageList) {
    database.beginTransaction();
    try {
      chatMsgInsertAdapter.insert(messageList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Batch counterpart of insertConversation, applying the same all-or-nothing rule to the list.
   */
  @Override
  public void insertConversations(final List<ConversationTableEntity> tabList) {
    database.beginTransaction();
    try {
      conversationInsertAdapter.insert(tabList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertConversation(final ConversationTableEntity table) {
    database.beginTransaction();
    try {
      // The returned id is the SQLite row id of the inserted or replacing row.
      final long _result = conversationInsertAdapter.insertAndReturnId(table);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * handle reports how many rows were updated, but that count is discarded here. Callers cannot
   * tell whether a row matched.
   */
  @Override
  public void updateConversation(final ConversationTableEntity table) {
    database.beginTransaction();
    try {
      conversationUpdateAdapter.handle(table);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Wraps the base delete-then-insert so both steps commit together. If the insert throws, the
   * delete of the id-less row is rolled back as well.
   */
  @Override
  public long replaceMessage(final ChatMsgTableEntity msg) {
    database.beginTransaction();
    try {
      final long _result = super.replaceMessage(msg);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs the base call, which only delegates to insertConversation, inside its own transaction and
   * returns the new row id.
   */
  @Override
  public long saveConversation(final ConversationTableEntity table) {
    database.beginTransaction();
    try {
      final long _result = super.saveConversation(table);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Both host deletes share one transaction, so an exception in the conversation delete also
   * undoes the message delete that ran before it.
   */
  @Override
  public void deleteByHost(final long hostUid) {
    database.beginTransaction();
    try {
      super.deleteByHost(hostUid);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same all-or-nothing grouping for one target. The conversation row is deleted first, then its
   * messages.
   */
  @Override
  public void deleteByTarget(final long hostUid, final long targetId,
      final int conversationType) {
    database.beginTransaction();
    try {
      super.deleteByTarget(hostUid, targetId, conversationType);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction starts and released after endTransaction,
   * inside finally, so it is returned even when the delete throws.
   */
  @Override
  public void deleteMessagesByHost(final long hostUid) {
    final SupportSQLiteStatement _stmt = deleteMsgByHostStatement.acquire();
    database.beginTransaction();
    try {
      // Argument indexes are 1-based and follow the order of the ? marks in the DELETE text.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteMsgByHostStatement.release(_stmt);
    }
  }

  @Override
  public void deleteConversationsByHost(final long hostUid) {
    final SupportSQLiteStatement _stmt = deleteConvByHostStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteConvByHostStatement.release(_stmt);
    }
  }

  /**
   * Deletes every message of the conversation inside its own transaction, or inside the caller's
   * when run from deleteByTarget.
   */
  @Override
  public void deleteMessagesByTarget(final long hostUid, final long targetId,
      final int conversationType) {
    final SupportSQLiteStatement _stmt = deleteMsgByTargetStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, conversationType);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteMsgByTargetStatement.release(_stmt);
    }
  }

  /**
   * Removes the conversation row only. Its messages are left to deleteMessagesByTarget.
   */
  @Override
  public void deleteConversationsByTarget(final long hostUid, final long targetId,
      final int conversationType) {
    final SupportSQLiteStatement _stmt = deleteConvByTargetStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, conversationType);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteConvByTargetStatement.release(_stmt);
    }
  }

  /**
   * Usually reached from replaceMessage and so joins that outer transaction. Called on its own, it
   * commits at once.
   */
  @Override
  public void deleteMessagesBySequence(final long hostUid, final long targetId,
      final int conversationType, final long sequenceId) {
    final SupportSQLiteStatement _stmt = deleteMsgBySequenceStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, conversationType);
      _argIndex = 4;
      // The sequence argument is the fourth mark. The messageId = 0 condition in the SQL needs no
      // binding.
      _stmt.bindLong(_argIndex, sequenceId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteMsgBySequenceStatement.release(_stmt);
    }
  }

  /**
   * Only the first matching row is mapped. Null is returned when there is none, so callers must
   * check the result before use.
   */
  @Override
  public ConversationTableEntity getConversation(final long hostUid, final long targetId,
      final int conversationType) {
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indexes are looked up by name, so SELECT * still maps correctly if the table's
      // column order changes. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final ConversationTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new ConversationTableEntity();
        _result.autoId = _cursor.getInt(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        // Any non-zero stored value reads as true.
        _result.isLastMsgLocal = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the highest conversation version for the host. getMaxConversationVersion runs the
   * identical query.
   */
  @Override
  public long getLatestConversationVersion(final long hostUid) {
    final String _sql = "SELECT MAX(versionId) FROM conversations WHERE hostUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      // An aggregate query always yields exactly one row, so moveToFirst succeeds even for a host
      // with no conversations. In that case the value comes from getLong on a NULL column, not
      // from the 0L branch.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same SQL and result handling as getLatestConversationVersion.
   */
  @Override
  public long getMaxConversationVersion(final long hostUid) {
    final String _sql = "SELECT MAX(versionId) FROM conversations WHERE hostUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * versionId decides which rows qualify, but updateTime decides their order. With beforeVersionId
   * 100 and size 20, the result is the 20 most recently updated conversations among those with a
   * version below 100.
   */
  @Override
  public List<String> getConversationDataBefore(final long hostUid, final long beforeVersionId,
      final int size) {
    final String _sql = "SELECT originDataString FROM conversations WHERE hostUid = ? AND versionId < ? ORDER BY updateTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, beforeVersionId);
    _argIndex = 3;
    // size is bound as the LIMIT. A size of 0 gives an empty list, and a negative value removes
    // the cap in SQLite.
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = database.query(_statement);
    try {
      // getCount only presizes the list. Rows are added as the cursor moves forward, and a NULL
      // originDataString comes back as a null element.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The isLocal = 0 filter leaves out rows flagged local, so the lower bound covers only the other
   * messages of the conversation.
   */
  @Override
  public long getMinMessageVersion(final long hostUid, final long targetId,
      final int conversationType) {
    final String _sql = "SELECT MIN(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Upper bound over the same unflagged rows as getMinMessageVersion. A conversation whose only
   * rows are flagged local has no value here.
   */
  @Override
  public long getMaxMessageVersion(final long hostUid, final long targetId,
      final int conversationType) {
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unlike getMaxMessageVersion, this also counts rows flagged isLocal. The two results differ
   * when such a row holds the highest version.
   */
  @Override
  public long getLatestMessageVersion(final long hostUid, final long targetId,
      final int conversationType) {
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    final Cursor _cursor = database.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the stored counter of the conversation row instead of counting messages. Returns 0 when
   * no conversation row exists.
   */
  @Override
  public int getUnreadCount(final long hostUid, final long targetId, final int conversationType) {
    final String _sql = "SELECT unreadCount FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Orders by newest createTime first, so the page walks backward in time from the version cutoff.
   * A NULL messageId comes back as a null element, which unboxing to long would reject.
   */
  @Override
  public List<Long> getMessageIdsBefore(final long hostUid, final long targetId,
      final int conversationType, final long beforeVersionId, final int size) {
    final String _sql = "SELECT messageId FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, beforeVersionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Has no LIMIT: every message with a version above afterVersionId is returned, oldest createTime
   * first. That is the reverse of the order in getMessageIdsBefore.
   */
  @Override
  public List<Long> getMessageIdsAfter(final long hostUid, final long targetId,
      final int conversationType, final long afterVersionId) {
    final String _sql = "SELECT messageId FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId > ? ORDER BY createTime ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, afterVersionId);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same filter, order and limit as getMessageIdsBefore, but maps every column into an
   * entity instead of returning ids alone.
   */
  @Override
  public List<ChatMsgTableEntity> getMessagesBefore(final long hostUid, final long targetId,
      final int conversationType, final long beforeVersionId, final int size) {
    final String _sql = "SELECT * FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, beforeVersionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        // Restores the local flag from its 1 or 0 storage. Any non-zero value reads as true.
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches the version exactly and keeps only rows strictly older than fromCreateTime. With
   * version 7 and time 1000, rows of version 7 at 999 and 500 come back in that order, and a row
   * at exactly 1000 is left out.
   */
  @Override
  public List<String> getMessageDataByVersion(final long hostUid, final long targetId,
      final int conversationType, final long fromVersionId, final long fromCreateTime) {
    final String _sql = "SELECT originDataString FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId = ? AND createTime <? ORDER BY createTime DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, conversationType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, fromVersionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, fromCreateTime);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Has no hostUid filter, so it returns the conversations of every host whose last message is
   * flagged local, all together.
   */
  @Override
  public List<String> getLastMsgLocalData() {
    final String _sql = "SELECT originDataString FROM conversations WHERE isLastMsgLocal = 1";
    // A query without arguments still goes through the pool, with an argument count of 0, and is
    // released in finally like the others.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
