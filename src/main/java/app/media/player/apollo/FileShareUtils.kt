/*
 * Opens the system share chooser for one local file, optionally limited to one target app. The
 * file is attached as EXTRA_STREAM, with a MIME type derived from its path.
 */
package app.media.player.apollo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

object FileShareUtils {

    @JvmStatic
    fun shareFile(
        context: Context, filePath: String,
        authority: String, title: String, packageName: String?
    ) {
        val intent = Intent(Intent.ACTION_SEND)
        if (packageName != null) {
            intent.setPackage(packageName)
        }
        intent.putExtra("extra_share_from_player_base", true)
        // From Android N on, getUriForFile throws unless the file lies under a path that the
        // FileProvider for authority serves. Older versions get a plain file URI.
        val uri = File(filePath).let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                FileProvider.getUriForFile(context, authority, it)
            else Uri.fromFile(it)
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = MimeTypeUtils.getMimeType(filePath)

        // NEW_TASK lets a non-activity context start the chooser.
        Intent.createChooser(intent, title).let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(it)
        }
    }
}
