/*
 * Shared state for the main screen: tab titles, navigation signals and a cache of inflated
 * fragment views. Each getXFragmentView method inflates its layout once, stores the View in the
 * matching field and returns that same object on later calls, until resetView drops every cached
 * view. The pop methods only set their LiveData to true; acting on it is left to observers.
 */
package com.elvino.transfer.main.viewmodel

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.context
import com.elvino.share.transfer.R
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.recent.viewmodel.EditModeViewModel

class MainViewModel : EditModeViewModel() {

    val isEnterMainLiveData = SafeMutableLiveData<Boolean>()
    val popToRecentLiveData = SafeMutableLiveData<Boolean>()

    val popToHomeLiveData = SafeMutableLiveData<Boolean>()

    val isGuidePageShowEndLiveData = SafeMutableLiveData<Boolean>()

    var pageFrom: String? = null

    /**
     * Filled once at construction from the tab_array string resource, so later configuration
     * changes do not refresh it.
     */
    private val tabTitleList = ArrayList<String>().apply {
        addAll(context.resources.getStringArray(R.array.tab_array).asList())
    }

    fun getTabTitleList(): List<String> = tabTitleList

    fun popToHomeFragment() {
        popToHomeLiveData.setValue(true)
    }

    fun popToRecentFragment() {
        popToRecentLiveData.setValue(true)
    }

    var exploreFragmentView: View? = null//存储explore界面
    var apkFragmentView: View? = null//存储已安装界面
    var imageFragmentView: View? = null//存储image界面
    var mainFragmentView: View? = null//存储Main界面
    var musicFragmentView: View? = null//存储audio界面
    var videoFragmentView: View? = null//存储video界面

    var isStartSplash = false


    /**
     * Clears all six cached views, so the next getter call for each one inflates a fresh layout.
     */
    fun resetView() {
        imageFragmentView = null
        videoFragmentView = null
        musicFragmentView = null
        exploreFragmentView = null
        apkFragmentView = null
        mainFragmentView = null
    }

    /**
     * Inflated without attaching to container; the same View is handed back on every later call
     * until resetView.
     */
    fun getExplorerFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return if (exploreFragmentView == null) {
            inflater.inflate(R.layout.fragment_explorer, container, false).also {
                exploreFragmentView = it
            }
        } else {
            exploreFragmentView!!
        }
    }

    fun getApkFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Same caching as getExplorerFragmentView, written with the elvis operator: a non-null
        // cached view short-circuits and inflate never runs.
        return apkFragmentView ?: inflater.inflate(R.layout.frag_main_apk, container, false)
            .also {
                apkFragmentView = it
            }
    }

    fun getImageFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return imageFragmentView ?: inflater.inflate(R.layout.frag_image, container, false)
            .also {
                imageFragmentView = it
            }
    }

    fun getMainFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return mainFragmentView ?: inflater.inflate(R.layout.frag_main, container, false)
            .also {
                mainFragmentView = it
            }
    }

    fun getMusicFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return musicFragmentView ?: inflater.inflate(R.layout.frag_music, container, false)
            .also {
                musicFragmentView = it
            }
    }

    fun getVideoFragmentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return videoFragmentView ?: inflater.inflate(R.layout.frag_video, container, false)
            .also {
                videoFragmentView = it
            }
    }

    companion object {
        /**
         * Shared by every MainViewModel instance and set when the companion is first initialized,
         * so until reassigned it holds that moment rather than any click.
         */
        var receiveClickTime = SystemClock.elapsedRealtime()
    }
}
