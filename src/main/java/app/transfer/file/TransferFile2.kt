/*
 * Node type shared by FileRoot, StorageRoot and LocalFile. It extends BaseFile, which supplies the
 * id, source, type and file-path members they override; path() and name() simply forward to
 * getPath and getName.
 */
package app.transfer.file

import com.elvino.transfer.model.BaseFile
import java.io.File
import java.io.FileFilter

interface TransferFile2 :Comparable<TransferFile2>,BaseFile {
    fun listFiles(filter: FileFilter?): List<TransferFile2>
    fun exists():Boolean
    fun getParent():TransferFile2?
    fun getExtra():String
    fun getName():String
    fun getPath():String
    fun path(): String = getPath()
    fun name(): String = getName()
    fun isExternal():Boolean
    fun getFile():File
    fun isDirectory():Boolean
}
