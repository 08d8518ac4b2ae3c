/*
 * Binds a stored APK row: its icon from the file path with a default app placeholder, its name, a
 * version-and-size line, and a checked or unchecked box. A row click reports the adapter position
 * and the file from the latest bind.
 */
package com.elvino.transfer.apk.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.common.FileUtils
import app.image.ImageLoaderHolder
import app.transfer.permission.ItemClickListener
import app.common.util.lazyValue
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.model.ApkFile
import kotlinx.android.extensions.LayoutContainer

class StorageApkHolder(
    override val containerView: View,
    itemClickListener: ItemClickListener<ApkFile>?
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    private lateinit var apkFile: ApkFile

    private val selectDrawable by lazyValue(StorageApkSelectDrawableFactory.select)
    private val selectedDrawable by lazyValue(StorageApkSelectDrawableFactory.selected)

    /**
     * Loaded once when the holder is built and reused for every bind, as the image shown while
     * loading or on failure.
     */
    private val placeholder = AppContext.getDrawable(R.mipmap.ic_default_app)

    init {
        itemClickListener?.let {
            containerView.setOnClickListener {
                itemClickListener.onItemClick(it, adapterPosition, this.apkFile)
            }
        }
    }

    fun bind(bean: ApkFile) {
        this.apkFile = bean
        ImageLoaderHolder.getInstance()
            .loadApkWithFallback(containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv), bean.path, placeholder)
        containerView.findViewById<AppCompatTextView>(TransferR.id.nameTv).text = apkFile.name

        // If the size cannot be formatted, it becomes empty, so the line then shows the version
        // with a blank size.
        val pathSize = FileUtils.formatPathSize(apkFile.path).orEmpty()
        containerView.findViewById<TextView>(TransferR.id.descTv).text =
            AppContext.getFormattedString(R.string.apk_version_size, bean.version, pathSize)

        // Unlike the installed-app row, an unselected item still shows the unchecked box instead
        // of hiding the image.
        val drawable = if (bean.isSelected) {
            selectedDrawable
        } else {
            selectDrawable
        }
        containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageDrawable(drawable)
    }

}
