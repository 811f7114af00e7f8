/*
 * Declares the Room database with its chat DAO and the migration from version 1 to version 2.
 */
package com.obronix.common.newimcomponent.db;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import chat.db.dao.AbstractChatDao;

public abstract class ImDatabase extends RoomDatabase {

  public abstract AbstractChatDao getChatDao();


  public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      // DEFAULT 0 fills the existing rows, so the NOT NULL column can be added to a table that
      // already has data.
      database.execSQL(
          "ALTER TABLE conversations ADD COLUMN isLastMsgLocal INTEGER NOT NULL DEFAULT 0");
    }
  };
}
