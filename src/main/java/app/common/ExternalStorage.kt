/*
 * Finds the storage roots behind the app's external files directories by cutting each path at
 * "/Android/data", and tests whether a file lies under one of them. isOnExternalStorage fills a
 * cached root list on first use and reuses it afterwards. getExternalStorageDirs recomputes its
 * list on every call and, unlike the cache, keeps the primary directory.
 */
package app.common

import android.content.Context
import app.activation.state.Logger2
import java.io.File
import java.io.IOException

object ExternalStorage {
    private val TAG: String = ExternalStorage::class.java.simpleName

    /**
     * Filled once by the first isOnExternalStorage call and never cleared, so that call's Context
     * decides its contents for the rest of the process.
     */
    private val externalRoots: ArrayList<String> = ArrayList<String>()

    fun isOnExternalStorage(file: File, context: Context): Boolean {
        var externalRoot: String? = null
        val externalRootsCopy: List<String>
        if (0 < externalRoots.size) {
            externalRootsCopy = externalRoots.toList()
        } else {
            for (externalDir in context.getExternalFilesDirs(null)) {
                // Skips the primary external files dir, so only the other volumes end up in the
                // cache.
                if (externalDir == null || externalDir == context.getExternalFilesDir(
                        null
                    )
                ) {
                    continue
                }

                val index = externalDir.absolutePath.indexOf("/Android/data")
                if (0 > index) {
                    Logger2.debug(
                        TAG,
                        "Unexpected external file dir: ${externalDir.absolutePath}"
                    )
                    continue
                }

                // For example, /storage/ABCD-1234/Android/data/pkg/files becomes
                // /storage/ABCD-1234, canonicalized when that succeeds.
                var path = externalDir.absolutePath.substring(0, index)
                try {
                    val file = File(path)
                    path = file.canonicalPath
                } catch (e: IOException) {
                    // Keep non-canonical path.
                }
                externalRoots.add(path)
            }

            // Fall back to the default external storage root path.
            if (externalRoots.isEmpty()) {
                // When no other volume is found, the list holds only this fixed path, and the
                // non-empty list stops later calls from rescanning.
                externalRoots.add("/storage/sdcard1")
            }
            externalRootsCopy = externalRoots.toList()
        }

        try {
            // The file matches when its canonical path starts with any cached root. An IOException
            // while canonicalizing leaves the result false.
            for (i in externalRootsCopy.indices) {
                val path = file.canonicalPath
                if (path.startsWith(externalRootsCopy[i])) {
                    externalRoot = externalRootsCopy[i]
                    break
                }
            }
        } catch (e: IOException) {
            // Ignored.
        }

        return if (null == externalRoot) false else true
    }

    fun hasMultipleExternalDirs(context: Context): Boolean {
        // Counts every reported entry, including null ones for volumes that are not available.
        return 1 < context.getExternalFilesDirs(null).size
    }

    fun getExternalStorageDirs(context: Context): List<File> {
        val externalDirs = context.getExternalFilesDirs(null)
        val result = ArrayList<File>()

        for (externalDir in externalDirs) {
            if (externalDir == null) {
                continue
            }

            val index = externalDir.absolutePath.indexOf("/Android/data")
            if (0 > index) {
                Logger2.debug(
                    TAG,
                    "Unexpected external file dir: ${externalDir.absolutePath}"
                )
                continue
            }

            val path = externalDir.absolutePath.substring(0, index)
            try {
                val file = File(path)
                // canonicalPath is evaluated only to drop roots that fail to resolve. The added
                // File keeps the non-canonical path.
                file.canonicalPath
                result.add(file)
            } catch (e: IOException) {
                continue
            }

        }

        return result
    }
}
