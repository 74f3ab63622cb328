package com.stone.destiny.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dao.CallRecordDao;
import app.entity.CallRecord;

/**
 * Room implementation of CallRecordDao, written in the shape Room 2.6 generates. Every value is
 * bound as a statement argument.
 */
public final class CallRecordDaoImpl implements CallRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallRecord> __insertionAdapterOfCallRecord;

  private final EntityDeletionOrUpdateAdapter<CallRecord> __deletionAdapterOfCallRecord;

  public CallRecordDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallRecord = new EntityInsertionAdapter<CallRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `call_record` (`record_time`,`user_id`,`other_id`,`other_avatar`,`other_name`,`other_gender`,`call_type`,`call_state`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final CallRecord entity) {
        statement.bindLong(1, entity.getRecordTime());
        statement.bindString(2, entity.getUserId());
        statement.bindString(3, entity.getOtherId());
        statement.bindString(4, entity.getOtherAvatar());
        statement.bindString(5, entity.getOtherName());
        statement.bindString(6, entity.getOtherGender());
        statement.bindString(7, entity.getCallType());
        statement.bindString(8, entity.getCallState());
      }
    };
    this.__deletionAdapterOfCallRecord = new EntityDeletionOrUpdateAdapter<CallRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `call_record` WHERE `record_time` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final CallRecord entity) {
        statement.bindLong(1, entity.getRecordTime());
      }
    };
  }

  @Override
  public void insertCallRecord(final CallRecord callRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallRecord.insert(callRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCallRecords(final ArrayList<CallRecord> callRecordList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallRecord.insert(callRecordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCallRecords(final ArrayList<CallRecord> callRecordList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCallRecord.handleMultiple(callRecordList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CallRecord[] getAllCallRecord(final long currentTime, final String userId) {
    final String _sql = "SELECT * FROM call_record WHERE record_time >= ? - 2*24*60*60*1000 and user_id == ? ORDER BY record_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, currentTime);
    if (userId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, userId);
    }
    return queryArray(_statement);
  }

  @Override
  public CallRecord[] getBlockedCallRecord(final long currentTime, final String userId) {
    final String _sql = "SELECT * FROM call_record WHERE record_time >= ? - 2*24*60*60*1000 and user_id == ? and call_state == \"WAITING\"  ORDER BY record_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, currentTime);
    if (userId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, userId);
    }
    return queryArray(_statement);
  }

  @Override
  public CallRecord[] getExpiredCallRecords(final long currentTime) {
    final String _sql = "SELECT * FROM call_record WHERE record_time < ? - 2*24*60*60*1000";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, currentTime);
    return queryArray(_statement);
  }

  @Override
  public CallRecord getCallRecordByTime(final long currentTime) {
    final String _sql = "SELECT * FROM call_record WHERE record_time == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, currentTime);
    // The first row, or null when there is none.
    final CallRecord[] _rows = queryArray(_statement);
    return _rows.length > 0 ? _rows[0] : null;
  }

  /**
   * Runs the query and reads every row; the cursor and the statement are always released.
   */
  private CallRecord[] queryArray(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfOtherId = CursorUtil.getColumnIndexOrThrow(_cursor, "other_id");
      final int _cursorIndexOfOtherAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "other_avatar");
      final int _cursorIndexOfOtherName = CursorUtil.getColumnIndexOrThrow(_cursor, "other_name");
      final int _cursorIndexOfOtherGender = CursorUtil.getColumnIndexOrThrow(_cursor, "other_gender");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "call_state");
      final CallRecord[] _result = new CallRecord[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        _result[_index] = new CallRecord(
            _cursor.getLong(_cursorIndexOfRecordTime),
            _cursor.getString(_cursorIndexOfUserId),
            _cursor.getString(_cursorIndexOfOtherId),
            _cursor.getString(_cursorIndexOfOtherAvatar),
            _cursor.getString(_cursorIndexOfOtherName),
            _cursor.getString(_cursorIndexOfOtherGender),
            _cursor.getString(_cursorIndexOfCallType),
            _cursor.getString(_cursorIndexOfCallState));
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
