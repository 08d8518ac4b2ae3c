/*
 * Decides which entries a folder listing shows, for one of seven categories chosen by ExplorerVM.
 * Every category drops names that ExplorerVM.isInvalidFile rejects. Categories 1 to 6 then keep
 * every directory, so the user can still navigate, and judge files by the MIME type that FileTypes
 * derives from the file name.
 */
package com.elvino.transfer.explorer

import app.transfer.permission.FileTypeChecker.FileTypes
import java.io.File
import java.io.FileFilter

/**
 *
 * 按类型过滤文件
 */
internal class TypeFileFilter(
    private val type: Int, private val explorer: ExplorerVM
) : FileFilter {
    override fun accept(file: File): Boolean {
        val DOC = FileTypes
        when (type) {
            // 全部
            0 -> return !explorer.isInvalidFile(file)
            // 图片和视频
            1 -> return !explorer.isInvalidFile(file)
                    && (file.isDirectory || DOC.mimeTypeOf(file.name).let { DOC.isImage(it) || DOC.isVideo(it) })
            2 -> return !explorer.isInvalidFile(file) && (file.isDirectory || DOC.isImage(
                DOC.mimeTypeOf(file.name)))
            3 -> return !explorer.isInvalidFile(file) && (file.isDirectory || DOC.isVideo(
                DOC.mimeTypeOf(file.name)))
            4 -> return !explorer.isInvalidFile(file) && (file.isDirectory || DOC.isAudio(
                DOC.mimeTypeOf(file.name)))
            5 -> return !explorer.isInvalidFile(file) && (file.isDirectory || DOC.isDocumentFile(
                DOC.mimeTypeOf(file.name)))
            // 其他
            6 -> return !explorer.isInvalidFile(file) && (file.isDirectory || DOC.mimeTypeOf(file.name).let {
                !DOC.isImage(it) && !DOC.isVideo(it) && !DOC.isAudio(it) && !DOC.isDocumentFile(it)
            })
            else -> throw NullPointerException()
        }
    }

}
