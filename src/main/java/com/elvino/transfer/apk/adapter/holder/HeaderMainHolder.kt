/*
 * Binds a header row: its title, a selected-count label that is visible only when number is above
 * zero, and a checkbox image chosen from isSelected. A tap on the checkbox reports the view, the
 * adapter position and the last bound model. Because of that, bind must run before any tap can be
 * handled.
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

/**
 * 公共的 HeaderHolder
 *
 *  @param itemHeaderClickListener Header 点击事件
 */
class HeaderMainHolder(
    override val containerView: View,
    itemHeaderClickListener: ItemClickListener<HeaderMainModel<ApkFile>>?
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Set on every bind and read by the checkbox listener. Reading it before the first bind
     * throws, because it is lateinit.
     */
    private lateinit var headerMainModel: HeaderMainModel<ApkFile>

    /**
     * Unchecked and checked box images, supplied through lazyValue from the two shared factory
     * instances.
     */
    private val selectDrawable: Drawable by lazyValue(HeaderMainSelectDrawableFactory.select)
    private val selectedDrawable: Drawable by lazyValue(HeaderMainSelectDrawableFactory.selected)

    init {
        itemHeaderClickListener?.let {
            // The listener is attached only when one was passed in; otherwise taps on the checkbox
            // do nothing.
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
        // For example, number 5 formats selected_number with 5. Zero leaves the text empty, and
        // the label is already hidden in that case.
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
