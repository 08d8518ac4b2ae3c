/*
 * Shows a running file transfer: a list of transfer items, the sent size, file and time counters,
 * a progress bar and a continue or rematch button. All of these are driven by LiveData from
 * TransferController.transferManager and by activity-scoped view models. onViewCreated builds the
 * adapter first, then attaches observers that swap its list and refresh the counters as values
 * arrive. Back or the close icon opens an exit dialog whose confirm path reports analytics, then
 * either overlays TransferFinishFragment or posts ExitTransferRunnable to leave. A timeout hands
 * off to TimeoutObserver, and package install broadcasts redraw the list.
 */
package com.elvino.transfer.transfer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvino.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.protocol.TransferTaskItem
import com.elvino.transfer.sender.viewmodel.SenderModeViewModel
import com.elvino.transfer.transfer.adapter.XLinearLayoutManager
import kotlinx.android.synthetic.main.frag_transfer.*
import norrator.hello.filetransfer.protocol.TransferAdapter
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import app.activation.state.Logger2
import app.share.core.util.collection.ext.flattenIterables
import shared.app.core.common.lang.ext.saveOnSdcard
import shared.app.core.common.lang.ext.sidCode
import app.connectivity.SenderTracker
import app.transfer.navigation2.TransferToPermissionDirections
import app.transfer.TransferController
import app.transfer.item.TransferItem
import app.share.core.transfer.analytics.AnalyticsConfig
import app.transfer.user.UserProfile
import app.analytics.ClickTracker
import app.common.AppContext
import app.common.StatisticsReporter
import app.common.setupToolbar
import app.common.FileSizeFormatter
import app.events.ViewClickHelper
import app.data.dao.ThumbnailRepository
import app.data.dao.TransferStats

class TransferFragment : BaseFragment(R.layout.frag_transfer) {

