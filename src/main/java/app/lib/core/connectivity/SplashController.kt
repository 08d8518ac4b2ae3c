package app.lib.core.connectivity

import android.os.Handler
import android.os.Looper
import com.elvino.transfer.base.SafeMutableLiveData

/**
 * The splash's network state: the splash posts [splashRunnable] with the network type it started
 * on ("TYPE_WIFI", "TYPE_MOBILE" or ""). When it runs before the splash is dismissed,
 * [splashLiveData] carries (type, true) to the send picker, which reports it once, dismisses the
 * splash state and clears the value.
 */
object SplashController {

    val handler = Handler(Looper.getMainLooper())

    @Volatile
    var isDismissed = false

    val splashLiveData = SafeMutableLiveData<Pair<String, Boolean>?>()

    val splashRunnable = SplashRunnable()

    class SplashRunnable : Runnable {
        var type = ""

        override fun run() {
            if (!isDismissed && type.isNotEmpty()) {
                splashLiveData.value = Pair(type, true)
            }
        }
    }
}
