/*
 * Binds one file-group row of the recent list. The row's look and click action depend on edit
 * mode, on the concrete view model type and on the group's file type. In edit mode the row works
 * as a checkbox for all files in showList, going through SenderFileSelectedViewModel. Otherwise, a
 * RecentFragmentVM row opens the group screen, and other view models get a row with an inert click
 * and a visible file count. Each branch sets its visibility and click listener explicitly, because
 * the holder is reused for different groups.
 */
package com.elvino.transfer.recent.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.common.StatisticsReporter
import com.elvino.transfer.R
import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer
import com.elvino.share.transfer.R as ShareR

class CategoryGroupHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(
        fileGroup: FileGroup,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        baseRecentFragmentVM: BaseRecentFragmentVM
    ) {
        // Comparing with true treats a null LiveData value the same as not being in edit mode.
        if (editModeViewModel.enterEditMode.value == true) {
            //进入编辑模式
            containerView.findViewById<AppCompatImageView>(R.id.selectIv).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.enterIv).visibility = View.INVISIBLE
            containerView.findViewById<AppCompatTextView>(R.id.countTv).visibility = View.INVISIBLE
            // The box shows as ticked only when every file in showList is selected. An empty
            // showList also counts as ticked, because all returns true on an empty list.
            if (fileGroup.showList.all { senderFileSelectedViewModel.isSelect(it) }) {
                containerView.findViewById<AppCompatImageView>(R.id.selectIv).setImageResource(ShareR.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.selectIv).setImageResource(ShareR.mipmap.ic_box_select)
            }

            // A click toggles the whole group. If all files are selected, every one is unselected.
            // If any file is unselected, the whole list is selected with source "recent". The
            // edit-mode flag is then set to true again after the change.
            containerView.setOnClickListener {
                if (fileGroup.showList.all { senderFileSelectedViewModel.isSelect(it) }) {
                    senderFileSelectedViewModel.unSelectFileList(fileGroup.showList)
                } else {
                    senderFileSelectedViewModel.selectFileList(fileGroup.showList, "recent")
                }
                editModeViewModel.enterEditMode(true)
            }
        } else {
            containerView.findViewById<AppCompatImageView>(R.id.selectIv).visibility = View.INVISIBLE

            // Only the RecentFragmentVM subtype lets the row open its group. This check decides
            // the arrow, the click listener and, further down, how the count is shown.
            if (baseRecentFragmentVM is RecentFragmentVM) {
                containerView.findViewById<ImageView>(R.id.enterIv).visibility = View.VISIBLE
                containerView.findViewById<AppCompatTextView>(R.id.countTv).visibility = View.INVISIBLE
                containerView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The click report sends act=enter_group as a parameter of the act_click
                        // event.
                        val parameters = mutableMapOf<String, String>().apply {
                            put("act", "enter_group")
                        }
                        StatisticsReporter.instance.reportEvent("act_click", parameters)
                        // groupPath is the single argument this row passes to the group screen.
                        val bundle = Bundle().also {
                            it.putString("groupPath", fileGroup.groupPath)
                        }
                        Navigation.findNavController(containerView)
                            .navigate(ShareR.id.action_recent_to_group_recent, bundle)
                    }
                })
            } else {
                containerView.findViewById<ImageView>(R.id.enterIv).visibility = View.INVISIBLE
                // The empty listener replaces any listener left over from an earlier bind of this
                // recycled holder.
                containerView.setOnClickListener { }
            }

        }
        // fileType codes map to icons: 0 image, 1 video, 2 music, 3 app and 4 docs. Any other
        // value leaves typeIv showing whatever icon it already had.
        when (fileGroup.fileType) {
            3 -> {
                containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(ShareR.mipmap.ic_group_app)
            }
            0 -> {
                containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(ShareR.mipmap.ic_group_image)
            }
            1 -> {
                containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(ShareR.mipmap.ic_group_video)
            }
            2 -> {
                containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(ShareR.mipmap.ic_group_music)
            }
            4 -> {
                containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(ShareR.mipmap.ic_group_docs)
            }
            else -> {

            }
        }
        containerView.findViewById<TextView>(R.id.groupNameTv).text = fileGroup.groupName
        // This runs after the branches above, so it decides the final visibility of countTv in
        // every mode.
        if (baseRecentFragmentVM is RecentFragmentVM) {
            containerView.findViewById<AppCompatTextView>(R.id.countTv).visibility = View.GONE
        } else {
            containerView.findViewById<AppCompatTextView>(R.id.countTv).visibility = View.VISIBLE
            // For example, a group with 12 files in showList shows "(12)".
            containerView.findViewById<AppCompatTextView>(R.id.countTv).text = "(" + fileGroup.showList.size.toString() + ")"
        }
    }

}
