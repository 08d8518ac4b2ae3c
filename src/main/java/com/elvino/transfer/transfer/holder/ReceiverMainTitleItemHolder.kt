package com.elvino.transfer.transfer.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.base.ext.collection.iterable.flattenIterables
import app.core.base.transfer.MainTitleItem
import app.core.base.transfer.analytics.AnalyticsConfig
import app.core.base.transfer.task.TaskManager
import app.core.base.util.AppConfig
import app.common.FileSizeFormatter
import app.common.StatisticsReporter
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog

class ReceiverMainTitleItemHolder(var fragment: Fragment, itemView: View) : RecyclerView.ViewHolder(itemView) {
    var filesizeTextView: TextView = itemView.findViewById(R.id.filesize_text)
    var cancelTaskImage: ImageView = itemView.findViewById(R.id.cancelTaskImage)

    /**
     * The header shows the file count across all groups, then the total size as the two parts
     * returned by splitSize, joined with no separator.
     */
    fun updateView(mainTitleItem: MainTitleItem) {
        val size =
            mainTitleItem.task.itemList.flattenIterables().size
        val sizeParts = FileSizeFormatter.splitSize(mainTitleItem.task.totalSize)
        filesizeTextView.text =
            "$size ${AppConfig.string(R.string.text_receive_title_middle)}${sizeParts.first}${sizeParts.second}"
        // The tap is reported before the dialog appears. The task is cancelled only from the
        // dialog's listener, never on the tap itself.
        cancelTaskImage.setOnClickListener {
            // LinkedHashMap keeps the report keys in insertion order.
            val map: HashMap<String, String> = LinkedHashMap()
            map["act"] = "transfer_cancel_window"
            map["orderid"] = AnalyticsConfig.orderId
            map["source_path"] = AnalyticsConfig.sourcePath.toString()
            StatisticsReporter.report("act_click", map)
            CustomDialog.showWhenResumed(
                fragment,
                AppConfig.string(R.string.dialog_delete_task_title),
                "",
                AppConfig.string(R.string.dialog_delete_task_positive),
                AppConfig.string(R.string.dialog_delete_task_negative),
                View.OnClickListener {
                    TaskManager.cancelTask(mainTitleItem.task, true)
                })
        }

        // Cancel is hidden while the task state is 1 and shown for every other state.
        if (mainTitleItem.task.state == 1) {
            cancelTaskImage.visibility = View.GONE
        } else {
            cancelTaskImage.visibility = View.VISIBLE
        }
    }


}
