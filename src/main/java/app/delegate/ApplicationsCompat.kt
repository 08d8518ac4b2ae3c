package app.delegate

import android.app.Application
import com.pelvobex.security.CheckApp

/**
 * The module applications that MainApplication forwards its lifecycle calls to, in order.
 */
object ApplicationsCompat {
    val lifecycleListener: List<Application> = listOf(CheckApp())
}
