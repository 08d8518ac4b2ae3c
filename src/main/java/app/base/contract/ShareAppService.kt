package app.base.contract

import android.os.Bundle
import callback.ResultCallback

/** Prepares a copy of this app's APK for sharing (type 2: the invite page's Bluetooth/WhatsApp copy). */
interface ShareAppService {
    fun shareApp(type: Int, apkPath: String, extras: Bundle, silent: Boolean, callback: ResultCallback?)
}
