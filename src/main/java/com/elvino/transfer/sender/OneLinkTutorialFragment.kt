/*
 * First page of a two-page Wi-Fi tutorial. It shows a system Wi-Fi image and a title; back leaves
 * through BaseFragment.onBackPressed, and the next area goes to the second page.
 */
package com.elvino.transfer.sender

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.ActionOnlyNavDirections
import app.image.ImageLoaderHolder
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment

class OneLinkTutorialFragment : BaseFragment(R.layout.frag_one_link_tutorial) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The image loader is given this fragment together with the target view and the drawable
        // resource.
        ImageLoaderHolder.getInstance().loadImageInFragment(this,
            requireView().findViewById<AppCompatImageView>(com.elvino.transfer.R.id.contentIv), R.mipmap.ic_open_system_wifi1)

        requireView().findViewById<AppCompatTextView>(com.elvino.transfer.R.id.titleTv)
            .setText(R.string.link_tutorial)

        requireView().findViewById<AppCompatImageView>(com.elvino.transfer.R.id.backIv)
            .setOnClickListener {
                onBackPressed()
            }

        requireView().findViewById<ConstraintLayout>(com.elvino.transfer.R.id.NextCl)
            .setOnClickListener {
                // Moves to TwoLinkTutorialFragment through the navigation action, which is the
                // only way forward from this page.
                navigate(ActionOnlyNavDirections(R.id.action_one_link_to_two_link))
            }
    }

    /**
     * Returns this page's own destination id for BaseFragment.
     */
    override fun getNavigateId(): Int {
        return R.id.oneLinkTutorialFragment
    }
}
