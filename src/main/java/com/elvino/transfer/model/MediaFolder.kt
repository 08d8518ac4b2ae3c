/*
 * Groups MediaFiles under a folder name and remembers the newest modifyDate among the files added
 * to it. It exposes the files to BaseFolder callers as a copied BaseFile list. Parceling writes
 * name, file list, last-modified time and display name in that order, and the Parcel constructor
 * reads them in the same order. Folders compare newest first by that remembered time.
 */
package com.elvino.transfer.model

import android.os.Parcel
import android.os.Parcelable
import app.common.util.sortList

class MediaFolder : BaseFolder, Parcelable, Comparable<MediaFolder> {
    /**
     * files() hands out this live list, so adding to it directly skips the lastModify update done
     * in addAlbumFile.
     */
    private var mediaFiles: ArrayList<MediaFile> = ArrayList()
    /**
     * Starts at 0, so files whose modifyDate is 0 or negative never raise it.
     */
    private var lastModify: Long = 0
    var pDisplayName: String = ""
    var name: String

    constructor(name: String) {
        this.name = name
    }

    constructor(source: Parcel) {
        this.name = source.readString() ?: ""
        val files = ArrayList<MediaFile>()
        // Each element is rebuilt through the creator of the class written with it, so PhotoFile
        // and VideoFile entries come back as their own types.
        source.readList(files as MutableList<Any?>, MediaFolder::class.java.classLoader)
        this.mediaFiles.clear()
        this.mediaFiles.addAll(files)
        this.lastModify = source.readLong()
        pDisplayName = source.readString() ?: ""
    }

    override fun getDisplayName(): String {
        return pDisplayName
    }

    override fun getFolderName(): String = this.name

    override fun getFileList(): List<BaseFile> {
            // Returns a fresh list, so changes to it do not reach the folder.
            val baseFiles = ArrayList<BaseFile>()
            baseFiles.addAll(this.mediaFiles)
            return baseFiles
        }
    fun setDisplayName(displayName: String) {
        this.pDisplayName = displayName
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeList(this.mediaFiles as List<Any?>)
        dest.writeLong(this.lastModify)
        dest.writeString(pDisplayName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFolder> = object : Parcelable.Creator<MediaFolder> {
            override fun createFromParcel(source: Parcel): MediaFolder = MediaFolder(source)
            override fun newArray(size: Int): Array<MediaFolder?> = arrayOfNulls(size)
        }
    }

    override fun compareTo(other: MediaFolder): Int {
        // Newest folder first, as in MediaFile, but the low clamp here is Int.MIN_VALUE.
        val res: Long = other.lastModify - this.lastModify
        if (res > Int.MAX_VALUE) {
            return Int.MAX_VALUE
        }
        if (res < Int.MIN_VALUE) {
            return Int.MIN_VALUE
        }
        return res.toInt()
    }

    fun size(): Int {
        return this.mediaFiles.size
    }

    fun files(): List<MediaFile> {
        return this.mediaFiles
    }

    fun addAlbumFile(mediaFile: MediaFile) {
        this.mediaFiles.add(mediaFile)
        // Only a newer file moves the time forward: with lastModify 500, adding a file dated 300
        // leaves it at 500.
        if (this.lastModify < mediaFile.modifyDate) {
            this.lastModify = mediaFile.modifyDate
        }
    }

    fun addAlbumFileAll(list: List<MediaFile>) {
        for (album in list) {
            addAlbumFile(album)
        }
    }

    fun sort() {
        sortList(this.mediaFiles)
    }
}
