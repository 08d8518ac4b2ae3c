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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for video_info, keyed by id; written in the form of the other DAOs of this package.
 */
public final class VideoInfoDaoImpl implements VideoInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<VideoInfo> __insertionAdapterOfVideoInfo;

  public final EntityDeletionOrUpdateAdapter<VideoInfo> __deletionAdapterOfVideoInfo;

  public final EntityDeletionOrUpdateAdapter<VideoInfo> __updateAdapterOfVideoInfo;

  public final SharedSQLiteStatement __preparedStmtOfUpdateVideoPath;

  public final SharedSQLiteStatement __preparedStmtOfInsertVideo;

  public final SharedSQLiteStatement __preparedStmtOfUpdateVideoExt;

  public final SharedSQLiteStatement __preparedStmtOfUpdateVideoDuration;

  public VideoInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoInfo = new EntityInsertionAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `video_info` (`id`,`media_id`,`duration_time`,`parent_folder`,`date_modify`,`resolution`,`title`,`width`,`height`,`rotation_degrees`,`size`,`mime_type`,`is_external_sd`,`is_encrpypted`,`is_new`,`is_load_detail`,`audio_path`,`thumbnail_path`,`ext`,`is_hidden`,`path`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
        __bindVideoInfo(stmt, value);
      }
    };
    this.__deletionAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
        __bindString(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_info` SET `id` = ?,`media_id` = ?,`duration_time` = ?,`parent_folder` = ?,`date_modify` = ?,`resolution` = ?,`title` = ?,`width` = ?,`height` = ?,`rotation_degrees` = ?,`size` = ?,`mime_type` = ?,`is_external_sd` = ?,`is_encrpypted` = ?,`is_new` = ?,`is_load_detail` = ?,`audio_path` = ?,`thumbnail_path` = ?,`ext` = ?,`is_hidden` = ?,`path` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
        __bindVideoInfo(stmt, value);
        __bindString(stmt, 22, value.getId());
      }
    };
    this.__preparedStmtOfUpdateVideoPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE video_info SET media_id = ? WHERE lower(path) = lower(?)";
      }
    };
    this.__preparedStmtOfInsertVideo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE video_info SET path = ?, title = ?, parent_folder = ? WHERE media_id = ?";
      }
    };
    this.__preparedStmtOfUpdateVideoExt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE video_info SET ext = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfUpdateVideoDuration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE video_info SET duration_time = ? WHERE id = ?";
      }
    };
  }

  private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds the 21 columns in the order of the insert column list; booleans are stored as 0 or 1.
   */
  private static void __bindVideoInfo(SupportSQLiteStatement stmt, VideoInfo value) {
    __bindString(stmt, 1, value.getId());
    __bindString(stmt, 2, value.getMediaId());
    stmt.bindLong(3, value.getDurationTime());
    __bindString(stmt, 4, value.getParentFolder());
    stmt.bindLong(5, value.getDateModify());
    __bindString(stmt, 6, value.getResolution());
    __bindString(stmt, 7, value.getTitle());
    stmt.bindLong(8, value.getWidth());
    stmt.bindLong(9, value.getHeight());
    stmt.bindLong(10, value.getRotationDegrees());
    stmt.bindLong(11, value.getSize());
    __bindString(stmt, 12, value.getMimeType());
    stmt.bindLong(13, value.isExternalSD() ? 1 : 0);
    final Boolean _encrypted = value.isEncrpypted();
    if (_encrypted == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindLong(14, _encrypted ? 1 : 0);
    }
    stmt.bindLong(15, value.isNew() ? 1 : 0);
    stmt.bindLong(16, value.isLoadDetail() ? 1 : 0);
    __bindString(stmt, 17, value.getAudioPath());
    __bindString(stmt, 18, value.getThumbnailPath());
    __bindString(stmt, 19, value.getExt());
    stmt.bindLong(20, value.isHidden());
    __bindString(stmt, 21, value.getPath());
  }

  /**
   * Reads one row of a SELECT * on video_info; is_encrpypted keeps NULL as null.
   */
  private static VideoInfo __entityCursorConverter_VideoInfo(Cursor _cursor) {
    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _encrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrpypted");
    final VideoInfo _item = new VideoInfo(_cursor.getString(_id),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "media_id")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "date_modify")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "resolution")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "width")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "height")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "rotation_degrees")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "size")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_external_sd")) != 0,
        _cursor.isNull(_encrypted) ? null : _cursor.getInt(_encrypted) != 0,
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_new")) != 0,
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_detail")) != 0,
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "ext")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden")));
    _item.setPath(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path")));
    return _item;
  }

  private List<VideoInfo> __queryList(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<VideoInfo> _result = new ArrayList<VideoInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_VideoInfo(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private VideoInfo __queryFirst(RoomSQLiteQuery _statement) {
    final List<VideoInfo> _list = __queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  private int __executeUpdate(SharedSQLiteStatement _shared, String... _args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = _shared.acquire();
    for (int _i = 0; _i < _args.length; _i++) {
      __bindString(_stmt, _i + 1, _args[_i]);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  public List<VideoInfo> getAllVideos() {
    return __queryList(RoomSQLiteQuery.acquire("SELECT * FROM video_info", 0));
  }

  @Override
  public int insertVideos(VideoInfo... videoInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = __insertionAdapterOfVideoInfo.insertAndReturnIdsList(videoInfo).size();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  private List<VideoInfo> __queryVideos(boolean _collectionOnly, List<Integer> isHidden, int hiddenFlag, List<String> parentFolder, String sortKey, int sortOrder) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM video_info WHERE is_hidden IN (");
    StringUtil.appendPlaceholders(_stringBuilder, isHidden.size());
    _stringBuilder.append(") AND (? = 1 OR lower(parent_folder) IN (");
    StringUtil.appendPlaceholders(_stringBuilder, parentFolder.size());
    _stringBuilder.append("))");
    if (_collectionOnly) {
      _stringBuilder.append(" AND id IN (SELECT videoId FROM playlist_video_cross_ref WHERE playlistId = 'collection_palylist_id')");
    }
    _stringBuilder.append(" ORDER BY CASE ? WHEN 'size' THEN size WHEN 'title' THEN title WHEN 'duration_time' THEN duration_time ELSE date_modify END LIMIT ?");
    final int _argCount = isHidden.size() + parentFolder.size() + 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    int _argIndex = 1;
    for (Integer _item : isHidden) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _statement.bindLong(_argIndex++, hiddenFlag);
    for (String _item : parentFolder) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    if (sortKey == null) {
      _statement.bindNull(_argIndex++);
    } else {
      _statement.bindString(_argIndex++, sortKey);
    }
    _statement.bindLong(_argIndex, sortOrder);
    return __queryList(_statement);
  }

  @Override
  public List<VideoInfo> queryVideosFiltered(List<Integer> isHidden, int hiddenFlag, List<String> parentFolder, String sortKey, int sortOrder) {
    return __queryVideos(true, isHidden, hiddenFlag, parentFolder, sortKey, sortOrder);
  }

  @Override
  public List<VideoInfo> queryVideos(List<Integer> isHidden, int hiddenFlag, List<String> parentFolder, String sortKey, int sortOrder) {
    return __queryVideos(false, isHidden, hiddenFlag, parentFolder, sortKey, sortOrder);
  }

  @Override
  public void updateVideos(VideoInfo... videoInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoInfo.handleMultiple(videoInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveVideos(VideoInfo... videoInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVideoInfo.handleMultiple(videoInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VideoInfo getVideoByPath(String path) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_info WHERE lower(path) = lower(?) LIMIT 1", 1);
    __bindString(_statement, 1, path);
    return __queryFirst(_statement);
  }

  @Override
  public List<String> getMediaIdsByPath(String... paths) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT path FROM video_info WHERE lower(path) IN (");
    for (int _i = 0; _i < paths.length; _i++) {
      _stringBuilder.append(_i == 0 ? "lower(?)" : ",lower(?)");
    }
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), paths.length);
    for (int _i = 0; _i < paths.length; _i++) {
      __bindString(_statement, _i + 1, paths[_i]);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateVideoPath(String mediaId, String path) {
    __executeUpdate(__preparedStmtOfUpdateVideoPath, mediaId, path);
  }

  @Override
  public int insertVideo(String mediaId, String path, String title, String parentFolder) {
    return __executeUpdate(__preparedStmtOfInsertVideo, path, title, parentFolder, mediaId);
  }

  @Override
  public int updateVideoExt(String id, String ext) {
    return __executeUpdate(__preparedStmtOfUpdateVideoExt, ext, id);
  }

  @Override
  public List<VideoInfo> getVideosByIds(String... ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM video_info WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), ids.length);
    for (int _i = 0; _i < ids.length; _i++) {
      __bindString(_statement, _i + 1, ids[_i]);
    }
    return __queryList(_statement);
  }

  @Override
  public List<VideoInfo> searchVideos(String keyword, int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_info WHERE title LIKE ? LIMIT ?", 2);
    __bindString(_statement, 1, keyword);
    _statement.bindLong(2, limit);
    return __queryList(_statement);
  }

  @Override
  public VideoInfo getVideoById(String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_info WHERE id = ?", 1);
    __bindString(_statement, 1, id);
    return __queryFirst(_statement);
  }

  @Override
  public int updateVideoDuration(String videoId, long duration) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoDuration.acquire();
    _stmt.bindLong(1, duration);
    __bindString(_stmt, 2, videoId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVideoDuration.release(_stmt);
    }
  }
}
