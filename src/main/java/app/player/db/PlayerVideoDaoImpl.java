/*
 * Builds, in its constructor, Room statement objects for the PlayerVideoInfo table: an
 * insert-or-replace over its 21 columns, a delete and a full update keyed on id, a delete of every
 * row, and a delete by videoid. The insert and update use the same bind layout: numbers are bound
 * as they are, strings are bound with bindNull when they are missing, and siteInfo is turned into
 * a string by the shared converter. Each anonymous object is given the database, so Room can
 * compile its query from createQuery when a statement is first acquired.
 */
package app.player.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.feature.player.ui.model.SiteInfoConverter;

import app.player.config.PlayerVideoInfo;

public final class PlayerVideoDaoImpl implements PlayerVideoDao {
    /**
     * A single converter shared by the insert and update bind methods; it turns siteInfo into the
     * text stored in site_info, and a null result is stored as NULL.
     */
    public final SiteInfoConverter converter = new SiteInfoConverter();
    // Constructor
    public PlayerVideoDaoImpl(RoomDatabase database) {
        // The insert adapter fills its 21 placeholders by position, so adding or moving a column
        // means changing createQuery and every index in bind together.
        new EntityInsertionAdapter<PlayerVideoInfo>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any row that the new one clashes with on a unique or
                // key constraint and then inserts, instead of failing. The id slot is wrapped in
                // nullif(?, 0), which turns a bound 0 into SQL NULL and passes any other number
                // through unchanged.
                return "INSERT OR REPLACE INTO `PlayerVideoInfo` (`thumbnail_path`,`id`,`videoid`,`current_pos`,`type`,`title`,`duration_time`,`play_time`,`decoder_type`,`subbtitle_path`,`subbtitle_offset`,`subbtitle_text_size`,`subbtitle_color`,`selectedSubtitleIdOrPath`,`video_mode`,`site_info`,`page_url`,`parse_fid`,`referrer`,`header`,`audio_track_id`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlayerVideoInfo value) {
                if (value.thumbnailPath == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.thumbnailPath);
                }
                // Binds 0 for the id slot, so through nullif(?, 0) the id column receives NULL,
                // not 0.
                statement.bindLong(2, 0L);
                if (value.videoId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.videoId);
                }
                // Numeric fields are bound with bindLong, with no null check, and are widened to a
                // 64-bit value.
                statement.bindLong(4, value.currentPosition);
                // Every column is read straight from its field.
                statement.bindLong(5, value.type);
                if (value.title == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.title);
                }
                statement.bindLong(7, value.durationTime);
                statement.bindLong(8, value.playTime);
                statement.bindLong(9, value.decoderType);
                if (value.subtitlePath == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.subtitlePath);
                }
                statement.bindLong(11, value.subtitleOffset);
                statement.bindLong(12, value.subtitleTextSize);
                statement.bindLong(13, value.subtitleColor);
                // Slot 14 is the selectedSubtitleIdOrPath column and takes extraInfo; columns are
                // matched by position, not by name.
                if (value.extraInfo == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.extraInfo);
                }
                statement.bindLong(15, value.videoMode);
                // The converter's output may be null, and that case is bound as NULL below.
                final String _tmp = converter.fromSiteInfo(value.siteInfo);
                if (_tmp == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, _tmp);
                }
                if (value.pageUrl == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.pageUrl);
                }
                if (value.parseFid == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.parseFid);
                }
                if (value.referrer == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.referrer);
                }
                // Slot 20 is the header column and takes cacheKey.
                if (value.cacheKey == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.cacheKey);
                }
                if (value.audioTrackId == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.audioTrackId);
                }
            }
        };
        // Delete adapter keyed on the id column; its bind fills the single placeholder.
        new EntityDeletionOrUpdateAdapter<PlayerVideoInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PlayerVideoInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlayerVideoInfo value) {
                statement.bindLong(1, 0L);
            }
        };
        // With UPDATE OR ABORT, a constraint clash undoes this statement's changes and reports an
        // error instead of replacing rows. Slots 1 to 21 repeat the insert layout, and slot 22 is
        // the WHERE id value.
        new EntityDeletionOrUpdateAdapter<PlayerVideoInfo>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `PlayerVideoInfo` SET `thumbnail_path` = ?,`id` = ?,`videoid` = ?,`current_pos` = ?,`type` = ?,`title` = ?,`duration_time` = ?,`play_time` = ?,`decoder_type` = ?,`subbtitle_path` = ?,`subbtitle_offset` = ?,`subbtitle_text_size` = ?,`subbtitle_color` = ?,`selectedSubtitleIdOrPath` = ?,`video_mode` = ?,`site_info` = ?,`page_url` = ?,`parse_fid` = ?,`referrer` = ?,`header` = ?,`audio_track_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlayerVideoInfo value) {
                if (value.thumbnailPath == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.thumbnailPath);
                }
                statement.bindLong(2, 0L);
                if (value.videoId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.videoId);
                }
                statement.bindLong(4, value.currentPosition);
                statement.bindLong(5, value.type);
                if (value.title == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.title);
                }
                statement.bindLong(7, value.durationTime);
                statement.bindLong(8, value.playTime);
                statement.bindLong(9, value.decoderType);
                if (value.subtitlePath == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.subtitlePath);
                }
                statement.bindLong(11, value.subtitleOffset);
                statement.bindLong(12, value.subtitleTextSize);
                statement.bindLong(13, value.subtitleColor);
                if (value.extraInfo == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.extraInfo);
                }
                statement.bindLong(15, value.videoMode);
                // The same conversion as in the insert adapter, so both write site_info in one
                // format.
                final String _tmp = converter.fromSiteInfo(value.siteInfo);
                if (_tmp == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, _tmp);
                }
                if (value.pageUrl == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.pageUrl);
                }
                if (value.parseFid == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.parseFid);
                }
                if (value.referrer == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.referrer);
                }
                if (value.cacheKey == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, value.cacheKey);
                }
                if (value.audioTrackId == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.audioTrackId);
                }
                statement.bindLong(22, 0L);
            }
        };
        // A statement with no parameters that deletes every row in the table.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM PlayerVideoInfo";
            }
        };
        // Deletes every row with the given videoid; a row whose videoid is NULL never matches,
        // since = with NULL is not true in SQL.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM PlayerVideoInfo WHERE videoid = ?";
            }
        };
    }

}
