/*
 * Shows the summary page after a file transfer and wires its buttons. onViewCreated runs initView,
 * initData, initListener and initLiveData in that order. initView reads a stored flag that decides
 * whether the star-rating row is shown. The two LiveData observers on
 * TransferController.transferManager fill in the size, speed, file count and up to five thumbnails
 * each time they emit. The close button and the back key take the same exit path: send one
 * analytics event, pop to the home or recent screen depending on userProfileViewModel.isSender,
 * then call TransferController.reset().
 */
package com.elvino.transfer.transfer

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.elvino.share.transfer.R as ShareR
import com.elvino.transfer.R
import com.elvino.transfer.dialog.RateDialog
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import app.transfer.TransferController
import app.share.core.transfer.analytics.AnalyticsConfig
import app.common.AppContext
import app.common.FileSizeFormatter
import app.common.StatisticsReporter
import app.image.ImageLoaderHolder
import app.share.core.kit.base.device.ispCode
import kotlinx.android.synthetic.main.frag_transfer_finish.*
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The layout id passed to the Fragment constructor is inflated by the base class, and the
 * synthetic properties used below (rateLayout, closeImage, viewNowTv, fragmentRoot) resolve
 * against it.
 */
class TransferFinishFragment : Fragment(ShareR.layout.frag_transfer_finish) {
    companion object {
        /**
         * Key in the private "spfile" preferences that initView reads; nothing in this class
         * writes it.
         */
        private const val KEY_GP = "has_open_gp"
    }

    /**
     * Both view models are scoped to the activity, so they are the instances other fragments of
     * that activity see; the first access must happen while attached or requireActivity throws.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }
    private val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }

    /**
     * Picks a thumbnail source in priority order: a thumbnail file wins, then type 3 goes through
     * loadApkFile, then fixed resources, then a URL with a fallback drawable.
     */
    fun loadImage(imageView: ImageView, transferObject: TransferObject) {
        val file = transferObject.thumbnailFile
        when {
            file != null -> ImageLoaderHolder.getInstance().loadFile(imageView, file.absolutePath)
            // For type 3 the path depends on toSid: when it equals ispCode, toPath is used and a
            // null toPath loads nothing; otherwise fromPath is used.
            transferObject.type == 3 -> {
                if (transferObject.toSid == ispCode) {
                    val toPath = transferObject.toPath
                    if (toPath != null)
                        ImageLoaderHolder.getInstance().loadApkFile(imageView, toPath)
                } else
                    ImageLoaderHolder.getInstance().loadApkFile(imageView, transferObject.fromPath)
            }
            // Every type other than 0, 1 and 3 without a thumbnail lands here, but only 2 and 4
            // load a resource; any other value leaves the ImageView showing whatever it had
            // before.
            transferObject.type != 0 &&
                    transferObject.type != 1 -> {
                if (transferObject.type == 2) {
                    ImageLoaderHolder.getInstance()
                        .loadResource(imageView, ShareR.mipmap.ic_default_music)
                } else if (transferObject.type == 4) {
                    ImageLoaderHolder.getInstance()
                        .loadResource(imageView, ShareR.mipmap.ic_default_file)
                }

            }
            else -> {
                // Only types 0 and 1 reach this branch; for example type 1 with toSid equal to
                // ispCode loads toPath with ic_default_video as the fallback.
                val defResId = if (transferObject.type == 0)
                    ShareR.mipmap.ic_default_image
                else
                    ShareR.mipmap.ic_default_video
                // toPath is asserted non-null here, so it must be set whenever toSid equals
                // ispCode.
                if (transferObject.toSid == ispCode) {
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        imageView,
                        transferObject.toPath!!,
                        AppContext.getDrawable(defResId)
                    )
                } else {
                    ImageLoaderHolder.getInstance().loadUrlWithFallback(
                        imageView,
                        transferObject.fromPath,
                        AppContext.getDrawable(defResId)
                    )
                }

            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // swallow clicks on the page background
        view.setOnClickListener(EmptyClickListener.instance)
        // initListener and initLiveData call requireView, so they can only run once the view
        // exists, as it does here.
        initView()
        initData()
        initListener()
        initLiveData()
    }

    private fun initView() {
        // A missing key reads as false, so the rating row is visible until the flag is stored as
        // true.
        val hasOpenGp = requireContext()
            .getSharedPreferences("spfile", Context.MODE_PRIVATE)
            .getBoolean(KEY_GP, false)
        if (hasOpenGp) {
            rateLayout.visibility = View.GONE
        } else {
            rateLayout.visibility = View.VISIBLE
        }
    }

    private fun initData() {
    }

    private fun initListener() {
        // The list position doubles as the rating: startImage0 is index 0 and startImage4 is index
        // 4.
        val starList = listOf<ImageView>(
            requireView().findViewById(R.id.startImage0),
            requireView().findViewById(R.id.startImage1),
            requireView().findViewById(R.id.startImage2),
            requireView().findViewById(R.id.startImage3),
            requireView().findViewById(R.id.startImage4)
        )
        starList.forEach { it ->
            it.setOnClickListener {
                // Inside the click lambda, it is the clicked view; tapping startImage2 gives index
                // 2, turns stars 0 to 2 on and 3 to 4 off, and passes 2 to RateDialog.
                val index = starList.indexOf(it)
                for (i in starList.indices) {
                    if (i <= index) {
                        starList[i].setImageResource(ShareR.mipmap.ic_star_on)
                    } else {
                        starList[i].setImageResource(ShareR.mipmap.ic_star_off)
                    }
                }
                RateDialog.showRateDialog(
                    requireContext(),
                    this@TransferFinishFragment,
                    index,
                    pageName()
                )
            }
        }
        // The kind number selects the branch in FinishClickListener: 0 exits and 1 opens the
        // receive record.
        closeImage.setOnClickListener(FinishClickListener(0, this))
        viewNowTv.setOnClickListener(FinishClickListener(1, this))
        // The root must be focusable in touch mode and hold focus, or the key listener below
        // receives no key events.
        fragmentRoot.isFocusableInTouchMode = true
        fragmentRoot.requestFocus()
        // Only the ACTION_UP of BACK is consumed by returning true; its ACTION_DOWN and every
        // other key return false and pass on.
        fragmentRoot.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        StatisticsReporter.sendEvent(
                            "act_click", linkedMapOf(
                                "act" to "transfer_finish_exit",
                                "orderid" to AnalyticsConfig.orderId,
                                "source_path" to AnalyticsConfig.sourcePath.toString()
                            )
                        )
                        // This mirrors the close button branch in FinishClickListener, so a change
                        // to the exit path needs the same edit in both places.
                        if (userProfileViewModel.isSender) {
                            mainViewModel.popToHomeFragment()
                        } else {
                            mainViewModel.popToRecentFragment()
                        }
                        TransferController.reset()
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }
    }

