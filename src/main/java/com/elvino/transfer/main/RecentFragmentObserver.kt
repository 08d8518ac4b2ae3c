/*
 * Single Observer that RecentFragment attaches to several LiveData values, with caseId choosing
 * which part of the page a new value updates. Each case casts the untyped value to the Boolean its
 * LiveData is expected to carry. A caseId paired with a LiveData of another type fails at that
 * cast, and an unknown caseId does nothing.
 */
package com.elvino.transfer.main

import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvino.share.transfer.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView

internal class RecentFragmentObserver(
        private val caseId: Int, private val fragment: RecentFragment) : Observer<Any> {
    override fun onChanged(t: Any) {
        when (caseId) {
            0 -> {
                val isDataEmpty = t as Boolean
                // The empty view shows only when the list is empty and loading has finished; an
                // empty list during loading keeps it hidden.
                if (isDataEmpty && fragment.baseRecentFragmentVM.loadingDataFinish) {
                    fragment.requireView().findViewById<View>(R.id.emptyGroup)
                            .visibility = View.VISIBLE
                } else {
                    fragment.requireView().findViewById<View>(R.id.emptyGroup)
                            .visibility = View.GONE
                }
            }
            1 -> {
                val loading = t as Boolean
                // Each true restarts the rotation animation; false hides the icon and stops the
                // animation.
                if (loading) {
                    fragment.requireView().findViewById<View>(R.id.loadingIv).visibility = View.VISIBLE
                    val anim = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.rotation)
                    fragment.requireView().findViewById<View>(R.id.loadingIv)
                            .startAnimation(anim)
                } else {
                    fragment.requireView().findViewById<View>(R.id.loadingIv).visibility = View.GONE
                    fragment.requireView().findViewById<View>(R.id.loadingIv)
                            .clearAnimation()
                }
            }
            2 -> {
                // This is the only nullable cast; null is treated like false and leads to a new
                // permission request.
                val hasPermission = t as Boolean?
                if (hasPermission == true) {
                    fragment.baseRecentFragmentVM.loadData(
                            isSilent = true
                    )
                } else {
                    fragment.normalPermissionHelper.checkPermission(fragment.permissionArray)
                }
            }
            3 -> {
                // Null is passed through unchanged; updateOther01Installed ignores it.
                fragment.updateOther01Installed(t as Boolean?)
            }
            4 -> {
                fragment.updateWhatsAppInstalled(t as Boolean?)
            }
            5 -> {
                val refreshing = t as Boolean
                fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .isRefreshing = refreshing
            }
            6 -> {
                val hasMore = t as Boolean
                // hasMore decides whether the footer keeps offering to load more.
                fragment.requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                        .loadMoreFinish(false, hasMore)
            }
            7 -> {
                val enterEditMode = t as Boolean
                // Every edit-mode change redraws the whole list, in either direction, before the
                // clear icon is shown or hidden.
                RecentFragment.mAdapter?.notifyDataSetChanged()
                if (enterEditMode) {
                    fragment.requireView().findViewById<View>(R.id.barClearIv)
                            .visibility = View.VISIBLE
                } else {
                    fragment.requireView().findViewById<View>(R.id.barClearIv)
                            .visibility = View.GONE
                }
            }
        }
    }

}
