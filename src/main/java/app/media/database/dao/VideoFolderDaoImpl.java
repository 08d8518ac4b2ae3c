/*
 * Implements the folder DAO over Room for video_folder_info, whose rows carry an id, a video_count
 * and a path. getAll and getFolderInfoByPath map rows into VideoFolderInfo objects, building each
 * from id and count and then setting its path; add and delete write one entity through a stored
 * adapter, each inside its own transaction.
 */
package app.media.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoFolderDaoImpl implements VideoFolderDao {
  public final RoomDatabase __db;

  /**
   * INSERT OR REPLACE: adding a folder whose key clashes with an existing row replaces that row
   * whole, path included.
   */
  public final EntityInsertionAdapter<VideoFolderInfo> __insertionAdapterOfVideoFolderInfo;

  /**
   * Deletes by id only; count and path of the passed object are ignored, and a null id binds NULL,
   * which `id = ?` never matches, so nothing is deleted.
   */
  public final EntityDeletionOrUpdateAdapter<VideoFolderInfo> __deletionAdapterOfVideoFolderInfo;

  public VideoFolderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoFolderInfo = new EntityInsertionAdapter<VideoFolderInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `video_folder_info` (`id`,`video_count`,`path`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoFolderInfo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getVideoCount());
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
      }
    };
    this.__deletionAdapterOfVideoFolderInfo = new EntityDeletionOrUpdateAdapter<VideoFolderInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_folder_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoFolderInfo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<VideoFolderInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_folder_info` SET `id` = ?,`video_count` = ?,`path` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoFolderInfo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getVideoCount());
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_folder_info";
        return _query;
      }
    };
  }

  @Override
  public List<VideoFolderInfo> getAll() {
    final String _sql = "SELECT * FROM video_folder_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name, so the mapping does not depend on the table's column order;
      // a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // The list is presized from the cursor's row count; an empty table gives an empty list.
      final List<VideoFolderInfo> _result = new ArrayList<VideoFolderInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpVideoCount;
        _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
        // The constructor takes only id and count, so the path has to be set afterwards or the
        // object would be returned without it.
        final VideoFolderInfo _item = new VideoFolderInfo(_tmpId,_tmpVideoCount);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
  /**
   * The insert runs in its own transaction; if it throws, endTransaction runs without the success
   * mark and the write is rolled back.
   */
  public void add(VideoFolderInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoFolderInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void delete(VideoFolderInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() runs the DELETE bound from info; the row count it reports is discarded here.
      __deletionAdapterOfVideoFolderInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The caller passes the path lowercased; stored paths keep their case.
   */
  @Override
  public VideoFolderInfo getFolderInfoByPath(String path) {
    // Only the stored side is lowercased by lower(path): a stored "/Storage/Movies" matches the
    // argument "/storage/movies" but not "/Storage/Movies". A null path binds NULL, which never
    // compares equal, so the result is null.
    final String _sql = "SELECT * FROM video_folder_info WHERE lower(path) = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (path == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final VideoFolderInfo _result;
      // Only the first matching row is used; with no ORDER BY, which of several matches comes
      // first is not fixed. No match gives null.
      if (_cursor.moveToFirst()) {
        _result = new VideoFolderInfo(_cursor.getString(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfVideoCount));
        _result.setPath(_cursor.getString(_cursorIndexOfPath));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
