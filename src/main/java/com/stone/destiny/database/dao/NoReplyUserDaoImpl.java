package com.stone.destiny.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.dao.NoReplyUserDao;
import app.entity.NoReplyUser;

/**
 * Room implementation of NoReplyUserDao, written in the shape Room 2.6 generates. Every value is
 * bound as a statement argument.
 */
public final class NoReplyUserDaoImpl implements NoReplyUserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NoReplyUser> __insertionAdapterOfNoReplyUser;

  private final EntityDeletionOrUpdateAdapter<NoReplyUser> __deletionAdapterOfNoReplyUser;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNoReplyUserByOtherId;

  public NoReplyUserDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoReplyUser = new EntityInsertionAdapter<NoReplyUser>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `no_reply_user` (`user_id`,`other_id`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final NoReplyUser entity) {
        statement.bindString(1, entity.getUserId());
        statement.bindString(2, entity.getOtherId());
      }
    };
    this.__deletionAdapterOfNoReplyUser = new EntityDeletionOrUpdateAdapter<NoReplyUser>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `no_reply_user` WHERE `other_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final NoReplyUser entity) {
        statement.bindString(1, entity.getOtherId());
      }
    };
    this.__preparedStmtOfRemoveNoReplyUserByOtherId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM no_reply_user WHERE other_id == ?";
      }
    };
  }

  @Override
  public void insertNoReplyUser(final NoReplyUser noReplyUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoReplyUser.insert(noReplyUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNoReplyUser(final NoReplyUser noReplyUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNoReplyUser.handle(noReplyUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeNoReplyUserByOtherId(final String otherId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNoReplyUserByOtherId.acquire();
    if (otherId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, otherId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRemoveNoReplyUserByOtherId.release(_stmt);
    }
  }

  @Override
  public NoReplyUser[] getAllNoReplyUser(final String userId) {
    final String _sql = "SELECT * FROM no_reply_user WHERE user_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfOtherId = CursorUtil.getColumnIndexOrThrow(_cursor, "other_id");
      final NoReplyUser[] _result = new NoReplyUser[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        _result[_index] = new NoReplyUser(_cursor.getString(_cursorIndexOfUserId), _cursor.getString(_cursorIndexOfOtherId));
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
