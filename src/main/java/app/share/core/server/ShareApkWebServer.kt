package app.share.core.server

import com.elvino.transfer.share.InviteInstallViewModel
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream

/**
 * The page that a phone without the app opens over the hotspot: every GET is answered with this
 * app's APK as a download. Port 0 picks a free port; [getListeningPort] tells which after start.
 */
class ShareApkWebServer(
    port: Int,
    private val inviteInstallViewModel: InviteInstallViewModel
) : NanoHTTPD(port) {

    override fun serve(session: IHTTPSession): Response {
        val apk: File = inviteInstallViewModel.getBluetoothShareApkFileNotSuspend("hotspot")
        if (!apk.isFile) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        }
        val response = newFixedLengthResponse(
            Response.Status.OK, "application/vnd.android.package-archive",
            FileInputStream(apk), apk.length()
        )
        response.addHeader("Content-Disposition", "attachment; filename=\"${apk.name}\"")
        return response
    }
}
