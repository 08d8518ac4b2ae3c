package app.common.util

import android.content.Context
import android.os.Environment
import app.common.AppContext
import java.io.File

/**
 * The folder that received files go to: the one the storage setting saved ("spfile"/"save_path",
 * see SdcardDialog), else "elviNo" on the primary storage.
 */
fun getSavePath(): String =
    AppContext.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
        .getString("save_path", null)
        ?: (Environment.getExternalStorageDirectory().absolutePath + File.separator + "elviNo")

/** The save folder as the user sees it ("display_save_path"), "Internal storage/elviNo" before one is chosen. */
fun getDisplayPath(): String = app.base.common.transfer.storage.path.SavePathHelper.displaySavePath
