/*
 * Describes one media item for transfer: its path, metadata, source string, display Uri and
 * whether the send picker has selected it. It answers the BaseFile calls for source, id and a type
 * code picked by runtime subclass. Parceling writes the base fields in a fixed order that the
 * Parcel constructor reads back, and subclasses append their own fields after them. Equality and
 * hashing use only the path, and natural ordering puts the most recently modified item first.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable

open class MediaFile : BaseFile, Parcelable, Comparable<MediaFile> {
    var name: String? = null
    var mimeType = "application/octet-stream"
    var size: Long = 0
    var createDate: Long = 0
    var modifyDate: Long = 0
    var mediaId: Long = 0
    /** 素材来源  */
    var mFileSource: String = ""
    /** 文件的展示Uri  */
    var contentUriPath: String? = null
    /** Whether the send picker has this file selected. */
    var isSelected = false
    /**
     * Sole key for equals and hashCode, so changing it after the item is put in a set or map makes
     * it unfindable there.
     */
    var path: String

    constructor(path: String) {
        this.path = path
    }

    override fun getFilePath(): String = this.path

    /**
     * Reads in exactly the order writeToParcel writes; a null mimeType, source or contentUriPath
     * comes back as an empty string, while name keeps its null.
     */
    constructor(source: Parcel) : this(source.readString() ?: "") {
        name = source.readString()
        mimeType = source.readString() ?: ""
        size = source.readLong()
        createDate = source.readLong()
        modifyDate = source.readLong()
        mediaId = source.readLong()
        mFileSource = source.readString() ?: ""
        contentUriPath = source.readString() ?: ""
    }

    override fun getFileSource(): String = mFileSource

    /**
     * Codes come from the subclass at run time: photo 0, video 1, audio 2, apk 3, anything else 4.
     */
    override fun getFileType(): Int = if (this is PhotoFile) {
            0
        } else if (this is AudioFile) {
            2
        } else if (this is VideoFile) {
            1
        } else if (this is ApkFile) {
            3
        } else {
            4
        }

    override fun setFileSource(source: String) {
        this.mFileSource = source
    }

    override fun getId(): Long {
        return this.mediaId
    }

    override fun setId(id: Long) {
        this.mediaId = id
    }

    /**
     * Two items with the same path are equal whatever their other fields or subclass, so a
     * PhotoFile and a VideoFile sharing a path count as one.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is MediaFile) {
            val otherFile: MediaFile = other
            return this.path == otherFile.path
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return this.path.hashCode()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.path)
        dest.writeString(this.name)
        dest.writeString(this.mimeType)
        dest.writeLong(this.size)
        dest.writeLong(this.createDate)
        dest.writeLong(this.modifyDate)
        dest.writeLong(this.mediaId)
        dest.writeString(this.mFileSource)
        dest.writeString(this.contentUriPath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFile> = object : Parcelable.Creator<MediaFile> {
            // Always builds a base MediaFile; PhotoFile and VideoFile declare their own creators
            // that also read their extra fields.
            override fun createFromParcel(source: Parcel): MediaFile = MediaFile(source)
            override fun newArray(size: Int): Array<MediaFile?> = arrayOfNulls(size)
        }
    }

    override fun compareTo(other: MediaFile): Int {
        // Subtracting this from other sorts by newest first: this=1000, other=3000 gives 2000, so
        // this comes after other.
        val dateDiff: Long = other.modifyDate - this.modifyDate

        return when {
            // Differences outside the Int range are clamped with their sign kept, e.g. 5000000000
            // becomes Integer.MAX_VALUE.
            dateDiff > Integer.MAX_VALUE ->
                Integer.MAX_VALUE
            dateDiff < -Integer.MAX_VALUE ->
                -Integer.MAX_VALUE
            else ->
                dateDiff.toInt()
        }
    }
}
