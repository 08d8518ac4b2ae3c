/*
 * Shows received records in a RecyclerView with sticky headers, fed by a ReceiveRecordViewModel
 * shared at activity scope, and lets other screens drive the list through string-keyed events.
 * onActivityCreated sets the adapter and layout manager first, then the scroll and touch
 * listeners, then the LiveData observers, because the later steps look up the RecyclerView and
 * call into the adapter. Select-all and clear-all events launch coroutines that walk a copy of the
 * adapter's data on the IO dispatcher and hand the collected files to SenderFileSelectedViewModel.
 * The scroll listener saves the first visible item so a scroll event can later return the list to
 * that place.
 */
package com.elvino.transfer.record

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.activation.state.Logger2
import app.events.ViewClickHelper
import app.transfer.record.ClearAllSuspendLambda
import app.transfer.record.SelectAllSuspendLambda
import app.connectivity.NormalPermissionHelper
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.HeaderMainModel
import com.elvino.transfer.recent.BaseRecentAdapter
import com.elvino.transfer.record.adapter.ReceiveAllAdapter
import com.elvino.transfer.record.viewmodel.ReceiveRecordViewModel
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.OnRecyclerItemClickListener

/**
 * Passes the layout id to BaseFragment and also inflates the same layout in onCreateView.
 */
class ReceiveRecordAllFragment : BaseFragment(com.elvino.share.transfer.R.layout.frag_receive_record) {
    companion object {
        /**
         * Event keys for ViewClickHelper.getEvent; the observers registered from initLiveData
         * listen under these names, so a sender must post with the same strings.
         */
        const val SELECT_ALL_KEY: String = "select_all_key"
        const val CLEAR_ALL_KEY: String = "clear_all_key"
        const val REFRESH_KEY: String = "refresh_key"
        const val SCROLL_POSITION: String = "receive_record_scroll_position"
        const val TAG = "ReceiveRecordAllFragment"

        @JvmStatic
        fun newInstance(): ReceiveRecordAllFragment {
            return ReceiveRecordAllFragment()
        }
    }

    /**
     * Adapter position and pixel offset of the first visible child, written by
     * getPositionAndOffset on each scroll-state change and read by scrollToPosition; both start at
     * 0, which scrollToPosition treats as nothing to restore.
     */
    private var lastPosition = 0
    private var lastOffset = 0

