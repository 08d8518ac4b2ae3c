/*
 * Collects file helpers: measuring and formatting sizes, content URIs, recursive filtering and
 * deleting, copying, per-category folders under getSavePath(), and choosing a thumbnail or icon
 * for a transfer entry. Several helpers accept null or missing paths and return 0, false or an
 * empty result instead of throwing. dirSize, filterFiles and deleteFile call themselves for each
 * subdirectory.
 */
package app.common

import android.content.Context
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import app.common.util.getSavePath
import app.image.ImageLoaderHolder
import app.transfer.file.TransferFile2
import app.transfer.permission.FileTypeChecker
import com.elvino.share.transfer.R
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * 文件工具类
 */
object FileUtils {

    fun toFile(path: String?): File? {
        return if (path != null) File(path) else null
    }

    fun pathLength(path: String?): Long {
        return fileLength(toFile(path))
    }

    fun formatPathSize(path: String?): String {
        return formatBytes(fileLength(toFile(path)).toDouble())
    }

    /**
     * 判断文件是否存在且是文件夹（目录）
     */
    fun isExistingDirectory(dir: File?): Boolean {
        return dir != null && dir.exists() && dir.isDirectory
    }

    @JvmStatic
    fun formatBytes(size: Double): String {
        val mod = 1024.0
        return when {
            size < 0 -> "0B"
            size < mod -> String.format("%.1fB", size)
            size < Math.pow(mod, 2.0) -> String.format("%.1fKB", size / mod)
            size < Math.pow(mod, 3.0) -> String.format("%.1fMB", size / mod / mod)
            size < Math.pow(mod, 4.0) -> String.format("%.1fGB", size / mod / mod / mod)
            else -> String.format("%.1fTB", size / mod / mod / mod / mod)
        }
    }

    /**
     * Sums the lengths of all regular files below dir, descending into every subdirectory. A null,
     * non-directory, unreadable or empty folder contributes 0.
     */
    fun dirSize(dir: File?): Long {
        var size: Long = 0
        if (dir == null) {
            return size
        }
        if (!isExistingDirectory(dir)) {
            return size
        }
        val files = dir.listFiles()
        if (files == null || files.isEmpty()) {
            return size
        }
        for (file in files) {
            if (file.isDirectory) {
                size += dirSize(file)
            } else {
                size += file.length()
            }
        }
        return size
    }

    fun fileLength(path: File?): Long {
        return if (path != null) {
            path.length()
        } else 0L
    }

