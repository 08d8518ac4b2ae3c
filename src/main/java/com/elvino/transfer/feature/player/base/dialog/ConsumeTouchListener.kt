/*
 * A shared listener that reports every touch as handled, so events stop at that view.
 */
package com.elvino.transfer.feature.player.base.dialog

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) =  true
}