    /**
     * Comes from the activity's ViewModelProvider, so this fragment, its adapter and any other
     * fragment of the activity share one instance; the lazy lookup calls requireActivity and so
     * must not be read before the fragment is attached.
     */
    val receiveRecordViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReceiveRecordViewModel::class.java)
    }

    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    private val mainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    var adapter: ReceiveAllAdapter? = null

    /**
     * Built at construction with this fragment; initLiveData observes its permissionLiveData and
     * calls checkPermission again whenever the value is not true.
     */
    private val normalPermissionHelper = NormalPermissionHelper(this)

    private val permissionArray: Array<String> by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun getNavigateId(): Int = com.elvino.share.transfer.R.id.receiveRecordFragment

    /**
     * The offset is the first child's top minus Logger2.dpToPx for 46f; for example, if dpToPx
     * returns 138 and the child's top is 20, lastOffset becomes -118. Nothing is saved when the
     * layout manager has no child.
     */
    private fun getPositionAndOffset(view: RecyclerView) {
        val layoutManager = view.layoutManager
        val firstVisibleChildView = layoutManager?.getChildAt(0)
        firstVisibleChildView?.let {
            val offset = firstVisibleChildView.top - Logger2.dpToPx(view.context, 46f)
            lastOffset = offset
            lastPosition = view.layoutManager?.getPosition(firstVisibleChildView)!!
        }
    }

    private fun initListener() {
        view!!.findViewById<FuckViewPager2RecyclerView>(R.id.receiveRv).apply {
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Fires on every state change, including the change to idle, so the saved place is
                // where the list came to rest.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    getPositionAndOffset(recyclerView)
                }
            })
        }

        view!!.findViewById<FuckViewPager2RecyclerView>(R.id.receiveRv).addOnItemTouchListener(object : OnRecyclerItemClickListener(view!!.findViewById(R.id.receiveRv)) {
            override fun onItemLongClick(viewHolder: RecyclerView.ViewHolder) {
            }

            override fun onItemClick(viewHolder: RecyclerView.ViewHolder) {
            }
        })
    }

    private fun initLiveData() {
        // Bound to viewLifecycleOwner so it stops with the view; a false or null value triggers
        // another checkPermission call.
        normalPermissionHelper.permissionLiveData.safeObserve(
            viewLifecycleOwner,
            {
                if (it != true) {
                    normalPermissionHelper.checkPermission(permissionArray)
                }
            }
        )
        receiveRecordViewModel.receiveRecords.observe(viewLifecycleOwner, Observer {
            // Updates arriving while isUpdatingDb() is true are dropped, not queued; the adapter
            // catches up only on the next emission.
            if (receiveRecordViewModel.isUpdatingDb().value != true) {
                (parentFragment as? ReceiveRecordFragment)?.showProgress()
                // isFirst picks setData's second argument: true only for the first applied
                // emission after the flag is reset in onDestroy, then the flag is set false so
                // later emissions pass false. showProgress runs before each applied emission, and
                // the safe cast skips it when the parent is not a ReceiveRecordFragment.
                if (receiveRecordViewModel.isFirst().value == true) {
                    adapter?.setData(it, true)
                    receiveRecordViewModel.isFirst().value = false
                } else {
                    adapter?.setData(it, false)
                }
            }
        })

        // These four observers use viewLifecycleOwner, so each is removed with the view and
        // registered again when onActivityCreated runs for a new view.
        registerRefresh()
        registerSelectAll()
        registerClearSelectAll()
        registerScroll()
    }

    private fun registerClearSelectAll() {
        ViewClickHelper.getEvent(CLEAR_ALL_KEY, String::class.java).observe(viewLifecycleOwner, ClearAllObserver())
    }

    /** Clears every selection of the list; the operation is "clearAll" or "updateDbing". */
    inner class ClearAllObserver : Observer<String> {
        val fragment get() = this@ReceiveRecordAllFragment
        /**
         * Each event launches a separate coroutine in lifecycleScope and passes the received
         * string on to ClearAllSuspendLambda; events arriving close together are not queued
         * against each other here.
         */
        override fun onChanged(value: String) {
            lifecycleScope.launch { ClearAllSuspendLambda(this@ClearAllObserver, value).execute() }
        }
    }

    private fun registerRefresh() {
        ViewClickHelper.getEvent(REFRESH_KEY, String::class.java).observe(viewLifecycleOwner,
            Observer {
                // Rebinds every row from the adapter's current data; nothing is reloaded from the
                // ViewModel.
                adapter?.notifyDataSetChanged()
            })
    }

    private fun registerScroll() {
        ViewClickHelper.getEvent(SCROLL_POSITION, String::class.java).observe(viewLifecycleOwner,
            Observer {
                scrollToPosition()
            })
    }

    private fun registerSelectAll() {
        ViewClickHelper.getEvent(SELECT_ALL_KEY, String::class.java).observe(viewLifecycleOwner, SelectAllObserver())
    }

    inner class SelectAllObserver : Observer<String> {
        val fragment get() = this@ReceiveRecordAllFragment
        /**
         * Unlike the clear-all observer, the event string is not passed on; SelectAllSuspendLambda
         * gets only this observer, whose fragment property leads back to this fragment.
         */
        override fun onChanged(value: String) {
            lifecycleScope.launch { SelectAllSuspendLambda(this@SelectAllObserver).execute() }
        }
    }

    /**
     * Restores the place saved by getPositionAndOffset. When lastPosition is 0 nothing happens, so
     * a list last resting on its top item is left where it is. The cast expects the layout manager
     * set in initView.
     */
    private fun scrollToPosition() {
        val recyclerView = view!!.findViewById<FuckViewPager2RecyclerView>(R.id.receiveRv)
        if (recyclerView.layoutManager != null && lastPosition > 0) {
            val layoutManager =
                view!!.findViewById<FuckViewPager2RecyclerView>(R.id.receiveRv).layoutManager as StickyHeadersLinearLayoutManager<ReceiveAllAdapter>
            layoutManager.scrollToPositionWithOffset(lastPosition, lastOffset)
        }
    }

    /**
     * Must run before initListener and initLiveData, which need the adapter and layout manager in
     * place; each call builds a new adapter and replaces the previous one.
     */
    fun initView() {
        adapter = ReceiveAllAdapter(receiveRecordViewModel, senderFileSelectedViewModel, this)
        val layoutManager = StickyHeadersLinearLayoutManager<ReceiveAllAdapter>(requireContext())
        view!!.findViewById<FuckViewPager2RecyclerView>(R.id.receiveRv).layoutManager = layoutManager
        view!!.findViewById<FuckViewPager2RecyclerView>(R.id.receiveRv).adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
        initLiveData()
        // The result only decides whether to log; a denied result is handled by the
        // permissionLiveData observer.
        if (normalPermissionHelper.checkPermission(permissionArray)) {
            Logger2.logInfo("image permission", "success")
        }
    }

    /**
     * While edit mode is on, back closes editing through the parent instead of leaving; otherwise
     * the nav stack is popped and MainViewModel is told to return to the recent screen.
     */
    override fun onBackPressed() {
        if (receiveRecordViewModel.isEditable().value == true) {
            (parentFragment as? ReceiveRecordFragment)?.closeEdit()
        } else {
            findNavController().popBackStack()
            mainViewModel.popToRecentFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.elvino.share.transfer.R.layout.frag_receive_record, container, false)
    }

    /**
     * The record ViewModel is activity-scoped and outlives this fragment, so isFirst is reset and
     * clearAll called here, letting the next instance begin with a first-load setData.
     */
    override fun onDestroy() {
        super.onDestroy()
        receiveRecordViewModel.isFirst().value = true
        receiveRecordViewModel.clearAll()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * On the IO dispatcher this walks a copy of the adapter's dataList, so changes to the live
     * list during the walk do not disturb the loop. A BaseFile is taken as is, an ImageItem adds
     * all its images, and a HeaderMainModel adds its non-null children and has its title passed to
     * removeSelectGroup; other item types are skipped. With a null adapter or list, an empty list
     * still goes to unSelectFileList.
     */
    suspend fun removeAllData() {
        withContext(Dispatchers.IO) {
            val removeArray = ArrayList<Any?>()
            adapter?.dataList?.let {
                ArrayList(it).forEach { item ->
                    when (item) {
                        is BaseFile -> removeArray.add(item)
                        is BaseRecentAdapter.ImageItem -> removeArray.addAll(item.images)
                        is HeaderMainModel<*> -> {
                            receiveRecordViewModel.removeSelectGroup(item.title)
                            item.childList.forEach {
                                if (it != null) {
                                    removeArray.add(it)
                                }
                            }
                        }
                    }
                }
            }

            senderFileSelectedViewModel.unSelectFileList(removeArray)
        }
    }

    /**
     * Same walk as removeAllData, but titles go to setSelectGroup and the files to selectFileList
     * under the source tag "receive_record_source"; a header with children [a, null, b] followed
     * by a BaseFile c yields [a, b, c].
     */
    suspend fun selectAllData() {
        withContext(Dispatchers.IO) {
            val selectArray = ArrayList<Any>()
            adapter?.dataList?.let {
                ArrayList(it).forEach { item ->
                    when (item) {
                        is BaseFile -> selectArray.add(item)
                        is BaseRecentAdapter.ImageItem -> selectArray.addAll(item.images)
                        is HeaderMainModel<*> -> {
                            receiveRecordViewModel.setSelectGroup(item.title)
                            item.childList.forEach {
                                if (it != null) {
                                    selectArray.add(it)
                                }
                            }
                        }
                    }
                }
            }

            senderFileSelectedViewModel.selectFileList(selectArray, "receive_record_source")
        }
    }
}
