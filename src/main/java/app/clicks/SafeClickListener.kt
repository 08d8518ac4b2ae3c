/*
 * Throttles clicks: the action runs only when more than intervalMillis have passed since the time
 * stored in the shared clickState ref, so listeners that share one ref throttle each other.
 */
package app.clicks

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import app.activation.state.Logger2
import kotlin.jvm.internal.Ref

class SafeClickListener(
    val view:View,
    val intervalMillis:Int,
    val clickState:Ref.LongRef,
    val action:((View)->Unit)?
) : View.OnClickListener {

    override fun onClick(v: View) {
        if ((SystemClock.elapsedRealtime() - clickState.element) > intervalMillis) {
            try {
                if (v.id != -1) {
                    Logger2.info("CLICK", "${view.resources.getResourceEntryName(v.id)} ${if(v is TextView) v.text else "no text"}")

                } else {
                    Logger2.info("CLICK", "${v.toString()}")
                }
            } catch (e: Throwable) {
                Logger2.error("ExtraFun", "safeClick", e)
            }
            action?.invoke(v)
            // The timestamp is taken after the action returns, so a slow action extends the
            // blocked window.
            clickState.element = SystemClock.elapsedRealtime()
        }
    }
}
