/*
 * Holds the media to cast: its address, type, display text, position and length, artwork and
 * tracks.
 */
package app.cast.model

data class CastModel(
    var url: String = "",
    var mimeType: String = "",
    var title: String = "",
    var subTitle: String = "",
    var description: String = "",
    var currentTime: Long = 0L,
    var duration: Long = 0L,
    var imgUrl: String = "",
    var bigImageUrl: String = "",
    var tracks: ArrayList<CastTrackModel> = ArrayList()
)
