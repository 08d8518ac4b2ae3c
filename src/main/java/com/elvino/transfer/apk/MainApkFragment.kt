/*
 * Hosts two child tabs in containerFl, installed apps and apk files found in storage, and switches
 * between them with one hide/show transaction while restyling the two tab buttons. Its view comes
 * from MainViewModel instead of being inflated here. The open tab is kept in the companion's
 * currentTag, so it outlives instances: onViewCreated reopens that tab and onDestroy resets it to
 * the installed tab. TabClickListener calls replaceFragment only when the tab actually changes.
 */
package com.elvino.transfer.apk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.common.AppContext
import com.elvino.share.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.frag_main_apk.view.*

/**
 * 安装包
 */
class MainApkFragment : Fragment() {

    /**
     * 缓存rootView
     */
    var rootView: View? = null

    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    // Index 0 means the installed tab and 1 means the apk tab, matching the branches in
    // TabClickListener.
    private fun initListener() {
        view!!.installedTv.setOnClickListener(TabClickListener(0, this))
        view!!.apkTv.setOnClickListener(TabClickListener(1, this))
    }

    // Every existing child is hidden first, then the requested one is shown, or added under its
    // tag the first time. Each child is therefore created once and found again by
    // findFragmentByTag.
    fun replaceFragment(tag: String) {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentManager.fragments.forEach {
            fragmentTransaction.hide(it)
        }
        // Recorded before the commit, so the tab is remembered even if the commit below is
        // skipped.
        currentTag = tag
        when (tag) {
            APK_TAG -> {
                val fragment = fragmentManager.findFragmentByTag(tag)
                if (null == fragment) {
                    fragmentTransaction.add(R.id.containerFl, StorageApkFragment(), tag)
                } else {
                    fragmentTransaction.show(fragment)
                }
            }
            INSTALLED_TAG -> {
                val fragment = fragmentManager.findFragmentByTag(tag)
                if (null == fragment) {
                    fragmentTransaction.add(R.id.containerFl, InstalledApkFragment(), tag)
                } else {
                    fragmentTransaction.show(fragment)
                }
            }
        }
        // Buttons are restyled at once, while the transaction itself runs asynchronously after
        // commit.
        updateBottomView(tag)
        // No commit once the child manager is destroyed; commitAllowingStateLoss lets a switch
        // after state saving go through, at the cost of that switch not being restored.
        if (fragmentManager.isDestroyed.not()) {
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    // An unknown tag leaves both buttons as they are.
    private fun updateBottomView(tag: String) {
        when (tag) {
            INSTALLED_TAG -> {
                view!!.installedTv.setTextColor(AppContext.getColor(R.color.color_white))
                view!!.installedTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
                view!!.apkTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
                view!!.apkTv.background = null
            }
            APK_TAG -> {
                view!!.apkTv.setTextColor(AppContext.getColor(R.color.color_white))
                view!!.apkTv.background = AppContext.getDrawable(R.drawable.shape_blue_button_bg)
                view!!.installedTv.setTextColor(AppContext.getColor(R.color.color_white_alpha61))
                view!!.installedTv.background = null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The view tree is supplied by the activity-scoped MainViewModel rather than inflated
        // here.
        return mainViewModel.getApkFragmentView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared tag so the next MainApkFragment opens on the installed tab.
        currentTag = INSTALLED_TAG
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        replaceFragment(currentTag)
    }

    companion object {

        const val INSTALLED_TAG = "InstalledApkFragment"
        const val APK_TAG = "StorageApkFragment"

        /**
         * Shared by all instances and read by TabClickListener to skip clicks on the tab already
         * shown.
         */
        var currentTag = INSTALLED_TAG

        @JvmStatic
        fun newInstance(): MainApkFragment {
            return MainApkFragment()
        }
    }
}
