/*
 * Shows the download layout and reports its navigation destination id to the base class.
 */
package com.elvino.transfer.main

import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

class DownloadFragment : BaseFragment(R.layout.frag_download) {

    override fun getNavigateId(): Int {
        return R.id.downloadFragment
    }
}
