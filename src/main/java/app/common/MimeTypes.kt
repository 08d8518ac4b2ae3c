/*
 * Shared extension-to-MIME map, filled while empty and read by FileOpener.openFile.
 */
package app.common

/**
 * 文件扩展名对应的mime类型表
 */
object MimeTypes {
    @JvmField
    val mimeTypes: HashMap<String, String> = HashMap()
}
