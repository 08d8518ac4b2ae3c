/*
 * Stores and reads video playlists and the links between playlists and videos, using three tables:
 * video_play_list, playlist_video_cross_ref and, for joined reads, video_info. The constructor
 * builds the insert and update adapters once over the shared RoomDatabase, and every write method
 * reuses them inside its own transaction, so a failing row rolls back the whole call. Each read
 * method follows the same path: acquire a RoomSQLiteQuery, bind the arguments, run it through
 * DBUtil.query, look up the column indexes by name, map each row into entity objects, and then
 * close the cursor and release the query in a finally block. Every public method first calls
 * assertNotSuspendingTransaction, so these blocking calls are refused inside a suspending Room
 * transaction.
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

import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef;
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo;
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfoAndPlayListCrossRef;
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlaylistDaoImpl implements PlaylistDao {
  /**
   * The database that every adapter is bound to and every method runs its transactions and queries
   * against.
   */
  public final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so inserting a playlist row that breaks a unique or primary key
   * constraint throws instead of overwriting the stored row.
   */
  public final EntityInsertionAdapter<VideoPlaylist> __insertionAdapterOfVideoPlaylist;

  /**
   * Uses INSERT OR REPLACE, so a cross-ref row that conflicts on a key is deleted and written
   * again; re-adding a link therefore overwrites its addDate and playOrder instead of failing.
   */
  public final EntityInsertionAdapter<PlaylistVideoCrossRef> __insertionAdapterOfPlaylistVideoCrossRef;

  /**
   * Holds an UPDATE statement, not a DELETE. It rewrites all seven playlist columns of the row
   * whose id matches the entity's id, and binds eight parameters, where the eighth repeats the id
   * for the WHERE clause.
   */
  public final EntityDeletionOrUpdateAdapter<VideoPlaylist> __deletionAdapterOfVideoPlaylist;



  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoPlaylist = new EntityInsertionAdapter<VideoPlaylist>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `video_play_list` (`id`,`name`,`cover`,`dateAdd`,`sortType`,`is_desc`,`last_play_video_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoPlaylist entity) {
        // Null strings are bound as SQL NULL, because Android's bindString does not accept a null
        // value; the same pattern is used for every nullable text column below.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getCover() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCover());
        }
        statement.bindLong(4, entity.getDateAdd());
        statement.bindLong(5, entity.getSortType());
        // The boolean is stored as an integer, 1 for true and 0 for false, and the read methods
        // turn it back with a != 0 test.
        final int _tmp = entity.isDesc() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getLastPlayVideoId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastPlayVideoId());
        }
      }
    };
    this.__insertionAdapterOfPlaylistVideoCrossRef = new EntityInsertionAdapter<PlaylistVideoCrossRef>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `playlist_video_cross_ref` (`playlistId`,`videoId`,`addDate`,`playOrder`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PlaylistVideoCrossRef entity) {
        if (entity.getPlaylistId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPlaylistId());
        }
        if (entity.getVideoId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVideoId());
        }
        statement.bindLong(3, entity.getAddDate());
        statement.bindLong(4, entity.getPlayOrder());
      }
    };
    this.__deletionAdapterOfVideoPlaylist = new EntityDeletionOrUpdateAdapter<VideoPlaylist>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and used in WHERE with the same value, so the row keeps its id. A
        // playlist whose id is not in the table matches zero rows, and nothing is written and
        // nothing is thrown.
        return "UPDATE OR ABORT `video_play_list` SET `id` = ?,`name` = ?,`cover` = ?,`dateAdd` = ?,`sortType` = ?,`is_desc` = ?,`last_play_video_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, VideoPlaylist entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getCover() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCover());
        }
        statement.bindLong(4, entity.getDateAdd());
        statement.bindLong(5, entity.getSortType());
        final int _tmp = entity.isDesc() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getLastPlayVideoId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastPlayVideoId());
        }
        // Parameter 8 feeds the WHERE clause; a null id binds NULL there, and id = NULL never
        // matches, so the update then changes nothing.
        if (entity.getId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getId());
        }
      }
    };
    // These shared statements are created but never kept or used by this DAO.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE video_play_list SET name = ? WHERE id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_play_list WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void addPlaylistRefs(PlaylistVideoCrossRef... crossRefs) {
    // Checks that this blocking call is not made inside a suspending Room transaction, before any
    // work starts.
    __db.assertNotSuspendingTransaction();
    // Wraps the whole varargs array in one transaction, so either every cross ref is written or,
    // if one insert throws, none of them are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylistVideoCrossRef.insert(crossRefs);
      // Marks the transaction for commit only once every insert has returned; an exception skips
      // this line, and endTransaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction always ends: it commits if it was marked successful and
      // rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void addPlaylist(VideoPlaylist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint conflict aborts here and the exception propagates, so the transaction is
      // rolled back and no playlist row is added.
      __insertionAdapterOfVideoPlaylist.insert(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VideoPlaylist getPlaylist(String id) {
    // Returns the first matching playlist or null. A null id binds NULL, and id = NULL is never
    // true in SQL, so passing null always yields null.
    final String _sql = "SELECT * FROM video_play_list where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if the result set lacks a column, so a table that is missing
      // a column fails here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
      final int _cursorIndexOfSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "sortType");
      final int _cursorIndexOfIsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "is_desc");
      final int _cursorIndexOfLastPlayVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_video_id");
      final VideoPlaylist _result;
      // moveToFirst returns false on an empty result, which leads to the null result below; any
      // further matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new VideoPlaylist();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.setCover(_tmpCover);
        final long _tmpDateAdd;
        _tmpDateAdd = _cursor.getLong(_cursorIndexOfDateAdd);
        _result.setDateAdd(_tmpDateAdd);
        final int _tmpSortType;
        _tmpSortType = _cursor.getInt(_cursorIndexOfSortType);
        _result.setSortType(_tmpSortType);
        final boolean _tmpIsDesc;
        final int _tmp;
        // is_desc is read as an integer and any non-zero value maps to true, for example 1 gives
        // true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsDesc);
        _tmpIsDesc = _tmp != 0;
        _result.setDesc(_tmpIsDesc);
        final String _tmpLastPlayVideoId;
        _tmpLastPlayVideoId = _cursor.getString(_cursorIndexOfLastPlayVideoId);
        _result.setLastPlayVideoId(_tmpLastPlayVideoId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the RoomSQLiteQuery to
      // Room's pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updatePlaylist(VideoPlaylist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE statement built in the constructor for this one playlist, all in
      // one transaction.
      __deletionAdapterOfVideoPlaylist.handle(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoInfoAndPlayListCrossRef> getPlaylistVideoInfos(String playlistId) {
    // The INNER JOIN yields one row per cross ref of the playlist that has a matching video_info
    // row, so links to videos with no video_info row are left out. There is no ORDER BY, so rows
    // are not sorted by playOrder.
    final String _sql = "SELECT * FROM video_info\n"
            + "            INNER JOIN playlist_video_cross_ref \n"
            + "            ON video_info.id=playlist_video_cross_ref.videoId \n"
            + "            WHERE playlist_video_cross_ref.playlistId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
      final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder");
      final int _cursorIndexOfDateModify = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modify");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfRotationDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation_degrees");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfIsExternalSd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_external_sd");
      final int _cursorIndexOfIsEncrpypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrpypted");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final int _cursorIndexOfIsLoadDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_detail");
      final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
      final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
      final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // The cross-ref columns come from the same joined row, so each result item pairs one video
      // with its link data for this playlist.
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
      final int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
      // The list is pre-sized to the cursor's row count; a playlist with no joined rows returns an
      // empty list, not null.
      final List<VideoInfoAndPlayListCrossRef> _result = new ArrayList<VideoInfoAndPlayListCrossRef>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VideoInfoAndPlayListCrossRef _item;
        final VideoInfo _tmpVideoInfo;
        // The VideoInfo is built unless all 21 of its columns, including path, are NULL in this
        // row; only in that all-NULL case is the embedded video set to null.
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfDurationTime) && _cursor.isNull(_cursorIndexOfParentFolder) && _cursor.isNull(_cursorIndexOfDateModify) && _cursor.isNull(_cursorIndexOfResolution) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight) && _cursor.isNull(_cursorIndexOfRotationDegrees) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfIsExternalSd) && _cursor.isNull(_cursorIndexOfIsEncrpypted) && _cursor.isNull(_cursorIndexOfIsNew) && _cursor.isNull(_cursorIndexOfIsLoadDetail) && _cursor.isNull(_cursorIndexOfAudioPath) && _cursor.isNull(_cursorIndexOfThumbnailPath) && _cursor.isNull(_cursorIndexOfExt) && _cursor.isNull(_cursorIndexOfIsHidden) && _cursor.isNull(_cursorIndexOfPath))) {
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpMediaId;
          _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
          final long _tmpDuration_time;
          _tmpDuration_time = _cursor.getLong(_cursorIndexOfDurationTime);
          final String _tmpParentFolder;
          _tmpParentFolder = _cursor.getString(_cursorIndexOfParentFolder);
          final long _tmpDateModify;
          _tmpDateModify = _cursor.getLong(_cursorIndexOfDateModify);
          final String _tmpResolution;
          _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          final int _tmpRotation_degrees;
          _tmpRotation_degrees = _cursor.getInt(_cursorIndexOfRotationDegrees);
          final long _tmpSize;
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
          final String _tmpMime_type;
          _tmpMime_type = _cursor.getString(_cursorIndexOfMimeType);
          final boolean _tmpIs_external_sd;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsExternalSd);
          _tmpIs_external_sd = _tmp != 0;
          final Boolean _tmpIs_encrpypted;
          final Integer _tmp_1;
          // is_encrpypted is the only flag kept as a nullable Boolean: NULL maps to null, 0 to
          // false and any other value to true, whereas the primitive flags cannot hold NULL.
          if (_cursor.isNull(_cursorIndexOfIsEncrpypted)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsEncrpypted);
          }
          _tmpIs_encrpypted = _tmp_1 == null ? null : _tmp_1 != 0;
          final boolean _tmpIs_new;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsNew);
          _tmpIs_new = _tmp_2 != 0;
          final boolean _tmpIs_load_detail;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsLoadDetail);
          _tmpIs_load_detail = _tmp_3 != 0;
          final String _tmpAudio_path;
          _tmpAudio_path = _cursor.getString(_cursorIndexOfAudioPath);
          final String _tmpThumbnail_path;
          _tmpThumbnail_path = _cursor.getString(_cursorIndexOfThumbnailPath);
          final String _tmpExt;
          _tmpExt = _cursor.getString(_cursorIndexOfExt);
          final int _tmpIs_hidden;
          // is_hidden is passed on as a raw int, not turned into a boolean like the other flags.
          _tmpIs_hidden = _cursor.getInt(_cursorIndexOfIsHidden);
          // The constructor takes 20 values; path is not one of them, so it is read separately and
          // applied through setPath afterwards.
          _tmpVideoInfo = new VideoInfo(_tmpId,_tmpMediaId,_tmpDuration_time,_tmpParentFolder,_tmpDateModify,_tmpResolution,_tmpTitle,_tmpWidth,_tmpHeight,_tmpRotation_degrees,_tmpSize,_tmpMime_type,_tmpIs_external_sd,_tmpIs_encrpypted,_tmpIs_new,_tmpIs_load_detail,_tmpAudio_path,_tmpThumbnail_path,_tmpExt,_tmpIs_hidden);
          final String _tmpPath;
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
          _tmpVideoInfo.setPath(_tmpPath);
        }  else  {
          _tmpVideoInfo = null;
        }
        final PlaylistVideoCrossRef _tmpCurPlayItem;
        // The cross-ref part is null only when all four of its columns are NULL; otherwise it is
        // rebuilt from playlistId, videoId, addDate and playOrder.
        if (!(_cursor.isNull(_cursorIndexOfPlaylistId) && _cursor.isNull(_cursorIndexOfVideoId) && _cursor.isNull(_cursorIndexOfAddDate) && _cursor.isNull(_cursorIndexOfPlayOrder))) {
          final String _tmpPlaylistId;
          _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
          final String _tmpVideoId;
          _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
          final long _tmpAddDate;
          _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
          final int _tmpPlayOrder;
          _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
          _tmpCurPlayItem = new PlaylistVideoCrossRef(_tmpPlaylistId,_tmpVideoId,_tmpAddDate,_tmpPlayOrder);
        }  else  {
          _tmpCurPlayItem = null;
        }
        // Either half of the pair may be null under the all-NULL rules above, so callers should
        // check both.
        _item = new VideoInfoAndPlayListCrossRef(_tmpVideoInfo,_tmpCurPlayItem);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void addPlaylists(VideoPlaylist... playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoPlaylist.handleMultiple(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoPlaylist> getAllPlaylists() {
    // Reads every playlist with no arguments and no ORDER BY, mapping columns the same way as
    // getPlaylist; an empty table gives an empty list.
    final String _sql = "SELECT * FROM video_play_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
      final int _cursorIndexOfSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "sortType");
      final int _cursorIndexOfIsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "is_desc");
      final int _cursorIndexOfLastPlayVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_video_id");
      // The list is pre-sized to the row count, and each row adds one new VideoPlaylist filled
      // through its setters.
      final List<VideoPlaylist> _result = new ArrayList<VideoPlaylist>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VideoPlaylist _item;
        _item = new VideoPlaylist();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final long _tmpDateAdd;
        _tmpDateAdd = _cursor.getLong(_cursorIndexOfDateAdd);
        _item.setDateAdd(_tmpDateAdd);
        final int _tmpSortType;
        _tmpSortType = _cursor.getInt(_cursorIndexOfSortType);
        _item.setSortType(_tmpSortType);
        final boolean _tmpIsDesc;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDesc);
        _tmpIsDesc = _tmp != 0;
        _item.setDesc(_tmpIsDesc);
        final String _tmpLastPlayVideoId;
        _tmpLastPlayVideoId = _cursor.getString(_cursorIndexOfLastPlayVideoId);
        _item.setLastPlayVideoId(_tmpLastPlayVideoId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlaylistVideoCrossRef> getPlaylistRefs(String playlistId) {
    // Returns every link row of one playlist in unspecified order; a null playlistId binds NULL
    // and so gives an empty list.
    final String _sql = "SELECT * FROM playlist_video_cross_ref where playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
      final int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
      final List<PlaylistVideoCrossRef> _result = new ArrayList<PlaylistVideoCrossRef>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PlaylistVideoCrossRef _item;
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpAddDate;
        _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
        final int _tmpPlayOrder;
        _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
        // Each link is built through its four-value constructor, unlike VideoPlaylist, which is
        // filled by setters.
        _item = new PlaylistVideoCrossRef(_tmpPlaylistId,_tmpVideoId,_tmpAddDate,_tmpPlayOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void removePlaylistRef(String playlistId, String videoId) {
    __db.assertNotSuspendingTransaction();
    // Compiles a new statement on each call rather than a shared one. Both ids are bound with
    // bindString directly, so both must be non-null, since Android's bindString throws on null.
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM playlist_video_cross_ref where playlistId = ? AND videoId = ?");
    _stmt.bindString(1, playlistId);
    _stmt.bindString(2, videoId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored, so removing a link that does not exist completes
      // quietly.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is closed after the transaction ends; an IOException from close is ignored,
      // so it cannot hide the outcome of the delete.
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public PlaylistVideoCrossRef getPlaylistRef(String playlistId, String videoId) {
    // Looks up one link by playlist and video; if several rows match, only the first is returned,
    // and null is returned when none match.
    final String _sql = "SELECT * FROM playlist_video_cross_ref where playlistId = ? AND videoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlistId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlistId);
    }
    // The second argument goes to index 2, in the same order as the placeholders in the SQL text.
    _argIndex = 2;
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
      final int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
      final PlaylistVideoCrossRef _result;
      // An empty result, including one caused by binding a null id, which never matches, leads to
      // the null result below.
      if (_cursor.moveToFirst()) {
        final String _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpAddDate;
        _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
        final int _tmpPlayOrder;
        _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
        _result = new PlaylistVideoCrossRef(_tmpPlaylistId,_tmpVideoId,_tmpAddDate,_tmpPlayOrder);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
