package app.clicks

import android.view.View
import kotlin.jvm.internal.Ref

/** A click listener that drops a second click within intervalMillis (SafeClickListener). */
fun View.setOnSafeClickListener(intervalMillis: Int = 1000, action: (View) -> Unit) {
    setOnClickListener(SafeClickListener(this, intervalMillis, Ref.LongRef(), action))
}
