/*
 * Property delegate for a view's Boolean flag that calls postInvalidate to schedule a redraw, but
 * only when an assignment actually changes the value.
 */
package com.elvino.transfer.feature.player.base.widget

import android.view.View
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class InvalidateOnChange(initialValue: Boolean, private val view: View) :
    ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue != oldValue) {
            view.postInvalidate()
        }
    }
}
