package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

class ApkFile : MediaFile {

    var packageName: String = ""
    var version: String = ""
    var versionCode: Long = 0

    constructor(path: String) : super(path) {
        mimeType = "application/vnd.android.package-archive"
    }

    constructor(parcel: Parcel) : super(parcel) {
        this.packageName = parcel.readString() ?: ""
        this.version = parcel.readString() ?: ""
        this.versionCode = parcel.readLong()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(packageName)
        parcel.writeString(version)
        parcel.writeLong(versionCode)
    }

    companion object CREATOR : Parcelable.Creator<ApkFile> {
        override fun createFromParcel(parcel: Parcel): ApkFile {
            return ApkFile(parcel)
        }

        override fun newArray(size: Int): Array<out ApkFile?> {
            return arrayOfNulls(size)
        }
    }
}
