package app.base.common.transfer.storage.path

import android.content.Context
import android.os.Environment
import app.common.AppContext
import app.common.util.getSaveOnSdcard
import com.elvino.share.transfer.R
import java.io.File

/**
 * Where received files are saved (the storage setting): the chosen folder, how it is shown to
 * the user, and whether it lies on the SD card. SdcardDialog stores them in "spfile".
 */
object SavePathHelper {
    private const val FOLDER = "elviNo"

    private val prefs get() = AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)

    var currentSavePath: String
        get() = getSavePath()
        set(value) {
            prefs.edit().putString("save_path", value).apply()
        }

    var displaySavePath: String
        get() = prefs.getString("display_save_path", null) ?: getInternalDisplayPath()
        set(value) {
            prefs.edit().putString("display_save_path", value).apply()
        }

    var saveOnSdcard: Int
        get() = getSaveOnSdcard()
        set(value) {
            prefs.edit().putInt("save_on_sdcard", value).apply()
        }

    /** "elviNo" on the primary storage. */
    fun getDefaultSavePath(): String =
        Environment.getExternalStorageDirectory().absolutePath + File.separator + FOLDER

    fun getSavePath(): String = app.common.util.getSavePath()

    /** The default folder as the user sees it: "Internal storage/elviNo". */
    fun getInternalDisplayPath(): String =
        AppContext.getString(R.string.title_internal_storage) + File.separator + FOLDER

    /** A folder on a removable volume as the user sees it: the volume's root shown as "SD card". */
    fun toSdcardPath(path: String): String {
        val index = path.indexOf(File.separator + "Android" + File.separator)
        val inVolume = if (index >= 0) path.substring(index) else File.separator + File(path).name
        return AppContext.getString(R.string.title_sdcard) + inVolume
    }
}
