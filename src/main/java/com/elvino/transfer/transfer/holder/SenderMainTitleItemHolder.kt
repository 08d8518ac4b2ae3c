/*
 * Binds the header of one transfer task: a summary line and a cancel icon. The summary counts
 * items across all of the task's nested lists and adds the task's total size. Tapping the icon
 * reports an analytics event and opens a confirmation dialog whose listener cancels the whole task
 * through TaskManager.
 */
package com.elvino.transfer.transfer.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.common.FileSizeFormatter
import app.common.StatisticsReporter
import app.transfer.item.MainTitleItem
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.TransferController.TaskManager
import app.share.core.util.collection.ext.flattenIterables
import com.elvino.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import java.util.LinkedHashMap

class SenderMainTitleItemHolder(
    var fragment: Fragment,
    itemView: View,
) :
    RecyclerView.ViewHolder(itemView) {

    var filesizeTextView: TextView = itemView.findViewById(R.id.filesize_text)
    var cancelTaskImage: ImageView = itemView.findViewById(R.id.cancelTaskImage)

    fun updateView(mainTitleItem: MainTitleItem) {
        val totalCount = mainTitleItem.task.itemList.flattenIterables().size

        val sizeSplit = FileSizeFormatter.splitSize(mainTitleItem.task.totalSize)

        // The text joins the count, a space, the text_receive_title_middle string, then both parts
        // of splitSize's result, with no separator added after the middle string.
        filesizeTextView.setText(
            totalCount.toString() + " " + AppContext.getString2(R.string.text_receive_title_middle) + sizeSplit.first + sizeSplit.second
        )

        // The listener is replaced on every bind, so the dialog always cancels the task now shown
        // and not one from an earlier bind of a recycled holder.
        cancelTaskImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                LinkedHashMap<String, String>().run {
                    this["act"] = "transfer_cancel_window"
                    this["orderid"] = AnalyticsConfig.orderId
                    this["source_path"] = AnalyticsConfig.sourcePath.toString()

                    StatisticsReporter.sendEvent("act_click", this)
                }

                CustomDialog.showWhenResumed(
                    fragment,
                    AppContext.getString2(R.string.dialog_delete_task_title),
                    "",
                    AppContext.getString2(R.string.dialog_delete_task_positive),
                    AppContext.getString2(R.string.dialog_delete_task_negative),
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            TaskManager.cancelTask(mainTitleItem.task, true)
                        }
                    }
                )
            }
        })

        // The cancel icon is hidden only while the task's state is 1.
        if (mainTitleItem.task.state == 1) {
            cancelTaskImage.visibility = View.GONE
        } else {
            cancelTaskImage.visibility = View.VISIBLE
        }
    }
}
