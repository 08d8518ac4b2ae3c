/*
 * Keeps translation records in the translate_content_model table, each with an id, a map from
 * string keys to string lists stored as a single text column, and a timestamp.
 * SubtitleTranslateConverter turns the map into text on insert and back into a HashMap on lookup.
 * Writes run inside explicit transactions through CoroutinesRoom.execute with the transaction flag
 * set; reads acquire a pooled query and release it in a finally block. The two delete statements
 * are compiled once and acquired and released around each call.
 */
package app.player.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.feature.player.ui.model.SubtitleTranslateConverter;
import com.elvino.transfer.feature.player.ui.model.TranslateContentModel;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TranslateContentDaoImpl implements TranslateContentDao {
    public final RoomDatabase database;
    /**
     * Built once in the constructor; insertContent reuses it for every insert.
     */
    public final EntityInsertionAdapter<TranslateContentModel> __insertionAdapterOfTranslateContentModel;
    /**
     * A shared compiled statement for deleteContentById; each call must acquire it and release it
     * again.
     */
    public final SharedSQLiteStatement deleteByIdStatement;
    /**
     * A shared compiled statement for deleteOldestContents, handled the same way.
     */
    public final SharedSQLiteStatement deleteOldestStatement;

    public TranslateContentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfTranslateContentModel = new EntityInsertionAdapter<TranslateContentModel>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes a clashing row and then inserts, so writing the same
                // id again overwrites the old row instead of failing.
                return "INSERT OR REPLACE INTO `translate_content_model` (`id`,`translateLangMap`,`timestamp`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TranslateContentModel data) {
                if (data.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, data.getId());
                }

                // The map is stored as text; findContentById reverses this with
                // getTranslateLangMap, and a null result is stored as NULL.
                String translateLangMap = SubtitleTranslateConverter.converterTranslateLangMap(data.getTranslateLangMap());
                if (translateLangMap == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, translateLangMap);
                }

                statement.bindLong(3, data.getTimestamp());
            }
        };

        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM translate_content_model WHERE id = ?";
            }
        };

        this.deleteOldestStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // This removes rows whose timestamp is among the N oldest values. It matches on
                // the timestamp value, so rows that share one of those values go too. For example,
                // with timestamps 5, 5, 7 and 9 and a limit of 1, the subquery returns 5 and both
                // rows with timestamp 5 are deleted.
                return "DELETE FROM translate_content_model WHERE timestamp IN (SELECT timestamp FROM translate_content_model ORDER BY timestamp ASC LIMIT ?)";
            }
        };
    }

    @Override
    public Object insertContent(TranslateContentModel translateContentModel, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                // Completes with the SQLite rowid of the written row; the transaction is only
                // marked successful if this does not throw.
                long result = __insertionAdapterOfTranslateContentModel.insertAndReturnId(translateContentModel);
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object findContentById(String id, Continuation<? super TranslateContentModel> continuation) {
        final String sql = "SELECT * FROM translate_content_model WHERE id = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);

        // A null id is bound as NULL, which matches no row, so the call completes with null.
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }

        return CoroutinesRoom.execute(database, false, () -> {
            Cursor cursor = DBUtil.query(database, statement, false, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int translateLangMapIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "translateLangMap");
                int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "timestamp");

                if (cursor.moveToFirst()) {
                    String contentId = cursor.getString(idIndex);
                    String translateLangMapJson = cursor.getString(translateLangMapIndex);
                    // The stored text is decoded back into a HashMap of lists, the reverse of the
                    // conversion in the insertion adapter.
                    HashMap<String, List<String>> translateLangMap = SubtitleTranslateConverter.getTranslateLangMap(translateLangMapJson);
                    long timestamp = cursor.getLong(timestampIndex);
                    return new TranslateContentModel(contentId, translateLangMap, timestamp);
                }
                return null;
            } finally {
                cursor.close();
                statement.release();
            }
        }, continuation);
    }

    @Override
    public Object deleteOldestContents(String limit, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            // acquire hands out the shared compiled statement, or a fresh one if it is in use; the
            // finally block gives it back.
            SupportSQLiteStatement stmt = deleteOldestStatement.acquire();

            // The limit is bound as a string into the LIMIT placeholder of the subquery.
            if (limit == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, limit);
            }

            database.beginTransaction();
            try {
                // The number of deleted rows is discarded; the call completes with Unit.
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
                // Released only after the transaction has ended, so the statement is not reused
                // while the delete is still open.
                deleteOldestStatement.release(stmt);
            }
        }, continuation);
    }

    @Override
    public Object deleteContentById(String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, () -> {
            SupportSQLiteStatement stmt = deleteByIdStatement.acquire();

            if (id == null) {
                stmt.bindNull(1);
            } else {
                // A null id goes through bindNull; it matches no row, so nothing is deleted.
                stmt.bindString(1, id);
            }

            database.beginTransaction();
            try {
                // If this throws, endTransaction rolls back and the statement is still released in
                // the finally block.
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
                deleteByIdStatement.release(stmt);
            }
        }, continuation);
    }

    @Override
    public Object countContents(Continuation<? super Integer> continuation) {
        // COUNT(*) gives exactly one row, holding 0 for an empty table.
        final String sql = "SELECT COUNT(*) FROM translate_content_model";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);

        return CoroutinesRoom.execute(database, false, () -> {
            Cursor cursor = DBUtil.query(database, statement, false, null);
            try {
                // Column 0 is the count, read as an int and returned as the call's result.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getInt(0);
                }
                return null;
            } finally {
                cursor.close();
                statement.release();
            }
        }, continuation);
    }
}
