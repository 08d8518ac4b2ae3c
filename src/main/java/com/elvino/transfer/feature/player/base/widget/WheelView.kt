package com.elvino.transfer.feature.player.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** A scrolling picker over a list of text items; the selection is the item's index. */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setItems(items: List<String>) {
        displayedValues = null
        minValue = 0
        maxValue = maxOf(items.size - 1, 0)
        displayedValues = if (items.isEmpty()) null else items.toTypedArray()
        value = 0
    }

    fun setSeletion(index: Int) {
        value = index
    }

    fun getSeletedIndex(): Int = value
}
