package app.apk

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The device's media index for tests: the "media" authority over one SQLite files table, as
 * MediaStore keeps it; images, video and audio are views of it by media_type.
 */
class MediaStoreTestProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT," +
                " mime_type TEXT, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0," +
                " _size INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0," +
                " orientation INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, resolution TEXT, artist TEXT, title TEXT," +
                " album TEXT, album_id INTEGER DEFAULT 0, owner_package_name TEXT, media_type INTEGER DEFAULT 0)"
        )
        return true
    }

    private fun mediaType(uri: Uri): Int? = when (uri.pathSegments.getOrNull(1)) {
        "images" -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        "video" -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        "audio" -> MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
        else -> null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        // As MediaStore from API level 30: a sort order holds columns and ASC/DESC only; paging
        // comes as query arguments.
        require(sortOrder == null || !Regex("\\b(LIMIT|OFFSET)\\b", RegexOption.IGNORE_CASE).containsMatchIn(sortOrder)) {
            "Invalid token LIMIT"
        }
        return select(uri, projection, selection, selectionArgs, sortOrder, "")
    }

    override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        val sortOrder = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)
        if (!args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            return query(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sortOrder)
        }
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
            args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sortOrder,
            " LIMIT " + args.getInt(ContentResolver.QUERY_ARG_LIMIT) + " OFFSET " + args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0))
    }

    private fun select(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?, limit: String): Cursor {
        val where = listOfNotNull(selection?.let { "($it)" }, mediaType(uri)?.let { "media_type = $it" })
        val sql = "SELECT " + (projection?.joinToString() ?: "*") + " FROM files" +
            (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) +
            (if (sortOrder.isNullOrEmpty()) "" else " ORDER BY $sortOrder") + limit
        return db.rawQuery(sql, selectionArgs?.map { it }?.toTypedArray())
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        mediaType(uri)?.let { row.put("media_type", it) }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        db.delete("files", selection, selectionArgs)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        db.update("files", values, selection, selectionArgs)

    companion object {
        fun install(): MediaStoreTestProvider =
            Robolectric.setupContentProvider(MediaStoreTestProvider::class.java, MediaStore.AUTHORITY)

        /** Writes the file (unless onDisk is false) and indexes it as MediaStore would. */
        fun add(uri: Uri, file: File, mimeType: String, modifiedSeconds: Long, onDisk: Boolean = true,
                more: ContentValues.() -> Unit = {}) {
            if (onDisk) {
                file.parentFile!!.mkdirs()
                file.writeBytes(ByteArray(64) { it.toByte() })
            }
            RuntimeEnvironment.getApplication().contentResolver.insert(uri, ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.absolutePath)
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.DATE_ADDED, modifiedSeconds)
                put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds)
                put(MediaStore.MediaColumns.SIZE, file.length())
                more()
            })
        }
    }
}
