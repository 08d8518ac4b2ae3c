/*
 * Binds a task header: one line with the number of items in the task and its formatted total size,
 * plus a cancel button. Tapping cancel first reports an act_click analytics event, then asks for
 * confirmation through CustomDialog; only the positive action cancels the task through
 * TaskManager. The cancel button is hidden while the task's state is 1 and shown otherwise, so a
 * recycled header is reset either way.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.share.core.util.collection.ext.flattenIterables
import app.transfer.item.MainTitleItem
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.TransferController.TaskManager
import app.common.AppContext
import app.common.FileSizeFormatter
import app.common.StatisticsReporter
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog

class ReceiverMainTitleItemHolder(var fragment: Fragment, itemView: View) : RecyclerView.ViewHolder(itemView) {
    var filesizeTextView: TextView = itemView.findViewById(R.id.filesize_text)
    var cancelTaskImage: ImageView = itemView.findViewById(R.id.cancelTaskImage)

    fun updateView(mainTitleItem: MainTitleItem) {
        // itemList is nested, so it is flattened to count single items rather than groups.
        val size =
            mainTitleItem.task.itemList.flattenIterables().size
        // The two parts of splitSize are joined with no space, after the count and the middle
        // string.
        val sizeParts = FileSizeFormatter.splitSize(mainTitleItem.task.totalSize)
        filesizeTextView.text =
            "$size ${AppContext.getString(R.string.text_receive_title_middle)}${sizeParts.first}${sizeParts.second}"
        cancelTaskImage.setOnClickListener {
            // A LinkedHashMap keeps the keys in insertion order when the event is sent.
            val map: HashMap<String, String> = LinkedHashMap()
            map["act"] = "transfer_cancel_window"
            map["orderid"] = AnalyticsConfig.orderId
            map["source_path"] = AnalyticsConfig.sourcePath.toString()
            StatisticsReporter.sendEvent("act_click", map)
            CustomDialog.showWhenResumed(
                fragment,
                AppContext.getString(R.string.dialog_delete_task_title),
                "",
                AppContext.getString(R.string.dialog_delete_task_positive),
                AppContext.getString(R.string.dialog_delete_task_negative),
                View.OnClickListener {
                    TaskManager.cancelTask(mainTitleItem.task, true)
                })
        }

        if (mainTitleItem.task.state == 1) {
            cancelTaskImage.visibility = View.GONE
        } else {
            cancelTaskImage.visibility = View.VISIBLE
        }
    }


}
