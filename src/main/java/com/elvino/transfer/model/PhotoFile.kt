/*
 * Adds orientation, width and height to a MediaFile and carries them through parceling after the
 * base fields.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class PhotoFile : MediaFile {

    var orientation = 0
    var width = 0
    var height = 0

    constructor(parcel: Parcel) : super(parcel) {
        this.orientation = parcel.readInt()
        this.width = parcel.readInt()
        this.height = parcel.readInt()
    }

    override fun describeContents() = 0

    /**
     * Base fields must be written first, since the Parcel constructor runs super(parcel) before
     * reading these three ints in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(orientation)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    constructor(path: String) : super(path)

    /**
     * Serves as the class's Parcelable creator, so unparcelling yields a PhotoFile with its extra
     * fields instead of a base MediaFile.
     */
    companion object CREATOR : Parcelable.Creator<PhotoFile> {
        override fun createFromParcel(parcel: Parcel): PhotoFile {
            return PhotoFile(parcel)
        }

        override fun newArray(size: Int): Array<out PhotoFile?> {
            return arrayOfNulls(size)
        }
    }
}
