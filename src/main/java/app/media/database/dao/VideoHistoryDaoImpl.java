/*
 * Implements the history DAO over Room for video_history_info, whose rows store a videoId with
 * playback position, play time and subtitle, mode, decoder and audio-track settings. updateHistory
 * writes entities through an INSERT OR REPLACE adapter, deleteHistory and deleteHistoryByIds
 * remove rows by videoId, and getHistory pages through rows by descending play_time. Each write
 * call is one transaction, so a batch is applied whole or not at all.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoHistoryDaoImpl implements HistoryDao {
  public final RoomDatabase __db;

  /**
   * Binds all eleven columns in declaration order; nullable values (offset, text size, color,
   * mode, decoder type) and null strings become SQL NULL, while current_pos and play_time are
   * always bound as numbers.
   */
  public final EntityInsertionAdapter<VideoHistoryInfo> __insertionAdapterOfVideoHistoryInfo;

  /**
   * Matches on videoId alone; the other fields of the passed object play no part in the delete.
   */
  public final EntityDeletionOrUpdateAdapter<VideoHistoryInfo> __deletionAdapterOfVideoHistoryInfo;

  public VideoHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoHistoryInfo = new EntityInsertionAdapter<VideoHistoryInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `video_history_info` (`videoId`,`current_pos`,`play_time`,`subbtitle_path`,`subbtitle_offset`,`subbtitle_text_size`,`subttitle_color`,`video_mode`,`decoder_type`,`select_subtitle_id_or_path`,`audio_track_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoHistoryInfo value) {
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        stmt.bindLong(2, value.getCurrentPos());
        stmt.bindLong(3, value.getPlayTime());
        if (value.getSubbtitlePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubbtitlePath());
        }
        if (value.getSubbtitleOffset() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSubbtitleOffset());
        }
        if (value.getSubbtitleTextSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSubbtitleTextSize());
        }
        if (value.getSubttitleColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSubttitleColor());
        }
        if (value.getVideoMode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getVideoMode());
        }
        if (value.getDecoderType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getDecoderType());
        }
        if (value.getSelectSubtitleIdOrPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSelectSubtitleIdOrPath());
        }
        if (value.getAudioTrackId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAudioTrackId());
        }
      }
    };
    this.__deletionAdapterOfVideoHistoryInfo = new EntityDeletionOrUpdateAdapter<VideoHistoryInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_history_info` WHERE `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoHistoryInfo value) {
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VIDEO_HISTORY_INFO";
        return _query;
      }
    };
  }

  @Override
  public void deleteHistory(VideoHistoryInfo... infos) {
    __db.assertNotSuspendingTransaction();
    // With no entities the loop does nothing and an empty transaction simply commits.
    __db.beginTransaction();
    try {
      // handleMultiple runs the bound DELETE once per entity inside the surrounding transaction,
      // so a failure part-way rolls back the deletes already done.
      __deletionAdapterOfVideoHistoryInfo.handleMultiple(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateHistory(VideoHistoryInfo... infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's OR REPLACE makes this an upsert: a row clashing on a unique key is deleted
      // and reinserted from the passed object, so fields left null in it become NULL in the table
      // rather than keeping their old values.
      __insertionAdapterOfVideoHistoryInfo.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public 		List<VideoHistoryInfo> getHistory(int limit, int page) {
    // page is bound directly as OFFSET, so it counts rows to skip, not pages: limit 20 with page
    // 40 returns rows 41 to 60 in descending play_time order, while page 2 skips only two rows.
    // Order among equal play_time values is not fixed, and SQLite treats a negative LIMIT as no
    // limit.
    final String _sql = "SELECT * FROM video_history_info ORDER BY play_time DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit binds first and page second, matching the order of the two ? marks in the query.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, page);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once before the loop; a renamed or missing column throws.
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "current_pos");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfSubbtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_path");
      final int _cursorIndexOfSubbtitleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_offset");
      final int _cursorIndexOfSubbtitleTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_size");
      final int _cursorIndexOfSubttitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subttitle_color");
      final int _cursorIndexOfVideoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mode");
      final int _cursorIndexOfDecoderType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoder_type");
      final int _cursorIndexOfSelectSubtitleIdOrPath = CursorUtil.getColumnIndexOrThrow(_cursor, "select_subtitle_id_or_path");
      final int _cursorIndexOfAudioTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track_id");
      final List<VideoHistoryInfo> _result = new ArrayList<VideoHistoryInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpCurrentPos;
        _tmpCurrentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        final long _tmpPlayTime;
        _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
        final String _tmpSubbtitlePath;
        _tmpSubbtitlePath = _cursor.getString(_cursorIndexOfSubbtitlePath);
        final Long _tmpSubbtitleOffset;
        // Nullable numeric columns are checked with isNull first because Cursor's getLong and
        // getInt return primitives and cannot report NULL.
        if (_cursor.isNull(_cursorIndexOfSubbtitleOffset)) {
          _tmpSubbtitleOffset = null;
        } else {
          _tmpSubbtitleOffset = _cursor.getLong(_cursorIndexOfSubbtitleOffset);
        }
        final Integer _tmpSubbtitleTextSize;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextSize)) {
          _tmpSubbtitleTextSize = null;
        } else {
          _tmpSubbtitleTextSize = _cursor.getInt(_cursorIndexOfSubbtitleTextSize);
        }
        final Integer _tmpSubttitleColor;
        if (_cursor.isNull(_cursorIndexOfSubttitleColor)) {
          _tmpSubttitleColor = null;
        } else {
          _tmpSubttitleColor = _cursor.getInt(_cursorIndexOfSubttitleColor);
        }
        final Integer _tmpVideoMode;
        if (_cursor.isNull(_cursorIndexOfVideoMode)) {
          _tmpVideoMode = null;
        } else {
          _tmpVideoMode = _cursor.getInt(_cursorIndexOfVideoMode);
        }
        final Integer _tmpDecoderType;
        if (_cursor.isNull(_cursorIndexOfDecoderType)) {
          _tmpDecoderType = null;
        } else {
          _tmpDecoderType = _cursor.getInt(_cursorIndexOfDecoderType);
        }
        final String _tmpSelectSubtitleIdOrPath;
        _tmpSelectSubtitleIdOrPath = _cursor.getString(_cursorIndexOfSelectSubtitleIdOrPath);
        final String _tmpAudioTrackId;
        _tmpAudioTrackId = _cursor.getString(_cursorIndexOfAudioTrackId);
        // The constructor takes all eleven values in column order; nothing is set afterwards.
        final VideoHistoryInfo _item = new VideoHistoryInfo(_tmpVideoId,_tmpCurrentPos,_tmpPlayTime,_tmpSubbtitlePath,_tmpSubbtitleOffset,_tmpSubbtitleTextSize,_tmpSubttitleColor,_tmpVideoMode,_tmpDecoderType,_tmpSelectSubtitleIdOrPath,_tmpAudioTrackId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a column is missing or mapping throws, returning the cursor and the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteHistoryByIds(String... ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder per id, e.g. ids ("v1", "v2") give "IN (?,?)" with "v1" at index 1 and "v2"
    // at 2.
    _stringBuilder.append("Delete FROM video_history_info WHERE videoId IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id binds NULL, which IN never matches, so it deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows actually deleted, not the number of ids: ("a", "a", "b") with
      // only "a" stored yields 1, since duplicates and absent ids add nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If execution throws, endTransaction runs without the success mark, the delete is rolled
      // back and the exception propagates instead of a count.
      __db.endTransaction();
    }
  }
}
