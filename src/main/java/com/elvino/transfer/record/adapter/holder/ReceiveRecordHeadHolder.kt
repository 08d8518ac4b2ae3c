/*
 * Binds a group header row that titles a run of received files, showing a type icon, the group
 * name and the child count. In edit mode, tapping the header selects all of its children through
 * SenderFileSelectedViewModel, or clears them when every child is already selected. The checkbox
 * mirrors that all-selected state, and fragment.refresh() then redraws the rows.
 */
package com.elvino.transfer.record.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel

import kotlinx.android.extensions.LayoutContainer

class ReceiveRecordHeadHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(
        header: HeaderMainModel<BaseFile>,
        editModeViewModel: ReceiveRecordViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        fragment: ReceiveRecordAllFragment
    ) {
        // A null or empty group stops here, so first() below never meets an empty list.
        if (header.getChildList().isNullOrEmpty()) {
            return
        }
        //头部点击事件
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only an explicit false ends the tap early.
                if (editModeViewModel.isEditable().value == false) {
                    return
                }
                // all() is true only when every child is selected, so 3 of 3 selected clears the
                // group, while 2 of 3 selects the whole list.
                val isAll = header.childList.all { baseFile ->
                    senderFileSelectedViewModel.isSelect(baseFile)
                }
                if (isAll) {
                    senderFileSelectedViewModel.unSelectFileList(header.childList)
                } else {
                    senderFileSelectedViewModel.selectFileList(header.childList, "receive_record_source")
                }
                fragment.refresh()
            }
        })
        // The checkbox is ticked only when all children are selected, and the arrow and count are
        // hidden while editing.
        if (editModeViewModel.isEditable().value == true) {
            containerView.findViewById<ImageView>(R.id.selectIv).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.enterIv).visibility = View.INVISIBLE
            containerView.findViewById<TextView>(R.id.countTv).visibility = View.INVISIBLE
            val isAll = header.childList.all { baseFile ->
                senderFileSelectedViewModel.isSelect(baseFile)
            }
            if (isAll) {
                containerView.findViewById<AppCompatImageView>(R.id.selectIv)
                    .setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.selectIv)
                    .setImageResource(R.mipmap.ic_box_select)
            }
        } else {
            containerView.findViewById<ImageView>(R.id.selectIv).visibility = View.INVISIBLE
            containerView.findViewById<ImageView>(R.id.enterIv).visibility = View.INVISIBLE
        }
        // The first child's fileType picks the icon: 0 image, 1 video, 2 music, 3 app, 4 docs. Any
        // other value leaves the icon as it was.
        val fileType = header.childList.first().fileType
        if (fileType == 3) {
            containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.mipmap.ic_group_app)
        } else if (fileType == 0) {
            containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.mipmap.ic_group_image)
        } else if (fileType == 1) {
            containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.mipmap.ic_group_video)
        } else if (fileType == 2) {
            containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.mipmap.ic_group_music)
        } else if(fileType == 4){
            containerView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.mipmap.ic_group_docs)
        }
        containerView.findViewById<TextView>(R.id.groupNameTv).setText(header.title)
        // The count is made visible again here because edit mode hid it; five children show "(5)".
        containerView.findViewById<AppCompatTextView>(R.id.countTv).setVisibility(View.VISIBLE)
        containerView.findViewById<AppCompatTextView>(R.id.countTv).setText("(" + header.childList.size + ")")
    }
}
