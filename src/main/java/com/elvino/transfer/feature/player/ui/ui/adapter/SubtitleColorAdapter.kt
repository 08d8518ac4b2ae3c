/*
 * Draws subtitle color swatches, filling each color view from its SubtitleColor and showing the
 * selection marker by its isSelect flag.
 */
package com.elvino.transfer.feature.player.ui.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.model.SubtitleColor

class SubtitleColorAdapter(datas: MutableList<SubtitleColor>) :
    BaseQuickAdapter<SubtitleColor, BaseViewHolder>(R.layout.player_ui_adapter_subtitle_color, datas) {

    override fun convert(holder: BaseViewHolder?, subtitleColor: SubtitleColor?) {
        subtitleColor?.apply {
            // Visibility is set on every bind, true or false, so a recycled swatch drops a marker
            // left from its earlier item.
            holder?.setVisible(R.id.viewSelect, isSelect)
            holder?.setBackgroundColor(R.id.viewColor, color)
        }
    }
}
