/*
 * Loads the device's audio files into folders on a background thread, then regroups them into the
 * list a music tab shows. getMusics uses the loading flag to skip a call while a load is running.
 * It stores loadMusics' result (an all-music folder followed by one folder per scanned directory)
 * in allMusics. setMusicsLiveData then reshapes that result into musicsLiveDataAlbum for the
 * fragment's current tab. Folders are also registered by name in the shared
 * mediaFolderNameToMediaFolderMap, and every audio file is handed to a pooled AudioFileTask.
 */
package com.elvino.transfer.music.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.media.viewmodel.MediaViewModel
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.music.FileManMusicFragment
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.music.entity.MusicTabType
import app.activation.state.Logger2
import lib.app.core.audio.AudioFileTask
import app.apk.MediaReader
import lib.app.core.audio.ThreadPoolHolder
import app.common.util.DateFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Comparator
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executors

class MusicViewModel : MediaViewModel() {

    /**
     * Holds loadMusics' output: the all-music folder first, then directory folders whose names
     * carry FOLDER_TYPE_KEY.
     */
    val allMusics = SafeMutableLiveData<List<MediaFolder>>()
    /**
     * The folders the current tab displays, rebuilt from allMusics by setMusicsLiveData.
     */
    val musicsLiveDataAlbum =
        SafeMutableLiveData<List<MediaFolder>>()

    companion object {
        const val ALL_MUSIC_NAME = "All Musics"
        // Directory folders and album or artist groups are put into the same name map, so this
        // prefix keeps a directory from sharing a key with a group of the same name.
        const val FOLDER_TYPE_KEY = "folder_key_"
    }

    /**
     * Must run after allMusics is set; the folder tab's !! throws if allMusics has no value.
     */
    private fun setMusicsLiveData(type: MusicTabType) {
        when (type) {
            MusicTabType.MUSIC_TYPE -> {
                musicsLiveDataAlbum.value =
                    getMusicByType(allMusics, MusicTabType.MUSIC_TYPE)
            }

            MusicTabType.ALBUM_TYPE -> {
                musicsLiveDataAlbum.value =
                    getMusicByType(allMusics, MusicTabType.ALBUM_TYPE)
            }

            MusicTabType.SINGER_TYPE -> {
                musicsLiveDataAlbum.value =
                    getMusicByType(allMusics, MusicTabType.SINGER_TYPE)
            }

            MusicTabType.FOLDER_TYPE -> {
                musicsLiveDataAlbum.value = getFolder()!!
            }
        }
    }

    /**
     * Returns null when allMusics has no value yet.
     */
    fun getFolder(): List<MediaFolder>? {
        return allMusics.value?.filter { it.name != ALL_MUSIC_NAME }
    }

