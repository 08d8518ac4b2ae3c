/*
 * Binds the installed-apps header: the title, a count label hidden when number is zero or below,
 * and a checkbox image reflecting isSelected. A checkbox tap forwards the adapter position and the
 * model from the latest bind, so a tap before any bind would hit the unset lateinit field.
 */
package com.elvino.transfer.apk.adapter.holder

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.transfer.permission.ItemClickListener
import app.common.util.lazyValue
import com.elvino.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.HeaderMainModel
import kotlinx.android.extensions.LayoutContainer

class InstalledApkHeaderHolder(
    override val containerView: View,
    itemHeaderClickListener: ItemClickListener<HeaderMainModel<ApkFile>>?
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Refreshed on each bind so that the click listener always reports the model currently shown.
     */
    private lateinit var headerMainModel: HeaderMainModel<ApkFile>

    /**
     * Box images supplied through lazyValue from this holder's own factory instances.
     */
    private val selectDrawable: Drawable by lazyValue(InstalledApkHeaderSelectDrawableFactory.select)
    private val selectedDrawable: Drawable by lazyValue(InstalledApkHeaderSelectDrawableFactory.selected)

    init {
        itemHeaderClickListener?.let {
            // The listener sits on the checkbox image only, not on the whole header row, and only
            // when one was provided.
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setOnClickListener {
                itemHeaderClickListener.onItemClick(
                    it, adapterPosition, headerMainModel
                )
            }
        }

    }

    fun bind(bean: HeaderMainModel<ApkFile>) {
        this.headerMainModel = bean

        containerView.findViewById<AppCompatTextView>(TransferR.id.titleTv).text = bean.title

        bean.number.let {
            containerView.findViewById<AppCompatTextView>(TransferR.id.numberTv).visibility = if (it > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        AppContext.getFormattedString(R.string.selected_number, bean.number)
        // For example, a number of 2 yields selected_number formatted with 2; 0 or below yields
        // empty text.
        val text = if (bean.number > 0) {
            AppContext.getFormattedString(R.string.selected_number, bean.number)
        } else {
            ""
        }

        containerView.findViewById<AppCompatTextView>(TransferR.id.numberTv).text = text
        val drawable = if (bean.isSelected) {
            selectedDrawable
        } else {
            selectDrawable
        }
        containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).setImageDrawable(drawable)
    }

}
