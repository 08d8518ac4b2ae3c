package app.common.util

import app.activation.ActivationPrefs

/**
 * This install's identity as activation saved it, and its storage root.
 */
object ApplicationUtils {
    /** The session id ("sid"); "" before sign-in. */
    @JvmStatic
    fun getSid(): String = app.common.util.getSid()

    /** The device id ("did"); "" before activation. */
    @JvmStatic
    fun getDid(): String = ActivationPrefs.getString("did", "")

    @JvmStatic
    fun getInternalStoragePath(): String = app.common.util.getInternalStoragePath()
}
