/*
 * Backs a ViewPager2 with one fragment per tab title: setData replaces the title list and
 * refreshes the pager, and createFragment picks each page's fragment by comparing its title with
 * localized strings.
 */
package com.elvino.transfer.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elvino.share.transfer.R
import com.elvino.transfer.apk.MainApkFragment
import com.elvino.transfer.explorer.ExplorerFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.video.VideoFragment

import app.common.AppContext

class MainFragmentStateAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    private val dataList = ArrayList<String>()

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Titles are matched against the current localized strings, so the list passed to setData must
     * hold exactly those strings; any other title throws instead of producing a page.
     */
    override fun createFragment(position: Int): Fragment {
        val title = dataList[position]
        return when {
            title == AppContext.getString2(R.string.images) -> ImageFragment()
            title == AppContext.getString2(R.string.videos) -> VideoFragment()
            title == AppContext.getString2(R.string.apps) -> MainApkFragment()
            title == AppContext.getString2(R.string.musics) -> MusicFragment()
            title == AppContext.getString2(R.string.files) -> ExplorerFragment()
            else -> {
                throw  RuntimeException("MainFragmentStateAdapter createFragment error")
            }
        }
    }

    /**
     * Copies the given titles into the adapter's own list, so later changes to the caller's list
     * have no effect until setData is called again.
     */
    fun setData(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

}
