/*
 * Keeps one Room database for the share_entity table, opened through get and reached through the
 * ShareDao it exposes.
 */
package com.elvino.transfer.datasource.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.elvino.transfer.datasource.local.entity.ShareEntity
import e.a.a.data.dao.ShareDao

@Database(entities = [ShareEntity::class], version = 1)
abstract class ShareDatabase : RoomDatabase() {

    abstract fun shareEntityDao(): ShareDao

    companion object {
        const val DB_NAME = "elvino_transfer.db"

        @JvmField
        @Volatile
        var INSTANCE: ShareDatabase? = null

        @JvmStatic
        fun get(context: Context): ShareDatabase {
            var i = INSTANCE
            if (i == null) {
                synchronized(this) {
                    // Read again under the lock, because another thread may have built the
                    // database between the first check and entering synchronized.
                    i = INSTANCE
                    if (i == null) {
                        // Uses the application context so the shared instance keeps no Activity
                        // alive.
                        i = Room.databaseBuilder(context.applicationContext, ShareDatabase::class.java, DB_NAME).build()
                        INSTANCE = i
                    }
                }
            }
            return i!!
        }
    }
}
