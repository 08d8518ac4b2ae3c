package app.media.video2

import android.os.FileObserver
import java.io.File
import java.io.FileFilter
import java.util.concurrent.ConcurrentHashMap

/**
 * Lists the video files of folders on disk for the media library (VideoRepository).
 */
class FolderScanner {

    /** Folder watchers by folder path. */
    val observers = ConcurrentHashMap<String, FileObserver>()

    /** The files of [folder] that [filter] accepts. */
    fun scanFolder(folder: File, filter: FileFilter, hidden: Boolean = folder.isHidden): MediaFolder {
        val files = folder.listFiles(filter)?.filter { it.isFile } ?: emptyList()
        return MediaFolder(folder, files, hidden)
    }

    /**
     * Hands [onFolder] every folder under [folder], itself first; [filter] must accept the
     * sub-folders to descend into. A folder inside a hidden one counts as hidden.
     */
    fun scanRecursive(filter: FileFilter, folder: File, depth: Int, hidden: Boolean, onFolder: (MediaFolder) -> Unit) {
        onFolder(scanFolder(folder, filter, hidden))
        folder.listFiles(filter)?.filter { it.isDirectory }?.forEach {
            scanRecursive(filter, it, depth + 1, hidden || it.isHidden, onFolder)
        }
    }

    /** One scanned folder; isEncrypted marks a hidden folder's files. */
    class MediaFolder(val folderFile: File, val files: List<File>, val isEncrypted: Boolean)
}
