/*
 * Lists the children of a directory by querying a content provider and turning each cursor row
 * into a VdmFile. listFiles builds a content URI from the directory's path and reads the cursor. A
 * two-column reply becomes a typed VdmException, and any other reply goes row by row through
 * buildFile. buildFile fills the common fields and makes a VdmFileWithMeta for 14-column rows that
 * carry column 8. The download and root directories are shared constants, and the download
 * directory stands in when no directory is given.
 */
package app.vdm.cache

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log

class VdmFileRepository(context: Context) {
    private val context:Context = context.applicationContext
    companion object{
        val DOWNLOAD_DIR = VdmFile("/download").apply {
            mimeType = "dir"
        }
        val ROOT_DIR = VdmFile("/").apply {
            mimeType = "dir"
        }
    }
    /**
     * Returns null when the query throws or yields no cursor, or when a lone row has an empty
     * path. An empty cursor gives the list as it stands, which holds only the parent entry when
     * appendParent is set for a non-download directory.
     */
    fun listFiles(file: VdmFile?, appendParent:Boolean): List<VdmFile>? {
        var isDownloadRoot:Boolean
        var parent:VdmFile
        val relativePath:String
        if (file == null || file==DOWNLOAD_DIR) {
            isDownloadRoot = true
            parent = ROOT_DIR
            // The download root is queried by its path without the leading slash and gets no
            // parent entry.
            relativePath = DOWNLOAD_DIR.path.substring(1)
        } else {
            isDownloadRoot = false
            // A non-download directory must carry its parent, because that parent becomes the
            // first entry when appendParent is true.
            parent = file.parent!!
            relativePath = file.path
        }
        // the stripped form is not kept; the path is queried as it is
        if (relativePath.startsWith('/')) {
            relativePath.substring(1)
        }
        val result:MutableList<VdmFile> = mutableListOf()
        if(!isDownloadRoot && appendParent)result.add(parent)
        var cursor: Cursor? = null
        try {
            val builder = Uri.Builder().authority("com.nemo.vidmate.provider.MyFileProvider").scheme(ContentResolver.SCHEME_CONTENT)
            builder.path(relativePath)
            cursor = this.context.contentResolver.query(builder.build(), null, null, null, null)
        } catch (e: Exception) {
            Log.w("", "query Vdm failed, err=$e")
        }
        if (cursor != null) {
            // Two columns mark an error row, with the code in column 0 and the message in column
            // 1. An empty error cursor still throws the base exception.
            return cursor.use { if(cursor.columnCount==2){
                if(cursor.count==0)
                    throw VdmException("")
                cursor.moveToNext()
                val errorCode = cursor.getString(0)
                val errorMessage = cursor.getString(1)
                when (errorCode) {
                    "noStoragePermission" -> {
                        throw VdmPermissionException(errorMessage)
                    }
                    "vidmateIsStarting" -> {
                        throw VdmServiceStartingException(errorMessage)
                    }
                    "illegalArgument" ->{
                        throw VdmIllegalArgumentException(errorMessage)
                    }
                    else ->{
                        throw VdmException(errorCode+errorMessage)
                    }
                }
            } else{
                if(cursor.count==0) {
                    result
                }
                else{
                    // A lone row with an empty path column counts as no listing and returns null
                    // rather than an empty list.
                    if(cursor.count==1){
                        cursor.moveToNext()
                        val filePath = cursor.getString(2)
                        if(filePath==null||filePath.isEmpty()){
                            null
                        } else {
                            result.add(buildFile(cursor, filePath, file))
                            while (cursor.moveToNext()){
                                val filePath = cursor.getString(2)
                                result.add(buildFile(cursor, filePath, file))
                            }
                            result
                        }
                    } else {
                        while (cursor.moveToNext()){
                            val filePath = cursor.getString(2)
                            result.add(buildFile(cursor, filePath, file))
                        }
                        result
                    }
                }
            } }
        }
        return null
    }
    /**
     * Columns: 0 name, 1 size, 2 path, 3 mime type, 4 checksum, 5 last modified; in the 14-column
     * form, 7 label and 13 thumbnail path. Column 8 decides the subclass and, parsed as an
     * integer, gives the rotation, for example 90 gives 90 and non-numeric text gives 0.
     */
    fun buildFile(cursor: Cursor, path:String, parent:VdmFile?):VdmFile{
        val result:VdmFile = when(cursor.columnCount){
            14 -> {
                val vLocalFilePath = cursor.getString(8)
                if(vLocalFilePath==null||vLocalFilePath.isEmpty()){
                    VdmFile(path)
                } else {
                    VdmFileWithMeta(path).also { f->
                        f.thumbnailPath = cursor.getString(13)
                        f.rotation = vLocalFilePath.toIntOrNull()?:0
                    }.also {
                        val metaVs = cursor.getString(9)?:""
                        val collectionPath = cursor.getString(10)?:""
                        val collectionTitle = cursor.getString(11)?:""
                        if(collectionTitle.isNotEmpty()){
                            val ref = VdmFileWithMeta.PathRef(collectionTitle)
                            val localFilePath = cursor.getString(12)?:""
                            listOf(ref)
                        }
                    }
                }.also { f ->
                    f.label = cursor.getString(7)
                }
            }
            else -> VdmFile(path)
        }
        result.name = cursor.getString(0)
        result.size = cursor.getLong(1)
        result.mimeType = cursor.getString(3)
        result.checksum = cursor.getString(4)
        result.lastModified = cursor.getLong(5)
        cursor.getInt(6)
        // With no directory given, rows get DOWNLOAD_DIR as parent, the same as when DOWNLOAD_DIR
        // itself is listed.
        result.parent = parent ?: DOWNLOAD_DIR
        return result
    }
}
