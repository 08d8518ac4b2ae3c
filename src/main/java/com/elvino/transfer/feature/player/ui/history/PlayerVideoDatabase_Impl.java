/*
 * Opens and manages an SQLite database of three tables through Room: PlayerVideoInfo,
 * translate_language_model and translate_content_model. createOpenHelper gives RoomOpenHelper a
 * delegate that creates, drops and checks these tables against the expected columns, and passes
 * that callback to the configured helper factory. createInvalidationTracker watches the same three
 * table names, and clearAllTables empties them in one transaction. The three DAO getters each
 * build their DAO once, on first use, and share it afterwards. Table names, the identity string
 * and the column lists must stay in step with each other and with schema version 10.
 */
package com.elvino.transfer.feature.player.ui.history;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.player.db.LanguageDao;
import app.player.db.LanguageDaoImpl;
import app.player.db.PlayerVideoDao;
import app.player.db.PlayerVideoDaoImpl;
import app.player.db.TranslateContentDao;
import app.player.db.TranslateContentDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayerVideoDatabase_Impl extends PlayerVideoDatabase {

    // Cached DAO, null until getLocalVideoDao first runs. It is volatile so that a thread reading
    // it outside the lock sees a fully built instance.
    public volatile PlayerVideoDao _playerVideoInfoDao;

    // Same lazy, volatile caching, filled by getLanguageModelDao.
    public volatile LanguageDao _languageModelDao;

    // Same lazy, volatile caching, filled by getTranslateContentModelDao.
    public volatile TranslateContentDao _translateContentModelDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 10 is the schema version this delegate describes. An existing file at a lower version
        // goes through migration, or through dropAllTables and then createAllTables when
        // destructive migration is allowed. The two strings that close this call are the identity
        // string stored by createAllTables and a legacy hash that RoomOpenHelper also accepts.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Constraints here must match onValidateSchema. id is the only primary key and
                // autoincrements. Each INTEGER column is NOT NULL, and each TEXT column may be
                // null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayerVideoInfo` (`thumbnail_path` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoid` TEXT, `current_pos` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `duration_time` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `decoder_type` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER NOT NULL, `subbtitle_text_size` INTEGER NOT NULL, `subbtitle_color` INTEGER NOT NULL, `selectedSubtitleIdOrPath` TEXT, `video_mode` INTEGER NOT NULL, `site_info` TEXT, `page_url` TEXT, `parse_fid` TEXT, `referrer` TEXT, `header` TEXT, `audio_track_id` TEXT)");
                // languageCode is the key, so a second row with the same code conflicts with the
                // first. Every column is NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `translate_language_model` (`languageCode` TEXT NOT NULL, `languageName` TEXT NOT NULL, `languageLocalName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`languageCode`))");
                // The key is the TEXT column id, and all three columns are NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `translate_content_model` (`id` TEXT NOT NULL, `translateLangMap` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Room keeps its schema identity in this table, apart from the entity tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A single row with id 42 carries the identity string, and INSERT OR REPLACE keeps
                // it a single row when this runs again. Room reads this string on open and
                // compares it with the identity passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed0e1597611935c47ce1279169c575e7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three entity tables are dropped. room_master_table stays and is
                // rewritten when createAllTables runs.
                _db.execSQL("DROP TABLE IF EXISTS `PlayerVideoInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `translate_language_model`");
                _db.execSQL("DROP TABLE IF EXISTS `translate_content_model`");
                // Each registered callback is told of the destructive migration once, in list
                // order, after the drops.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs when the file is first created, and each registered callback gets onCreate
                // in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker starts and before callbacks
                // run, so both see the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS sync triggers before migrations change any tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Left empty, since none of the tables created here is an FTS table.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase _db) {
                // Expected layout of the entity, in a map sized 21 for the 21 columns. Each Column
                // gives the name, type affinity, not-null flag, primary-key position (1 for id, 0
                // otherwise) and no default.
                final HashMap<String, TableInfo.Column> _columnsPlayerVideoInfo =
                        new HashMap<String, TableInfo.Column>(21);
                _columnsPlayerVideoInfo.put("thumbnail_path",
                        new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("id",
                        new TableInfo.Column("id", "INTEGER", true, 1, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("videoid",
                        new TableInfo.Column("videoid", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("current_pos",
                        new TableInfo.Column("current_pos", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("type",
                        new TableInfo.Column("type", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("title",
                        new TableInfo.Column("title", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("duration_time",
                        new TableInfo.Column("duration_time", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("play_time",
                        new TableInfo.Column("play_time", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("decoder_type",
                        new TableInfo.Column("decoder_type", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("subbtitle_path",
                        new TableInfo.Column("subbtitle_path", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("subbtitle_offset",
                        new TableInfo.Column("subbtitle_offset", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("subbtitle_text_size",
                        new TableInfo.Column("subbtitle_text_size", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("subbtitle_color",
                        new TableInfo.Column("subbtitle_color", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("selectedSubtitleIdOrPath",
                        new TableInfo.Column("selectedSubtitleIdOrPath", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("video_mode",
                        new TableInfo.Column("video_mode", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("site_info",
                        new TableInfo.Column("site_info", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("page_url",
                        new TableInfo.Column("page_url", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("parse_fid",
                        new TableInfo.Column("parse_fid", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("referrer",
                        new TableInfo.Column("referrer", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("header",
                        new TableInfo.Column("header", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsPlayerVideoInfo.put("audio_track_id",
                        new TableInfo.Column("audio_track_id", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty because the entity declares no foreign keys or indices for
                // this table.
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerVideoInfo =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlayerVideoInfo =
                        new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlayerVideoInfo =
                        new TableInfo("PlayerVideoInfo", _columnsPlayerVideoInfo,
                                _foreignKeysPlayerVideoInfo, _indicesPlayerVideoInfo);
                // Reads the live table's columns, keys and indices from the open database so they
                // can be compared.
                final TableInfo _existingPlayerVideoInfo =
                        TableInfo.read(_db, "PlayerVideoInfo");
                // Any difference, such as a missing column or a changed NOT NULL, stops validation
                // here with a message showing both layouts. The tables after this one are then not
                // checked.
                if (!_infoPlayerVideoInfo.equals(_existingPlayerVideoInfo)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "PlayerVideoInfo(com.heflash.feature.player.ui.PlayerVideoInfo).\n"
                                    + " Expected:\n" + _infoPlayerVideoInfo + "\n"
                                    + " Found:\n" + _existingPlayerVideoInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsTranslateLanguageModel =
                        new HashMap<String, TableInfo.Column>(4);
                // languageCode has primary-key position 1, matching PRIMARY KEY(`languageCode`) in
                // createAllTables.
                _columnsTranslateLanguageModel.put("languageCode",
                        new TableInfo.Column("languageCode", "TEXT", true, 1, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsTranslateLanguageModel.put("languageName",
                        new TableInfo.Column("languageName", "TEXT", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsTranslateLanguageModel.put("languageLocalName",
                        new TableInfo.Column("languageLocalName", "TEXT", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsTranslateLanguageModel.put("timestamp",
                        new TableInfo.Column("timestamp", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTranslateLanguageModel =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTranslateLanguageModel =
                        new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTranslateLanguageModel =
                        new TableInfo("translate_language_model",
                                _columnsTranslateLanguageModel,
                                _foreignKeysTranslateLanguageModel,
                                _indicesTranslateLanguageModel);
                final TableInfo _existingTranslateLanguageModel =
                        TableInfo.read(_db, "translate_language_model");
                if (!_infoTranslateLanguageModel.equals(_existingTranslateLanguageModel)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "translate_language_model(com.heflash.feature.player.ui.model.LanguageModel).\n"
                                    + " Expected:\n" + _infoTranslateLanguageModel + "\n"
                                    + " Found:\n" + _existingTranslateLanguageModel);
                }
                final HashMap<String, TableInfo.Column> _columnsTranslateContentModel =
                        new HashMap<String, TableInfo.Column>(3);
                // id here is TEXT, unlike the INTEGER id of PlayerVideoInfo.
                _columnsTranslateContentModel.put("id",
                        new TableInfo.Column("id", "TEXT", true, 1, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsTranslateContentModel.put("translateLangMap",
                        new TableInfo.Column("translateLangMap", "TEXT", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                _columnsTranslateContentModel.put("timestamp",
                        new TableInfo.Column("timestamp", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTranslateContentModel =
                        new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTranslateContentModel =
                        new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTranslateContentModel =
                        new TableInfo("translate_content_model",
                                _columnsTranslateContentModel,
                                _foreignKeysTranslateContentModel,
                                _indicesTranslateContentModel);
                final TableInfo _existingTranslateContentModel =
                        TableInfo.read(_db, "translate_content_model");
                if (!_infoTranslateContentModel.equals(_existingTranslateContentModel)) {
                    return new RoomOpenHelper.ValidationResult(false,
                            "translate_content_model(com.heflash.feature.player.ui.model.TranslateContentModel).\n"
                                    + " Expected:\n" + _infoTranslateContentModel + "\n"
                                    + " Found:\n" + _existingTranslateContentModel);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ed0e1597611935c47ce1279169c575e7", "0704fb543855cd99e0009c31a3d8fb0c");
        // A null configuration.name gives an in-memory database. Otherwise the name is used as the
        // database file name.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory from the configuration chooses the SQLite implementation, and the callback
        // above receives its lifecycle events.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Writes to tables not listed here notify no observers, so these names must match the
        // CREATE TABLE statements.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PlayerVideoInfo", "translate_language_model", "translate_content_model");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database allows queries on the main
        // thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes commit together, or none does if one of them throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `PlayerVideoInfo`");
            _db.execSQL("DELETE FROM `translate_language_model`");
            _db.execSQL("DELETE FROM `translate_content_model`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when a delete throws, so the transaction is not left open.
            super.endTransaction();
            // The FULL checkpoint moves write-ahead log content into the main file. Its result
            // cursor is closed at once because nothing is read from it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an
            // outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PlayerVideoDao getLocalVideoDao() {
        // Fast path without locking once the DAO exists. The second null check inside the lock
        // stops two threads from each building their own DAO.
        if (_playerVideoInfoDao != null) {
            return _playerVideoInfoDao;
        } else {
            synchronized(this) {
                if(_playerVideoInfoDao == null) {
                    // The DAO is bound to this database instance.
                    _playerVideoInfoDao = new PlayerVideoDaoImpl(this);
                }
                return _playerVideoInfoDao;
            }
        }
    }

    @Override
    public LanguageDao getLanguageModelDao() {
        // Same double-checked creation as getLocalVideoDao.
        if (_languageModelDao != null) {
            return _languageModelDao;
        } else {
            synchronized(this) {
                if(_languageModelDao == null) {
                    _languageModelDao = new LanguageDaoImpl(this);
                }
                return _languageModelDao;
            }
        }
    }

    @Override
    public TranslateContentDao getTranslateContentModelDao() {
        // Same double-checked creation as getLocalVideoDao.
        if (_translateContentModelDao != null) {
            return _translateContentModelDao;
        } else {
            synchronized(this) {
                if(_translateContentModelDao == null) {
                    _translateContentModelDao = new TranslateContentDaoImpl(this);
                }
                return _translateContentModelDao;
            }
        }
    }
}
