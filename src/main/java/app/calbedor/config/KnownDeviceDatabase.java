/*
 * Manages an SQLite file with one table that maps a uuid text key to a blob of auth data. The open
 * handle and the open flag are static, so every instance shares them. openDatabase and
 * closeDatabase update both fields together.
 */
package app.calbedor.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.platform.DatabaseProvider;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import app.support.AppLog;

import java.io.ByteArrayOutputStream;

public class KnownDeviceDatabase extends SQLiteOpenHelper implements DatabaseProvider {
    private static final int DATABASEVERSION = 1;
    private static final String DATABASENAME = "knownDeviceData.db";
    private static final String CREATE = "CREATE TABLE deviceAuthRecords( uuid TEXT PRIMARY KEY,authdata BLOB )";
    private static final String DROP = "DROP TABLE IF EXISTS deviceAuthRecords";
    public static SQLiteDatabase database;
    public static boolean isOpen;

    static {
        new TCompactProtocol(new TIOStreamTransport(new ByteArrayOutputStream()), -1L);
    }

    public KnownDeviceDatabase(Context context) {
        super(context, DATABASENAME, null, DATABASEVERSION);
        // Resets the shared flag even if another instance had already opened the database.
        isOpen = false;
    }

    public synchronized boolean isDatabaseOpen() {
        return isOpen;
    }

    public synchronized void openDatabase() {
        try {
            if (database != null) {
                // Closes a previously opened handle before requesting a fresh writable one.
                this.close();
            }
            database = this.getWritableDatabase();
            database.setMaximumSize(10485760L);
            isOpen = true;
        } catch (Exception e) {
            // Failures are only logged, so callers must check isDatabaseOpen.
            AppLog.error("AuthDataStorageProviderImpl", "Error occured attempting to open databse", e);
        }
    }

    public synchronized void closeDatabase() {
        try {
            this.close();
        } catch (Exception e) {
            AppLog.error("AuthDataStorageProviderImpl", "Unable to close database!", e);
        }
        // Cleared even when close throws, so the state always reads closed afterwards.
        database = null;
        isOpen = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding all stored records.
        db.execSQL(DROP);
        db.execSQL(CREATE);
    }
}
