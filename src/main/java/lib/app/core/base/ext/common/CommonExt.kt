package lib.app.core.base.ext.common

import app.activation.state.Logger2
import com.elvino.transfer.model.BaseFile
import java.io.File

/** Whether a file stands at this path. */
val String.isFileExists: Boolean get() = File(this).exists()

val Any?.isNull: Boolean get() = this == null

/** A file model whose file stands on the storage. */
val BaseFile?.isValidFile: Boolean get() = this != null && filePath.isFileExists

fun logInfo(tag: String, msg: String?) = Logger2.logInfo(tag, msg ?: "")

fun logError(tag: String, msg: String?) = Logger2.logError(tag, msg ?: "")
