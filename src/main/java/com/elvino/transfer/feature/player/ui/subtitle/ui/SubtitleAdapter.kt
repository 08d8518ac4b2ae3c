/*
 * Binds subtitle search results, each showing a title, an "author/size" line and a selected circle
 * for the row at curSelectPosition. Sizes are shown in binary units.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.widget.TextView
import app.subtitle.model.SubtitleEntry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import java.text.DecimalFormat

class SubtitleAdapter(var curSelectPosition :Int,data :MutableList<out SubtitleEntry>) :
    BaseQuickAdapter<SubtitleEntry, BaseViewHolder>(
        R.layout.adapter_subtitle_select,
        data as MutableList<SubtitleEntry>
    ) {
    val UNIT_B = "b"
    val UNIT_KB = "kb"
    val UNIT_MB = "mb"
    val UNIT_GB = "gb"
    val SIZE_KB: Long = 1024
    val SIZE_MB = SIZE_KB * 1024
    val SIZE_GB = SIZE_MB * 1024
    val FORMAT_PATTERN = "#"

    private fun executeDivide(before: Long, after: Long): String {
        val df = DecimalFormat(FORMAT_PATTERN)
        return df.format((before.toDouble() / after))
    }

    /**
     * Picks the largest unit the length reaches and rounds the quotient to a whole number with
     * DecimalFormat's default half-even rounding. So 1536 and 2560 both give "2kb", while lengths
     * under 1024 print as bytes, such as "500b".
     */
    fun getFileSize(length: Long): String {
        return if (length >= SIZE_GB) {
            executeDivide(length, SIZE_GB) + UNIT_GB
        } else if (length >= SIZE_MB) {
            executeDivide(length, SIZE_MB) + UNIT_MB
        } else if (length >= SIZE_KB) executeDivide(
            length,
            SIZE_KB
        ) + UNIT_KB else "$length$UNIT_B"
    }
    override fun convert(helper: BaseViewHolder?, item: SubtitleEntry?) {
        helper?.run {
            setImageResource(R.id.ivSelect,if(adapterPosition == curSelectPosition){
                R.drawable.ic_circle_selected
            }else{
                R.drawable.ic_circle_unselected
            })
            val title = item?.title ?: ""
            val author = item?.author ?: ""
            // A missing size becomes 0, which prints as "/0b"; this fallback text is kept only
            // when the conversion throws.
            var size = "/0kb"
            try {
                size = "/${getFileSize(item?.size?.toLong() ?: 0)}"
            } catch (e: Exception) {
                // an unparsable size keeps the default text
            }

            getView<TextView>(R.id.tvSubtitle).text = title
            getView<TextView>(R.id.tvDes).text = author+size
        }
    }

}
