/*
 * Entry in the listed file tree, either a file or a directory (mime type dir). Identity rests on
 * the path alone, so entries with equal paths are equal whatever their other fields hold.
 */
package app.vdm.cache

open class VdmFile(val path: String) {
    var size: Long = 0
    var lastModified: Long = 0
    var parent: VdmFile? = null
    var name: String = ""
    var mimeType: String = ""
    var checksum: String = ""
    var label: String = ""
    constructor(): this("")

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if(other !is VdmFile) {
            false
        } else path == other.path
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return "VdmFile(path='$path"
    }
}
