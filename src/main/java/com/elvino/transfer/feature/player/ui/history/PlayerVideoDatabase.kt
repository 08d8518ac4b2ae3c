package com.elvino.transfer.feature.player.ui.history

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.player.config.PlayerVideoInfo
import app.player.db.LanguageDao
import app.player.db.PlayerVideoDao
import app.player.db.TranslateContentDao
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.player.ui.model.TranslateContentModel

/**
 * The player's own database ("player_database", version 10): played videos, the translation
 * languages used and the cached subtitle translations. PlayerVideoDatabase_Impl is its Room
 * implementation.
 */
@Database(entities = [PlayerVideoInfo::class, LanguageModel::class, TranslateContentModel::class], version = 10)
abstract class PlayerVideoDatabase : RoomDatabase() {

    abstract fun getLocalVideoDao(): PlayerVideoDao

    abstract fun getLanguageModelDao(): LanguageDao

    abstract fun getTranslateContentModelDao(): TranslateContentDao

    /**
     * The tree keeps only the version 10 schema, so each upgrade step makes sure the tables of that
     * schema exist (the earlier steps' own changes are not known).
     */
    private class EnsureTablesMigration(from: Int) : Migration(from, from + 1) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `PlayerVideoInfo` (`thumbnail_path` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoid` TEXT, `current_pos` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `duration_time` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `decoder_type` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER NOT NULL, `subbtitle_text_size` INTEGER NOT NULL, `subbtitle_color` INTEGER NOT NULL, `selectedSubtitleIdOrPath` TEXT, `video_mode` INTEGER NOT NULL, `site_info` TEXT, `page_url` TEXT, `parse_fid` TEXT, `referrer` TEXT, `header` TEXT, `audio_track_id` TEXT)")
            database.execSQL("CREATE TABLE IF NOT EXISTS `translate_language_model` (`languageCode` TEXT NOT NULL, `languageName` TEXT NOT NULL, `languageLocalName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`languageCode`))")
            database.execSQL("CREATE TABLE IF NOT EXISTS `translate_content_model` (`id` TEXT NOT NULL, `translateLangMap` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        }
    }

    companion object {
        @JvmField val MIGRATION_1_2: Migration = EnsureTablesMigration(1)
        @JvmField val MIGRATION_2_3: Migration = EnsureTablesMigration(2)
        @JvmField val MIGRATION_3_4: Migration = EnsureTablesMigration(3)
        @JvmField val MIGRATION_4_5: Migration = EnsureTablesMigration(4)
        @JvmField val MIGRATION_5_6: Migration = EnsureTablesMigration(5)
        @JvmField val MIGRATION_6_7: Migration = EnsureTablesMigration(6)
        @JvmField val MIGRATION_7_8: Migration = EnsureTablesMigration(7)
        @JvmField val MIGRATION_8_9: Migration = EnsureTablesMigration(8)
        @JvmField val MIGRATION_9_10: Migration = EnsureTablesMigration(9)
    }
}
