/*
 * Stores and reads TransferObject rows through Room. The constructor prepares an insert adapter
 * and an update adapter whose bind methods copy the 18 object fields into statement parameters in
 * column order, and insert and update each run one statement inside their own transaction. The two
 * queries bind their filter values to a pooled query, map every column of each row back into a
 * TransferObject, and free the cursor and the query in finally. deleteByIds compiles a fresh
 * statement whose IN list has one placeholder per id, and every method first checks it is not
 * running inside a suspending transaction.
 */
package app.transfer.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.protocol.TransferObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TransferObjectDaoImpl implements TransferObjectDao {
  /**
   * The one database every adapter and method uses; each write method opens and ends its own
   * transaction on it.
   */
  public final RoomDatabase db;

  /**
   * Compiles its INSERT once from createQuery and reuses it; insertAndReturnId binds one object
   * and returns the new row id.
   */
  public final EntityInsertionAdapter<TransferObject> __insertionAdapterOfTransferObject;

  /**
   * Runs the UPDATE below for one object; handle binds it and executes, matching the row by id.
   */
  public final EntityDeletionOrUpdateAdapter<TransferObject> __updateAdapterOfTransferObject;

  public TransferObjectDaoImpl(RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfTransferObject = new EntityInsertionAdapter<TransferObject>(db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new object whose id is still 0 sends NULL for
        // the key instead of a literal 0, while an id of 42 is sent as 42. OR ABORT makes a
        // constraint failure abort the statement with an exception.
        return "INSERT OR ABORT INTO `TransferObject` (`id`,`receiverId`,`finishTime`,`fromSid`,`fromDid`,`toSid`,`toDid`,`fromPath`,`toPath`,`displayName`,`type`,`fileSize`,`currentSize`,`state`,`timestamp`,`objectJson`,`errType`,`errMsg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferObject value) {
        // Parameter numbers follow the column list above one to one, from 1 for id to 18 for
        // errMsg, so adding or moving a column means changing both the SQL and these indexes.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getReceiverId());
        stmt.bindLong(3, value.getFinishTime());
        // Each nullable string goes through bindNull when null, since bindString does not accept a
        // null value.
        if (value.getFromSid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFromSid());
        }
        if (value.getFromDid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromDid());
        }
        if (value.getToSid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToSid());
        }
        if (value.getToDid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToDid());
        }
        if (value.getFromPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFromPath());
        }
        if (value.getToPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getToPath());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDisplayName());
        }
        stmt.bindLong(11, value.getType());
        stmt.bindLong(12, value.getFileSize());
        stmt.bindLong(13, value.getCurrentSize());
        stmt.bindLong(14, value.getState());
        stmt.bindLong(15, value.getTimestamp());
        if (value.getObjectJson() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getObjectJson());
        }
        stmt.bindLong(17, value.getErrType());
        if (value.getErrMsg() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getErrMsg());
        }
      }
    };
    this.__updateAdapterOfTransferObject = new EntityDeletionOrUpdateAdapter<TransferObject>(db) {
      @Override
      public String createQuery() {
        // All 18 columns are rewritten, id included, and the WHERE clause takes parameter 19, the
        // same id, so the key is set to itself. When no row has that id, nothing changes and no
        // error is raised.
        return "UPDATE OR ABORT `TransferObject` SET `id` = ?,`receiverId` = ?,`finishTime` = ?,`fromSid` = ?,`fromDid` = ?,`toSid` = ?,`toDid` = ?,`fromPath` = ?,`toPath` = ?,`displayName` = ?,`type` = ?,`fileSize` = ?,`currentSize` = ?,`state` = ?,`timestamp` = ?,`objectJson` = ?,`errType` = ?,`errMsg` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferObject value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getReceiverId());
        stmt.bindLong(3, value.getFinishTime());
        if (value.getFromSid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFromSid());
        }
        if (value.getFromDid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromDid());
        }
        if (value.getToSid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToSid());
        }
        if (value.getToDid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToDid());
        }
        if (value.getFromPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFromPath());
        }
        if (value.getToPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getToPath());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDisplayName());
        }
        stmt.bindLong(11, value.getType());
        stmt.bindLong(12, value.getFileSize());
        stmt.bindLong(13, value.getCurrentSize());
        stmt.bindLong(14, value.getState());
        stmt.bindLong(15, value.getTimestamp());
        if (value.getObjectJson() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getObjectJson());
        }
        stmt.bindLong(17, value.getErrType());
        if (value.getErrMsg() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getErrMsg());
        }
        // Binds the WHERE key; it equals parameter 1, otherwise the matched row would be given a
        // different id.
        stmt.bindLong(19, value.getId());
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transferobject";
        return _query;
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM transferobject where id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TransferObject t) {
    // Room rejects this blocking call when it is made inside a suspending transaction, before any
    // work starts.
    db.assertNotSuspendingTransaction();
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls the insert back.
    db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row.
      final long _result = __insertionAdapterOfTransferObject.insertAndReturnId(t);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final TransferObject t) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here; an object whose id
      // matches no row changes nothing and the transaction still commits.
      __updateAdapterOfTransferObject.handle(t);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<TransferObject> queryByRoute(final String lfromSid, final String ltoSid,
      final String fromPath, final String displayName) {
    // Each filter uses '=', so a null argument, bound as NULL below, matches no row in SQL. Rows
    // come newest first, and among equal timestamps the one with the larger currentSize comes
    // first.
    final String _sql = "SELECT * FROM transferobject WHERE fromSid = ? AND toSid = ? AND fromPath = ? AND displayName = ? order by timestamp desc, currentSize desc";
    // Takes a pooled query sized for four arguments; release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (lfromSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lfromSid);
    }
    _argIndex = 2;
    if (ltoSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ltoSid);
    }
    _argIndex = 3;
    if (fromPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fromPath);
    }
    _argIndex = 4;
    if (displayName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, displayName);
    }
    db.assertNotSuspendingTransaction();
    // Runs the query and returns the cursor as is, without copying it and with no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so a missing column throws
      // here rather than on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finishTime");
      final int _cursorIndexOfFromSid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromSid");
      final int _cursorIndexOfFromDid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDid");
      final int _cursorIndexOfToSid = CursorUtil.getColumnIndexOrThrow(_cursor, "toSid");
      final int _cursorIndexOfToDid = CursorUtil.getColumnIndexOrThrow(_cursor, "toDid");
      final int _cursorIndexOfFromPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPath");
      final int _cursorIndexOfToPath = CursorUtil.getColumnIndexOrThrow(_cursor, "toPath");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfObjectJson = CursorUtil.getColumnIndexOrThrow(_cursor, "objectJson");
      final int _cursorIndexOfErrType = CursorUtil.getColumnIndexOrThrow(_cursor, "errType");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      // Sized to the row count up front so the list does not grow while it fills.
      final List<TransferObject> _result = new ArrayList<TransferObject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpFromSid;
        _tmpFromSid = _cursor.getString(_cursorIndexOfFromSid);
        final String _tmpFromDid;
        _tmpFromDid = _cursor.getString(_cursorIndexOfFromDid);
        final String _tmpToSid;
        _tmpToSid = _cursor.getString(_cursorIndexOfToSid);
        final String _tmpToDid;
        _tmpToDid = _cursor.getString(_cursorIndexOfToDid);
        final String _tmpFromPath;
        _tmpFromPath = _cursor.getString(_cursorIndexOfFromPath);
        final String _tmpToPath;
        _tmpToPath = _cursor.getString(_cursorIndexOfToPath);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpObjectJson;
        _tmpObjectJson = _cursor.getString(_cursorIndexOfObjectJson);
        final int _tmpErrType;
        _tmpErrType = _cursor.getInt(_cursorIndexOfErrType);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        final TransferObject _item;
        // The constructor takes 15 fields; id, receiverId and finishTime are not among them and
        // are set on the item right after.
        _item = new TransferObject(_tmpFromSid,_tmpFromDid,_tmpToSid,_tmpToDid,_tmpFromPath,_tmpToPath,_tmpDisplayName,_tmpType,_tmpFileSize,_tmpCurrentSize,_tmpState,_tmpTimestamp,_tmpObjectJson,_tmpErrType,_tmpErrMsg);
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setReceiverId(_cursor.getLong(_cursorIndexOfReceiverId));
        _item.setFinishTime(_cursor.getLong(_cursorIndexOfFinishTime));
        // Rows are appended in cursor order, so the list keeps the ORDER BY of the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen in finally, so a failure
      // during mapping still frees both.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TransferObject> queryByToSidAndState(final String ltoSid, final int state) {
    // Same row mapping as queryByRoute with two filters; a null ltoSid matches nothing, and
    // results come newest first.
    final String _sql = "SELECT * FROM transferobject where toSid = ? AND state = ? order by timestamp desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (ltoSid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ltoSid);
    }
    _argIndex = 2;
    // state is a primitive int, so it is bound as a long with no null branch.
    _statement.bindLong(_argIndex, state);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finishTime");
      final int _cursorIndexOfFromSid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromSid");
      final int _cursorIndexOfFromDid = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDid");
      final int _cursorIndexOfToSid = CursorUtil.getColumnIndexOrThrow(_cursor, "toSid");
      final int _cursorIndexOfToDid = CursorUtil.getColumnIndexOrThrow(_cursor, "toDid");
      final int _cursorIndexOfFromPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fromPath");
      final int _cursorIndexOfToPath = CursorUtil.getColumnIndexOrThrow(_cursor, "toPath");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfObjectJson = CursorUtil.getColumnIndexOrThrow(_cursor, "objectJson");
      final int _cursorIndexOfErrType = CursorUtil.getColumnIndexOrThrow(_cursor, "errType");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final List<TransferObject> _result = new ArrayList<TransferObject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpFromSid;
        _tmpFromSid = _cursor.getString(_cursorIndexOfFromSid);
        final String _tmpFromDid;
        _tmpFromDid = _cursor.getString(_cursorIndexOfFromDid);
        final String _tmpToSid;
        _tmpToSid = _cursor.getString(_cursorIndexOfToSid);
        final String _tmpToDid;
        _tmpToDid = _cursor.getString(_cursorIndexOfToDid);
        final String _tmpFromPath;
        _tmpFromPath = _cursor.getString(_cursorIndexOfFromPath);
        final String _tmpToPath;
        _tmpToPath = _cursor.getString(_cursorIndexOfToPath);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpObjectJson;
        _tmpObjectJson = _cursor.getString(_cursorIndexOfObjectJson);
        final int _tmpErrType;
        _tmpErrType = _cursor.getInt(_cursorIndexOfErrType);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        final TransferObject _item;
        _item = new TransferObject(_tmpFromSid,_tmpFromDid,_tmpToSid,_tmpToDid,_tmpFromPath,_tmpToPath,_tmpDisplayName,_tmpType,_tmpFileSize,_tmpCurrentSize,_tmpState,_tmpTimestamp,_tmpObjectJson,_tmpErrType,_tmpErrMsg);
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setReceiverId(_cursor.getLong(_cursorIndexOfReceiverId));
        _item.setFinishTime(_cursor.getLong(_cursorIndexOfFinishTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the IN list needs one placeholder per id: three ids
    // give "DELETE FROM transferobject where id IN (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM transferobject where id IN (");
    // ids must not be null; an empty list yields "IN ()", which SQLite accepts and which deletes
    // nothing.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call, since the SQL text changes with the list size.
    final SupportSQLiteStatement _stmt = db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null entry is bound as NULL and so deletes nothing; placeholders are filled in list
      // order starting at 1.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only execution runs inside the transaction; if executeUpdateDelete throws, endTransaction
    // rolls back without marking success.
    db.beginTransaction();
    try {
      // The count of deleted rows is not returned to the caller.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
