/*
 * Adds size, resolution, artist, album and duration details to a MediaFile and parcels them after
 * the base fields.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class VideoFile : MediaFile {

    var width: Int = 0
    var height: Int = 0
    var resolution: String? = null
    var artist: String? = null
    var album: String? = null
    var duration = 0L

    constructor(parcel: Parcel) : super(parcel) {
        this.width = parcel.readInt()
        this.height = parcel.readInt()
        this.resolution = parcel.readString()
        this.artist = parcel.readString()
        this.album = parcel.readString()
        this.duration = parcel.readLong()
    }

    override fun describeContents() = 0

    /**
     * The order of width, height, the three strings and duration here must match the reads in the
     * Parcel constructor, which runs only after super(parcel) has read the base fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(resolution)
        parcel.writeString(artist)
        parcel.writeString(album)
        parcel.writeLong(duration)
    }

    constructor(path: String) : super(path)

    /**
     * Serves as the class's Parcelable creator, so unparcelling yields a VideoFile with its extra
     * fields.
     */
    companion object CREATOR : Parcelable.Creator<VideoFile> {
        override fun createFromParcel(parcel: Parcel): VideoFile {
            return VideoFile(parcel)
        }

        override fun newArray(size: Int): Array<out VideoFile?> {
            return arrayOfNulls(size)
        }
    }
}
