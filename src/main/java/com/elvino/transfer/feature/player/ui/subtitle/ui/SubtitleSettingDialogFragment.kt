/*
 * Runs the subtitle settings dialog for one player session. It reads video and media info from a
 * presenter picked by fullScreen, then shows the active subtitle name, the sync offset and the
 * translate row. Each button opens another subtitle dialog and then dismisses this one. Offset
 * edits live in curOffsetTime, in seconds, and updateTimeText rounds them to one decimal.
 * updateSubtitleSyncDuration pushes them as milliseconds to updateOffsetListener, the video info
 * and VideoDataUpdater. Arguments must come from create, because sessionTag calls requireArguments
 * and reads "session_tag" from them.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.common.util.getScreenHeight
import app.common.core.lib.util.ext.getScreenWidth
import app.common.core.lib.util.ext.showFragment
import app.activation.state.Logger2.event as trackMarker
import app.common.util.arrayToList
import app.common.util.isNullOrEmpty
import app.media.player.apollo.ToastUtils
import app.player.config.isShowTranslate
import app.player.controller.CastPlayerPresenter
import app.player.controller.VideoPlayerPresenter
import app.player.db.VideoDataUpdater
import app.player.subtitle.SubtitleConstants
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseChildDialogFragment
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization
import com.elvino.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.elvino.transfer.feature.player.ui.ui.dialog.FileSelectorDialog
import com.elvino.transfer.feature.player.ui.ui.dialog.SubtitleTranslateDialog
import com.elvino.transfer.feature.player.ui.ui.dialog.SubtitleTranslateHelpDialog
import kotlinx.android.synthetic.main.dialog_setting_subtitle.*
import player.subtitle.translate.SubtitleUtils
import java.io.File
import java.math.BigDecimal

class SubtitleSettingDialogFragment : BaseChildDialogFragment(),
    View.OnClickListener {


    /**
     * Falls back to an empty string when the bundle lacks "session_tag"; requireArguments still
     * needs some arguments bundle to be set.
     */
    private val sessionTag: String by lazy {
        requireArguments().getString("session_tag", "")
    }

    /**
     * Lazy, so fullScreen must already hold its final value when the presenter is first used. Full
     * screen uses the per-session presenter; otherwise the CastPlayerPresenter instance is used.
     */
    private val mPresenter: VideoPlayerPresenter by lazy {
        if (fullScreen) VideoPlayerPresenter.getOrCreate(sessionTag) else CastPlayerPresenter.getInstance()
    }

    /**
     * A mutable copy of the supported extensions, so addSubtitleType can extend it; it becomes the
     * extension filter passed to FileSelectorDialog.
     */
    private val subtitleTypeList = ArrayList<String>().apply {
        addAll(SubtitleConstants.supportedExtensions.arrayToList<String>())
    }

    /**
     * Portrait takes half the screen height and returns -1 for width; landscape does the reverse
     * in getWidth.
     */
    override fun getHeight(): Int = if (isPortrait()) getScreenHeight(requireContext()) / 2 else -1

    override fun getLayoutId(): Int = R.layout.dialog_setting_subtitle

    override fun getWidth(): Int = if (isPortrait()) -1 else getScreenWidth(requireContext()) / 2

    /**
     * Held in seconds, while the stored subtitleOffset is in milliseconds; 1500 ms shows as 1.5.
     */
    private var curOffsetTime = 0.0f

    var customizationListener: ((SubtitleCustomization) -> Unit)? = null
    private var subtitleCustomizationDialog: SubtitleCustomizationDialogFragment? = null
    var updateOffsetListener: ((Long) -> Unit)? = null

    companion object {
        @JvmStatic
        fun newInstance(sessionTag:String) = create(sessionTag)
        fun create(sessionTag:String): SubtitleSettingDialogFragment {
            val fragment = SubtitleSettingDialogFragment()
            val bundle = Bundle()
            bundle.putString("session_tag", sessionTag)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // With no video info there is nothing to configure, so the dialog closes and setup stops.
        val videoInfo = mPresenter.videoInfo ?:run { dismiss(); return }
        val mediaInfo = mPresenter.mediaInfo
        val curDubLang = mediaInfo?.groupId
        val subTitle = videoInfo.subtitlePath
        // First case: an external subtitle is loaded, meaning subtitlePath is set and equals
        // extraInfo. An existing file shows just its name; otherwise the raw path string is shown.
        if(!subTitle.isNullOrBlank() && subTitle == videoInfo.extraInfo){
            val subtitleFile = File(subTitle)
            if (subtitleFile.exists()) {
                tvCurSubtitleName.text = subtitleFile.name
            } else {
                tvCurSubtitleName.text = subTitle
            }
            // Milliseconds to seconds, e.g. 2350 gives 2.35, which updateTimeText rounds half-up
            // to 2.4.
            curOffsetTime = videoInfo.subtitleOffset / 1000f
            updateTimeText()
            translateCl.visibility = View.VISIBLE
            translateCl.alpha = 1f
            translateLine.visibility = View.VISIBLE
            translateCl.setOnClickListener {

                LanguageModelViewModel.handleFirstTranslate(requireContext())
                SubtitleTranslateDialog(
                    requireContext(),
                    sessionTag
                ).show()
                val event = trackMarker("subtitle_translate")
                event.addParam("item_src", SubtitleUtils.getSubtitlePath(sessionTag))
                event.addParam("act", "translate")
                event.send()
                dismiss()
            }
            // Show every advanced setting row from line2 to the end
            val startIndex = dialogParent.indexOfChild(line2)
            for (i in startIndex until dialogParent.childCount) {
                dialogParent.getChildAt(i).visibility = View.VISIBLE
            }
            if (!fullScreen){
                translateCl.visibility = View.GONE
                hideAdvanceSetting()
            }
        }
        else if(!curDubLang.isNullOrEmpty()&&curDubLang!="-1"){
            // Uses the first track whose name equals groupId; its url is the label, falling back
            // to mimeType when the url is null or empty.
            val noCurSubtitle =  mPresenter.mediaInfo!!.tracks.filter { it.name == mPresenter.mediaInfo!!.groupId }
            noCurSubtitle[0].apply{
                val curDubLangName = if(!url.isNullOrEmpty()) url else mimeType
                tvCurSubtitleName.text = curDubLangName
            }
            // Embedded tracks show a zero offset and no advanced rows, and the translate row is
            // dimmed.
            curOffsetTime = 0f
            updateTimeText()
            hideAdvanceSetting()
            initTranslateViewState()
        }
        else{
            // Third case, no subtitle at all: the translate row is dimmed and the "none" label is
            // shown with a zero offset.
            initTranslateViewState()
            clearSubtitle()
        }
        val subtitleTracks = mPresenter.mediaInfo?.tracks
        // Any non-empty track list enables the close icon and the name click; with no tracks, only
        // a non-blank subtitlePath does.
        val showClose = if((subtitleTracks == null || subtitleTracks.size<=0)) {
            val subTitle = videoInfo.subtitlePath
            (!subTitle.isNullOrBlank())
        }
        else true

        if (showClose) {
            ivClose.visibility = View.VISIBLE
            tvCurSubtitleName.isEnabled = true
        } else {
            ivClose.visibility = View.GONE
            tvCurSubtitleName.isEnabled = false
        }
        val showGreenNew = LanguageModelViewModel.isFirstTranslate(requireContext())
        translateNewIv.visibility = if (showGreenNew) View.VISIBLE else View.GONE

        // Runs last, so it overrides every translate visibility set by the branches above, e.g. it
        // shows the row again even where the non-full-screen case hid it.
        val showTranslateView = isShowTranslate()
        if (showTranslateView) {
            translateCl.visibility = View.VISIBLE
            translateLine.visibility = View.VISIBLE
        } else {
            translateCl.visibility = View.GONE
            translateLine.visibility = View.GONE
        }
    }

    private fun clearSubtitle(){
        tvCurSubtitleName.text = requireContext().getString(R.string.palyer_ui_none_subtitle)
        curOffsetTime = 0f
        updateTimeText()
        hideAdvanceSetting()
    }

    /**
     * Hides children from line2 up to but not including line4, so line4 and later rows keep their
     * current visibility.
     */
    private fun hideAdvanceSetting() {
        val startIndex =  dialogParent.indexOfChild(line2)
        val endIndex =  dialogParent.indexOfChild(line4)
        for (i in startIndex until endIndex) {
            val endChild = dialogParent.getChildAt(i)
            endChild.visibility = View.GONE
        }
    }
    /**
     * In full screen the row stays visible at 0.3 alpha and a click only shows a toast; in cast
     * mode it is hidden.
     */
    private fun initTranslateViewState(){
        if (fullScreen) {
            translateCl.visibility = View.VISIBLE
            translateCl.alpha = 0.3f
            translateLine.visibility = View.VISIBLE
            translateCl.setOnClickListener {
                ToastUtils.showToast(requireContext().getString(R.string.video_tip_not_support_translate))
            }
        } else {
            translateCl.visibility = View.GONE
        }
    }
    /**
     * The start folder is the video's parent directory when a video path exists. Otherwise it is
     * the parent of the subtitle file, or of audioPath when subtitlePath is empty, if that file
     * exists. Failing both, it is an empty string.
     */
    private fun openFileSelector(){
        val videoInfo = mPresenter.videoInfo
        val subtitlePath = videoInfo.subtitlePath?.takeIf { it.isNotEmpty() } ?: videoInfo.audioPath
        val subtitleFile = File(subtitlePath)
        val parentPath = if(videoInfo.path?.isNotEmpty() == true){
            val playFile = File(videoInfo.path)
            val parent = playFile.parentFile
            parent.absolutePath
        }else{
            if(subtitleFile.exists()){
                val parent = File(subtitlePath).parentFile
                parent.absolutePath
            }else{
                ""
            }
        }
        FileSelectorDialog(
            requireContext(), parentPath, videoInfo.subtitlePath, subtitleTypeList.toTypedArray()
        ) { file ->
            val event = trackMarker("subtitle_action")
            event.addParam("act", "select_file")
            event.send()
            // The chosen file is applied with the current offset, converted to milliseconds, so a
            // manual sync survives the switch.
            mPresenter.setSubtitle(file.absolutePath, (curOffsetTime * 1000f).toLong())
            updateOffsetListener?.invoke((curOffsetTime * 1000f).toLong())
        }.show()
        // This dialog closes right after the selector opens, so the callback above runs after this
        // fragment is dismissed.
        dismiss()
    }
    override fun initEvent() {
        super.initEvent()
        ivBack.setOnClickListener(this)
        tvTitle.setOnClickListener(this)
        tvOpenFile.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        tvCurSubtitleName.setOnClickListener(this)
        translateQuestionMarkIv.setOnClickListener(this)
        tvCustomization.setOnClickListener(this)
        tvOnLineSubtitle.setOnClickListener(this)

        // Each action moves the offset by 0.1 s and refreshes the text, but only action codes 0
        // and 3 notify listeners and save the offset.
        pvPlus.onActionListener = {
            plusTime()
            if (it == 0 || it == 3) {
                updateSubtitleSyncDuration()
            }
        }
        pvSub.onActionListener = {
            subTime()
            if (it == 0 || it == 3) {
                updateSubtitleSyncDuration()
            }
        }
    }

    fun plusTime() {
        // Float addition can drift, e.g. 0.2 + 0.1; updateTimeText rounds the value back to one
        // decimal so the error doesn't pile up.
        curOffsetTime += 0.1f
        updateTimeText()
    }

    fun subTime() {
        curOffsetTime -= 0.1f
        updateTimeText()
    }

    /**
     * Converts seconds to milliseconds (-0.3 becomes -300), notifies the listener, writes the
     * value into the presenter's video info, and saves it via VideoDataUpdater. The event logs the
     * value in seconds.
     */
    fun updateSubtitleSyncDuration() {
        val time = (curOffsetTime * 1000f).toLong()
        updateOffsetListener?.invoke(time)
        mPresenter.videoInfo.subtitleOffset = time
        VideoDataUpdater.launchVideoUpdate(mPresenter.videoInfo)
        val event = trackMarker("subtitle_action")
        event.addParam("act", "sync_adjust")
        event.addParam("sync_duration", curOffsetTime.toString())
        event.send()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        // Rounding goes through the float's string form so BigDecimal sees 1.25 rather than its
        // binary expansion; HALF_UP then gives 1.3. The rounded value is written back so the state
        // matches the label.
        curOffsetTime = BigDecimal(curOffsetTime.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        tvSyncTime.text = "$curOffsetTime"+"s"
    }

    /**
     * Every branch except back and title opens a follow-up dialog and then dismisses this one.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCurSubtitleName,
            R.id.ivClose,
            -> {
                val event = trackMarker("play_action")
                event.addParam("type", "video")
                event.addParam("from", "video_play")
                event.addParam("act", "subtitle_select")
                event.send()
                // The selection dialog gets this fragment as parentDialog and inherits its
                // fullScreen mode.
                SubtitleSelectDialogFragment.newInstance(sessionTag).apply {
                    this.fullScreen = this@SubtitleSettingDialogFragment.fullScreen
                    this.parentDialog = this@SubtitleSettingDialogFragment
                }.showFragment(requireContext())
                dismiss()
            }

            R.id.ivBack, R.id.tvTitle -> dismissAllowingStateLoss()
            R.id.tvOpenFile -> {
                openFileSelector()
            }


            R.id.tvCustomization -> {
                // Unlike the selection branch, the customization dialog gets this fragment's own
                // parentDialog, not this fragment, plus its customizationListener.
                subtitleCustomizationDialog = SubtitleCustomizationDialogFragment.newInstance(sessionTag).apply {
                    fullScreen = this@SubtitleSettingDialogFragment.fullScreen
                    customizationListener = this@SubtitleSettingDialogFragment.customizationListener
                    parentDialog = this@SubtitleSettingDialogFragment.parentDialog
                }
                subtitleCustomizationDialog!!.showFragment(requireContext())
                dismiss()
            }

            R.id.tvOnLineSubtitle -> {
                SubtitleOnlineDialog(
                    requireContext(),
                    !fullScreen,
                    sessionTag,
                    "subtitle_setting"
                ).show()
                dismiss()
            }

            R.id.translateQuestionMarkIv ->{
                SubtitleTranslateHelpDialog(requireContext(), sessionTag).setShowSubtitleSettingDialog(
                    true
                ).show()
                val event = trackMarker("subtitle_translate")
                event.addParam("item_src", SubtitleUtils.getSubtitlePath(sessionTag))
                event.addParam("act", "help")
                event.send()
                dismiss()
            }
        }
    }

    /**
     * Ignores duplicates; it must be called before tvOpenFile is clicked, because the list is
     * copied into an array when the selector opens.
     */
    fun addSubtitleType(type: String){
        if(!subtitleTypeList.contains(type)){
            subtitleTypeList.add(type)
        }
    }


}
