/*
 * Forwards a click from one of CastControllerView's buttons to that view's clickListener, choosing
 * the callback by index; the object passed in must be a CastControllerView or the cast fails.
 */
package com.elvino.transfer.feature.player.ui.ui.widget

import android.view.View

class ButtonClickListener(
    private val index: Int,
    private val `object`: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Indexes 0 to 4 match the start, top, end, bottom and center buttons, as assigned in
        // CastControllerView's init; a null clickListener makes the click do nothing.
        when (index) {
            0 -> {
                (`object` as CastControllerView).clickListener?.onStartClick()
            }

            1 -> {
                (`object` as CastControllerView).clickListener?.onTopClick()
            }

            2 -> {
                (`object` as CastControllerView).clickListener?.onEndClick()
            }

            3 -> {
                (`object` as CastControllerView).clickListener?.onBottomClick()
            }

            4 -> {
                (`object` as CastControllerView).clickListener?.onCenterClick()
            }

            else -> throw NullPointerException()
        }
    }
}
