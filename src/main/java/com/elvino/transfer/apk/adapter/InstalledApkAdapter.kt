/*
 * Backs a list made of one header row, one row per installed APK and a trailing spacer marked by
 * the END_SPACE string. The view type and span size of each row come from the runtime class of its
 * dataList entry. Only the header is reported as sticky. The single header model is reused across
 * setData calls, and its select-all flag is recomputed from the children by checkHeaderUnSelected.
 */
package com.elvino.transfer.apk.adapter

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.AppContext
import app.connectivity.ViewRegistry
import app.transfer.permission.ItemClickListener
import e.a.a.tabs.click.StickyHeaderAdapter
import app.activation.state.Logger2
import com.elvino.share.transfer.R
import com.elvino.transfer.apk.adapter.holder.InstalledApkHeaderHolder
import com.elvino.transfer.apk.adapter.holder.InstalledApkHolder
import com.elvino.transfer.feature.player.ui.ui.adapter.holder.EmptyHolder
import com.elvino.transfer.base.SpaceHolder
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.HeaderMainModel

class InstalledApkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    companion object {
        /**
         * The header and string rows take 4 spans while each APK takes 1, so a header is as wide
         * as four APK cells.
         */
        const val SPAN_HEADER_SIZE = 4
        const val SPAN_INSTALLED_APK_SIZE = 1
        const val SPAN_DEFAULT_SIZE = 4

        const val TYPE_DEFAULT = 1000
        const val TYPE_HEADER = 1001
        const val TYPE_INSTALLED_APK = 1002
        const val TYPE_END_SPACE = 1003
        /**
         * The only String with its own row type; any other String row falls back to TYPE_DEFAULT.
         */
        const val END_SPACE = "END_SPACE"
    }

    val dataList = arrayListOf<Any>()
    /**
     * Created once per adapter on first use; its id is the elapsed realtime at that moment, and
     * its title comes from a string resource.
     */
    private val headerMainModel: HeaderMainModel<ApkFile> by lazy {
        val model = HeaderMainModel<ApkFile>()
        model.id = SystemClock.elapsedRealtime()
        model.title = AppContext.getString2(R.string.installed_apps)
        return@lazy model
    }

    var onItemClickListener: ItemClickListener<ApkFile>? = null
    var onItemHeaderClickListener: ItemClickListener<HeaderMainModel<ApkFile>>? = null

    /**
     * The header counts as selected only when no child is unselected; for example, 3 children with
     * 1 unselected give a count of 1, so false. With no children the flag is left unchanged.
     */
    fun checkHeaderUnSelected() {
        if (headerMainModel.childList.isNotEmpty()) {
            val noSelectedCount =
                headerMainModel.childList.filterNot { apk -> apk.isSelected }.count()
            headerMainModel.isSelected = noSelectedCount == 0
        }
        if (dataList.isNotEmpty()) {
            // Position 0 is always the header because setData puts it first.
            notifyItemChanged(0)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ApkFile>) {
        // Replaces everything. For example, 5 APKs give 7 rows: the header at 0, the APKs at 1 to
        // 5 and END_SPACE at 6. An empty list still yields the header and the spacer.
        dataList.clear()
        val number = list.size
        headerMainModel.number = if (number <= 0) 0 else number
        headerMainModel.childList = list
        dataList.add(headerMainModel)
        dataList.addAll(list)
        dataList.add(END_SPACE)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        val any = dataList[position]
        return when (any) {
            is HeaderMainModel<*> -> {
                TYPE_HEADER
            }
            is ApkFile -> {
                TYPE_INSTALLED_APK
            }
            is String -> {
                if (any == END_SPACE)
                    TYPE_END_SPACE
                else
                    TYPE_DEFAULT
            }
            else -> TYPE_DEFAULT
        }
    }

    /**
     * Must stay consistent with getItemViewType's class checks; a String row always takes
     * SPAN_HEADER_SIZE, whatever its text.
     */
    fun getSpanSize(position: Int): Int {
        val any = dataList[position]
        return when (any) {
            is HeaderMainModel<*> -> {
                SPAN_HEADER_SIZE
            }
            is ApkFile -> {
                SPAN_INSTALLED_APK_SIZE
            }
            is String -> {
                SPAN_HEADER_SIZE
            }
            else -> SPAN_DEFAULT_SIZE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_HEADER -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_header_main_page, parent, false)
                InstalledApkHeaderHolder(view, onItemHeaderClickListener)
            }
            TYPE_INSTALLED_APK -> {
                // reuse a pre-inflated item view when one is available
                if (ViewRegistry.cachedViews.size > 0) {
                    val view = ViewRegistry.cachedViews.removeAt(0)
                    InstalledApkHolder(view, onItemClickListener)
                } else {
                    val view =
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_installed_apk, parent, false)
                    InstalledApkHolder(view, onItemClickListener)
                }
            }
            TYPE_END_SPACE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_bottom_space, parent, false)
                // A bottom spacer 68 dp tall, converted to pixels.
                SpaceHolder(itemView = view, viewHeight = Logger2.dpToPixels(68))
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_empty, parent, false)
                EmptyHolder(itemView = view)
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from dataList, so the casts match the holders chosen in
        // onCreateViewHolder; spacer and default rows need no binding.
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                (holder as InstalledApkHeaderHolder).bind(dataList[position] as HeaderMainModel<ApkFile>)
            }
            TYPE_INSTALLED_APK -> {
                (holder as InstalledApkHolder).bind(dataList[position] as ApkFile)
            }
            TYPE_END_SPACE -> {

            }
            else -> {

            }
        }
    }

    /**
     * Only the header entry is sticky.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return dataList[position] is HeaderMainModel<*>
    }
}
