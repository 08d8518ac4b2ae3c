/*
 * Backs a Room database of six tables: video metadata, saved playback state per video, collection
 * entries, folder counts, playlists, and a playlist-to-video join table. Room calls
 * createOpenHelper to get a SQLite helper whose delegate creates, drops, opens and validates the
 * schema, and calls createInvalidationTracker to learn which tables to watch for change
 * notifications. Once the database is open, callers reach data through the five DAO accessors.
 * Each accessor builds its DAO lazily, bound to this database, and caches it in a volatile field.
 * clearAllTables empties every table in one transaction and then compacts the file.
 */
package com.elvino.transfer.feature.mediadata.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.media.database.dao.CollectionDao;
import app.media.database.dao.HistoryDao;
import app.media.database.dao.PlaylistDao;
import app.media.database.dao.PlaylistDaoImpl;
import app.media.database.dao.VideoCollectionDaoImpl;
import app.media.database.dao.VideoFolderDao;
import app.media.database.dao.VideoFolderDaoImpl;
import app.media.database.dao.VideoHistoryDaoImpl;
import app.media.database.dao.VideoInfoDao;
import app.media.database.dao.VideoInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database handed back by Room; the superclass supplies the transaction, open-helper and
 * callback plumbing used below, such as mCallbacks, mDatabase, beginTransaction and getOpenHelper.
 */
public final class MediaDatabase_Impl extends MediaDatabase {
  /**
   * Each cached DAO field starts null and is set at most once by its accessor; volatile lets
   * threads that read the field outside the lock see a fully constructed DAO.
   */
  public volatile VideoInfoDao _videoInfoDao;

  public volatile HistoryDao _historyVideoInfoDao;

  public volatile CollectionDao _collectionVideoInfoDao;

  public volatile VideoFolderDao _videoFolderInfoDao;

  public volatile PlaylistDao _videoPlaylistDao;

