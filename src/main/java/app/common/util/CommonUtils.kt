package app.common.util

import android.content.SharedPreferences
import android.os.Environment
import app.activation.ActivationPrefs

/** The player's preferences ("QuantumPlayer"), opened by ApolloInitializer. */
@JvmField
var prefs: SharedPreferences? = null

/** An int from the player's preferences, or default before they are opened. */
fun getIntPref(key: String, default: Int): Int = prefs?.getInt(key, default) ?: default

/** Saves an int to the player's preferences (dropped before they are opened). */
fun putIntPref(key: String, value: Int) {
    prefs?.edit()?.putInt(key, value)?.apply()
}

/** This device's session id, saved by activation (key "sid"); "" before sign-in. */
fun getSid(): String = ActivationPrefs.getString("sid", "")

/** The root of the shared "internal storage" volume. */
fun getInternalStoragePath(): String = Environment.getExternalStorageDirectory().absolutePath

/** Whether received files go to the SD card: 1 yes, 0 no, as SdcardDialog stores it ("save_on_sdcard"). */
fun getSaveOnSdcard(): Int =
    app.common.AppContext.getContext().getSharedPreferences("spfile", android.content.Context.MODE_PRIVATE)
        .getInt("save_on_sdcard", 0)

fun showLongToastResource(context: android.content.Context, @androidx.annotation.StringRes resId: Int) {
    android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_LONG).show()
}

/** Schemes whose streams the player may keep in its media cache: http and https. */
fun isCacheableScheme(scheme: String?): Boolean =
    "http".equals(scheme, ignoreCase = true) || "https".equals(scheme, ignoreCase = true)

fun getScreenWidth(context: android.content.Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: android.content.Context): Int = context.resources.displayMetrics.heightPixels

/** Closes the stream, if any, and drops the error of closing it: true when it closed cleanly. */
fun closeQuietly(closeable: java.io.Closeable?): Boolean =
    try {
        closeable?.close()
        true
    } catch (e: Exception) {
        false
    }

fun putLongPref(key: String, value: Long) {
    prefs?.edit()?.putLong(key, value)?.apply()
}

/** Deletes the folder with everything in it. */
fun deleteDirectory(dir: java.io.File): Boolean = dir.deleteRecursively()

/** The bytes of all files below the folder. */
fun getDirectorySize(dir: java.io.File): Long = dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }

/** The given items that are not null, as a list (empty when there are none). */
fun <T> listOrEmpty(vararg items: T?): List<T> = items.filterNotNull()

/** Suspends the coroutine for [millis] ms without blocking its thread. */
suspend fun delayCoroutine(millis: Long) = kotlinx.coroutines.delay(millis)

/** Deletes the file at [path] when there is one; true when none is left. */
fun deleteFile(path: String): Boolean = java.io.File(path).let { !it.exists() || it.delete() }

/** The free space of the primary storage in MB. */
fun getAvailableStorageMb(): Long = Environment.getExternalStorageDirectory().usableSpace / (1024 * 1024)

/** The root of a removable SD card, or "" when the device has none. */
fun getExternalSdCardPath(context: android.content.Context?): String =
    context?.getExternalFilesDirs(null)?.drop(1)?.firstOrNull { it != null && Environment.isExternalStorageRemovable(it) }
        ?.absolutePath?.substringBefore("/Android/") ?: ""

/** The extension of [path] without the dot, or "" when it has none. */
fun getFileExtension(path: String?): String = path?.substringAfterLast('/')?.substringAfterLast('.', "") ?: ""

/** True when the player's FFmpeg extension is in the app. */
fun isFfmpegAvailable(): Boolean =
    try { Class.forName("com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler"); true } catch (e: ClassNotFoundException) { false }

fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

/** Monotonic milliseconds for the player's timings. */
fun getStableElapsedTime(): Long = android.os.SystemClock.elapsedRealtime()

/** Milliseconds from start (a getStableElapsedTime value) to now. */
fun elapsedSince(start: Long): Long = getStableElapsedTime() - start

/** The values joined with commas; "" for null. */
fun joinLongs(values: LongArray?): String = values?.joinToString(",") ?: ""

/** True when the first URL is a network stream (http or https), false for local paths. */
fun hasValidUriScheme(urls: Array<String>?): Boolean =
    !urls.isNullOrEmpty() && isCacheableScheme(android.net.Uri.parse(urls[0] ?: "").scheme)

fun isNetworkAvailable(context: android.content.Context?): Boolean {
    val manager = context?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
    return manager?.activeNetworkInfo?.isConnected == true
}

fun dp2px(context: android.content.Context, dp: Float): Int = app.activation.state.Logger2.dp2px(context, dp)

fun dpToPx(context: android.content.Context, dp: Float): Int = app.activation.state.Logger2.dp2px(context, dp)

/** The text of an asset file, such as a shader source. */
fun readAssetText(name: String, resources: android.content.res.Resources): String =
    resources.assets.open(name).bufferedReader().use { it.readText() }

/** The first size bytes of a file as FileHeaderDecoder text, or null when it can't be read. */
fun readFileHeader(path: String?, size: Int): String? {
    if (path == null) return null
    return try {
        val header = ByteArray(size)
        java.io.FileInputStream(path).use { it.read(header) }
        media.encrypt.header.FileHeaderDecoder.decode(header)
    } catch (e: java.io.IOException) {
        null
    }
}

/** The array's items as a list (subtitle file extensions for the file selector). */
fun <T> Array<out T>.arrayToList(): List<T> = toList()
