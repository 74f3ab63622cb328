/*
 * Implements the Room database for two tables, call_record and no_reply_user. createOpenHelper
 * wraps a RoomOpenHelper whose delegate creates, drops and validates the version 3 schema. On
 * open, the delegate stores the database and starts the invalidation tracker before user callbacks
 * run. The two DAOs are built lazily under double-checked locking on volatile fields.
 * clearAllTables empties both tables in one transaction, then checkpoints the write-ahead log and
 * vacuums.
 */
package com.stone.destiny.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.stone.destiny.database.dao.CallRecordDaoImpl;
import com.stone.destiny.database.dao.NoReplyUserDaoImpl;

import app.dao.CallRecordDao;
import app.dao.NoReplyUserDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DestinyDatabase_Impl extends DestinyDatabase {
  /**
   * Volatile so the unlocked read in getDao sees a fully constructed instance published by another
   * thread.
   */
  private volatile CallRecordDao callRecordDao;

  private volatile NoReplyUserDao noReplyUserDao;

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationsMap
  ) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // Room uses this map to check that the type converters each DAO implementation reports have
    // been supplied.
    _typeConvertersMap.put(CallRecordDao.class, CallRecordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NoReplyUserDao.class, NoReplyUserDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Clearing runs blocking SQL, so it is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `call_record`");
      _db.execSQL("DELETE FROM `no_reply_user`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally rolls back a failed delete and releases the lock before
      // the cleanup below.
      super.endTransaction();
      // A full checkpoint moves the log contents into the main file, so the following VACUUM can
      // reclaim the freed pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open, for example when this method is called from within another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches both tables by name, with no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_record","no_reply_user");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version. The two strings after the delegate are the identity hashes Room
    // compares with room_master_table to detect a schema that no longer matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // record_time is the only key, so two records with the same time conflict; the outcome
        // depends on the DAO's insert strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call_record` (`record_time` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `other_id` TEXT NOT NULL, `other_avatar` TEXT NOT NULL, `other_name` TEXT NOT NULL, `other_gender` TEXT NOT NULL, `call_type` TEXT NOT NULL, `call_state` TEXT NOT NULL, PRIMARY KEY(`record_time`))");
        // other_id alone is the key, so one row exists per other user whatever the user_id; a
        // second insert for the same other_id conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `no_reply_user` (`user_id` TEXT NOT NULL, `other_id` TEXT NOT NULL, PRIMARY KEY(`other_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row holding the current identity
        // hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67ffedbeb62b1682f8684c6e052408c4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; the callbacks are told only after both tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `call_record`");
        _db.execSQL("DROP TABLE IF EXISTS `no_reply_user`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker initialized before user onOpen callbacks run, so
        // those callbacks see a ready tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // FTS sync triggers are removed before migrations run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns are compared with what TableInfo.read finds on disk. record_time
        // has primary-key position 1; the other columns have 0, meaning they are not part of the
        // key.
        final HashMap<String, TableInfo.Column> _columnsCallRecord = new HashMap<String, TableInfo.Column>(8);
        _columnsCallRecord.put("record_time", new TableInfo.Column("record_time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("other_id", new TableInfo.Column("other_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("other_avatar", new TableInfo.Column("other_avatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("other_name", new TableInfo.Column("other_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("other_gender", new TableInfo.Column("other_gender", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("call_type", new TableInfo.Column("call_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallRecord.put("call_state", new TableInfo.Column("call_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallRecord = new TableInfo("call_record", _columnsCallRecord, _foreignKeysCallRecord, _indicesCallRecord);
        final TableInfo _existingCallRecord = TableInfo.read(_db, "call_record");
        // On a mismatch, a failed result carrying both descriptions is returned; the second table
        // is then not checked.
        if (!_infoCallRecord.equals(_existingCallRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "call_record(com.stone.destiny.database.CallRecord).\n"
                  + " Expected:\n" + _infoCallRecord + "\n"
                  + " Found:\n" + _existingCallRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsNoReplyUser = new HashMap<String, TableInfo.Column>(2);
        _columnsNoReplyUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here other_id carries key position 1, matching its PRIMARY KEY in the CREATE statement.
        _columnsNoReplyUser.put("other_id", new TableInfo.Column("other_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoReplyUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoReplyUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoReplyUser = new TableInfo("no_reply_user", _columnsNoReplyUser, _foreignKeysNoReplyUser, _indicesNoReplyUser);
        final TableInfo _existingNoReplyUser = TableInfo.read(_db, "no_reply_user");
        if (!_infoNoReplyUser.equals(_existingNoReplyUser)) {
          return new RoomOpenHelper.ValidationResult(false, "no_reply_user(com.stone.destiny.database.NoReplyUser).\n"
                  + " Expected:\n" + _infoNoReplyUser + "\n"
                  + " Found:\n" + _existingNoReplyUser);
        }
        // Reached only when both tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "67ffedbeb62b1682f8684c6e052408c4", "3c864e1dff8e76531b879e940285d8a6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from Room's configuration opens the file by the configured name, with the
    // RoomOpenHelper as its callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public CallRecordDao getDao() {
    // Fast path with no locking once the DAO exists.
    if (callRecordDao != null) {
      return callRecordDao;
    } else {
      synchronized(this) {
        // The re-check inside the lock stops two threads that both saw null from each creating a
        // DAO.
        if(callRecordDao == null) {
          callRecordDao = new CallRecordDaoImpl(this);
        }
        return callRecordDao;
      }
    }
  }

  @Override
  public NoReplyUserDao getSecondDao() {
    if (noReplyUserDao != null) {
      return noReplyUserDao;
    } else {
      synchronized(this) {
        // Same double-checked creation as getDao, locked on this database instance.
        if(noReplyUserDao == null) {
          noReplyUserDao = new NoReplyUserDaoImpl(this);
        }
        return noReplyUserDao;
      }
    }
  }
}
