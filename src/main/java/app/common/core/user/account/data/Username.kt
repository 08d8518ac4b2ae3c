package app.common.core.user.account.data

import android.content.Context
import android.os.Build
import app.common.AppContext

/** The name this phone shows to other phones; PersonalInfoViewModel.setUsername stores it. */
@Volatile
var cachedUsername: String? = null

/** The saved name ("spfile"/"username"), else the device model. */
fun getUsername(): String {
    return cachedUsername ?: (AppContext.getContext()
        .getSharedPreferences("spfile", Context.MODE_PRIVATE)
        .getString("username", null) ?: Build.MODEL).also { cachedUsername = it }
}
