/*
 * Stores and reads language records in the translate_language_model table through Room, with a
 * code, a name, a local name and a timestamp per row. The insertion adapter is built once in the
 * constructor and reused by each insertLanguage call, which runs it inside a write transaction.
 * The two reads each acquire a pooled RoomSQLiteQuery, map cursor rows to LanguageModel objects
 * and release the query when done. Every method hands its work to CoroutinesRoom.execute, so
 * callers receive the result through the given continuation.
 */
package app.player.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.feature.player.ui.model.LanguageModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class LanguageDaoImpl implements LanguageDao {
    /**
     * The database every call runs against; the insertion adapter is bound to it too.
     */
    public final RoomDatabase database;
    /**
     * Created once and reused for every insert; Room compiles its statement from createQuery and
     * shares it across calls.
     */
    public final EntityInsertionAdapter<LanguageModel> __insertionAdapterOfLanguageModel;

    public LanguageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfLanguageModel = new EntityInsertionAdapter<LanguageModel>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that breaks a unique or key constraint deletes the
                // clashing row and is then inserted, so the call does not fail on a duplicate.
                // Placeholders 1 to 4 follow the column list in this order.
                return "INSERT OR REPLACE INTO `translate_language_model` (`languageCode`,`languageName`,`languageLocalName`,`timestamp`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LanguageModel data) {
                // Each string is checked first and bound with bindNull when missing, because
                // Android's bindString rejects a null value.
                if (data.getLanguageCode() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, data.getLanguageCode());
                }

                if (data.getLanguageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, data.getLanguageName());
                }

                if (data.getLanguageLocalName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, data.getLanguageLocalName());
                }

                // The timestamp is a primitive long, so it needs no null check; getAllLanguages
                // sorts on it.
                statement.bindLong(4, data.getTimestamp());
            }
        };
    }

    @Override
    public Object insertLanguage(LanguageModel language, Continuation<? super Long> $completion) {
        // The true flag marks the work as a transaction, so Room runs it on its transaction
        // executor and suspends the caller until it finishes.
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                // The return value is the SQLite rowid of the written row, which is also the value
                // this suspend call completes with.
                long result = __insertionAdapterOfLanguageModel.insertAndReturnId(language);
                // Only reached when the insert did not throw; if it throws, endTransaction runs
                // without this mark and the insert is rolled back.
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.endTransaction();
            }
        }, $completion);
    }

    @Override
    public Object getAllLanguages(Continuation<? super List<LanguageModel>> $completion) {
        // Newest rows come first; rows with equal timestamps have no fixed order among themselves.
        final String sql = "SELECT * FROM translate_language_model ORDER BY timestamp DESC";
        // The 0 is the number of bound arguments; the pooled query must be released, which the
        // finally block does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);

        return CoroutinesRoom.execute(database, false, () -> {
            // The false flag skips copying the cursor, and the null means no cancellation signal
            // is used.
            Cursor cursor = DBUtil.query(database, statement, false, null);
            try {
                // Indexes are looked up by name once, before the loop; a missing column throws
                // IllegalArgumentException at once instead of reading the wrong data.
                int languageCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "languageCode");
                int languageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "languageName");
                int languageLocalNameIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "languageLocalName");
                int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "timestamp");

                // Sized from the row count; an empty table gives an empty list, not null.
                List<LanguageModel> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String languageCode = cursor.getString(languageCodeIndex);
                    String languageName = cursor.getString(languageNameIndex);
                    String languageLocalName = cursor.getString(languageLocalNameIndex);
                    // A NULL timestamp cell would read as 0 here.
                    long timestamp = cursor.getLong(timestampIndex);

                    result.add(new LanguageModel(languageCode, languageName, languageLocalName, timestamp));
                }
                return result;
            } finally {
                // The cursor is closed before the query goes back to the pool, and both steps run
                // even when mapping throws.
                cursor.close();
                statement.release();
            }
        }, $completion);
    }

    @Override
    public Object findLanguageByCode(String code, Continuation<? super LanguageModel> $completion) {
        final String sql = "SELECT * FROM translate_language_model WHERE languageCode = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);

        // A null code is bound as NULL, and languageCode = NULL is never true in SQL, so the call
        // then completes with null.
        if (code == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, code);
        }

        return CoroutinesRoom.execute(database, false, () -> {
            Cursor cursor = DBUtil.query(database, statement, false, null);
            try {
                int languageCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "languageCode");
                int languageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "languageName");
                int languageLocalNameIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "languageLocalName");
                int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor,
                        "timestamp");

                // Only the first matching row is read; with no ORDER BY, which row that is when
                // several match is not fixed.
                if (cursor.moveToFirst()) {
                    String languageCode = cursor.getString(languageCodeIndex);
                    String languageName = cursor.getString(languageNameIndex);
                    String languageLocalName = cursor.getString(languageLocalNameIndex);
                    long timestamp = cursor.getLong(timestampIndex);

                    return new LanguageModel(languageCode, languageName, languageLocalName, timestamp);
                }
                // No match completes the call with null instead of throwing.
                return null;
            } finally {
                cursor.close();
                statement.release();
            }
        }, $completion);
    }
}
