package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class AudioFile : MediaFile {

    var duration = 0L
    var artist: String? = null
    var album: String? = null
    var albumId = 0L
    /** The cover: a saved image's path (String) when one is known, else null. */
    var thumbnail: Any? = null

    constructor(path: String) : super(path)

    constructor(parcel: Parcel) : super(parcel) {
        this.duration = parcel.readLong()
        this.artist = parcel.readString()
        this.album = parcel.readString()
        this.albumId = parcel.readLong()
        this.thumbnail = parcel.readString()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(duration)
        parcel.writeString(artist)
        parcel.writeString(album)
        parcel.writeLong(albumId)
        parcel.writeString(thumbnail as? String)
    }

    companion object CREATOR : Parcelable.Creator<AudioFile> {
        override fun createFromParcel(parcel: Parcel): AudioFile {
            return AudioFile(parcel)
        }

        override fun newArray(size: Int): Array<out AudioFile?> {
            return arrayOfNulls(size)
        }
    }
}