  /**
   * Builds the helper Room opens the file through; no connection is made here, only when the
   * helper's database is first requested.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is the schema version. RoomOpenHelper compares it with the file's stored version
    // to choose between create, migrate or destructive recreate. It also checks the hash stored in
    // room_master_table against the two hash strings passed after this delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must match the validation map below: every INTEGER NOT NULL column has
        // notNull true there, while is_encrpypted, declared without NOT NULL, has notNull false;
        // any drift between the two makes onValidateSchema report a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_info` (`id` TEXT NOT NULL, `media_id` TEXT, `duration_time` INTEGER NOT NULL, `parent_folder` TEXT, `date_modify` INTEGER NOT NULL, `resolution` TEXT, `title` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotation_degrees` INTEGER NOT NULL, `size` INTEGER NOT NULL, `mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, `is_encrpypted` INTEGER, `is_new` INTEGER NOT NULL, `is_load_detail` INTEGER NOT NULL, `audio_path` TEXT, `thumbnail_path` TEXT, `ext` TEXT, `is_hidden` INTEGER NOT NULL, `path` TEXT, PRIMARY KEY(`id`))");
        // Indexes on path and parent_folder let lookups by file path or containing folder avoid a
        // full table scan; their names are also checked during validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_info_path` ON `video_info` (`path`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_info_parent_folder` ON `video_info` (`parent_folder`)");
        // Keyed by videoId alone, so each video holds at most one playback-state row; inserting a
        // second row with the same id conflicts with the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_history_info` (`videoId` TEXT NOT NULL, `current_pos` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER, `subbtitle_text_size` INTEGER, `subttitle_color` INTEGER, `video_mode` INTEGER, `decoder_type` INTEGER, `select_subtitle_id_or_path` TEXT, `audio_track_id` TEXT, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_collection_info` (`videoId` TEXT NOT NULL, `collection_time` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_folder_info` (`id` TEXT NOT NULL, `video_count` INTEGER NOT NULL, `path` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_play_list` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `cover` TEXT NOT NULL, `dateAdd` INTEGER NOT NULL, `sortType` INTEGER NOT NULL, `is_desc` INTEGER NOT NULL, `last_play_video_id` TEXT, PRIMARY KEY(`id`))");
        // The composite key (playlistId, videoId) lets a video appear once per playlist. Both
        // foreign keys cascade on delete, so removing a playlist or a video_info row removes its
        // join rows, but only while foreign_keys is switched on in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, `playOrder` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `videoId`), FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`videoId`) REFERENCES `video_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing each foreign-key column of the join table lets SQLite find child rows quickly
        // when a parent playlist or video is deleted and the cascade runs.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)");
        // This bookkeeping table holds one row with the identity hash that RoomOpenHelper compares
        // on later opens to detect a file whose schema differs from this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row, so running this again overwrites
        // the hash rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '72278e2dfcc2f2015fb60a4c444c3e9c')");
      }

      // Used for destructive migration: drops the six data tables but leaves room_master_table,
      // then tells each registered callback; RoomOpenHelper recreates the tables through
      // createAllTables afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `video_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_history_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_collection_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_folder_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_play_list`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist_video_cross_ref`");
        // mCallbacks is null when no callbacks were registered, hence the guard; the index loop
        // notifies them in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once after the tables are first created and only forwards the event to registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Called every time a connection opens, after any create or migrate step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is initialised because the superclass uses this reference for
        // its own operations on the open database.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker, so registered observers hear about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migration steps and removes Room's full-text-search sync triggers, so that
      // altering tables during migration is not disturbed by them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs doing after migration for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
      // in the file. The first table that differs stops the check, and its expected and found
      // descriptions become the failure message, which makes the open fail instead of running with
      // a mismatched schema.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 21 equals the number of video_info columns put below.
        final HashMap<String, TableInfo.Column> _columnsVideoInfo = new HashMap<String, TableInfo.Column>(21);
        // Arguments are name, declared type, notNull, primary-key position, default value and
        // origin; position 1 marks the sole key column, and 0 marks every other column.
        _columnsVideoInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("parent_folder", new TableInfo.Column("parent_folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("date_modify", new TableInfo.Column("date_modify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("rotation_degrees", new TableInfo.Column("rotation_degrees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_external_sd", new TableInfo.Column("is_external_sd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_encrpypted", new TableInfo.Column("is_encrpypted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_load_detail", new TableInfo.Column("is_load_detail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("audio_path", new TableInfo.Column("audio_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The foreign-key set is empty because video_info references no other table, although
        // playlist_video_cross_ref references it.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoInfo = new HashSet<TableInfo.Index>(2);
        _indicesVideoInfo.add(new TableInfo.Index("index_video_info_path", false, Arrays.asList("path")));
        _indicesVideoInfo.add(new TableInfo.Index("index_video_info_parent_folder", false, Arrays.asList("parent_folder")));
        // TableInfo equality compares name, columns, foreign keys and indices, so a column that is
        // missing, extra, retyped or differs in nullability fails the check.
        final TableInfo _infoVideoInfo = new TableInfo("video_info", _columnsVideoInfo, _foreignKeysVideoInfo, _indicesVideoInfo);
        final TableInfo _existingVideoInfo = TableInfo.read(_db, "video_info");
        if (! _infoVideoInfo.equals(_existingVideoInfo)) {
          // The message names the table and its mapped entity class, then prints both descriptions
          // so the difference can be read from the resulting error.
          return new RoomOpenHelper.ValidationResult(false, "video_info(com.heflash.feature.mediadata.database.entity.VideoInfo).\n"
                  + " Expected:\n" + _infoVideoInfo + "\n"
                  + " Found:\n" + _existingVideoInfo);
        }
        // Besides the key, only current_pos and play_time are required; the subtitle, mode,
        // decoder and track settings are all nullable, matching the DDL above.
        final HashMap<String, TableInfo.Column> _columnsVideoHistoryInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsVideoHistoryInfo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("current_pos", new TableInfo.Column("current_pos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subbtitle_path", new TableInfo.Column("subbtitle_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subbtitle_offset", new TableInfo.Column("subbtitle_offset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subbtitle_text_size", new TableInfo.Column("subbtitle_text_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subttitle_color", new TableInfo.Column("subttitle_color", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("video_mode", new TableInfo.Column("video_mode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("decoder_type", new TableInfo.Column("decoder_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("select_subtitle_id_or_path", new TableInfo.Column("select_subtitle_id_or_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("audio_track_id", new TableInfo.Column("audio_track_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoHistoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoHistoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoHistoryInfo = new TableInfo("video_history_info", _columnsVideoHistoryInfo, _foreignKeysVideoHistoryInfo, _indicesVideoHistoryInfo);
        final TableInfo _existingVideoHistoryInfo = TableInfo.read(_db, "video_history_info");
        if (! _infoVideoHistoryInfo.equals(_existingVideoHistoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_history_info(com.heflash.feature.mediadata.database.entity.VideoHistoryInfo).\n"
                  + " Expected:\n" + _infoVideoHistoryInfo + "\n"
                  + " Found:\n" + _existingVideoHistoryInfo);
        }
        // Two columns: the key videoId and a required collection_time.
        final HashMap<String, TableInfo.Column> _columnsVideoCollectionInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsVideoCollectionInfo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCollectionInfo.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCollectionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoCollectionInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoCollectionInfo = new TableInfo("video_collection_info", _columnsVideoCollectionInfo, _foreignKeysVideoCollectionInfo, _indicesVideoCollectionInfo);
        final TableInfo _existingVideoCollectionInfo = TableInfo.read(_db, "video_collection_info");
        if (! _infoVideoCollectionInfo.equals(_existingVideoCollectionInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_collection_info(com.heflash.feature.mediadata.database.entity.VideoCollectionInfo).\n"
                  + " Expected:\n" + _infoVideoCollectionInfo + "\n"
                  + " Found:\n" + _existingVideoCollectionInfo);
        }
        // Folder rows require video_count, while path may be null.
        final HashMap<String, TableInfo.Column> _columnsVideoFolderInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoFolderInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoFolderInfo.put("video_count", new TableInfo.Column("video_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoFolderInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoFolderInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoFolderInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoFolderInfo = new TableInfo("video_folder_info", _columnsVideoFolderInfo, _foreignKeysVideoFolderInfo, _indicesVideoFolderInfo);
        final TableInfo _existingVideoFolderInfo = TableInfo.read(_db, "video_folder_info");
        if (! _infoVideoFolderInfo.equals(_existingVideoFolderInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_folder_info(com.heflash.feature.mediadata.database.entity.VideoFolderInfo).\n"
                  + " Expected:\n" + _infoVideoFolderInfo + "\n"
                  + " Found:\n" + _existingVideoFolderInfo);
        }
        // Every playlist column except last_play_video_id is required, which matches the NOT NULL
        // flags in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsVideoPlayList = new HashMap<String, TableInfo.Column>(7);
        _columnsVideoPlayList.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("dateAdd", new TableInfo.Column("dateAdd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("sortType", new TableInfo.Column("sortType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("is_desc", new TableInfo.Column("is_desc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("last_play_video_id", new TableInfo.Column("last_play_video_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlayList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlayList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoPlayList = new TableInfo("video_play_list", _columnsVideoPlayList, _foreignKeysVideoPlayList, _indicesVideoPlayList);
        final TableInfo _existingVideoPlayList = TableInfo.read(_db, "video_play_list");
        if (! _infoVideoPlayList.equals(_existingVideoPlayList)) {
          return new RoomOpenHelper.ValidationResult(false, "video_play_list(com.heflash.feature.mediadata.database.entity.VideoPlaylist).\n"
                  + " Expected:\n" + _infoVideoPlayList + "\n"
                  + " Found:\n" + _existingVideoPlayList);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistVideoCrossRef = new HashMap<String, TableInfo.Column>(4);
        // Positions 1 and 2 on playlistId and videoId encode the order of PRIMARY KEY(playlistId,
        // videoId); swapping them would no longer match the created table.
        _columnsPlaylistVideoCrossRef.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideoCrossRef.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideoCrossRef.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideoCrossRef.put("playOrder", new TableInfo.Column("playOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Two foreign keys are expected, one to each parent table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistVideoCrossRef = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns, so CASCADE and NO ACTION mirror the DDL clauses.
        _foreignKeysPlaylistVideoCrossRef.add(new TableInfo.ForeignKey("video_play_list", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
        _foreignKeysPlaylistVideoCrossRef.add(new TableInfo.ForeignKey("video_info", "CASCADE", "NO ACTION", Arrays.asList("videoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlaylistVideoCrossRef = new HashSet<TableInfo.Index>(2);
        _indicesPlaylistVideoCrossRef.add(new TableInfo.Index("index_playlist_video_cross_ref_playlistId", false, Arrays.asList("playlistId")));
        _indicesPlaylistVideoCrossRef.add(new TableInfo.Index("index_playlist_video_cross_ref_videoId", false, Arrays.asList("videoId")));
        final TableInfo _infoPlaylistVideoCrossRef = new TableInfo("playlist_video_cross_ref", _columnsPlaylistVideoCrossRef, _foreignKeysPlaylistVideoCrossRef, _indicesPlaylistVideoCrossRef);
        // Reading the actual table also yields its indices, so a missing join-table index fails
        // validation as well.
        final TableInfo _existingPlaylistVideoCrossRef = TableInfo.read(_db, "playlist_video_cross_ref");
        if (! _infoPlaylistVideoCrossRef.equals(_existingPlaylistVideoCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist_video_cross_ref(com.heflash.feature.mediadata.database.entity.PlaylistVideoCrossRef).\n"
                  + " Expected:\n" + _infoPlaylistVideoCrossRef + "\n"
                  + " Found:\n" + _existingPlaylistVideoCrossRef);
        }
        // Reached only when all six tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "72278e2dfcc2f2015fb60a4c444c3e9c", "be340e20c8dff203bc69aaf484b5445e");
    // Supplies the database name and the callback built above; the factory taken from the Room
    // configuration decides which concrete helper is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the six tables whose writes should notify observers; both maps are empty because this
   * schema has no full-text shadow tables and no views.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_info","video_history_info","video_collection_info","video_folder_info","video_play_list","playlist_video_cross_ref");
  }

  /**
   * Deletes every row from all six tables while keeping the schema and the room_master_table row.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder, since the deletes and VACUUM can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = true;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // Starts the transaction through the superclass so that its own transaction bookkeeping
      // stays in step with the connection.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring constraint checks to commit means the order of the deletes below cannot cause
        // a failure part way through; by commit all six tables are empty, so no violation remains.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `video_info`");
      _db.execSQL("DELETE FROM `video_history_info`");
      _db.execSQL("DELETE FROM `video_collection_info`");
      _db.execSQL("DELETE FROM `video_folder_info`");
      _db.execSQL("DELETE FROM `video_play_list`");
      _db.execSQL("DELETE FROM `playlist_video_cross_ref`");
      // Marks success so endTransaction commits; if any DELETE throws, this is skipped and the
      // finally block rolls all the deletes back together.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in every case, committing or rolling back, before any cleanup that
      // must run outside it.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead-log checkpoint so pending pages reach the main file before
      // compaction; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped when this call was
      // nested in a caller's outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the unlocked read serves the common case, and the second check
   * under the lock stops two threads from each building a VideoInfoDaoImpl.
   */
  @Override
  public VideoInfoDao videoInfoDao() {
    if (_videoInfoDao != null) {
      return _videoInfoDao;
    } else {
      synchronized(this) {
        if(_videoInfoDao == null) {
          _videoInfoDao = new VideoInfoDaoImpl(this);
        }
        return _videoInfoDao;
      }
    }
  }

