/*
 * Room database for ActionRecord rows, reached through the companion's db, built with
 * CommonEnv.AppContext under the name local_statistics.
 */
package com.pelvobex.localstatistics

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.common.CommonEnv
import app.localstat.ActionRecord
import app.localstat.ActionRecordDao
import app.common.util.lazyValue

/**
 * No migration is added to the builder, so raising the version after a schema change needs one.
 */
@Database(entities = [ActionRecord::class], version = 1)
abstract class LocalStatDatabase : RoomDatabase() {
    companion object {
        @JvmStatic
        val db by lazyValue {
            Room.databaseBuilder(
                CommonEnv.AppContext,
                LocalStatDatabase::class.java, "local_statistics"
            ).build()
        }
    }

    abstract fun actionRecordDao(): ActionRecordDao
}
