/*
 * Binds a RecyclerView to data through a ViewBinding whose consumer loads either a list or a
 * single SingleItem into a multi-type adapter. Builder collects the layout manager, decoration,
 * click and change listeners, header and footer components, and one initializer, binder and type
 * teller per layout resource id. build() hands the registries to MultiTypeAdapter, wraps that
 * adapter in RecyclerViewAdapterWrapper when headers or footers exist, and returns the binder. A
 * list or null replaces the items and triggers a full refresh, while a SingleItem is applied
 * through DiffUtil. ItemViewHolder caches one ViewBinding per child view id, so each lookup of a
 * consumer and provider happens once per holder.
 */
package app.recycler

import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lib.mvvm.recyclerviewbinding.RecyclerViewAdapterWrapper
import com.lib.mvvm.recyclerviewbinding.diff.DefaultDiffCallback
import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback
import com.lib.mvvm.recyclerviewbinding.diff.DiffListUpdateCallback
import app.binding.ViewBinding
import app.binding.ViewBindings
import app.recycler.data.SingleItem
import app.view.visibility.ViewComponent

/**
 * Defines common [androidx.recyclerview.widget.RecyclerView] behaviors.
 *
 * Support:
 *  - diff
 */
class RecyclerViewBinder private constructor(
    recyclerView: RecyclerView,
    items: Collection<*>?,
    lifecycleOwner: LifecycleOwner?,
    viewConsumer: ViewBinding.ViewConsumer<RecyclerView, Any>
) : ViewBinding<RecyclerView,Any>(recyclerView, items, lifecycleOwner, viewConsumer,null) {

    /**
     * If add header or footer view to [viewBinder], the adapter should be converted to a
     * [RecyclerViewAdapterWrapper], so that the binder method can read headers or footers changes if
     * occurred.
     */
    var wrapper: RecyclerViewAdapterWrapper? = null
    /**
     * Allows you to access to [RecyclerView] out of bind callback.
     */
    var recyclerView: RecyclerView = recyclerView

    /**
     * Called once per holder from onCreateViewHolder, after inflation and before the click
     * listeners are attached; holderMarker is the new ItemViewHolder.
     */
    interface ViewHolderInitializer {
        /**
         * Initiates a newly created view holder.
         */
        fun initialize(recyclerView: RecyclerView, holderMarker: HolderMarker)
    }

    /**
     * Called from onBindViewHolder with the item at position in MultiTypeAdapter.items; it is
     * skipped when no binder is registered for the view type.
     */
    interface ItemDataBinder<T> {
        fun bind(recyclerView: RecyclerView, holder: ItemHolder, item: T, position: Int)
    }

    /**
     * Handed to ItemDataBinder; within this code only ItemViewHolder implements it.
     */
    interface ItemHolder

    /**
     * Handed to ViewHolderInitializer; within this code only ItemViewHolder implements it.
     */
    interface HolderMarker

    /**
     * Receives the item and its data position, without header offset, read when the click happens.
     */
    interface ItemClickListener<T> {
        fun onClick(view: View, item: T, position: Int)
    }

    /**
     * The returned value becomes the result of the view's long-click listener.
     */
    interface ItemLongClickListener<T> {
        fun onLongClick(view: View, item: T, position: Int): Boolean
    }

    /**
     * When several view types are registered, the first teller in ascending view-type order whose
     * matches returns true picks the item's view type.
     */
    interface ItemDataTypeTeller<T> {
        fun matches(item: T): Boolean
    }

    /**
     * Receives the list or null after a full replace, or the SingleItem through the diff update
     * callback.
     */
    interface DataChangeListener<T> {
        fun onChanged(data: T)
    }

    /**
     * Keeps the RecyclerView so it can read the current adapter and subtract header rows when a
     * position is needed.
     */
    class ItemViewHolder(
        var recyclerView: RecyclerView,
        view: View
    ): RecyclerView.ViewHolder(view), HolderMarker,ItemHolder{
        /**
         * This is only for performance purpose, we don't need to match for ids that we've bound
         * already once.
         *
         * keys - item viewBinders' id
         */
        val viewBinders:SparseArray<ViewBinding<*,*>> = SparseArray()


        /**
         * Position of the item in the data list, without header views.
         */
        fun getDataPosition():Int{
            // adapterPosition is -1 (NO_POSITION) while the holder is not bound, so callers must
            // range-check the result.
            val adapterPosition = adapterPosition
            val adapter = recyclerView.adapter
            // Example: with 2 header views, adapter position 5 gives data position 3.
            return if (adapter is RecyclerViewAdapterWrapper) { // remove header and footer views's influence
                adapterPosition - adapter.headerCount
            } else adapterPosition
        }

        /**
         * The first call for a viewId builds a ViewBinding from the consumer and provider
         * registered for that child view's runtime class. Later calls reuse the cached binding and
         * only push the new value.
         */
        fun <DataType: Any?> bindData(@IdRes viewId:Int,data:DataType){
            var viewBinder: ViewBinding<View, Any>? =
                viewBinders[viewId] as ViewBinding<View, Any>?
            if (viewBinder == null) {
                val view = itemView.findViewById<View>(viewId)
                // find consumer and provider registered for the view's class
                val viewClass = view.javaClass
                // Throws IllegalArgumentException when no consumer is registered for the view's
                // class; binding cannot go on without one.
                val viewConsumer = ViewBindings.lookup(
                    viewClass,
                    ViewBindings.viewConsumers as Map<Class<View>, ViewBinding.ViewConsumer<View, Any>>
                ) as ViewBinding.ViewConsumer<View, Any>?
                    ?: throw IllegalArgumentException("Cannot auto-bindView for: $view")
                // The provider is optional and may stay null.
                val viewProvider = ViewBindings.lookup(
                    viewClass,
                    ViewBindings.viewProviders as Map<Class<View>, ViewBinding.ViewProvider<View, Any>>
                ) as ViewBinding.ViewProvider<View, Any>?
                viewBinder = ViewBinding(view, null, null, viewConsumer, viewProvider)
                // Holders are recycled, so the cached binding outlives one item and serves every
                // later bind of the same holder.
                viewBinders.put(viewId,viewBinder)
            }
            // Runs on every call, including the one that created the binding, so the first value
            // is never lost.
            viewBinder.liveData.setValue(data)
        }
    }

    /**
     * Holder for items whose data type matches no registered view type.
     */
    class EmptyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Set the properties, call register once per layout, then call build.
     */
    class Builder{

        /**
         * Required: build throws IllegalStateException when it is left null.
         */
        var recyclerView: RecyclerView? = null
        var lifecycleOwner:LifecycleOwner? = null
        /**
         * When null, build installs a LinearLayoutManager.
         */
        var layoutManager: RecyclerView.LayoutManager? = null
        /**
         * Added to the RecyclerView only after the binder has been created.
         */
        var itemDecoration: RecyclerView.ItemDecoration? = null

        /**
         * Installed on the root view of every item holder the adapter creates.
         */
        var itemClickListener: ItemClickListener<Any>? = null
        /**
         * Shared with the adapter, which calls it after list replacements and single-item diffs.
         */
        var changeListener: DataChangeListener<Any?>? = null
        /* ***************************************************************** */
        /*                   for heterogeneous item view                     */
        /* ***************************************************************** */

        var headerViews: MutableList<ViewComponent> = mutableListOf()
        /**
         * A non-empty headerViews or footerViews list makes build wrap the adapter.
         */
        var footerViews: MutableList<ViewComponent> = mutableListOf()

        /**
         * These three arrays are keyed by layout resource id, which is also the view type.
         */
        var viewHolderInitializers = SparseArray<ViewHolderInitializer>(1)
        /**
         * Only non-null tellers are stored here, so this array can hold fewer keys than the other
         * two.
         */
        var itemDataTypeTellers = SparseArray<ItemDataTypeTeller<Any>>(1)
        /**
         * May hold null binders; onBindViewHolder skips them.
         */
        var itemDataBinders = SparseArray<ItemDataBinder<Any>>(1)


        /**
         * @param viewType layout resource id, also used as the view type.
         */
        fun <ItemType> register(
            @LayoutRes viewType: Int,
            viewHolderInitializer: ViewHolderInitializer?,
            itemDataBinder: ItemDataBinder<ItemType>?,
            itemDataTypeTeller: ItemDataTypeTeller<ItemType>?
        )
                : Builder = apply {

            // A null initializer is still stored, so the key still counts as a view type in
            // getItemViewType. Registering the same viewType again overwrites the earlier entries.
            viewHolderInitializers.put(viewType, viewHolderInitializer)
            // The unchecked cast lets binders of every item type share one array; a binder that
            // receives the wrong type fails only when it runs.
            itemDataBinders.put(viewType, itemDataBinder as ItemDataBinder<Any>?)
            // Example: two registrations, one without a teller, leave sizes 2, 2 and 1. The check
            // in build then throws IllegalStateException.
            if (itemDataTypeTeller != null) {
                itemDataTypeTellers.put(viewType, itemDataTypeTeller as ItemDataTypeTeller<Any>)
            }
        }

        /**
         * Call only once per Builder: each call sets a new adapter on the same RecyclerView.
         */
        fun build(): RecyclerViewBinder {
            // Throws IllegalStateException with this message when recyclerView is unset.
            val recyclerView = checkNotNull(recyclerView) {
                "RecyclerView cannot be null."
            }
            //---------------------- init defaults begin------------------------------
            if (recyclerView!!.itemAnimator is SimpleItemAnimator) { // disable change animations
                (recyclerView!!.itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false
            }
            // With a single view type, getItemViewType returns its key without asking a teller, so
            // the counts are checked only for two or more.
            if (viewHolderInitializers.size() > 1) {
                check(!(viewHolderInitializers.size() != itemDataBinders.size()
                        || viewHolderInitializers.size() != itemDataTypeTellers.size()
                )) { "Must convert same count of ItemViewBinders/ItemDataBinders/ItemDataTypeTellers if there're more than one viewType" }
            }

            /* ***************************************************************** */
            /*                        layout manager                             */
            /* ***************************************************************** */
            if (layoutManager != null) {
                // A supplied GridLayoutManager may get its SpanSizeLookup replaced further down.
                recyclerView!!.setLayoutManager(layoutManager)
            } else { // linear layout manager is used by default
                // Uses the RecyclerView's own context.
                recyclerView!!.layoutManager = LinearLayoutManager(recyclerView!!.getContext())
            }

            /* ***************************************************************** */
            /*                             adapter                               */
            /* ***************************************************************** */

            var adapter: RecyclerView.Adapter<*> = MultiTypeAdapter()
            // Set adapter to MultiTypeAdapter
            val multiTypeAdapter = adapter as MultiTypeAdapter
            // These assign references, not copies, so later register calls on this Builder also
            // change the adapter.
            multiTypeAdapter.viewHolderInitializers = viewHolderInitializers
            multiTypeAdapter.itemDataTypeTellers = itemDataTypeTellers
            multiTypeAdapter.itemDataBinders = itemDataBinders
            // Created on demand the first time a SingleItem arrives.
            multiTypeAdapter.diffCallback = null
            multiTypeAdapter.itemClickListener = itemClickListener
            // build never installs long-click handlers on item views.
            multiTypeAdapter.itemLongClickListener = null
            // The change listener is shared by the consumer's list path and its diff path.
            multiTypeAdapter.changeListener = changeListener

            /* Header or footer views are available, */if (headerViews.isNotEmpty() || footerViews.isNotEmpty()) { // Convert adapter to RecyclerViewAdapterWrapper
                // The wrapper, not the inner adapter, becomes the RecyclerView's adapter and
                // receives notifications.
                val wrapper = RecyclerViewAdapterWrapper.wrap(multiTypeAdapter)
                    .addHeaderViews(headerViews)
                    .addFooterViews(footerViews)


                /* ***************************************************************** */
                /*              handle grid column span for header/footer            */
                /* ***************************************************************** */ // Keep SpanSizeLookup if necessary
                if (layoutManager is GridLayoutManager) {
                    // Captured before replacement, so item rows still get their original span
                    // sizes.
                    val prevSpanSizeLookup = (layoutManager as GridLayoutManager).spanSizeLookup
                    (layoutManager as GridLayoutManager).spanSizeLookup = object :
                        GridLayoutManager.SpanSizeLookup() {
                        // Example: with 1 header and spanCount 3, position 0 spans 3 columns, and
                        // position 4 asks the previous lookup for position 3.
                        override fun getSpanSize(position: Int): Int {
                            return if (wrapper.isHeaderView(position)
                                || wrapper.isFooterView(position)
                            ) { // span full width for header and footer views
                                (layoutManager as GridLayoutManager).spanCount
                            } else prevSpanSizeLookup.getSpanSize(position - wrapper.headerCount)
                        }
                    }
                }

                // From here on, adapter refers to the wrapper.
                adapter = wrapper
            }
            // Every lateinit field of the adapter is set before this line, which matters because
            // the RecyclerView can query the adapter once it is attached.
            recyclerView!!.adapter = adapter
            /* ***************************************************************** */
            /*                              viewBinder                           */
            /* ***************************************************************** */
            val finalAdapter = adapter
            // Built with no initial items; data arrives later through the consumer.
            var viewBinder: RecyclerViewBinder? = null
            // The consumer accepts only null, a List, or a SingleItem; anything else throws.
            viewBinder = RecyclerViewBinder(
                this@Builder.recyclerView!!,
                null,
                lifecycleOwner,
                ViewBinding.ViewConsumer<RecyclerView, Any> { view, data ->
                    if (data == null || data is List<*>) {
                        // Full replace: the old items are dropped whatever the new content is.
                        multiTypeAdapter.items.clear()
                        if (data != null) {
                            // Example: a list of 3 elements gives getItemCount 3, and each
                            // element's view type is then chosen by the tellers.
                            multiTypeAdapter.items.addAll(data as Collection<Any>)
                        }
                        // Notifies the adapter set on the RecyclerView (the wrapper, when one
                        // exists), not only the inner adapter.
                        finalAdapter.notifyDataSetChanged()
                        // The listener receives the list itself, or null.
                        if (multiTypeAdapter.changeListener != null)multiTypeAdapter.changeListener!!.onChanged(data)
                        return@ViewConsumer
                    }
                    // Any data other than null, a List or a SingleItem ends in
                    // IllegalArgumentException.
                    if (data !is SingleItem) {
                        throw IllegalArgumentException("unsupported data type: $data")
                    }
                    // The change listener runs only through the lambda given to
                    // DiffListUpdateCallback, and no lambda is passed when no listener is set.
                    val diffUpdateCallback = if (multiTypeAdapter.changeListener != null) {
                        DiffListUpdateCallback(finalAdapter) { multiTypeAdapter.dispatchChange(data) }
                    } else {
                        DiffListUpdateCallback(finalAdapter, null)
                    }
                    // The default diff callback is created on demand and reused for later
                    // SingleItem updates.
                    if (multiTypeAdapter.diffCallback == null) {
                        multiTypeAdapter.diffCallback = DefaultDiffCallback<Any>()
                    }
                    // After this path, items always holds exactly one element, the SingleItem.
                    multiTypeAdapter.diffCallback!!.updateList(multiTypeAdapter.items, listOf(data))
                    multiTypeAdapter.items.clear()
                    multiTypeAdapter.items.addAll(listOf(data))
                    // The true argument enables move detection.
                    val result = DiffUtil.calculateDiff(multiTypeAdapter.diffCallback!!, true)
                    // Updates go to finalAdapter so that they reach the adapter the RecyclerView
                    // actually uses.
                    result.dispatchUpdatesTo(diffUpdateCallback)
                }
            )


            /* ***************************************************************** */
            /*                          headerViewBinders                        */
            /* ***************************************************************** */
            if (adapter is RecyclerViewAdapterWrapper) { // keep the wrapper for header and footer access
                // Exposes the wrapper through the binder's wrapper property, so callers can reach
                // headers and footers.
                viewBinder?.wrapper = adapter
            }

            /* ***************************************************************** */
            /*                       item divider decoration                     */
            /* ***************************************************************** */

            itemDecoration?.let {
                // Added to the RecyclerView the binder holds, which is the Builder's recyclerView.
                viewBinder?.recyclerView?.addItemDecoration(
                    it
                )
            }

            // Never null here, since it was assigned just above.
            return viewBinder!!
        }
    }


    /**
     * Owns the item list. The three lateinit registries must be assigned before the RecyclerView
     * first queries the adapter, or property access throws.
     */
    class MultiTypeAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        /**
         * Mutated only by the binder's consumer, which notifies after each change.
         */
        val items:MutableList<Any> = mutableListOf()
        lateinit var viewHolderInitializers: SparseArray<ViewHolderInitializer>
        lateinit var itemDataTypeTellers: SparseArray<ItemDataTypeTeller<Any>>
        lateinit var itemDataBinders: SparseArray<ItemDataBinder<Any>>
        /**
         * Null until the first SingleItem update.
         */
        var diffCallback: DiffCallback<Any>? = null
        var itemClickListener: ItemClickListener<Any>? = null
        var itemLongClickListener: ItemLongClickListener<Any>? = null
        var changeListener: DataChangeListener<Any?>? = null

        /**
         * Unchecked cast: the listener receives whatever value is passed in, such as a SingleItem.
         */
        fun <T> dispatchChange(data:T){
            val changeListener:DataChangeListener<T>? = changeListener as DataChangeListener<T>?
            changeListener?.onChanged(data)
        }

        /**
         * Counts data items only; header and footer rows are not included.
         */
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Called again from onBindViewHolder, so the tellers can run twice for each bind.
         */
        override fun getItemViewType(position: Int): Int {
            // Single view type: every item uses the one key, and no teller or item read is needed.
            if (viewHolderInitializers.size() == 1) {
                return viewHolderInitializers.keyAt(0)
            }
            /*
               找到适合该Item的viewType
             */
            val item = items.get(position)
            // SparseArray keys are kept in ascending order, so a lower layout id takes precedence
            // when several tellers match.
            for (i in 0 until viewHolderInitializers.size()) {
                val viewType = viewHolderInitializers.keyAt(i)
                val itemDataTypeTeller = itemDataTypeTellers.get(viewType)
                // Throws IllegalStateException when a registered view type has no teller.
                checkNotNull(itemDataTypeTeller) {
                    "ItemDataTypeTeller is required for multi-item RecyclerView, " +
                            "but not found for item at position: $position"
                }
                // The first teller that matches wins, and later view types are not checked.
                if (itemDataTypeTeller.matches(item)) {
                    return viewType
                }
            }
            // No registered view type matches the current item
            Log.w(
                "RecyclerViewBinding",
                "Unsupported data type found at position: " + position + ""
                        + ", will be digested by a dummy view."
            )
            // The item gets an empty Space holder instead of a crash.
            return EMPTY_VIEW_TYPE
        }


        /**
         * Empty holders have nothing to bind, so they are skipped before any cast.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every other holder was created by onCreateViewHolder as an ItemViewHolder, so the
            // cast below holds.
            if (holder is EmptyViewHolder) return
            val item = items.get(position)

            // We can safety cast the viewHolder for we've put the RecyclerView to adapter
            // ourselves.
            val itemViewHolder = holder as ItemViewHolder
            // The view type is recomputed from the item so that the matching binder is found.
            val viewType = getItemViewType(position)
            val itemDataBinder = itemDataBinders.get(viewType)
            // When no binder is registered for this view type, the item view keeps its inflated or
            // previous content.
            itemDataBinder?.bind(itemViewHolder.recyclerView, itemViewHolder as ItemHolder, item, position)
        }

        /**
         * Every other view type is used directly as the layout resource to inflate.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // A Space is measurable but draws nothing.
            if (viewType == EMPTY_VIEW_TYPE) { // create an Space as it is measurable
                return EmptyViewHolder(Space(parent.context))
            }
            // With attachToRoot false, RecyclerView can add the view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
            // The adapter expects its parent to be the RecyclerView.
            val recyclerView = parent as RecyclerView
            // We can safety cast the viewHolder like ItemHolder for we've put the RecyclerView to
            // adapter ourselves.
            val itemViewHolder = ItemViewHolder(recyclerView, view)

            /* ***************************************************************** */
            /*                       viewHolder Initialization                   */
            /* ***************************************************************** */
            val initializer = viewHolderInitializers.get(viewType)
            // A null initializer is skipped.
            initializer?.initialize(recyclerView, itemViewHolder)

            /* ***************************************************************** */
            /*                             onItemClick                           */
            /* ***************************************************************** */
            itemClickListener?.let {
                // The position is read when the click happens, so a recycled holder reports the
                // item it currently shows.
                view.setOnClickListener {
                        view ->
                    val position: Int = itemViewHolder.getDataPosition()
                    // Skips -1 (unbound holder) and any position past the end of items after a
                    // change.
                    if (position >= 0 && position <= items.size - 1) {
                        it.onClick(view, items.get(position), position)
                    }
                }
            }

            /* ***************************************************************** */
            /*                           onItemLongClick                         */
            /* ***************************************************************** */
            itemLongClickListener?.let {
                // Installed only when itemLongClickListener is set; build leaves it null.
                view.setOnLongClickListener {
                        view ->
                    val position: Int = itemViewHolder.getDataPosition()
                    // Returning false leaves the long click unconsumed.
                    if (position < 0 || position > items.size - 1) {
                        return@setOnLongClickListener false
                    }
                    // The listener's return value decides whether the long click is consumed.
                    it.onLongClick(view, items.get(position), position)
                }
            }


            return itemViewHolder
        }
    }

    /**
     * onCreateViewHolder checks EMPTY_VIEW_TYPE before inflating, so it is never passed to inflate
     * as a layout id.
     */
    companion object {
        /**
         * View type of items that match no registered view type; they get an empty [Space].
         */
        private const val EMPTY_VIEW_TYPE = -9999999
    }
}