    /**
     * Uses the same authority string as FileOpener. API 24 and above get a FileProvider URI; older
     * versions get a plain file URI.
     */
    fun getFileUri(context: Context, filePath: String): Uri {
        var uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                context,
                "com.elvino.share.transfer.fileProvider",
                File(filePath)
            )
        } else {
            uri = Uri.fromFile(File(filePath))
        }
        return uri
    }

    /**
     * With isSub, every subdirectory is searched whether or not the filter accepted it, and a
     * directory is listed before its own matches. If dir is not a directory, only dir itself is
     * tested. Any exception ends the walk and returns what was gathered so far.
     */
    fun filterFiles(
        dir: File,
        filter: FileFilter,
        isSub: Boolean
    ): List<File> {
        val result = ArrayList<File>()
        try {
            if (dir.exists() && dir.isDirectory) {
                val fs = dir.listFiles()
                if (fs == null || fs.isEmpty()) return result
                for (f in fs) {
                    if (filter.accept(f)) {
                        result.add(f)
                    }
                    if (isSub) { // 过滤子目录里的文件
                        if (f.isDirectory) {
                            val fs = filterFiles(f, filter, isSub)
                            result.addAll(fs)
                        }
                    }
                }
            } else if (filter.accept(dir)) {
                result.add(dir)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Maps 0 to image, 1 to video, 2 to music, 3 to app and any other value to file. It creates
     * the save root and the subfolder when they are missing.
     */
    fun getCategoryDir(category: Int):File {
        val categoryDirName = when {
            category == 0 -> "image"//分类 图片
            category == 1 -> "video"//分类 视频
            category == 2 -> "music"   //分类 音乐
            category == 3 -> "app"
            else -> "file"
        }
        val dir = File(getSavePath())

        if (!dir.exists()) {
            dir.mkdirs()
        }

        val categoryDir = File(dir.absolutePath + File.separator + categoryDirName)
        if (!categoryDir.exists()) {
            categoryDir.mkdirs()
        }
        return categoryDir
    }

    /**
     * Unlike getCategoryDir, this does not create the folder; loadThumbnail creates it before use.
     */
    fun getThumbnailDir(): File {
        val dir = File(getSavePath())
        return File(dir.absolutePath + File.separator + "thumbnail")
    }
    /**
     * Checks run in order and the first match wins. Video and movie files load from their own
     * path, and audio loads a cached thumbnail file. Text, PPT, Word, Excel and PDF files get
     * fixed icons. An APK gets PackageHelper.getAppIcon for the archive's package name, falling
     * back to ic_other.
     */
    fun loadThumbnail(data: TransferFile2, imageView: AppCompatImageView) {
        val type = FileTypeChecker.FileTypes.normalize(data.path())

        if (FileTypeChecker.FileTypes.isVideo(type)|| FileTypeChecker.FileTypes.isMovie(type)){
            ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(imageView,data.path(), AppContext.getDrawable(R.color.color_video_item_default))
        }else if(FileTypeChecker.FileTypes.isAudio(type)){
            val thumbnailDir = getThumbnailDir().absolutePath
            if(!File(thumbnailDir).exists()){
                File(thumbnailDir).mkdirs()
            }
            // 缩略图文件名为文件路径的 MD5 十六进制串
            val uri = StringBuilder().append(thumbnailDir).append(File.separator)
                .append(data.getFilePath().toByteArray(charset("UTF-8")).let {
                    MessageDigest.getInstance("MD5").digest(it)
                }.let {
                    val sb = StringBuilder()
                    for (b in it) {
                        // Masking with 0xff turns the signed byte into 0..255, and values below 16
                        // get a leading zero. Each byte therefore becomes exactly two hex digits,
                        // and the name is 32 characters long. For example, byte -1 gives "ff" and
                        // byte 5 gives "05".
                        val i: Int = b.toInt() and 0xff
                        if (i < 0x10) {
                            sb.append("0")
                        }
                        sb.append(Integer.toHexString(i))
                    }
                    sb.toString()
                }).toString()
            ImageLoaderHolder.getInstance().loadUrlWithPlaceholder(imageView,uri, AppContext.getDrawable(R.mipmap.ic_audio))
        }else if(FileTypeChecker.FileTypes.isText(type)){
            imageView.setImageResource(R.drawable.ic_txt)
        }else if(FileTypeChecker.FileTypes.isPpt(type)){
            imageView.setImageResource(R.drawable.ic_ppt)
        }else if(FileTypeChecker.FileTypes.isWord(type)){
            imageView.setImageResource(R.drawable.ic_word)
        }else if(FileTypeChecker.FileTypes.isExcel(type)){
            imageView.setImageResource(R.drawable.ic_excel)
        }else if(FileTypeChecker.FileTypes.isPdf(type)){
            imageView.setImageResource(R.drawable.ic_pdf)
        }else{
            // Only a lowercase ".apk" suffix matches here. When getAppIcon returns null, ic_other
            // is shown.
            if(data.path().endsWith(".apk")){
                val packageInfo: PackageInfo? = PackageHelper.getArchiveInfo(data.path())
                val drawable= PackageHelper.getAppIcon(packageInfo?.packageName) ?: AppContext.getDrawable(R.drawable.ic_other)
                imageView.setImageDrawable(drawable)
            }else{
                imageView.setImageResource(R.drawable.ic_other)
            }
        }
    }

    /**
     * Returns false without copying when a path is null, the source is missing or not a regular
     * file, or the target is a directory. It also returns false when the target exists and
     * overwrite is false, or the parent folder cannot be created. Data moves in 1 KB chunks, use
     * closes both streams, and I/O errors are not caught here.
     */
    fun copyFile(
        oldPath: String?,
        newPath: String?,
        overwrite: Boolean
    ): Boolean {
        if(oldPath==null||newPath==null)return false
        val oldFile = File(oldPath)
        if (!oldFile.exists()) {
            return false
        }
        if (!oldFile.isFile) {
            return false
        }
        val newFile = File(newPath)
        if (newFile.isDirectory) {
            return false
        }
        if (newFile.exists()) {
            if (overwrite) {
                File(newPath).delete()
            } else return false
        } else {
            val newDir = newFile.parentFile
            if (newDir != null && !newDir.exists()) {
                if (!newDir.mkdirs()) {
                    return false
                }
            }
        }
        FileInputStream(oldFile).use { fis ->
            FileOutputStream(newFile).use { fos ->
                val buffer = ByteArray(1024)
                var byteCount: Int
                while (fis.read(buffer).also { byteCount = it } != -1) {
                    fos.write(buffer, 0, byteCount)
                }
            }
        }
        return true
    }



    /**
     * 递归删除文件以及文件夹。
     *
     * @param file 将要删除的文件目录
     * @return 只要有一个文件没有删除都返回false，全部删除返回true
     */
    fun deleteFile(file: File?): Boolean {

        if (file == null) {
            return false
        }
        try {
            if (file.exists()) {
                if (file.isDirectory) {
                    val files = file.listFiles()
                    if (files == null || files.isEmpty()) {//文件夹为空或出异常时，删除这个文件夹
                        val deleted = file.delete()
                        // A listing that succeeds but is empty returns the result of deleting the
                        // folder. A null listing falls through to the else branch below, whose
                        // exception is caught and yields false.
                        if (files != null) return deleted
                    }
                    if (files != null) { //文件夹不为空时，递归文件夹
                        for (f in files) {
                            // Child results are ignored, but if any child remains, the folder is
                            // not empty, so the final delete fails and false is returned.
                            deleteFile(toFile(f.path))
                        }
                        //循环删除完文件后，删除文件夹自身(空文件夹)
                        return file.delete()
                    } else {
                        throw NullPointerException()
                    }
                } else if (file.exists() && !file.isDirectory) {
                    return file.delete()
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Reached only if the file vanishes between the exists() and isDirectory checks.
        return false
    }
}
