/*
 * Supplies the pages of a ViewPager2 tab strip for received records, building one fragment per
 * title string held in dataList. The titles are fed in through setData, and FragmentStateAdapter
 * creates each page's fragment lazily when the pager first needs that position.
 */
package com.elvino.transfer.record.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elvino.transfer.apk.MainApkFragment
import com.elvino.transfer.explorer.ExplorerFragment
import com.elvino.transfer.image.ImageFragment
import com.elvino.transfer.music.MusicFragment
import com.elvino.transfer.record.ReceiveRecordAllFragment
import com.elvino.transfer.video.VideoFragment

/**
 * 接收记录标题行
 */
class ReceiveRecordTitleAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(
    fragmentManager,
    lifecycle
) {

    val dataList: ArrayList<String> = ArrayList()
    override fun createFragment(position: Int): Fragment {
        // Matching is on the exact, case-sensitive title, and any title outside the six listed,
        // such as "apps", throws instead of yielding a page.
        when (dataList[position]) {
            "All" -> {
                return ReceiveRecordAllFragment()
            }
            "Apps" -> {
                return MainApkFragment()
            }
            "Images" -> {
                return ImageFragment()
            }
            "Musics" -> {
                return MusicFragment()
            }
            "Videos" -> {
                return VideoFragment()
            }
            "Files" -> {
                return ExplorerFragment()
            }
            else -> {
                throw RuntimeException("MainFragmentStateAdapter createFragment error")
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Replaces the whole title list and redraws every page, so the pager count follows
     * dataList.size.
     */
    fun setData(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }
}
