/*
 * Handles a click on one of the four audio tabs, chosen by index. Each click logs an event, shows
 * loading, sets MusicFragment's currentMode, restyles the tab bar and posts that tab's list to
 * musicsLiveDataAlbum. Then it restores the tab's saved scroll position. setCurrentMode must run
 * before scrollToPosition, because scrollToPosition reads the saved values under currentMode.
 */
package com.elvino.transfer.music

import android.view.View
import app.analytics.ClickTracker.trackClick
import com.elvino.transfer.music.entity.MusicTabType

class TabClickListener(private val index: Int, private val fragment: MusicFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // The index comes from initListener: 0 music, 1 album, 2 singer, 3 folder.
        when (index) {
            0 -> {
                trackClick("file_manager_audio_level2", "music")
                fragment.showLoading()
                MusicFragment.setCurrentMode(MusicTabType.MUSIC_TYPE)
                fragment.updateBottomView(MusicTabType.MUSIC_TYPE)
                // Assigning value on the main thread notifies the fragment's active musicObserver
                // at once, so the adapter has the new list before the scroll below.
                fragment.viewModel.musicsLiveDataAlbum.value = (fragment.viewModel.getMusicByType(fragment.viewModel.allMusics,MusicTabType.MUSIC_TYPE))
                fragment.scrollToPosition()
            }
            1 -> {
                trackClick("file_manager_audio_level2", "music")
                fragment.showLoading()
                MusicFragment.setCurrentMode(MusicTabType.ALBUM_TYPE)
                fragment.updateBottomView(MusicTabType.ALBUM_TYPE)
                // The album tab groups the same allMusics data by ALBUM_TYPE.
                fragment.viewModel.musicsLiveDataAlbum.value = (fragment.viewModel.getMusicByType(fragment.viewModel.allMusics,MusicTabType.ALBUM_TYPE))
                fragment.scrollToPosition()
            }
            2 -> {
                trackClick("file_manager_audio_level2", "music")
                fragment.showLoading()
                MusicFragment.setCurrentMode(MusicTabType.SINGER_TYPE)
                fragment.updateBottomView(MusicTabType.SINGER_TYPE)
                // The singer tab groups allMusics by SINGER_TYPE.
                fragment.viewModel.musicsLiveDataAlbum.value = (fragment.viewModel.getMusicByType(fragment.viewModel.allMusics,MusicTabType.SINGER_TYPE))
                fragment.scrollToPosition()
            }
            3 -> {
                trackClick("file_manager_audio_level2", "music")
                fragment.showLoading()
                MusicFragment.setCurrentMode(MusicTabType.FOLDER_TYPE)
                fragment.updateBottomView(MusicTabType.FOLDER_TYPE)
                // The folder tab takes its list from getFolder instead of grouping allMusics.
                fragment.viewModel.musicsLiveDataAlbum.value = (fragment.viewModel.getFolder())
                fragment.scrollToPosition()
            }

            else -> {
                // Any index outside 0 to 3 throws.
                throw NullPointerException()
            }
        }
    }

}