    /**
     * Returns an empty list when allMusics is null or empty. Album and singer groups keep
     * first-seen order until the final sort by name.
     */
    fun getMusicByType(
        allMusics: MutableLiveData<List<MediaFolder>>,
        type: MusicTabType
    ): List<MediaFolder> {
        val list: MutableList<MediaFolder> = ArrayList()
        val mediaFolders = allMusics.value
        if (mediaFolders != null && mediaFolders.isNotEmpty()) {
            if (type == MusicTabType.MUSIC_TYPE) {
                // [0] throws if no folder has exactly ALL_MUSIC_NAME.
                val allMusicFolder = mediaFolders.filter { it.name == ALL_MUSIC_NAME }[0]
                // The cast lets the sort below reorder the folder's own list in place, so anyone
                // holding allMusics sees the new order.
                val files = allMusicFolder.files() as MutableList<MediaFile>
                if (files.isEmpty()) return mutableListOf()
                val sortedFiles = files.sortedWith(
                    SortComparator(
                        0,
                        String.CASE_INSENSITIVE_ORDER
                    )
                )
                files.clear()
                files.addAll(sortedFiles)
                list.add(allMusicFolder)
            } else {
                // Matches names that are substrings of ALL_MUSIC_NAME; directory folders carry
                // FOLDER_TYPE_KEY and cannot match, so the first hit is the all-music folder.
                val allMusicFolder = mediaFolders.filter { ALL_MUSIC_NAME.contains(it.name) }[0]
                val mMusicHashMap: MutableMap<String, MediaFolder> =
                    LinkedHashMap()
                for (file in allMusicFolder.files()) {
                    var musicName = ""
                    if (type == MusicTabType.MUSIC_TYPE) {
                        musicName =
                            DateFormatter.format2(file.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
                    } else if (type == MusicTabType.SINGER_TYPE) {
                        // The string template turns a null artist into "null", so all files
                        // without an artist share one group of that name.
                        musicName = "${(file as AudioFile).artist}"
                    } else if (type == MusicTabType.ALBUM_TYPE) {
                        musicName = "${(file as AudioFile).album}"
                    }
                    // For example, files with artists A, B, A give two groups: A with two files
                    // and B with one.
                    var mediaFolder = mMusicHashMap[musicName]
                    if (mediaFolder == null) {
                        mediaFolder = MediaFolder(musicName)
                        mMusicHashMap[musicName] = mediaFolder
                    }
                    mediaFolder.addAlbumFile(file)
                }

                for (mediaFolder in mMusicHashMap.values) {
                    list.add(mediaFolder)
                    // Each group is registered under its plain name; nothing is stored if the map
                    // LiveData holds no value.
                    mediaFolderNameToMediaFolderMap.value?.put(
                        mediaFolder.name,
                        mediaFolder
                    )
                }
                if (type != MusicTabType.MUSIC_TYPE) {
                    val sortedFiles = list.sortedWith(
                        SortComparator(
                            1,
                            String.CASE_INSENSITIVE_ORDER
                        )
                    )
                    list.clear()
                    list.addAll(sortedFiles)
                }
            }
        } else {
            return ArrayList()
        }
        return list
    }


    // Compares media files (mode 0) or media folders (mode 1) by name
    private class SortComparator<T>(private val mode: Int, private val comparator: Comparator<String>) :
        Comparator<T?> {
        /**
         * Any mode other than 0 or 1 throws.
         */
        override fun compare(o1: T?, o2: T?): Int {
            when (mode) {
                0 -> {
                    // The templates turn null names into "null" before comparing.
                    return comparator.compare(
                        "${(o1 as MediaFile).name}",
                        "${(o2 as MediaFile).name}"
                    )
                }

                1 -> {
                    return comparator.compare((o1 as MediaFolder).name, (o2 as MediaFolder).name)
                }

                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    fun getMusics(
        context: Context,
        fragment: BaseFragment
    ) {
        // A second call during a load returns at once, with no queueing.
        if (isLoading().getValue() == true) return
        isLoading().setValue(true)
        // viewModelScope runs on the main thread, so the setValue calls are legal here, while the
        // heavy scan moves to IO inside loadMusics.
        viewModelScope.launch {
            allMusics.value = loadMusics(context)
            // For any other fragment type, allMusics is updated but musicsLiveDataAlbum is left
            // unchanged.
            when (fragment) {
                is MusicFragment -> {
                    setMusicsLiveData(MusicFragment.currentMode)
                }

                is FileManMusicFragment -> {
                    setMusicsLiveData(FileManMusicFragment.currentMode)
                }
            }
            // isFirst turns false after the first completed load and stays false.
            when (isFirst().getValue() == true) {
                true -> {
                    isFirst().value = false
                }

                false -> {}
            }
            isLoading().setValue(false)
        }
    }


    /**
     * scanAudios fills the map with one folder per directory and also adds every found file to the
     * all-music folder passed in.
     */
    suspend fun loadMusics(context: Context): List<MediaFolder> {
        val mediaReader = MediaReader(context)
        return withContext(Dispatchers.IO) {
            val mFolderHashMap: HashMap<String, MediaFolder> = HashMap()
            val allMusics = MediaFolder(ALL_MUSIC_NAME)
            mediaReader.scanAudios(
                mFolderHashMap,
                allMusics,
                null
            )
            val folders = ArrayList<MediaFolder>()
            for (folder in mFolderHashMap.entries) {
                val mediaFolder = folder.value
                // Only directory folders are sorted here; the all-music folder is ordered later by
                // getMusicByType for the music tab.
                mediaFolder.sort()
                folders.add(mediaFolder)
            }
            // Index 0 puts the all-music folder ahead of the directory folders.
            folders.add(0, allMusics)
            for (mediaFolder in folders) {
                if (mediaFolder !== allMusics) {
                    // For example, a folder named Download becomes folder_key_Download before it
                    // is registered.
                    mediaFolder.name = FOLDER_TYPE_KEY + mediaFolder.name
                }
                mediaFolderNameToMediaFolderMap.value?.put(
                    mediaFolder.name,
                    mediaFolder
                )
                for (file in mediaFolder.files()) {
                    val audioFile = file as AudioFile
                    // A pool reported as shut down is replaced with a new three-thread pool, so
                    // tasks are not sent to a stopped executor; if the executor is null, the safe
                    // call skips the task.
                    if (Logger2.isShutdown(ThreadPoolHolder.executor)) {
                        ThreadPoolHolder.executor =
                            Executors.newFixedThreadPool(3)
                    }
                    ThreadPoolHolder.executor?.execute(
                        AudioFileTask(
                            audioFile
                        )
                    )
                }
            }
            // The list returned matches what is stored in allMusics: the all-music folder first,
            // then the prefixed directory folders.
            folders
        }
    }

}
