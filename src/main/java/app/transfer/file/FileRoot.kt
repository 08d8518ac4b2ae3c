/*
 * Forms the top of the file-browser tree. It has no backing file, and its children are StorageRoot
 * entries built from the directories ExternalStorage reports. When there is only one directory, it
 * is marked internal without asking; otherwise each directory is tested with isOnExternalStorage.
 * Most other members return fixed empty or constant values, and getFile throws, so callers must
 * recognise this root before asking it for a File.
 */
package app.transfer.file

import android.content.Context
import app.common.ExternalStorage
import com.elvino.share.transfer.R
import java.io.File
import java.io.FileFilter

class FileRoot(private val context: Context) :TransferFile2{


    /**
     * The filter is ignored here; it only takes effect when a StorageRoot lists its own contents.
     * With zero directories, neither branch adds anything, so the result is empty.
     */
    override fun listFiles(filter: FileFilter?): MutableList<TransferFile2> {
        val res = mutableListOf<TransferFile2>()
        val dirs = ExternalStorage.getExternalStorageDirs(context)
        if(dirs.size==1){
            val root=StorageRoot(context,dirs[0],false)
           res.add(root)
        }else{
            dirs.forEach {
                val isExternal=ExternalStorage.isOnExternalStorage(it, context)
                res.add(StorageRoot(context,it,isExternal))
            }
        }
        return res
    }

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
       return context.getString(R.string.file)
    }

    override fun exists(): Boolean {
        return true
    }

    override fun getPath(): String {
        return ""
    }

    override fun isExternal(): Boolean {
        return false
    }

    /**
     * No File backs this node, so any caller reaching here without first checking for the root
     * gets an IllegalStateException.
     */
    override fun getFile(): File {
        throw java.lang.IllegalStateException("RootFile not support file()")
    }

    override fun isDirectory(): Boolean {
        return true
    }

    override fun getFilePath(): String {
        return ""
    }

    override fun getFileSource(): String {
        return ""
    }

    /**
     * 4 is the value LocalFile.getFileType returns when a path matches none of its image, video,
     * audio or apk checks.
     */
    override fun getFileType(): Int {
       return 4
    }

    override fun getId(): Long {
        return 0L
    }

    /**
     * Both setters discard their input, so getFileSource stays empty and getId stays 0.
     */
    override fun setFileSource(source: String) {
    }

    override fun setId(id: Long) {
    }


}