  /**
   * Same lazy pattern; the accessor is called historyVideoInfoDao, and the instance it builds and
   * caches is a VideoHistoryDaoImpl.
   */
  @Override
  public HistoryDao historyVideoInfoDao() {
    if (_historyVideoInfoDao != null) {
      return _historyVideoInfoDao;
    } else {
      synchronized(this) {
        if(_historyVideoInfoDao == null) {
          _historyVideoInfoDao = new VideoHistoryDaoImpl(this);
        }
        return _historyVideoInfoDao;
      }
    }
  }

  /**
   * Builds one VideoCollectionDaoImpl per database instance, and every later caller shares it.
   */
  @Override
  public CollectionDao collectionVideoInfoDao() {
    if (_collectionVideoInfoDao != null) {
      return _collectionVideoInfoDao;
    } else {
      synchronized(this) {
        if(_collectionVideoInfoDao == null) {
          _collectionVideoInfoDao = new VideoCollectionDaoImpl(this);
        }
        return _collectionVideoInfoDao;
      }
    }
  }

  /**
   * Builds one VideoFolderDaoImpl under the same lock, so concurrent first calls still yield a
   * single shared instance.
   */
  @Override
  public VideoFolderDao videoFolderInfoDao() {
    if (_videoFolderInfoDao != null) {
      return _videoFolderInfoDao;
    } else {
      synchronized(this) {
        if(_videoFolderInfoDao == null) {
          _videoFolderInfoDao = new VideoFolderDaoImpl(this);
        }
        return _videoFolderInfoDao;
      }
    }
  }

  @Override
  public PlaylistDao videoPlaylistDao() {
    if (_videoPlaylistDao != null) {
      return _videoPlaylistDao;
    } else {
      synchronized(this) {
        if(_videoPlaylistDao == null) {
          _videoPlaylistDao = new PlaylistDaoImpl(this);
        }
        return _videoPlaylistDao;
      }
    }
  }
}
