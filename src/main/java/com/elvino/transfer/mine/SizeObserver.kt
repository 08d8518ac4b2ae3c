/*
 * Turns a byte total from MineFragment's transfer queries into text on that fragment's screen, and
 * the index chooses which pair of views to fill: 0 for received, 1 for sent.
 * FileSizeFormatter.splitSize returns a pair: the first part goes into the number view, and the
 * second is put into a prefix string for the unit view.
 */
package com.elvino.transfer.mine

import android.widget.TextView
import androidx.lifecycle.Observer
import app.common.AppContext
import app.common.FileSizeFormatter
import com.elvino.share.transfer.R
import com.elvino.transfer.R as ViewR

@Suppress("UNCHECKED_CAST")
internal class SizeObserver<T>(index: Int, fragment: MineFragment) : Observer<Long?> {

    private val index = index
    private val fragment = fragment

    /**
     * A null size, which is what sum() returns over no rows, is shown as 0. Each update looks the
     * views up again through requireView, so it must arrive while the fragment has a view.
     */
    override fun onChanged(size: Long?) {
        when (index) {
            0 -> {
                val receiveStr = if (size != null) {
                    FileSizeFormatter.splitSize(size)
                } else {
                    FileSizeFormatter.splitSize(0)
                }
                fragment.requireView().findViewById<TextView>(ViewR.id.receiveSizeTv)
                    .text = receiveStr.first
                fragment.requireView().findViewById<TextView>(ViewR.id.receiveUnitTv)
                    .text = AppContext.getFormattedString(
                    R.string.text_receive_prefix,
                    receiveStr.second
                )
            }

            1 -> {
                val sendStr = if (size != null) {
                    FileSizeFormatter.splitSize(size)
                } else {
                    FileSizeFormatter.splitSize(0)
                }
                fragment.requireView().findViewById<TextView>(ViewR.id.sendSizeTv)
                    .text = sendStr.first
                fragment.requireView().findViewById<TextView>(ViewR.id.sendUnitTv)
                    .text = AppContext.getFormattedString(
                    R.string.text_sent_prefix,
                    sendStr.second
                )
            }

            else -> {
                // Any index other than 0 or 1 throws, so only the two values MineFragment passes
                // are accepted.
                throw NullPointerException()
            }
        }
    }
}
