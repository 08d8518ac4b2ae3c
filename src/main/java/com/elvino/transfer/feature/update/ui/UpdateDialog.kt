package com.elvino.transfer.feature.update.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.elvino.share.transfer.R

/**
 * The update prompt: title, banner, description and an upgrade button. A forced update has no
 * close button and can't be cancelled.
 */
class UpdateDialog : DialogFragment() {
    private var title: String = ""
    private var banner: String? = null
    private var description: String = ""
    private var forceUpdate = false
    private var dismissCallback: (() -> Unit)? = null
    private var downloadClickCallback: (() -> Unit)? = null
    private var upgradeClickCallback: (() -> Unit)? = null

    fun setTitle(title: String) = apply { this.title = title }
    fun setBanner(banner: String?) = apply { this.banner = banner }
    fun setDescription(description: String) = apply { this.description = description }
    fun setForceUpdate(forceUpdate: Boolean) = apply { this.forceUpdate = forceUpdate }
    fun setDismissCallback(callback: () -> Unit) = apply { dismissCallback = callback }
    fun setDownloadClickCallback(callback: () -> Unit) = apply { downloadClickCallback = callback }
    fun setUpgradeClickCallback(callback: () -> Unit) = apply { upgradeClickCallback = callback }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.update_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCancelable = !forceUpdate
        view.findViewById<TextView>(R.id.updateTitleTv).text = title
        view.findViewById<TextView>(R.id.updateDescriptionTv).text = description
        val bannerIv = view.findViewById<ImageView>(R.id.updateBannerIv)
        if (banner.isNullOrEmpty()) {
            bannerIv.visibility = View.GONE
        } else {
            Glide.with(this).load(banner).into(bannerIv)
        }
        view.findViewById<View>(R.id.updateCloseIv).apply {
            visibility = if (forceUpdate) View.GONE else View.VISIBLE
            setOnClickListener { dismissAllowingStateLoss() }
        }
        // The upgrade button counts as the download and opens the upgrade link.
        view.findViewById<View>(R.id.updateUpgradeTv).setOnClickListener {
            downloadClickCallback?.invoke()
            upgradeClickCallback?.invoke()
            if (!forceUpdate) dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
    }
}
