package com.elvino.transfer.recent.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.FileOpener
import app.common.FileUtils
import app.transfer.file.LocalFile
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer

/**
 * A document row of the Files lists: in edit mode a click selects it for sending, else it opens
 * the file; a long click enters edit mode with the row selected.
 */
class CategoryDocsHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(bean: LocalFile, editModeViewModel: EditModeViewModel, senderFileSelectedViewModel: SenderFileSelectedViewModel) {
        containerView.findViewById<TextView>(R.id.nameTv).text = bean.getName()
        containerView.findViewById<TextView>(R.id.descTv).text = FileUtils.formatPathSize(bean.getPath()) ?: ""
        CategoryApkHolder.bindSelect(containerView.findViewById(R.id.selectIv), editModeViewModel, senderFileSelectedViewModel.isSelect(bean))
        CategoryApkHolder.bindClicks(itemView, bean, editModeViewModel, senderFileSelectedViewModel) {
            FileOpener.openFile(itemView.context, bean.getFile())
        }
    }
}
