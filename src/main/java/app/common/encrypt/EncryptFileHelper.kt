package app.common.encrypt

import android.content.Context
import app.common.util.loadMediaInfo
import app.common.util.loadMediaInfoWithThumbnail

/** Encrypted partner downloads (their layout: app.common.util.loadMediaInfo) for the Glide loaders. */
object EncryptFileHelper {

    /** True when the file at [path] is an encrypted partner download. */
    fun isEncrypted(path: String, context: Context?): Boolean = loadMediaInfo(path, context) != null

    /** The cover image of the encrypted file at [path] (JPEG bytes), or null when it has none. */
    fun readIndex(path: String, context: Context?): ByteArray? = loadMediaInfoWithThumbnail(path, false, context)?.index
}