    /**
     * Every view model comes from the activity's ViewModelProvider, so each is shared with the
     * activity's other fragments and outlives this view; the internal ones are read by
     * ExitTransferRunnable.
     */
    internal val senderModeViewModel: SenderModeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            SenderModeViewModel::class.java
        )
    }

    private val receiveRedPointViewModel: ReceiveRedPointViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            ReceiveRedPointViewModel::class.java
        )
    }

    internal val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            UserProfileViewModel::class.java
        )
    }

    private val senderFileSelectedViewModel: SenderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            SenderFileSelectedViewModel::class.java
        )
    }

    internal val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            MainViewModel::class.java
        )
    }
    /**
     * Set at the end of onViewCreated; the continue button ignores taps during the first 1000 ms
     * after it.
     */
    var onViewCreatedTime = 0L
    /**
     * Name taken from the first connected profile and shown as the toolbar title.
     */
    var username = ""

    override fun getNavigateId(): Int = R.id.transferFragment


    private fun initData() {
        // Matched by the exitTransferView calls on the rematch and exit paths.
        senderModeViewModel.enterTransferView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the display on while this page has a view; onDestroyView clears the flag.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        ThumbnailRepository.userProfileViewModel = userProfileViewModel
        // initView must run before initLiveData, because the observers and onResume use the
        // lateinit transferTaskViewAdapter, which throws UninitializedPropertyAccessException if
        // it is read before being set.
        initView()
        initData()
        initListener()
        initLiveData()
        // Taken after the observers are attached, so the 1000 ms guard on the continue button
        // counts from this point.
        onViewCreatedTime = System.currentTimeMillis()
        // Raised here and lowered again by ExitTransferRunnable once the page is left.
        senderModeViewModel.setTransPageExist(true)

    }

    private fun initView() {
        toolbar.setBackgroundColor(AppContext.getColor(R.color.colorPrimaryDark))
        toolbar.setTitleTextColor(AppContext.getColor(R.color.text_color_white))
        setupToolbar(toolbar, requireActivity(), "", false)

        // Expects transferTaskLiveData to already hold a list, since a null value makes this cast
        // throw; the adapter receives that same list object.
        val transferTaskItemList =
            TransferController.transferManager.transferTaskLiveData.value as MutableList<TransferItem>
        this.transferTaskViewAdapter = TransferAdapter(this@TransferFragment, transferTaskItemList)


        recyclerview!!.layoutManager =
            XLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerview!!.adapter = transferTaskViewAdapter
    }

    private fun initListener() {
        registerInstallAppBroadcastReceiver()
        // The root takes focus so that its key listener receives the Back key.
        fragmentRoot!!.isFocusableInTouchMode = true
        fragmentRoot!!.requestFocus()
        // The exit dialog opens only on a Back UP that follows a Back DOWN seen by this listener.
        // The UP is consumed either way, while the DOWN returns false and passes on.
        fragmentRoot!!.setOnKeyListener(object : View.OnKeyListener {
            var keyDown = false
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyDown) {
                        showExitDialog()
                    }
                    keyDown = false
                    return true
                } else if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    keyDown = true
                }
                return false
            }
        })
        // The close icon opens the same exit dialog.
        ViewClickHelper.setOnClick(closeImage) {
            showExitDialog()
        }
    }


    /**
     * Built in initView; the transfer-list observer below replaces its list on each update.
     */
    lateinit var transferTaskViewAdapter: TransferAdapter

    private fun initLiveData() {

        TransferController.transferManager.sendProfileLiveData.safeObserve(
            viewLifecycleOwner,
            object : Observer<TransferStats> {
                override fun onChanged(sendProfile: TransferStats) {

                    if (Logger2.logError(sendProfile)) return
                    // A zero startTime shows the zero text. Otherwise FileSizeFormatter.splitSize
                    // splits endTime into a number (first) and a unit (second).
                    if (sendProfile.startTime == 0L) {
                        transferSizeText.text = getString(R.string.text_zero)
                        transferSizeText.visibility = View.VISIBLE
                    } else {
                        transferSizeText.visibility = View.VISIBLE
                        val sizeEndTime = FileSizeFormatter.splitSize(sendProfile.endTime)
                        transferSizeText.text = sizeEndTime.first
                        sizeUnitText.text = sizeEndTime.second
                    }
                    // Equal count and index switch the labels to totals, show the count alone and
                    // hide the progress bar; otherwise the files show as count/index and the bar
                    // stays visible.
                    if (sendProfile.count == sendProfile.index) {
                        sizeStateText.text = getString(R.string.text_total)
                        timeStateText.text = getString(R.string.text_total)
                        fileLeftText.text = sendProfile.count.toString() + ""
                        // Values above 60 are shown divided by 60 with the minute unit, and others
                        // as seconds; for example, 60 stays 60 seconds while 61 switches to
                        // minutes.
                        timeLeftText.text =
                            if (sendProfile.elapsedTime > 60) (sendProfile.elapsedTime / 60).toString() else sendProfile.elapsedTime.toString()
                        timeUnitTv.text =
                            if (sendProfile.elapsedTime > 60) getString(R.string.text_minute) else getString(
                                R.string.text_second
                            )
                        total_progress_bar.progress = sendProfile.errorCode
                        total_progress_bar.visibility = View.GONE
                    } else {
                        sizeStateText.text = getString(R.string.text_sent)
                        timeStateText.text = getString(R.string.text_left)
                        fileLeftText.text =
                            sendProfile.count.toString() + "/" + sendProfile.index.toString()
                        // Same 60 cutoff as the branch above, applied here to totalBytes.
                        timeLeftText.text =
                            if (sendProfile.totalBytes > 60) (sendProfile.totalBytes / 60).toString() else sendProfile.totalBytes.toString()
                        timeUnitTv.text =
                            if (sendProfile.totalBytes > 60) getString(R.string.text_minute) else getString(
                                R.string.text_second
                            )
                        total_progress_bar.progress = sendProfile.errorCode
                        total_progress_bar.visibility = View.VISIBLE
                    }
                }
            })

        // A true timeout value is handled by TimeoutObserver, which posts the TimeoutRunnable
        // teardown.
        TransferController.transferManager.isTimeoutLiveData.safeObserve(
            viewLifecycleOwner,
            TimeoutObserver()
        )

        userProfileViewModel.userProfileLiveData.safeObserve(
            viewLifecycleOwner,
            object : Observer<Map<String, UserProfile>> {
                override fun onChanged(userProfiles: Map<String, UserProfile>) {
                    // The click handler is reattached on every profile update, so it always
                    // captures the newest userProfiles map.
                    ViewClickHelper.setOnClick(continueButton!!) {
                        // Taps count only while the view is resumed and at least 1000 ms after
                        // onViewCreated; for example, a tap 800 ms after creation is ignored.
                        if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED
                            && (System.currentTimeMillis() - onViewCreatedTime) >= 1000
                        ) {
                            // In sender mode with at least one profile present, the button
                            // continues sending: it reports continue_send and returns to main
                            // without destroying the task progress.
                            if ((TransferController.isSenderMode) &&
                                (userProfiles == null || userProfiles.isNotEmpty())
                            ) {
                                senderModeViewModel.enterSenderMode(this@TransferFragment)

                                val map = LinkedHashMap<String, String>()
                                map["act"] = "continue_send"
                                map["orderid"] = AnalyticsConfig.orderId
                                map["source_path"] = AnalyticsConfig.sourcePath.toString()
                                StatisticsReporter.instance.sendEvent("act_click", map)

                                navigate(TransferFragmentDirections.actionTransferToMain())
                                return@setOnClick
                            }
                            // Otherwise the button acts as rematch: it is reported as
                            // transfer_rematch, and userProfileViewModel.isSender picks the sender
                            // or receiver path.
                            val map = LinkedHashMap<String, String>()
                            map["act"] = "transfer_rematch"
                            map["orderid"] = AnalyticsConfig.orderId
                            map["source_path"] = AnalyticsConfig.sourcePath.toString()
                            StatisticsReporter.instance.sendEvent("act_click", map)

                            if (userProfileViewModel.isSender) {
                                senderModeViewModel.enterSenderMode(this@TransferFragment)
                                senderModeViewModel.exitTransferView()

                                // The toast is shown only while the fragment is attached to an
                                // activity.
                                if (activity != null)
                                    Toast.makeText(
                                        context,
                                        getString(R.string.toast_continue_be_sender),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                // Both rematch paths mark the transfer ended, destroy progress and
                                // save statistics. They then set SenderTracker inactive and clear
                                // the selected files before navigating.
                                TransferController.also { taskManager ->
                                    taskManager.setTransEnd(true)
                                    taskManager.destroyTaskProgress("rematch_sender")
                                    taskManager.saveAllSendStatistics()
                                }
                                SenderTracker.setActive(false)
                                senderFileSelectedViewModel.clearSelectFileList()
                                navigate(TransferFragmentDirections.actionTransferToContinueSend())
                            } else {
                                senderModeViewModel.exitSenderMode()
                                senderModeViewModel.exitTransferView()

                                if (activity != null)
                                Toast.makeText(
                                    context,
                                    getString(R.string.toast_continue_be_receiver),
                                    Toast.LENGTH_SHORT
                                ).show()
                                TransferController.also { taskManager ->
                                    taskManager.setTransEnd(true)
                                    taskManager.destroyTaskProgress("rematch_receiver")
                                    taskManager.saveAllSendStatistics()
                                }
                                SenderTracker.setActive(false)
                                senderFileSelectedViewModel.clearSelectFileList()
                                // The receiver rematch goes to the permission screen with the
                                // receive type and the permission-error state.
                                navigate(
                                    TransferToPermissionDirections(
                                        "TYPE_RECEIVE",
                                        "STATE_PERMISSION_ERROR"
                                    )
                                )
                            }
                        }
                    }

                    // The first value in the map's iteration order supplies the title name, and
                    // the button reads continue sending; an empty map shows rematch instead.
                    if (userProfiles != null && userProfiles.isNotEmpty()) {
                        username = userProfiles.values.firstOrNull()?.username ?: ""
                        continueButton.text = getText(R.string.continue_sending)
                    } else {
                        continueButton.text = (getString(R.string.rematch))
                    }

                    toolbarTitle.text = username
                    setupToolbar(toolbar, requireActivity(), "", false)
                }
            })

        // Item count at the last scroll, captured by the observer below.
        var oldSize = 0;
        TransferController.transferManager.transferTaskLiveData.safeObserve(
            viewLifecycleOwner,
            object : Observer<List<TransferItem>> {
                override fun onChanged(xtransferTaskItemList: List<TransferItem>) {
                    if (Logger2.logError(xtransferTaskItemList)) return
                    // The adapter takes the emitted list object itself, cast to MutableList, and
                    // then redraws the whole list.
                    transferTaskViewAdapter.transferItemList = xtransferTaskItemList as MutableList<TransferItem>

                    transferTaskViewAdapter.notifyDataSetChanged()

                    // Scrolls to the last item only when the count changes. Going from 3 to 4
                    // items scrolls to position 3, while later updates that keep 4 items leave the
                    // scroll alone.
                    if (transferTaskViewAdapter.itemCount != oldSize) {
                        oldSize = transferTaskViewAdapter.itemCount
                        recyclerview.scrollToPosition(transferTaskViewAdapter.itemCount - 1)
                    }
                }
            })
    }

    /**
     * Only the confirm button has a listener here; it reports analytics and then leaves the page
     * by one of two paths.
     */
    private fun showExitDialog() {
        CustomDialog.showWhenResumed(
            fragment = this@TransferFragment,
            title = getString(R.string.dialog_transfer_exit_title),
            content = getString(R.string.dialog_transfer_exit_content),
            positiveText = getString(R.string.dialog_transfer_exit_position),
            negativeText = getString(R.string.dialog_transfer_exit_negative),
            positiveListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Requires both LiveData values to be set, since !! throws otherwise. Only
                    // TransferTaskItem entries are counted, and any other list entries are
                    // skipped.
                    val transferTaskItems =
                        TransferController.transferManager.transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()

                    val statics = TransferController.transferManager.sendProfileLiveData.value!!
                    //加入埋点log

                    //进度上报，这个包括发送的和接收的
                    val allObjects = transferTaskItems
                        .flatMap {
                            // The itemList of each task is flattened by flattenIterables into one
                            // list of transfer objects, covering sent and received tasks alike.
                            it.itemList
                        }
                        .flattenIterables()
                        .toMutableList()

                    // state 2: transfer completed
                    val objects = allObjects.filter { transferObject ->
                        transferObject.state == 2
                    }

                    // Counts completed objects of every type.
                    val finishCount = objects.size

                    // Completed objects are split by type code: 3 goes to c1, 0 to c2, 1 to c3, 2
                    // to c4 and 4 to ext0, with ext1 holding the total.
                    val objects1_app = objects.filter {
                        it.type == 3
                    }
                    val objects2_img = objects.filter {
                        it.type == 0
                    }
                    val objects3_nor = objects.filter {
                        it.type == 1
                    }
                    val objects4_music = objects.filter {
                        it.type == 2
                    }
                    val objects5_ghostfolder = objects.filter {
                        it.type == 4
                    }

                    // For completed types 0, 0, 3, 1, 4 this gives c1=1, c2=2, c3=1, c4=0, ext0=1
                    // and ext1=5; a type outside 0 to 4 appears only in ext1.
                    val transferType = mutableMapOf<String, String>()
                    transferType["c1"] = objects1_app.size.toString()
                    transferType["c2"] = objects2_img.size.toString()
                    transferType["c3"] = objects3_nor.size.toString()
                    transferType["c4"] = objects4_music.size.toString()
                    transferType["ext0"] =
                        objects5_ghostfolder.size.toString()
                    transferType["ext1"] = finishCount.toString()

                    ClickTracker.track(
                        "transfer_finish_count",
                        transferType
                    )

                    // The size, time and speed events are sent only when at least one object
                    // completed, and their values come from the statistics read above.
                    if (finishCount > 0) {
                        val finishSize = mutableMapOf<String, String>()
                        finishSize["c1"] = statics.endTime.toString()
                        ClickTracker.track(
                            "transfer_finish_size",
                            finishSize
                        )

                        val finishTime = mutableMapOf<String, String>()
                        finishTime["c1"] = statics.elapsedTime.toString()
                        ClickTracker.track(
                            "transfer_finish_use_time",
                            finishTime
                        )

                        val finishSpeed = mutableMapOf<String, String>()
                        finishSpeed["c1"] = statics.elapsedTime.toString()
                        ClickTracker.track(
                            "transfer_finish_use_time",
                            finishSpeed
                        )

                        val finishSpeedTwo = mutableMapOf<String, String>()
                        finishSpeedTwo["c1"] = statics.sentBytes.toString()
                        ClickTracker.track(
                            "transfer_finish_speed",
                            finishSpeedTwo

                        )
                    }

                    // Tasks whose fromSid matches sidCode; c1 counts those tasks and c2 counts all
                    // of their objects in any state.
                    val transferTaskItemListSend = transferTaskItems
                        .filter {
                            it.fromSid == sidCode
                        }

                    if (transferTaskItemListSend.isNotEmpty()) {
                        val senderCount = mutableMapOf<String, String>()
                        senderCount["c1"] = transferTaskItemListSend.size.toString()

                        val sentObjects =
                            transferTaskItemListSend.flatMap { taskItem ->
                                taskItem.itemList
                            }.flattenIterables()
                        senderCount["c2"] = sentObjects.size.toString()

                        ClickTracker.track(
                            "transfer_finish_send_window",
                            senderCount
                        )
                    }

                    // Same two counts for tasks whose toSid matches sidCode.
                    val transferTaskItemListReceive = transferTaskItems
                        .filter {
                            it.toSid == sidCode
                        }

                    if (transferTaskItemListReceive.isNotEmpty()) {
                        val receiverCount = mutableMapOf<String, String>()
                        receiverCount["c1"] = transferTaskItemListReceive.size.toString()

                        val receivedObjects =
                            transferTaskItemListReceive.flatMap { taskItem ->
                                taskItem.itemList
                            }.flattenIterables()
                        receiverCount["c2"] = receivedObjects.size.toString()

                        ClickTracker.track(
                            "transfer_finish_receive_window",
                            receiverCount
                        )
                    }

                    // state 4: transfer failed
                    val transferTaskItemListFail = allObjects
                        .filter {
                            it.state == 4
                        }

                    // Failed objects across all tasks are counted, and c2 reports saveOnSdcard
                    // alongside that count.
                    if (transferTaskItemListFail.isNotEmpty()) {
                        val fileError = mutableMapOf<String, String>()
                        fileError["c1"] = transferTaskItemListFail.size.toString()
                        fileError["c2"] = saveOnSdcard.toString()
                        ClickTracker.track(
                            "transfer_finish_error_count",
                            fileError
                        )
                    }

                    // The type breakdown is also sent under act_click.
                    ClickTracker.track("act_click", transferType)

                    // Branches on whether any object completed, reading the live list again.
                    TransferController.transferManager.transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()
                        .flatMap { it.itemList }
                        .flattenIterables()
                        .any { transferObject ->
                            transferObject.state == 2
                        }.apply {
                            // With a completed object: show the red point if a completed one has
                            // toSid matching sidCode, leave transfer and sender mode, and report
                            // transfer_finish. Then overlay TransferFinishFragment on fragmentRoot
                            // and post mode 0, which tears down without navigating.
                            if (this) {
                                TransferController.transferManager.transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()
                                    .flatMap { it.itemList }
                                    .flattenIterables()
                                    .filter { transferObject ->
                                        transferObject.toSid == sidCode
                                    }.any { transferObject ->
                                        transferObject.state == 2
                                    }.apply {
                                        if (this) {
                                            receiveRedPointViewModel.showRedPoint()
                                        }
                                    }

                                senderModeViewModel.exitTransferView()
                                senderModeViewModel.exitSenderMode()

                                senderFileSelectedViewModel.clearSelectFileList()

                                val map = LinkedHashMap<String, String>()
                                map["act"] = "transfer_finish"
                                map["orderid"] = AnalyticsConfig.orderId
                                map["source_path"] = AnalyticsConfig.sourcePath.toString()
                                StatisticsReporter.instance.sendEvent("page_view", map)

                                // commitAllowingStateLoss lets the overlay commit even after state
                                // has been saved, though that transaction can then be lost on
                                // restore.
                                childFragmentManager.beginTransaction().setCustomAnimations(
                                    R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out
                                ).add(R.id.fragmentRoot, TransferFinishFragment(), TAG).commitAllowingStateLoss()
                                TransferController.setTransEnd(true)
                                // Handler() binds to the current thread's looper, the main one
                                // inside a click handler, so the teardown runs there 500 ms later.
                                Handler().postDelayed(ExitTransferRunnable(0, this@TransferFragment), 500)
                            } else {
                                // Nothing completed: run the same exit steps without the finish
                                // page, then post mode 1, which saves statistics and pops to home
                                // or recent.
                                senderModeViewModel.exitTransferView()
                                senderModeViewModel.exitSenderMode()
                                senderFileSelectedViewModel.clearSelectFileList()
                                Logger2.log(
                                    TransferController.TAG,
                                    "stopProtocol in transfer no exit dialog"
                                )
                                TransferController.setTransEnd(true)
                                Handler().postDelayed(ExitTransferRunnable(1, this@TransferFragment), 500)
                            }
                        }
                }
            })
    }

    override fun onDestroy() {
        // The receiver registered from onViewCreated is removed only here, when the fragment
        // itself is destroyed.
        unregisterInstallAppBroadcastReceiver()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * On any package add, replace or remove, the list is redrawn one second later; exceptions from
     * the redraw, such as an unset adapter, are printed and swallowed.
     */
    val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Handler().postDelayed({
                try {
                    transferTaskViewAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every resume; initView has already set the adapter before the first resume.
        transferTaskViewAdapter.notifyDataSetChanged()
    }

    /**
     * Listens for package added, replaced and removed broadcasts on the fragment's context.
     */
    fun registerInstallAppBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addDataScheme("package")
        }

        requireContext().registerReceiver(packageReceiver, filter)
    }

    fun unregisterInstallAppBroadcastReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged and ignored.
        try {
            requireContext().unregisterReceiver(packageReceiver)
        } catch (ex: IllegalArgumentException) {
            Logger2.logException(TAG, "unregister", ex)
        }
    }

    companion object {
        /**
         * Used both as the log tag and as the transaction tag of the finish overlay.
         */
        const val TAG = "TransferFragment"
    }
}
