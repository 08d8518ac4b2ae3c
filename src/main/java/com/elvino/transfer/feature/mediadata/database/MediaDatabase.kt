/*
 * Defines the Room database for video data, with six entity tables, one accessor per DAO, and the
 * migration from schema version 1 to 2. MIGRATION_1_2 adds the playlist table and the
 * playlist-to-video link table with its two indexes. This lets a version 1 database gain playlists
 * in place.
 */
package com.elvino.transfer.feature.mediadata.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.media.database.dao.CollectionDao
import app.media.database.dao.HistoryDao
import app.media.database.dao.PlaylistDao
import app.media.database.dao.VideoFolderDao
import app.media.database.dao.VideoInfoDao
import com.elvino.transfer.feature.mediadata.database.entity.PlaylistVideoCrossRef
import com.elvino.transfer.feature.mediadata.database.entity.VideoCollectionInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoInfo
import com.elvino.transfer.feature.mediadata.database.entity.VideoPlaylist

/**
 * 数据库信息
 */
@Database(
    entities = [VideoInfo::class, VideoHistoryInfo::class, VideoCollectionInfo::class, VideoFolderInfo::class,VideoPlaylist::class,
        PlaylistVideoCrossRef::class],
    version = 2
)
abstract class MediaDatabase : RoomDatabase() {

    abstract fun videoInfoDao(): VideoInfoDao

    abstract fun historyVideoInfoDao(): HistoryDao

    abstract fun collectionVideoInfoDao(): CollectionDao

    abstract fun videoFolderInfoDao(): VideoFolderDao

    /**
     * There are five accessors for six entities, and PlaylistVideoCrossRef has no accessor of its
     * own here.
     */
    abstract fun videoPlaylistDao(): PlaylistDao

    /**
     *  第一次数据库版本更新
     */
    companion object{
        /**
         * 数据库版本更新到最新
         */
        @JvmField
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // The SQL must match the tables Room derives from VideoPlaylist and
            // PlaylistVideoCrossRef, including column names, nullability, keys and indexes.
            // Otherwise Room's schema check fails after migrating.
            override fun migrate(database: SupportSQLiteDatabase) {
                // id is the text primary key, and only last_play_video_id may be null.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `video_play_list` " +
                            "(`id` TEXT NOT NULL, `name` TEXT NOT NULL," +
                            " `cover` TEXT NOT NULL, `dateAdd` INTEGER NOT NULL," +
                            " `sortType` INTEGER NOT NULL, `is_desc` INTEGER NOT NULL," +
                            " `last_play_video_id` TEXT, PRIMARY KEY(`id`))"
                )

                // Each playlist and video pair can appear once, under the composite key. Deleting
                // a playlist row or a video_info row is declared to cascade to its link rows.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref`" +
                            " (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL," +
                            " `addDate` INTEGER NOT NULL, `playOrder` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`playlistId`, `videoId`)," +
                            " FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`)" +
                            " ON UPDATE NO ACTION ON DELETE CASCADE " +
                            ", FOREIGN KEY(`videoId`) REFERENCES `video_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                )

                // Index names follow Room's index_<table>_<column> form, so they match the indices
                // Room expects for the entity.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)")

                // This index serves lookups by video, which the composite key, led by playlistId,
                // does not cover.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)")
            }
        }
    }

}
