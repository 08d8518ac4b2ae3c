/*
 * Wraps one java.io.File as a TransferFile2 node. Name, path and length are copied when the object
 * is built, while isDirectory, exists and listFiles query the disk on every call. Children made by
 * listFiles point back to this node as parent and inherit its external flag, so the flag chosen at
 * a StorageRoot carries down the whole subtree. Id, source, tag, summary and extra are plain
 * holders that callers fill in.
 */
package app.transfer.file

import app.transfer.permission.FileTypeChecker
import java.io.File
import java.io.FileFilter

class LocalFile : TransferFile2 {


    /**
     * file and parent carry the JVM transient modifier, so serializers that honour it keep only
     * the copied fields such as name, path and length.
     */
    @Transient
    private var file: File

    @Transient
    private var parent: TransferFile2? = null
    /**
     * Set once from file.length() at construction and never refreshed, even after setFile; for a
     * directory, File.length() gives no meaningful size.
     */
    var length: Long = 0
    var lastModified: Long = 0
    private var tag: String? = null
    private var name: String = ""

    private var path:String

    private var isExternalFile = false
    private var extra :String = ""
    private var id :Long = 0L
    private var source:String=""
    private var summary:String=""

    /**
     * This constructor never sets isExternalFile, so nodes built from a bare path always report
     * isExternal() as false.
     */
    constructor(parent: TransferFile2?, path: String) {
        this.file = File(path)
        this.parent = parent
        this.name = file.name
        length=file.length()
        this.path=file.path
    }

    constructor(parent: TransferFile2?, file: File, isExternalFile: Boolean){
        this.parent=parent
        this.file = file
        this.isExternalFile = isExternalFile
        this.name = file.name
        length=file.length()
        this.path=file.path
    }

    override fun getParent(): TransferFile2? {
        return parent
    }

    override fun getExtra(): String {
        return extra
    }

    /**
     * Only the File is swapped; name, path and length keep the values of the file given at
     * construction, so getName and getPath can stop describing getFile.
     */
    fun setFile(file: File) {
        this.file = file
    }

    fun getTag(): String? = tag

    fun setTag(tag: String?) {
        this.tag = tag
    }

    fun getSummary(): String = summary

    fun setSummary(summary: String) {
        this.summary = summary
    }

    fun setExtra(extra: String) {
        this.extra = extra
    }

    override fun getName(): String {
        return name
    }

    override fun getPath(): String {
        return path
    }

    override fun isExternal(): Boolean {
        return isExternalFile
    }


    override fun getFile(): File {
        return this.file
    }

    override fun isDirectory(): Boolean {
        return this.file.isDirectory
    }

    /**
     * Plain case-sensitive String ordering on the name, so "Zeta" sorts before "alpha", and equal
     * names compare as 0.
     */
    override fun compareTo(other: TransferFile2): Int {
        return name.compareTo(other.getName())
    }

    override fun exists(): Boolean {
       return file.exists()
    }

    /**
     * Returns an empty list for a non-directory, and also when File.listFiles returns null, as it
     * does on an I/O error or when the directory cannot be read. Child order is whatever
     * File.listFiles yields, which is not sorted.
     */
    override fun listFiles(filter: FileFilter?): List<TransferFile2> {
        if (isDirectory()) {
            val files = if(filter==null){
                file.listFiles()
            }else{
                file.listFiles(filter)
            }
            if (files != null) {
                return mutableListOf<TransferFile2>().apply {
                    files.forEach { add(
                        LocalFile(
                            this@LocalFile,
                            it,
                            isExternal()
                        )
                    ) }
                }
            }
        }
        return emptyList()
    }

    override fun getFilePath(): String {
        return path
    }

    override fun getFileSource(): String {
        return source
    }

    /**
     * Checks run in the order image, video, audio, apk, and the first match wins, giving 0, 1, 2,
     * 3, or 4 when none match.
     */
    override fun getFileType(): Int {
        val ext=FileTypeChecker.FileTypes.getExtension(path)
        if(FileTypeChecker.FileTypes.isImage(ext)){
            return 0
        }
        if(FileTypeChecker.FileTypes.isVideo(ext)){
            return 1
        }
        if(FileTypeChecker.FileTypes.isAudio(ext)){
            return 2
        }
        // Unlike the checks above, this tests the raw path case-sensitively, so "a.APK" is not
        // caught here and falls through to 4.
        if(path.endsWith(".apk")){
            return 3
        }
        return 4
    }

    override fun getId(): Long {
        return id
    }

    override fun setFileSource(source: String) {
        this.source=source
    }

    override fun setId(id: Long) {
        this.id=id
    }
}
