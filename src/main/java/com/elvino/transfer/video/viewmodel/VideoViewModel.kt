/*
 * Loads all videos into folders and publishes the list for whichever tab is active. getVideos runs
 * loadVideos on the IO dispatcher and stores the result in allVideos, sorted by name ignoring
 * case. It then fills videosLiveDataAlbum from either getVideo, which groups by day, or getAlbum,
 * which gives real folders. getVideo and getAlbum both read allVideos, so they work only after a
 * load. Each folder is also recorded by name in the inherited mediaFolderNameToMediaFolderMap.
 */
package com.elvino.transfer.video.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.apk.MediaReader
import app.common.util.DateFormatter
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.media.viewmodel.MediaViewModel
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.video.FileManVideoFragment
import com.elvino.transfer.video.VideoFragment
import com.elvino.transfer.video.entity.VideoTabType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class VideoViewModel : MediaViewModel() {

    // 所有媒体数据
    val allVideos = SafeMutableLiveData<List<MediaFolder>>()

    /**
     * Holds what the current tab shows: groups by day in video mode, and scanned folders in album
     * mode.
     */
    val videosLiveDataAlbum = SafeMutableLiveData<List<MediaFolder>>()


    /**
     * Leaves out the synthetic all-videos folder, and returns null until allVideos has been set.
     */
    fun getAlbum(): List<MediaFolder>? = allVideos.value?.filter { it.name != ALL_VIDEO_NAME }

    suspend fun getVideo(baseLiveData: MutableLiveData<List<MediaFolder>>): List<MediaFolder> =
        withContext(Dispatchers.IO) {
            // Returns an empty list when there is no data, before the lookup below can fail.
            if (baseLiveData.value == null || baseLiveData.value!!.isEmpty()) {
                return@withContext mutableListOf<MediaFolder>()
            }
            // video folder name
            val files = baseLiveData.value?.filter { it.name == ALL_VIDEO_NAME }
            // Uses the first folder with the all-videos name; loadVideos always adds one.
            val folder = files?.get(0) as MediaFolder
            val allImages: List<MediaFolder> = mutableListOf()
            val allImagesMap = mutableMapOf<String, MediaFolder>()
            folder.files().forEach {
                val key = DateFormatter.format2(it.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
                // The first file from a given day creates that day's folder, and later files from
                // the same day join it. Because the map keeps insertion order, the groups come out
                // in the order their first files appear.
                allImagesMap.getOrPut(key, { MediaFolder(key) }).addAlbumFile(it)
            }
            allImagesMap.forEach { entity ->
                (allImages as? MutableList<MediaFolder>?)?.add(entity.value)
                mediaFolderNameToMediaFolderMap.value?.put(entity.value.name, entity.value)
            }
            return@withContext allImages

        }

    fun getVideos(context: Context, baseFragment: BaseFragment) {
        // The flag is set before launching, so a repeat call during a load returns at once.
        if (isLoading.value == true) return
        isLoading.value = true

        viewModelScope.launch {
            // 获取数据
            allVideos.value = loadVideos(context).sortedWith(FolderNameComparator(String.CASE_INSENSITIVE_ORDER))

            // The fragment type decides which tab mode is read; any other fragment leaves
            // videosLiveDataAlbum unchanged.
            when (baseFragment) {
                is VideoFragment -> {
                    if (VideoFragment.currentMode == VideoTabType.VIDEO_TYPE){
                        videosLiveDataAlbum.value = getVideo(allVideos)
                    }else if (VideoFragment.currentMode == VideoTabType.ALBUM_TYPE){
                        // The value is not null here, because allVideos was assigned just above.
                        videosLiveDataAlbum.value = getAlbum()!!
                    }
                }

                is FileManVideoFragment -> {
                    if (FileManVideoFragment.currentMode == VideoTabType.VIDEO_TYPE){
                        videosLiveDataAlbum.value = getVideo(allVideos)
                    }else if (FileManVideoFragment.currentMode == VideoTabType.ALBUM_TYPE){
                        videosLiveDataAlbum.value = getAlbum()!!
                    }
                }
            }

            // 初始化标识符置false
            if (isFirst.value == true) {
                isFirst.value = false
            }
            // 加载结束
            isLoading.value = false
        }
    }

    suspend fun loadVideos(context: Context): List<MediaFolder> {
        val reader = MediaReader(context)
        return withContext(Dispatchers.IO) {
            // 暂存所有文件, Key为文件夹名称
            val allImages = HashMap<String, MediaFolder>()
            // 所有媒体文件
            val allImagesFolder = MediaFolder(ALL_VIDEO_NAME)
            // Fills allImages with one folder per scanned directory, and fills allImagesFolder
            // with every video.
            reader.scanVideos(allImages, allImagesFolder, null)
            val rvImages = ArrayList<MediaFolder>()
            allImages.forEach { entity ->
                entity.value.sort()
                rvImages.add(entity.value)
            }

            // Puts the all-videos folder first, though getVideos re-sorts the list by name
            // afterwards.
            rvImages.add(0, allImagesFolder)

            rvImages.forEach {
                // If two folders share a name, the later one replaces the earlier one in the map.
                mediaFolderNameToMediaFolderMap.value?.put(it.name, it)
            }

            return@withContext rvImages
        }
    }

    companion object {
        /**
         * Both getAlbum and getVideo identify the synthetic folder by this name alone.
         */
        const val ALL_VIDEO_NAME = "All Videos"
    }
}
