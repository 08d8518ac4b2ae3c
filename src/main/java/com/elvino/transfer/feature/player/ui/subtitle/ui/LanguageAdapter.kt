/*
 * Binds a single-choice list of SubLanguage rows. The row at curSelectPosition gets the selected
 * circle and every other row the unselected one.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.elvino.transfer.feature.subtitle.language.SubLanguage

class LanguageAdapter(var curSelectPosition :Int,data :MutableList<SubLanguage>) :
    BaseQuickAdapter<SubLanguage, BaseViewHolder>(
        R.layout.adapter_subtitle_language,data
    ) {

    override fun convert(helper: BaseViewHolder?, item: SubLanguage?) {
        helper?.run {
            setText(R.id.tvLanguageName,item?.languageName)
            val ivSelect = getView<ImageView>(R.id.ivSelect)
            if(adapterPosition == curSelectPosition){
               ivSelect.setImageResource(R.drawable.ic_circle_selected)
                ivSelect.isSelected = true
               }else{
                   ivSelect.setImageResource(R.drawable.ic_circle_unselected)
                   ivSelect.isSelected = false
               }
            // Each bind attaches a new LanguageClickListener that holds this view holder. A click
            // moves curSelectPosition to the holder's position and redraws the whole list.
            setOnClickListener(R.id.llLanguageParent, LanguageClickListener(this, this@LanguageAdapter,item))
        }
    }

}
