/*
 * Binds an installed-app row: the formatted size of the file at its path, its name, and an icon
 * loaded by package name. The select image is visible and shows the checked box only while the
 * item is selected. A row click reports the adapter position and the last bound file.
 */
package com.elvino.transfer.apk.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.common.FileUtils
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemClickListener
import app.common.util.lazyValue
import com.elvino.transfer.R
import com.elvino.transfer.model.ApkFile
import kotlinx.android.extensions.LayoutContainer

class InstalledApkHolder(
    override val containerView: View,
    itemClickListener: ItemClickListener<ApkFile>?
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    /**
     * Assigned in bind and read by the row click listener, so bind must come first.
     */
    private lateinit var apkFile: ApkFile

    private val selectDrawable by lazyValue(SelectedBoxDrawableFactory)

    init {
        itemClickListener?.let {
            containerView.setOnClickListener {
                itemClickListener.onItemClick(it, adapterPosition, this.apkFile)
            }
        }
    }

    fun bind(bean: ApkFile) {
        this.apkFile = bean

        containerView.findViewById<TextView>(R.id.fileSizeTv).text = FileUtils.formatPathSize(bean.path)
        containerView.findViewById<AppCompatTextView>(R.id.nameTv).text = bean.name

        ImageLoaderHolder.getInstance()
            .loadPackageIcon(containerView.findViewById<AppCompatImageView>(R.id.iconIv), bean.packageName)

        // When the item is unselected, the image is both hidden and cleared to null, so no box
        // shows at all.
        containerView.findViewById<AppCompatImageView>(R.id.selectIv).isVisible = bean.isSelected
        containerView.findViewById<AppCompatImageView>(R.id.selectIv).setImageDrawable(
            if (bean.isSelected) selectDrawable else null
        )
    }

}
