package com.elvino.transfer.recent.viewholder

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.ApkInstaller
import app.common.AppContext
import app.common.FileUtils
import app.image.ImageLoaderHolder
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer

/**
 * An APK row of the Files lists: in edit mode a click selects it for sending, else it installs it;
 * a long click enters edit mode with the row selected.
 */
class CategoryApkHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    fun bind(bean: ApkFile, editModeViewModel: EditModeViewModel, senderFileSelectedViewModel: SenderFileSelectedViewModel) {
        ImageLoaderHolder.getInstance().loadApkWithFallback(
            containerView.findViewById(R.id.iconIv),
            bean.path,
            AppContext.getDrawable(R.mipmap.ic_default_app)
        )
        containerView.findViewById<TextView>(R.id.nameTv).text = bean.name
        containerView.findViewById<TextView>(R.id.descTv).text = FileUtils.formatPathSize(bean.path) ?: ""
        bindSelect(containerView.findViewById(R.id.selectIv), editModeViewModel, senderFileSelectedViewModel.isSelect(bean))
        bindClicks(itemView, bean, editModeViewModel, senderFileSelectedViewModel) {
            ApkInstaller.installApk(itemView.context, bean.path)
        }
    }

    companion object {
        /** The select box shows only in edit mode, checked when the file is selected. */
        fun bindSelect(selectIv: AppCompatImageView, editModeViewModel: EditModeViewModel, selected: Boolean) {
            if (editModeViewModel.enterEditMode.value == true) {
                selectIv.visibility = View.VISIBLE
                selectIv.setImageResource(if (selected) R.mipmap.ic_box_selected else R.mipmap.ic_box_select)
            } else {
                selectIv.visibility = View.GONE
            }
        }

        /** A long click enters edit mode with [bean] selected; a click selects or unselects it in edit mode, else runs [open]. */
        fun bindClicks(itemView: View, bean: BaseFile, editModeViewModel: EditModeViewModel,
                       senderFileSelectedViewModel: SenderFileSelectedViewModel, open: () -> Unit) {
            itemView.setOnLongClickListener {
                senderFileSelectedViewModel.selectFile(bean, "recent")
                editModeViewModel.enterEditMode(true)
                true
            }
            itemView.setOnClickListener {
                if (editModeViewModel.enterEditMode.value == true) {
                    if (senderFileSelectedViewModel.isSelect(bean)) {
                        senderFileSelectedViewModel.unSelectFile(bean)
                    } else {
                        senderFileSelectedViewModel.selectFile(bean, "recent")
                    }
                    editModeViewModel.enterEditMode(true)
                } else {
                    open()
                }
            }
        }
    }
}
