/*
 * Implements the collection DAO over Room for video_collection_info, whose rows pair a videoId
 * with a collection_time. It reads every row into VideoCollectionInfo objects, wipes the table, or
 * deletes rows for a list of ids. Each write runs in its own transaction that commits only once
 * setTransactionSuccessful is reached, and reads free their cursor and pooled query in a finally
 * block.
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

import com.elvino.transfer.feature.mediadata.database.entity.VideoCollectionInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoCollectionDaoImpl implements CollectionDao {
    public final RoomDatabase __db;

    /**
     * Writes with INSERT OR REPLACE, so a row clashing with an existing unique key replaces it
     * instead of failing; a null videoId is bound as SQL NULL.
     */
    public final EntityInsertionAdapter<VideoCollectionInfo> __insertionAdapterOfVideoCollectionInfo;

    /**
     * Prepared once and shared: clearCollections borrows it with acquire() and hands it back with
     * release() in its finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfClearAll;

    public VideoCollectionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoCollectionInfo = new EntityInsertionAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `video_collection_info` (`videoId`,`collection_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoCollectionInfo value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                stmt.bindLong(2, value.getCollectionTime());
            }
        };
        new EntityDeletionOrUpdateAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video_collection_info` WHERE `videoId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoCollectionInfo value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "Delete FROM video_collection_info";
                return _query;
            }
        };
    }

    @Override
    public 		List<VideoCollectionInfo> getCollectionInfos(
    ) {
        final String _sql = "SELECT * FROM video_collection_info";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop; a missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfCollectionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_time");
            final List<VideoCollectionInfo> _result = new ArrayList<VideoCollectionInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _tmpVideoId;
                _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                final long _tmpCollectionTime;
                _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                final VideoCollectionInfo _item = new VideoCollectionInfo(_tmpVideoId,_tmpCollectionTime);
                _result.add(_item);
            }
            // An empty table yields an empty list, never null.
            return _result;
        } finally {
            // Runs even when mapping a row throws, so the cursor and the pooled query are always
            // returned.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clearCollections() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        // Without the success mark, endTransaction in the finally block rolls the delete back, so
        // a failing statement leaves the table untouched.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public void removeCollections(String... ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Adds one placeholder per id, e.g. ids ("a", "b", "c") give "... WHERE videoId IN
        // (?,?,?)" with "a" bound at 1, "b" at 2 and "c" at 3.
        _stringBuilder.append("Delete FROM video_collection_info WHERE videoId IN (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : ids) {
            // A null id binds SQL NULL, which the IN comparison never treats as equal, so it
            // removes no row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // All matching rows go in one transaction: either every listed row is removed or, if
        // execution throws, none is.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
