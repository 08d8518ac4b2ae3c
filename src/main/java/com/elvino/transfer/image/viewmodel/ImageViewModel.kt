/*
 * Loads the device's image folders and publishes them as live data for the image screens.
 * getImages checks the loading flag, then gets folders off the main thread through loadImages. It
 * sorts them by name, ignoring case, and stores them in allImages. It then fills
 * imagesLiveDataAlbum with either day groups from getPhoto or albums from getAlbum, depending on
 * the calling fragment's current mode. Both loaders also register each folder in
 * mediaFolderNameToMediaFolderMap while holding a lock on the view model. getAlbum and getPhoto
 * read allImages, so they depend on getImages storing it first.
 */
package com.elvino.transfer.image.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.apk.MediaReader
import app.common.util.DateFormatter
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.image.FileManImageFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.image.entity.ImageTabType
import com.elvino.transfer.media.viewmodel.MediaViewModel
import com.elvino.transfer.model.MediaFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class ImageViewModel : MediaViewModel() {

    val allImages = SafeMutableLiveData<List<MediaFolder>>()
    val imagesLiveDataAlbum = SafeMutableLiveData<List<MediaFolder>>()

    /**
     * Returns a new list of every folder except the combined one named ALL_PHOTO_NAME, or null
     * while allImages has no value.
     */
    fun getAlbum(): MutableList<MediaFolder>? {
        if (allImages.value == null) return null
        return allImages.value!!.filterTo(ArrayList()) {
            it.name != ALL_PHOTO_NAME
        }
    }

    fun getImages(context: Context, baseFragment: BaseFragment) {
        // A call made while a load is running is dropped rather than queued.
        if (isLoading().value == true) {
            return
        }
        isLoading().value = true
        viewModelScope.launch {
            val list = loadImages(context).sortedWith(
                NameComparator(
                    String.CASE_INSENSITIVE_ORDER
                )
            )
            allImages.value = list
            if (baseFragment is ImageFragment) {
                if (ImageTabType.PHOTO_TYPE == ImageFragment.currentMode) {
                    imagesLiveDataAlbum.value = getPhoto(allImages)
                } else if (ImageTabType.ALBUM_TYPE == ImageFragment.currentMode) {
                    imagesLiveDataAlbum.value = getAlbum()!!
                }
            } else if (baseFragment is FileManImageFragment) {
                if (ImageTabType.PHOTO_TYPE == FileManImageFragment.currentMode) {
                    imagesLiveDataAlbum.value = getPhoto(allImages)
                } else if (ImageTabType.ALBUM_TYPE == FileManImageFragment.currentMode) {
                    imagesLiveDataAlbum.value = getAlbum()!!
                }
            }

            if (isFirst().value == true) {
                isFirst().value = false
            }
            // The flag is cleared only after the tab list is published, so the guard above stays
            // up for the whole load.
            isLoading().value = false
        }
    }

    /**
     * Gets Photo.
     *
     * @param allImages the all images
     * @return the photo
     */
    suspend fun getPhoto(allImages: MutableLiveData<List<MediaFolder>>): MutableList<MediaFolder> {
        return withContext(Dispatchers.IO) {
            // A missing or empty folder list yields an empty result before the name lookup below
            // can run.
            if (allImages.value == null || allImages.value!!.isEmpty()) {
                return@withContext ArrayList()
            }
            // Takes the folder named ALL_PHOTO_NAME; if none matches, get(0) throws.
            val allPictures: MediaFolder = allImages.value?.filter { it.name == ALL_PHOTO_NAME
            }?.get(0) as MediaFolder
            val list = java.util.ArrayList<MediaFolder>()

            val map = mutableMapOf<String, MediaFolder>()
            // Splits the combined folder's files into one folder per modification day. For
            // example, files from two different days give two folders, each named by its
            // year.month.day string.
            for (file in allPictures.files()) {
                val dateStr = DateFormatter.format2(file.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
                var dir: MediaFolder? = map[dateStr]
                if (dir == null) {
                    dir = MediaFolder(dateStr)
                    map[dateStr] = dir
                }
                dir.addAlbumFile(file)

            }
            synchronized(this@ImageViewModel) {
                // Folders come out in the order each day was first seen, since mutableMapOf keeps
                // insertion order.
                for (dir in map.values) {
                    list.add(dir)
                    mediaFolderNameToMediaFolderMap.value?.put(dir.name, dir)
                }
            }
            list
        }
    }

    suspend fun loadImages(context: Context): MutableList<MediaFolder> =
        MediaReader(context).run {
            withContext(Dispatchers.IO) {
                synchronized(this@ImageViewModel) {
                    getFolders(ALL_PHOTO_NAME).toMutableList().also { list ->
                        list.forEach {
                            // Folders are registered by name, so a later folder with the same name
                            // replaces the earlier entry.
                            mediaFolderNameToMediaFolderMap.value?.put(it.name, it)
                        }
                    }
                }
            }
        }

    companion object {
        const val ALL_PHOTO_NAME = "All Photos"
    }
}
