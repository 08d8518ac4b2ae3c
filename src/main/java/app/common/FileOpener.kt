/*
 * Opens a local file in another app by building an ACTION_VIEW intent whose data is the file's URI
 * and whose type comes from the file extension. The extension lookup uses the shared
 * MimeTypes.mimeTypes map. openFile fills that map when it is empty and reads it on every call
 * that finds an extension. If no installed activity handles the intent, a short toast is shown
 * through AppContext, so AppContext.context must already be set.
 */
package app.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.FileProvider
import com.elvino.share.transfer.R
import java.io.File
import java.util.Locale

/**
 * 打开文件工具
 */
object FileOpener {

    fun openFile(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri
        // Above API 23 a FileProvider content URI is used, with a read grant so the receiving app
        // can open it; older versions pass a plain file URI. The authority string must match the
        // one in FileUtils.getFileUri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(
                context,
                "com.elvino.share.transfer.fileProvider",
                file
            )
            // Plain assignment replaces any existing flags, and the new-task flag is added on top
            // afterwards, so on newer versions both flags end up set.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        } else {
            uri = Uri.fromFile(file)
        }
        // The new-task flag lets startActivity work when the passed context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        var mimetype = "*/*"
        val name = file.name
        val dotIndex = name.lastIndexOf(".")
        if (dotIndex > 0) {
            // The extension keeps its leading dot and is lowercased, so it lines up with the
            // dotted lowercase keys below.
            val extension = name.substring(dotIndex, name.length).toLowerCase(Locale.getDefault())
            // 首次使用时填充扩展名与 MIME 类型的对应表
            if (MimeTypes.mimeTypes.size == 0) {
                // Entries are written only while the map is empty, so once it has been filled in a
                // process, later edits to this table are not seen until the map is empty again.
                MimeTypes.mimeTypes[".3gp"] = "video/3gpp"
                MimeTypes.mimeTypes[".apk"] = "application/vnd.android.package-archive"
                MimeTypes.mimeTypes[".asf"] = "video/x-ms-asf"
                MimeTypes.mimeTypes[".avi"] = "video/x-msvideo"
                MimeTypes.mimeTypes[".bin"] = "application/octet-stream"
                MimeTypes.mimeTypes[".bmp"] = "image/bmp"
                MimeTypes.mimeTypes[".c"] = "text/plain"
                MimeTypes.mimeTypes[".chm"] = "application/x-chm"
                MimeTypes.mimeTypes[".class"] = "application/octet-stream"
                MimeTypes.mimeTypes[".conf"] = "text/plain"
                MimeTypes.mimeTypes[".cpp"] = "text/plain"
                MimeTypes.mimeTypes[".doc"] = "application/msword"
                MimeTypes.mimeTypes[".docx"] = "application/msword"
                MimeTypes.mimeTypes[".exe"] = "application/octet-stream"
                MimeTypes.mimeTypes[".gif"] = "image/gif"
                MimeTypes.mimeTypes[".gtar"] = "application/x-gtar"
                MimeTypes.mimeTypes[".gz"] = "application/x-gzip"
                MimeTypes.mimeTypes[".h"] = "text/plain"
                MimeTypes.mimeTypes[".htm"] = "text/html"
                MimeTypes.mimeTypes[".html"] = "text/html"
                MimeTypes.mimeTypes[".jar"] = "application/java-archive"
                MimeTypes.mimeTypes[".java"] = "text/plain"
                MimeTypes.mimeTypes[".jpeg"] = "image/jpeg"
                MimeTypes.mimeTypes[".jpg"] = "image/jpeg"
                MimeTypes.mimeTypes[".js"] = "application/x-javascript"
                MimeTypes.mimeTypes[".log"] = "text/plain"
                MimeTypes.mimeTypes[".m3u"] = "audio/x-mpegurl"
                MimeTypes.mimeTypes[".m4a"] = "audio/mp4a-latm"
                MimeTypes.mimeTypes[".m4b"] = "audio/mp4a-latm"
                MimeTypes.mimeTypes[".m4p"] = "audio/mp4a-latm"
                MimeTypes.mimeTypes[".m4u"] = "video/vnd.mpegurl"
                MimeTypes.mimeTypes[".m4v"] = "video/x-m4v"
                MimeTypes.mimeTypes[".mov"] = "video/quicktime"
                MimeTypes.mimeTypes[".mp2"] = "audio/x-mpeg"
                MimeTypes.mimeTypes[".mp3"] = "audio/x-mpeg"
                MimeTypes.mimeTypes[".mp4"] = "video/mp4"
                MimeTypes.mimeTypes[".mpc"] = "application/vnd.mpohun.certificate"
                MimeTypes.mimeTypes[".mpe"] = "video/mpeg"
                MimeTypes.mimeTypes[".mpeg"] = "video/mpeg"
                MimeTypes.mimeTypes[".mpg"] = "video/mpeg"
                MimeTypes.mimeTypes[".mpg4"] = "video/mp4"
                MimeTypes.mimeTypes[".mpga"] = "audio/mpeg"
                MimeTypes.mimeTypes[".msg"] = "application/vnd.ms-outlook"
                MimeTypes.mimeTypes[".ogg"] = "audio/ogg"
                MimeTypes.mimeTypes[".pdf"] = "application/pdf"
                MimeTypes.mimeTypes[".png"] = "image/png"
                MimeTypes.mimeTypes[".pps"] = "application/vnd.ms-powerpoint"
                MimeTypes.mimeTypes[".ppt"] = "application/vnd.ms-powerpoint"
                MimeTypes.mimeTypes[".pptx"] = "application/vnd.ms-powerpoint"
                MimeTypes.mimeTypes[".prop"] = "text/plain"
                MimeTypes.mimeTypes[".rar"] = "application/x-rar-compressed"
                MimeTypes.mimeTypes[".rc"] = "text/plain"
                MimeTypes.mimeTypes[".rmvb"] = "audio/x-pn-realaudio"
                MimeTypes.mimeTypes[".rtf"] = "application/rtf"
                MimeTypes.mimeTypes[".sh"] = "text/plain"
                MimeTypes.mimeTypes[".tar"] = "application/x-tar"
                MimeTypes.mimeTypes[".tgz"] = "application/x-compressed"
                MimeTypes.mimeTypes[".txt"] = "text/plain"
                MimeTypes.mimeTypes[".wav"] = "audio/x-wav"
                MimeTypes.mimeTypes[".wma"] = "audio/x-ms-wma"
                MimeTypes.mimeTypes[".wmv"] = "audio/x-ms-wmv"
                MimeTypes.mimeTypes[".wps"] = "application/vnd.ms-works"
                MimeTypes.mimeTypes[".xml"] = "text/plain"
                MimeTypes.mimeTypes[".xls"] = "application/vnd.ms-excel"
                MimeTypes.mimeTypes[".xlsx"] = "application/vnd.ms-excel"
                MimeTypes.mimeTypes[".z"] = "application/x-compress"
                MimeTypes.mimeTypes[".zip"] = "application/zip"
                MimeTypes.mimeTypes[""] = "*/*"
            }
            val mimeTypes = MimeTypes.mimeTypes
            if (!TextUtils.isEmpty(extension) && mimeTypes.keys.contains(extension)) {
                mimetype = mimeTypes[extension]!!
            }
        }
        //设置intent的data和Type属性。
        intent.setDataAndType(uri, mimetype)
        //跳转

        try {
            // Only ActivityNotFoundException is caught. The toast uses the application-wide
            // context from AppContext rather than the caller's context.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                AppContext.context,
                AppContext.getString2(R.string.toast_no_application_can_open),
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }
}
