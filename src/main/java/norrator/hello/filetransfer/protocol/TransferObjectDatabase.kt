package norrator.hello.filetransfer.protocol

import androidx.room.Database
import androidx.room.RoomDatabase
import app.transfer.dao.TransferObjectDao
import com.elvino.transfer.protocol.TransferObject

/** The transfer records (one row per sent or received file). */
@Database(entities = [TransferObject::class], version = 1)
abstract class TransferObjectDatabase : RoomDatabase() {

    abstract fun transferObjectDao(): TransferObjectDao
}
