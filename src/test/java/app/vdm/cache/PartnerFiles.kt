package app.vdm.cache

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.Robolectric

/**
 * The partner downloader's file provider for tests: every query answers [rows], a file a row (name, size,
 * path, type, mime, time, -, local path, and six more) or one error row (code, message).
 */
class PartnerFiles : ContentProvider() {
    companion object {
        var rows = listOf<Array<Any?>>()
        /** The cursor the last query answered. */
        var last: Cursor? = null

        fun install() {
            Robolectric.setupContentProvider(PartnerFiles::class.java, "com.nemo.vidmate.provider.MyFileProvider")
        }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(Array(rows.firstOrNull()?.size ?: 14) { "c$it" }).apply { rows.forEach { addRow(it) }; last = this }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
