package app.cast.util

import android.net.Uri
import android.os.Bundle
import androidx.mediarouter.media.MediaItemMetadata
import app.cast.model.CastModel
import app.cast.model.CastTrackModel
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.common.images.WebImage
import java.util.Locale

/**
 * Turns the app's cast models into what each receiver kind takes, and tells the receiver kind of a route.
 */
object CastMediaMapper {

    /** Google Cast routes are published by Play services' media route provider. */
    fun isGoogleCastRoute(id: String?): Boolean = id?.contains("com.google.android.gms") == true

    fun isGoogleCastDevice(id: String?): Boolean = isGoogleCastRoute(id)

    /** The type from the URL's extension; an unknown one is sent as mp4 video. */
    fun getMimeType(url: String?): String {
        val ext = Uri.parse(url ?: "").lastPathSegment?.substringAfterLast('.', "")?.lowercase(Locale.US) ?: ""
        return when (ext) {
            "m3u8" -> "application/x-mpegURL"
            "mpd" -> "application/dash+xml"
            "mkv" -> "video/x-matroska"
            "webm" -> "video/webm"
            "3gp" -> "video/3gpp"
            "mp3" -> "audio/mpeg"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            else -> "video/mp4"
        }
    }

    /** A text track for a subtitle URL; its URL is its content id. */
    fun createTrack(url: String?): CastTrackModel {
        val trackUrl = url ?: ""
        return CastTrackModel(
            id = 1L,
            type = MediaTrack.TYPE_TEXT,
            contentId = trackUrl,
            contentType = if (trackUrl.endsWith(".srt", true)) "application/x-subrip" else "text/vtt",
            name = Uri.parse(trackUrl).lastPathSegment ?: "",
            subtype = MediaTrack.SUBTYPE_SUBTITLES,
        )
    }

    /** The metadata bundle that RemotePlaybackClient.play sends to a media route. */
    fun toBundle(model: CastModel): Bundle {
        val bundle = Bundle()
        bundle.putString(MediaItemMetadata.KEY_TITLE, model.title)
        bundle.putString(MediaItemMetadata.KEY_ALBUM_TITLE, model.subTitle)
        bundle.putString(MediaItemMetadata.KEY_ARTIST, model.description)
        bundle.putString(MediaItemMetadata.KEY_ARTWORK_URI, model.bigImageUrl.ifEmpty { model.imgUrl })
        bundle.putLong(MediaItemMetadata.KEY_DURATION, model.duration)
        model.tracks.firstOrNull { it.contentId.isNotEmpty() }?.let {
            bundle.putString("subtitle", it.contentId)
        }
        return bundle
    }

    fun toMediaInfo(model: CastModel): MediaInfo {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, model.title)
        metadata.putString(MediaMetadata.KEY_SUBTITLE, model.subTitle)
        if (model.imgUrl.isNotEmpty()) metadata.addImage(WebImage(Uri.parse(model.imgUrl)))
        if (model.bigImageUrl.isNotEmpty()) metadata.addImage(WebImage(Uri.parse(model.bigImageUrl)))
        val tracks = model.tracks.filter { it.contentId.isNotEmpty() }.map {
            MediaTrack.Builder(it.id, it.type).setContentId(it.contentId).setContentType(it.contentType)
                .setName(it.name).setSubtype(it.subtype).setLanguage(it.language).build()
        }
        return MediaInfo.Builder(model.url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(model.mimeType)
            .setMetadata(metadata)
            .setMediaTracks(tracks)
            .setStreamDuration(model.duration)
            .build()
    }
}
