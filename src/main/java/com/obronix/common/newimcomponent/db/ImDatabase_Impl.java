/*
 * Concrete Room database for the conversations and chat_messages tables at schema version 2.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates the tables and indexes on a
 * fresh database, drops them for destructive rebuilds, runs registered callbacks, and checks the
 * live schema against the expected one after a migration. The SQLite helper itself comes from the
 * configured factory. The invalidation tracker watches both tables, and the DAO is created lazily
 * and shared per database instance.
 */
package com.obronix.common.newimcomponent.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import chat.db.dao.AbstractChatDao;
import chat.db.dao.RoomChatDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class ImDatabase_Impl extends ImDatabase {

  /**
   * Cached DAO. It is volatile so that a thread which sees it non-null in the unlocked check of
   * getChatDao also sees a fully constructed object.
   */
  public volatile AbstractChatDao _abstractChatDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper
        _openCallback =
        new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
          @Override
          public void createAllTables(SupportSQLiteDatabase _db) {
            // Only originDataString is nullable. Every other column is NOT NULL, so each insert
            // must supply it.
            _db.execSQL(
                "CREATE TABLE IF NOT EXISTS `conversations` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLastMsgLocal` INTEGER NOT NULL)");
            // Allows one conversation row per hostUid, targetId and conversationType. For example,
            // host 1 and target 5 can have two rows only if their conversation types differ.
            _db.execSQL(
                "CREATE UNIQUE INDEX `index_conversations_hostUid_targetId_conversationType` ON `conversations` (`hostUid`, `targetId`, `conversationType`)");
            _db.execSQL(
                "CREATE  INDEX `index_conversations_versionId` ON `conversations` (`versionId`)");
            _db.execSQL(
                "CREATE  INDEX `index_conversations_unreadCount` ON `conversations` (`unreadCount`)");
            _db.execSQL(
                "CREATE TABLE IF NOT EXISTS `chat_messages` (`autoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hostUid` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `conversationType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `sequenceId` INTEGER NOT NULL, `versionId` INTEGER NOT NULL, `originDataString` TEXT, `isLocal` INTEGER NOT NULL)");
            _db.execSQL(
                "CREATE  INDEX `index_chat_messages_hostUid_targetId_conversationType` ON `chat_messages` (`hostUid`, `targetId`, `conversationType`)");
            // Messages are unique by messageId and sequenceId together. The host/target/type index
            // above is not unique, because many messages share one conversation.
            _db.execSQL(
                "CREATE UNIQUE INDEX `index_chat_messages_messageId_sequenceId` ON `chat_messages` (`messageId`, `sequenceId`)");
            _db.execSQL(
                "CREATE  INDEX `index_chat_messages_sequenceId` ON `chat_messages` (`sequenceId`)");
            _db.execSQL(
                "CREATE  INDEX `index_chat_messages_versionId` ON `chat_messages` (`versionId`)");
            // room_master_table stores the identity hash, which Room compares on later opens to
            // detect a schema change made without a version bump.
            _db.execSQL(
                "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL(
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b6fcc4fbcaa7f99c3b7ec16f642faa75\")");
          }

          @Override
          public void dropAllTables(SupportSQLiteDatabase _db) {
            // Only the two entity tables are dropped. createAllTables recreates them, and its
            // INSERT OR REPLACE rewrites the master row.
            _db.execSQL("DROP TABLE IF EXISTS `conversations`");
            _db.execSQL("DROP TABLE IF EXISTS `chat_messages`");
          }

          @Override
          public void onCreate(SupportSQLiteDatabase _db) {
            // mCallbacks holds the callbacks added to the database builder and is null when none
            // were added.
            if (mCallbacks != null) {
              for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                mCallbacks.get(_i).onCreate(_db);
              }
            }
          }

          @Override
          public void onOpen(SupportSQLiteDatabase _db) {
            // The opened database is stored before the invalidation tracker is set up on it and
            // before the user onOpen callbacks run, so those callbacks can already work through
            // this instance.
            mDatabase = _db;
            internalInitInvalidationTracker(_db);
            if (mCallbacks != null) {
              for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                mCallbacks.get(_i).onOpen(_db);
              }
            }
          }

          @Override
          public void validateMigration(SupportSQLiteDatabase _db) {
            // Builds the expected conversations schema column by column. TableInfo.Column takes
            // the name, the type affinity, the NOT NULL flag and the primary key position, where 0
            // means the column is not in the key.
            final HashMap<String, TableInfo.Column> _columnsConversations = new HashMap<String, TableInfo.Column>(9);
            // autoId is the only primary key column, at position 1.
            _columnsConversations.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
            _columnsConversations.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
            _columnsConversations.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
            _columnsConversations.put("conversationType",
                new TableInfo.Column("conversationType", "INTEGER", true, 0));
            _columnsConversations.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
            _columnsConversations.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
            _columnsConversations.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
            // false matches the nullable TEXT column in createAllTables. Any mismatch with the
            // real table fails the comparison below.
            _columnsConversations.put("originDataString",
                new TableInfo.Column("originDataString", "TEXT", false, 0));
            _columnsConversations.put("isLastMsgLocal",
                new TableInfo.Column("isLastMsgLocal", "INTEGER", true, 0));
            final HashSet<TableInfo.ForeignKey> _foreignKeysConversations = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesConversations = new HashSet<TableInfo.Index>(3);
            _indicesConversations.add(new TableInfo.Index(
                "index_conversations_hostUid_targetId_conversationType", true,
                Arrays.asList("hostUid", "targetId", "conversationType")));
            _indicesConversations.add(
                new TableInfo.Index("index_conversations_versionId", false, Arrays.asList("versionId")));
            _indicesConversations.add(
                new TableInfo.Index("index_conversations_unreadCount", false, Arrays.asList("unreadCount")));
            final TableInfo _infoConversations = new TableInfo("conversations", _columnsConversations,
                _foreignKeysConversations, _indicesConversations);
            // TableInfo.read inspects the table on disk. Any difference in columns, foreign keys
            // or indexes throws and stops the open. An example is a version 1 file upgraded
            // without MIGRATION_1_2, which lacks isLastMsgLocal.
            final TableInfo _existingConversations = TableInfo.read(_db, "conversations");
            if (!_infoConversations.equals(_existingConversations)) {
              throw new IllegalStateException("Migration didn't properly handle conversations(com.obronix.common.newimcomponent.db.table.ConversationTableEntity).\n"
                  + " Expected:\n" + _infoConversations + "\n" + " Found:\n"
                  + _existingConversations);
            }
            // The same check for chat_messages covers ten columns and four indexes, of which only
            // the messageId/sequenceId index is unique.
            final HashMap<String, TableInfo.Column> _columnsChatMessages = new HashMap<String, TableInfo.Column>(10);
            _columnsChatMessages.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 1));
            _columnsChatMessages.put("hostUid", new TableInfo.Column("hostUid", "INTEGER", true, 0));
            _columnsChatMessages.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
            _columnsChatMessages.put("conversationType",
                new TableInfo.Column("conversationType", "INTEGER", true, 0));
            _columnsChatMessages.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0));
            _columnsChatMessages.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
            _columnsChatMessages.put("sequenceId", new TableInfo.Column("sequenceId", "INTEGER", true, 0));
            _columnsChatMessages.put("versionId", new TableInfo.Column("versionId", "INTEGER", true, 0));
            _columnsChatMessages.put("originDataString",
                new TableInfo.Column("originDataString", "TEXT", false, 0));
            _columnsChatMessages.put("isLocal", new TableInfo.Column("isLocal", "INTEGER", true, 0));
            final HashSet<TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesChatMessages = new HashSet<TableInfo.Index>(4);
            _indicesChatMessages.add(new TableInfo.Index(
                "index_chat_messages_hostUid_targetId_conversationType", false,
                Arrays.asList("hostUid", "targetId", "conversationType")));
            _indicesChatMessages.add(
                new TableInfo.Index("index_chat_messages_messageId_sequenceId", true,
                    Arrays.asList("messageId", "sequenceId")));
            _indicesChatMessages.add(
                new TableInfo.Index("index_chat_messages_sequenceId", false, Arrays.asList("sequenceId")));
            _indicesChatMessages.add(
                new TableInfo.Index("index_chat_messages_versionId", false, Arrays.asList("versionId")));
            final TableInfo _infoChatMessages = new TableInfo("chat_messages", _columnsChatMessages,
                _foreignKeysChatMessages, _indicesChatMessages);
            final TableInfo _existingChatMessages = TableInfo.read(_db, "chat_messages");
            if (!_infoChatMessages.equals(_existingChatMessages)) {
              throw new IllegalStateException("Migration didn't properly handle chat_messages(com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity).\n"
                  + " Expected:\n" + _infoChatMessages + "\n" + " Found:\n"
                  + _existingChatMessages);
            }
          }
        }, "b6fcc4fbcaa7f99c3b7ec16f642faa75", "f8e8cf3ba0ceb27fe5bcd59370b63c79");
    // The SQLite helper is built from the configuration's context and file name, with the
    // RoomOpenHelper as its callback, so that table creation and migration run when the file is
    // opened.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder =
        SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties both tables in one transaction; the schema and room_master_table stay.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `conversations`");
      _db.execSQL("DELETE FROM `chat_messages`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. Otherwise the deletes
      // are rolled back.
      super.endTransaction();
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both tables are registered, so observers are notified when either one changes.
    return new InvalidationTracker(this, "conversations", "chat_messages");
  }

  @Override
  public AbstractChatDao getChatDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check under the lock keeps two threads from each creating a RoomChatDao.
    if (_abstractChatDao != null) {
      return _abstractChatDao;
    } else {
      synchronized (this) {
        if (_abstractChatDao == null) {
          _abstractChatDao = new RoomChatDao(this);
        }
        return _abstractChatDao;
      }
    }
  }
}
