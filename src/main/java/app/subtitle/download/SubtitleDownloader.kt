/*
 * Downloads one subtitle over HTTP, decompresses it as it arrives into a local file, and returns
 * true only if the whole stream was copied without an exception. The companion builds a one-time
 * instance and calls its download. That method sends an open_subtitle_action start event, sends
 * one content event after the first chunk is written, and sends an end event that carries either
 * success or the caught exception's simple class name. The file, gzip stream and connection are
 * closed in finally on both paths.
 */
package app.subtitle.download

import app.activation.state.Logger2
import app.subtitle.model.SubtitleEntry
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

class SubtitleDownloader(private val filePath: String,
                         private val subtitle: SubtitleEntry) {
    companion object {
        fun download(filePath: String, subtitle: SubtitleEntry): Boolean = SubtitleDownloader(filePath, subtitle).download()
    }

    // Streams the gzip-compressed subtitle into filePath and reports start, content and end events.
    fun download(): Boolean {
        val urlBuild = Logger2.getEventBuilder("open_subtitle_action")
        urlBuild.put("act", "download_start")
        urlBuild.send()
        var isSucceed = false
        var input: GZIPInputStream? = null
        var output: BufferedOutputStream? = null
        var conn: HttpURLConnection? = null
        // Stays empty unless an exception is caught, so the failure end event is sent only when
        // this holds the exception's simple class name.
        var exceptionTag = ""
        try {
            val url = URL(subtitle.url)
            // Creates the target file if it is missing; FileOutputStream then truncates any
            // content already there.
            if (!File(filePath).exists()) {
                File(filePath).createNewFile()
            }
            output = BufferedOutputStream(FileOutputStream(filePath))
            conn = url.openConnection() as HttpURLConnection
            conn.setConnectTimeout(15000)
            conn.setReadTimeout(15000)
            // The response body must be gzip data: the constructor reads the gzip header at once,
            // and a body without one throws into the catch below.
            input = GZIPInputStream(BufferedInputStream(conn.inputStream))
            val buffer = ByteArray(1024)
            var numRead= 0
            var firstReadContent = true;
            // read returns up to 1024 decompressed bytes, or -1 at end of stream; only the first
            // numRead bytes of the buffer are written.
            while (input.read(buffer)
                    .also { numRead = it } != -1
            ) {
                output.write(buffer, 0, numRead)
                // The flag makes the has-content event fire once, and only when at least one byte
                // was decompressed.
                if (firstReadContent) {
                    firstReadContent = false
                    val firstWrite = Logger2.getEventBuilder("open_subtitle_action")
                    firstWrite.put("act", "download_has_content")
                    firstWrite.send()
                }
            }
            output.flush()
            output.close()
            input.close()
            conn.disconnect()
            // Setting conn to null keeps finally from disconnecting it a second time after a
            // successful copy.
            conn = null
            isSucceed = true
        } catch (e: Exception) {
            e.printStackTrace()
            exceptionTag = e.javaClass.simpleName
            isSucceed = false
        } finally {
            output?.flush()
            output?.close()
            input?.close()
            conn?.disconnect()
        }
        if (isSucceed) {
            val endBuilder = Logger2.getEventBuilder("open_subtitle_action")

            endBuilder.put("act", "download_end")
            endBuilder.put("state", "suc")
            endBuilder.send()
        } else if (exceptionTag.isNotEmpty()) {
            val endBuilder = Logger2.getEventBuilder("open_subtitle_action")
            endBuilder.put("act", "download_end")
            endBuilder.put("state", "fail")
            endBuilder.put("type", exceptionTag)
            endBuilder.send()
        }
        return isSucceed
    }
}
