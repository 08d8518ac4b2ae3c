package e.e.a.i.hashstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.platform.PlatformHandle;
import app.support.AppLog;

/**
  * Contains the class which provides helper methods to manage the database.
  */
public class HashServicesHelper extends SQLiteOpenHelper implements PlatformHandle{
    //Indicates the list of columns in the table
    public static final String[] COLUMNS = {
            "hash",
            "services",
    };
    /**
     * This class never assigns it, so deleteHash logs and returns 0 until a caller sets it.
     */
    public SQLiteDatabase database;

    /**
     * Creates the instance of helper
     * @param context Indicates the reference to the context object
     */
    public HashServicesHelper(final Context context) {
        // Schema version 1. Raising it runs onUpgrade, which discards every stored row.
        super(context, "hashservices.db", null, 1);
    }

    /**
     * Delete the entry from the table corresponding to given hash
     * @param hash hash of entry to be removed
     * @return int - number of rows affected
     */
    public int deleteHash(final String hash){
        if (database == null){
            AppLog.error("AndroidHashServicesProvider", "Failed to delete the hash, database is null.", null);
            return 0;
        }
        AppLog.info("AndroidHashServicesProvider", "Deleting entry with hash " +hash, null);
        // The hash is bound as an argument. Because hash is the primary key, the result is 0 or 1.
        return database.delete("hashservices", "hash=?", new String[]{hash});
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hashservices (hash TEXT PRIMARY KEY,services BLOB )");
        // Caps the file at 1,000,000 bytes, so writes past that limit fail.
        db.setMaximumSize(1000000L);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // No data is migrated; the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS hashservices");
        onCreate(db);
    }
}