    private fun initLiveData() {
        // Observing with viewLifecycleOwner ties the observer to this view, which the requireView
        // calls inside depend on.
        TransferController.transferManager.sendProfileLiveData.safeObserve(viewLifecycleOwner, {
            val acceptInfo = it

            // file size
            val sizeInfo = FileSizeFormatter.splitSize(acceptInfo.endTime)
            requireView().findViewById<TextView>(R.id.sizeTv).text = sizeInfo.first
            requireView().findViewById<TextView>(R.id.sizeUnitTv).text =
                AppContext.getFormattedString(
                    ShareR.string.text_transfer_size_prefix,
                    sizeInfo.second
                )

            // speed
            if (acceptInfo.sentBytes != 0L) {
                val averageSpeedInfo =
                    FileSizeFormatter.splitSize(acceptInfo.sentBytes)
                requireView().findViewById<TextView>(R.id.speedTv).text =
                    (averageSpeedInfo.first)
                requireView().findViewById<TextView>(R.id.speedUnitTv).text =
                    AppContext.getFormattedString(
                        ShareR.string.text_transfer_speed_prefix,
                        "${averageSpeedInfo.second}/S"
                    )
            } else {
                val averageSpeedInfo =
                    FileSizeFormatter.splitSize(acceptInfo.endTime)
                requireView().findViewById<TextView>(R.id.speedTv).text =
                    averageSpeedInfo.first
                requireView().findViewById<TextView>(R.id.speedUnitTv).text =
                    AppContext.getFormattedString(
                        ShareR.string.text_transfer_speed_prefix,
                        "${averageSpeedInfo.second}/S"
                    )
            }

        })

        // Each emission recomputes everything from the full task list, so the count and icons
        // always match the latest list.
        TransferController.transferManager.transferTaskLiveData.safeObserve(viewLifecycleOwner,
            {
                val taskList = it
                // Keeps only TransferTaskItem entries, flattens their nested itemList collections
                // into one list and keeps objects whose state is 2.
                val finishTransferObjectList: MutableList<TransferObject> =
                    taskList
                        .filter { it is TransferTaskItem }
                        .map { it as TransferTaskItem }
                        .flatMap {
                            it.itemList
                        }
                        .flatten()
                        .filter { it.state == 2 }
                        .toMutableList()
                //file count
                requireView().findViewById<TextView>(R.id.fileCountTv).text =
                    finishTransferObjectList.size.toString()
                // The plural string is used only above one item, so counts of 0 and 1 both get
                // text_file_single.
                requireView().findViewById<TextView>(R.id.fileUnitTv).text =
                    AppContext.getString2(
                        if (finishTransferObjectList.size > 1)
                            ShareR.string.text_file_multi
                        else
                            ShareR.string.text_file_single
                    )
                //icon
                val listImages: List<ImageView> = listOf<ImageView>(
                    requireView().findViewById(R.id.image1),
                    requireView().findViewById(R.id.image2),
                    requireView().findViewById(R.id.image3),
                    requireView().findViewById(R.id.image4),
                    requireView().findViewById(R.id.image5)
                )
                val fiveIcons: List<View> = listOf<View>(
                    requireView().findViewById(R.id.cardView1),
                    requireView().findViewById(R.id.cardView2),
                    requireView().findViewById(R.id.cardView3),
                    requireView().findViewById(R.id.cardView4),
                    requireView().findViewById(R.id.cardView5)
                )
                // With more than five objects all five cards show the first five, and the mask and
                // more icon appear; the size check keeps indices 0 to 4 in range.
                if (finishTransferObjectList.size > 5) {
                    fiveIcons.forEach {
                        it.visibility = View.VISIBLE
                    }
                    listImages.forEachIndexed { index, view ->
                        loadImage(listImages[index], finishTransferObjectList[index])
                    }
                    // the mask
                    requireView().findViewById<RelativeLayout>(R.id.maskLayout).visibility =
                        View.VISIBLE
                    // the more icon
                    requireView().findViewById<ImageView>(R.id.moreIv).visibility =
                        View.VISIBLE
                } else {
                    // With five or fewer, card i is shown only when object i exists; for example,
                    // three objects show cards 0 to 2, hide 3 and 4, and hide the mask.
                    fiveIcons.forEachIndexed { index, view ->
                        if (index < finishTransferObjectList.size) {
                            view.visibility = View.VISIBLE
                            loadImage(listImages[index], finishTransferObjectList[index])
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                    // the mask
                    requireView().findViewById<RelativeLayout>(R.id.maskLayout).visibility =
                        View.GONE
                    // the more icon
                    requireView().findViewById<ImageView>(R.id.moreIv).visibility =
                        View.GONE
                }

                // view now
                if (finishTransferObjectList.any { it.toSid == ispCode }) {
                    requireView().findViewById<TextView>(R.id.viewNowTv).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.viewNowTv).visibility = View.GONE
                }
            }
        )
    }

    /**
     * A nested (non-inner) class, so it reaches the fragment's private view models through the
     * fragment reference it is given; a kind other than 0 or 1 does nothing.
     */
    class FinishClickListener(val kind: Int, val fragment: TransferFinishFragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            when (kind) {
                0 -> {
                    StatisticsReporter.sendEvent(
                        "act_click", linkedMapOf(
                            "act" to "transfer_finish_exit",
                            "orderid" to AnalyticsConfig.orderId,
                            "source_path" to AnalyticsConfig.sourcePath.toString()
                        )
                    )
                    if (fragment.userProfileViewModel.isSender) {
                        fragment.mainViewModel.popToHomeFragment()
                    } else {
                        fragment.mainViewModel.popToRecentFragment()
                    }
                    TransferController.reset()
                }
                1 -> {
                    StatisticsReporter.sendEvent(
                        "act_click", linkedMapOf(
                            "act" to "transfer_view_now",
                            "orderid" to AnalyticsConfig.orderId,
                            "source_path" to AnalyticsConfig.sourcePath.toString()
                        )
                    )
                    val navController = fragment.findNavController()
                    // Navigation runs only from transferFragment, so a second tap after the
                    // destination has changed skips navigate, while the page-switch report and
                    // reset still run.
                    if (navController.currentDestination?.id == ShareR.id.transferFragment)
                        navController
                            .navigate(ActionOnlyNavDirections(ShareR.id.action_transfer_to_receive_record))
                    StatisticsReporter.reportPageSwitch(fragment.pageName(), "receive_record")

                    TransferController.reset()
                }
            }
        }

    }

    /**
     * A no-op listener whose shared instance is used to consume taps on the page background.
     */
    class EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

        companion object {
            val instance = EmptyClickListener()
        }


    }


    /**
     * Page name passed to RateDialog and to the page-switch report.
     */
    fun pageName(): String {
        return "transfer_finish"
    }
}
