/*
 * Represents one storage directory as a named node directly below FileRoot. Its display name comes
 * from string resources chosen by the external flag, not from the directory's own name. Its path
 * and File come straight from the given directory. Listing wraps each child in a LocalFile whose
 * parent is this root, passing the external flag down. getParent returns null, so walking upward
 * stops here rather than reaching FileRoot.
 */
package app.transfer.file

import android.content.Context
import com.elvino.share.transfer.R
import java.io.File
import java.io.FileFilter

class StorageRoot(private val context: Context, private val storageRoot: File, private val isExternalFile:Boolean):TransferFile2 {


    /**
     * Not a directory, or File.listFiles returning null, yields an empty list, just as in
     * LocalFile.listFiles.
     */
    override fun listFiles(filter: FileFilter?): List<TransferFile2> {
        if (isDirectory()) {
            val files=if(filter==null){
                getFile().listFiles()
            }else{
                getFile().listFiles(filter)
            }
            if (files != null) {
                return mutableListOf<TransferFile2>().apply {
                    files.forEach { add(LocalFile(this@StorageRoot, it, isExternalFile)) }
                }
            }
        }
        return emptyList()
    }

    /**
     * Compares the localized labels, so two internal roots, or two external ones, compare as
     * equal.
     */
    override fun compareTo(other: TransferFile2): Int {
        return getName().compareTo(other.getName())
    }

    override fun getParent(): TransferFile2? {
        return null
    }

    override fun getExtra(): String {
        return ""
    }

    override fun getName(): String {
        return if(isExternalFile){
            context.getString(R.string.external_storage)
        }else{
            context.getString(R.string.internal_storage)
        }
    }

    override fun exists(): Boolean {
        return storageRoot.exists()
    }

    override fun getPath(): String {
        return storageRoot.path
    }

    override fun isExternal(): Boolean {
        return isExternalFile
    }

    override fun getFile(): File {
        return storageRoot
    }

    override fun isDirectory(): Boolean {
        return storageRoot.isDirectory
    }

    /**
     * Same as getPath: the absolute or relative path of the directory exactly as it was passed in.
     */
    override fun getFilePath(): String {
        return getPath()
    }

    override fun getFileSource(): String {
        return ""
    }

    /**
     * Same constant FileRoot uses, the value LocalFile gives to anything outside image, video,
     * audio and apk.
     */
    override fun getFileType(): Int {
       return 4
    }

    override fun getId(): Long {
       return 0L
    }

    /**
     * No-op setters: a storage root keeps an empty source and an id of 0.
     */
    override fun setFileSource(source: String) {
    }

    override fun setId(id: Long) {
    }


}
