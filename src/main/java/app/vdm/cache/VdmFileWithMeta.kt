/*
 * Listed file with a thumbnail path and a rotation; the rotation stays -1 until it is set.
 */
package app.vdm.cache

class VdmFileWithMeta(path:String):VdmFile(path) {
    class PathRef(path:String)
    var thumbnailPath:String =""
    var rotation: Int = -1

    constructor(): this("")
}
