/*
 * Makes the clicked row the adapter's selection. It reads the holder's position at click time,
 * then calls notifyDataSetChanged so every row redraws its mark.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.elvino.transfer.feature.subtitle.language.SubLanguage

class LanguageClickListener(private var helper: BaseViewHolder,private var adapter: LanguageAdapter,item :SubLanguage?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val adapterPosition = helper.adapterPosition
        adapter.curSelectPosition = adapterPosition
        adapter.notifyDataSetChanged()
    }
}
