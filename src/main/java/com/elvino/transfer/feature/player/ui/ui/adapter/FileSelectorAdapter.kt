/*
 * Fills file-selector rows from FileInfo items: the quick-adapter base inflates each row and calls
 * convert, which copies icon, name, name color and the selection flag into the row's views.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.model.FileInfo

class FileSelectorAdapter(datas: MutableList<FileInfo>) :
    BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.player_ui_file_selector, datas) {

    override fun convert(holder: BaseViewHolder?, fileInfo: FileInfo?) {
        // A null item skips binding, so the recycled row keeps whatever it last showed.
        fileInfo?.let {
            holder?.setImageResource(R.id.ivIcon, it.icon)
            holder?.setText(R.id.tvName, it.name)
            holder?.setTextColor(R.id.tvName, it.textColor)
            holder?.getView<ImageView>(R.id.ivIcon)?.isSelected = it.isSelect
        }
    }
}
