/*
 * Loads recent-file groups through a new FileSearcher on each call and holds a root view and
 * RecentAdapter reference for the screen.
 */
package com.elvino.transfer.main.viewmodel

import android.view.View
import app.apk.FileSearcher
import app.common.context
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.RecentAdapter
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class RecentFragmentVM : BaseRecentFragmentVM() {

    var rootView: View? = null
    var mAdapter: RecentAdapter? = null

    override fun onLoadData(
        model: Long,
        scubModel: Boolean,
        sortType: Int
    ): List<FileGroup> {
        // Arguments pass straight through; the trailing 0 is fixed.
        return FileSearcher().searchFiles(context, model, scubModel, sortType, 0)
    }
}
