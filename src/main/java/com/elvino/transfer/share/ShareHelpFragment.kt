package com.elvino.transfer.share

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.kit.android.ui.view.click.ext.onClick
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

/** The home page's guide to sending and receiving (shareHelpFragment). */
class ShareHelpFragment : BaseFragment(R.layout.frag_share_help) {

    override fun getNavigateId(): Int = R.id.shareHelpFragment

    override fun pageName() = "share_help"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.titleTv).setText(R.string.share_help_title)
        view.findViewById<AppCompatImageView>(R.id.backIv).onClick { onBackPressed() }
    }
}
