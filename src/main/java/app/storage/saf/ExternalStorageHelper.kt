/*
 * Maps java.io files on removable volumes to storage-access-framework documents. findExternalRoot
 * derives each removable volume root from the app's external media dirs, caches the list, and
 * returns the root that prefixes a file's canonical path. getDocumentFile then looks up a tree URI
 * stored in the default shared preferences under that root and walks the document tree, creating
 * missing pieces.
 */
package app.storage.saf

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.IOException

/**
 * Debug log hook; produces no output.
 */
internal fun logD(tag: String, message: String) {
}

/**
 * Helper class for accessing files on a external storage device.
 */
object ExternalStorageHelper {
    const val TAG = "ExternalStorageHelper"


    val mountChangedListeners by lazy { ArrayList<() -> Unit>() }

    /**
     * Filled by the first findExternalRoot call and reused afterwards; setting it to null makes
     * the next call rebuild it.
     */
    var cachedExtDirs: ArrayList<String>? = null

    fun findExternalRoot(file: File, context: Context): String? {
        val dirPaths: List<String>
        if (cachedExtDirs != null) {
            dirPaths = cachedExtDirs!!.toList()
        } else {
            val dir = arrayListOf<String>()
            val dirFiles = arrayListOf<String>()
            context.externalMediaDirs.forEach {
                if (it != null) {
                    val path = it.absolutePath
                    // Dirs under the primary external storage are dropped, leaving only other
                    // volumes; null entries are skipped as well.
                    if (!path.startsWith(Environment.getExternalStorageDirectory().absolutePath)) {
                        dirFiles.add(path)
                    }
                }
            }
            dirFiles.forEach {
                val index = File(it).absolutePath.indexOf("/Android/media")
                if (index < 0) {
                    logD("ExtFileHelper", "Unexpected external file dir: ${File(it).absolutePath}")
                    return@forEach
                }

                // Example: /storage/sd1/Android/media/x.y becomes /storage/sd1.
                var path = File(it).absolutePath.substring(0, index)
                try {
                    path = File(path).canonicalPath
                } catch (e: IOException) {
                    // Keep non-canonical path.
                    logD("ExtFileHelper", "canonicalPath error: ${File(it).absolutePath}")
                }
                dir.add(path)
            }
            cachedExtDirs = dir
            dirPaths = dir.toList()
        }

        try {
            for (i in dirPaths.indices) {
                val path = file.canonicalPath
                // The first root that prefixes the canonical path wins; an empty list or no match
                // yields null.
                if (path.startsWith(dirPaths[i])) {
                    return dirPaths[i]
                }
            }
        } catch (e: IOException) {
            // A canonicalPath failure is reported as not external.
            return null
        }

        return null
    }

    fun isExternalFile(file: File, c: Context): Boolean {
        return findExternalRoot(file, c) != null
    }

    fun getDocumentFile(file: File, context: Context, isDirectory: Boolean): DocumentFile? {
        val start = System.currentTimeMillis()
        val baseDir = findExternalRoot(file, context) ?: return null

        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The preference key is the volume root path and its value a tree URI string. Without one,
        // no document can be reached.
        val extUri = prefs.getString(baseDir, null) ?: return null

        val treeUri = Uri.parse(extUri)

        // canonicalPath can throw IOException here, which is not caught and reaches the caller.
        val fullPath = file.canonicalPath

        // start with root of SD card and then parse through document tree.
        var document = DocumentFile.fromTreeUri(context, treeUri) ?: return null

        if (fullPath == baseDir) return document

        // The +1 skips the separator: /storage/sd1/a/b.txt under /storage/sd1 gives a/b.txt, which
        // is split into a and b.txt.
        val relativePath = fullPath.substring(baseDir.length + 1)

        var nextDocument: DocumentFile? = null
        val parts = relativePath.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()

        for (i in parts.indices) {
            nextDocument = document.findFile(parts[i])

            if (nextDocument == null) {
                // Missing intermediate segments become directories. The last one becomes a
                // directory only when isDirectory is true; otherwise it becomes a file with an
                // empty MIME type.
                nextDocument = if (i < parts.size - 1 || isDirectory) {
                    document.createDirectory(parts[i])
                } else {
                    document.createFile("", parts[i])
                }
            }
            // A failed create ends the walk with null.
            if (nextDocument == null) return null
            document = nextDocument
        }

        logD("ExtFileHelper", "getDocumentDir time=${System.currentTimeMillis() - start}")
        return document
    }
}
