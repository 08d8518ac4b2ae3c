/*
 * Decides, after records arrive, whether the fragment should show its empty state. With no files,
 * or when getNotExistFilesCount reaches the list size, it hides the barEditIv button and calls
 * showEmptyLayout(true). Otherwise it changes nothing.
 */
package app.transfer.record

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.elvino.transfer.R
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.record.ReceiveRecordFragment

internal class ExistingFilesSuspendLambda(private val listener: ReceiveRecordFragment.ReceiveRecordsObserver, private val files: List<TransferObject>?) {
    suspend fun execute() {
        listener.fragment.let {
            if (files == null || files.isEmpty()) {
                // view!! requires the fragment to still have its view when this runs.
                it.view!!.findViewById<AppCompatImageView>(R.id.barEditIv).visibility = View.GONE
                it.showEmptyLayout(true)
                return
            }
            val notExistFilesCount = it.getNotExistFilesCount(files)
            // For example, 3 files of which 3 are missing gives 3 >= 3, so the list is treated as
            // empty.
            if (notExistFilesCount >= files.size) {
                it.view!!.findViewById<AppCompatImageView>(R.id.barEditIv).visibility = View.GONE
                it.showEmptyLayout(true)
            }
        }
    }
}
