package com.elvino.transfer.sender

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.kit.android.ui.view.click.ext.onClick
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

/** The sender's scan found no receiver (shareEmptyFragment): what to check on both phones. */
class ShareEmptyFragment : BaseFragment(R.layout.frag_share_empty) {

    override fun getNavigateId(): Int = R.id.shareEmptyFragment

    override fun pageName() = "share_empty"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatTextView>(R.id.titleTv).setText(R.string.share_empty_title)
        view.findViewById<AppCompatImageView>(R.id.backIv).onClick { onBackPressed() }
    }
}
