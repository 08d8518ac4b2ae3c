package shared.lib.mvvm.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ValueBinding
import shared.lib.widget.header.BaseHeaderView

/**
 * A view model value shown as a list: bound under a key (BaseViewModel.bind), every value the
 * view model sets (a list of items) refills the RecyclerView. Each item takes the first item view
 * whose filter accepts it; the visible header views come before the items.
 */
class RecyclerViewBinding private constructor(
    val recyclerView: RecyclerView,
    lifecycleOwner: LifecycleOwner?,
    private val itemViews: List<ItemView>,
    private val headerViews: List<BaseHeaderView>,
    private val itemClickListener: OnItemClickListener?,
    private val dataCallback: DataCallback<Any>?
) : ValueBinding<Any?>(lifecycleOwner, null) {

    /** The adapter with its header rows; the same adapter that the RecyclerView shows. */
    val adapterWrapper: AdapterWrapper = AdapterWrapper()

    init {
        recyclerView.adapter = adapterWrapper
        val observer = Observer<Any?> { data ->
            adapterWrapper.items.clear()
            if (data is Iterable<*>) {
                data.forEach { if (it != null) adapterWrapper.items.add(it) }
            }
            adapterWrapper.notifyDataSetChanged()
            dataCallback?.onDataChanged(data)
        }
        if (lifecycleOwner != null) liveData.observe(lifecycleOwner, observer) else liveData.observeForever(observer)
    }

    interface ItemFilter {
        fun accept(o: Any?): Boolean
    }

    interface ItemBinder {
        fun bind(view: RecyclerView?, holder: ItemHolder?, data: Any?, position: Int)
    }

    interface ItemHolder

    interface DataCallback<T> {
        fun onDataChanged(data: Any?)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, data: Any?, position: Int)
    }

    /** The holder of an item row: sets texts and images of its views by id. */
    class DataBinder(itemView: View) : RecyclerView.ViewHolder(itemView), ItemHolder {
        fun setText(id: Int, text: CharSequence?) {
            itemView.findViewById<TextView>(id)?.text = text
        }

        fun setImageResource(id: Int, resId: Int) {
            itemView.findViewById<ImageView>(id)?.setImageResource(resId)
        }
    }

    private class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class ItemView(val layoutId: Int, val binder: ItemBinder?, val filter: ItemFilter?)

    inner class AdapterWrapper : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = ArrayList<Any>()

        private val visibleHeaders get() = headerViews.filter { it.isVisible }

        val headerCount: Int get() = visibleHeaders.size

        fun setHeaderViewVisible(visible: Boolean) {
            headerViews.forEach { it.setVisible(visible) }
            notifyDataSetChanged()
        }

        override fun getItemCount() = headerCount + items.size

        override fun getItemViewType(position: Int): Int {
            if (position < headerCount) return -1 - headerViews.indexOf(visibleHeaders[position])
            val item = items[position - headerCount]
            val index = itemViews.indexOfFirst { it.filter == null || it.filter.accept(item) }
            if (index < 0) throw IllegalStateException("no item view for $item")
            return index
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType < 0) return HeaderHolder(headerViews[-1 - viewType].onCreateView(parent))
            val view = LayoutInflater.from(parent.context).inflate(itemViews[viewType].layoutId, parent, false)
            val holder = DataBinder(view)
            view.setOnClickListener { v ->
                val position = holder.adapterPosition - headerCount
                if (position >= 0 && position < items.size) {
                    itemClickListener?.onItemClick(v, items[position], position)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            if (viewType < 0) {
                headerViews[-1 - viewType].onBindView(holder.itemView)
            } else {
                val index = position - headerCount
                itemViews[viewType].binder?.bind(recyclerView, holder as DataBinder, items[index], index)
            }
        }
    }

    class Builder {
        var recyclerView: RecyclerView? = null
        var layoutManager: RecyclerView.LayoutManager? = null
        var lifecycleOwner: LifecycleOwner? = null
        var itemDecoration: RecyclerView.ItemDecoration? = null
        var dataCallback: DataCallback<Any>? = null
        var itemClickListener: OnItemClickListener? = null
        val headerViews: MutableList<BaseHeaderView> = ArrayList()
        private val itemViews = ArrayList<ItemView>()

        /** An item layout, bound by [binder], for the items that [filter] accepts (null: all). */
        fun addItemView(layoutId: Int, initializer: Any?, binder: ItemBinder?, filter: ItemFilter?) {
            itemViews.add(ItemView(layoutId, binder, filter))
        }

        fun build(): RecyclerViewBinding {
            val recyclerView = checkNotNull(recyclerView) { "recyclerView is not set" }
            recyclerView.layoutManager = layoutManager ?: LinearLayoutManager(recyclerView.context)
            itemDecoration?.let { recyclerView.addItemDecoration(it) }
            return RecyclerViewBinding(recyclerView, lifecycleOwner, itemViews, headerViews, itemClickListener, dataCallback)
        }
    }
}
