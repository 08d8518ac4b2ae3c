/*
 * Binds each reverb name string to the row's text view; ReverbDialog uses this adapter for its
 * list.
 */
package com.elvino.transfer.feature.player.base.equalizer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elvino.transfer.feature.player.base.R

class ReverbPopupAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.player_item_popup_reverb) {

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (holder != null) {
            holder.setText(R.id.tv, item!!)
        }
    }
}
