/*
 * Lets one observer class serve both APK list LiveData sources of StorageApkFragment, choosing
 * behaviour by the type code it was built with. A value that is not a list leaves the screen
 * unchanged.
 */
package com.elvino.transfer.apk

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import com.elvino.transfer.R
import com.elvino.transfer.model.ApkFile

internal class StorageApkObserver(
    private val type: Int,
    private val fragment: StorageApkFragment
) : Observer<Any> {
    override fun onChanged(it: Any) {
        when (type) {
            // Type 0 fills the adapter only with a non-empty list; an empty list is ignored, so
            // the spinner keeps showing.
            0 -> {
                val list = it as? List<ApkFile>
                list?.let {
                    if (list.isNotEmpty()) {
                        fragment.requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        fragment.storageApkAdapter.setData(list)
                    }
                }
            }
            // Type 1 also reacts to an empty list by switching to the empty layout, and hides it
            // again when items arrive.
            1 -> {
                val list = it as? List<ApkFile>
                list?.let {
                    if (list.isNotEmpty()) {
                        fragment.requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        fragment.showEmptyLayout(false)
                        fragment.storageApkAdapter.setData(list)
                    } else {
                        fragment.showEmptyLayout(true)
                    }
                }
            }
        }
    }
}
