/*
 * Reads and writes whole files as UTF-8 text and reports open, I/O and close failures through
 * Logger2 instead of throwing them. readText and writeText both open their stream inside a try
 * whose catch reports the error and returns early. They then use the stream in let, so a stream
 * that opened is always closed in finally. ensure is an unrelated assertion helper that does
 * throw.
 */
package app.config

import android.os.Handler
import android.os.Looper
import app.activation.state.Logger2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

internal object ConfigFileUtil {

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Throws AssertionError carrying message when value is null or an empty String. For other
     * non-Boolean values, only null fails.
     */
    internal fun ensure(value: Any?, message: String) {
        var valueIsEmpty = false
        when (value) {
            is Boolean -> valueIsEmpty = value
            is String -> valueIsEmpty = value.isEmpty()
        }
        if (value == null || valueIsEmpty) {
            throw AssertionError(message)
        }
    }

    /**
     * FileOutputStream truncates an existing file when it opens it. A failure during write can
     * therefore leave the file empty or partly written, and the caller is not told.
     */
    internal fun writeText(text: String, file: File) {
        try {
            OutputStreamWriter(FileOutputStream(file), "UTF-8")
        } catch (e: Exception) {
            reportIoError("write text to file error！", file, e, "write_file")
            return
        }.let {
            try {
                it.write(text)
            } catch (e: Exception) {
                reportIoError("write text to file error！", file, e, "write_file")
            } finally {
                try {
                    it.close()
                } catch (e: Exception) {
                    Logger2.error("config", "close file reader error！", e)
                }
            }
        }
    }

    /**
     * Logs the message with the file's absolute path, then sends a config_file_io_exception marker
     * tagged with the operation type and the exception's text.
     */
    private fun reportIoError(message: String, file: File, e: Exception, type: String) {
        @Suppress("NON_CONST_METHOD_CALL_FROM_COMPANION")
        Logger2.error("config", message + file.absoluteFile, e)
        Logger2.marker("config_file_io_exception")
                .put("item_type", type)
                .put("reason", e.toString())
                .send()
    }

    /**
     * Returns the whole file content, or "" when opening or reading fails. Callers cannot tell an
     * empty file from a failed read.
     */
    internal fun readText(file: File): String {
        try {
            InputStreamReader(FileInputStream(file), "UTF-8")
        } catch (e: Exception) {
            reportIoError("read text from file error！", file, e, "read_file")
            return ""
        }.let {
            try {
                return it.readText()
            } catch (e: Exception) {
                reportIoError("read text from file error！", file, e, "read_file")
            } finally {
                try {
                    it.close()
                } catch (e: Exception) {
                    @Suppress("NON_CONST_METHOD_CALL_FROM_COMPANION")
                    Logger2.error("config", "close file reader error！", e)
                }
            }
        }
        // Reached only when readText throws, because the try returns on success.
        return ""
    }


}
