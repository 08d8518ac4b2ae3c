/*
 * Offers an online subtitle search for the current video. The user edits a keyword prefilled from
 * the video title and picks a language. A search then runs through OpenSubtitlesApi, and its
 * results are filtered before a selection dialog, an AI guide dialog or a toast is shown. The
 * player presenter is chosen once from the cast flag or the tag, and every step shares it; it is
 * played or released around the search. Choosing a language hands off to SubtitleLanguageDialog,
 * which stores the pick and shows this dialog again when it closes. Most user steps are reported
 * as subtitle_action events tagged with from.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import app.activation.state.Logger2
import app.common.util.FileHelper
import app.common.util.lazyValue
import app.common.util.singletonList
import app.config.ConfigFileUtil
import app.config.RemoteConfigManager
import app.player.controller.CastPlayerPresenter
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle.SubtitleConstants
import app.media.player.apollo.ToastUtils
import unnamed.PresenterShowAction
import unnamed.PresenterViewCallback
import app.subtitle.download.getSupportLanguage
import app.subtitle.model.SubtitleEntry
import app.subtitle.online.OpenSubtitlesApi
import com.google.gson.reflect.TypeToken
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.subtitle.language.SubLanguage
import kotlinx.android.synthetic.main.player_ui_online_subtitle.*
import java.net.URLEncoder

class SubtitleOnlineDialog(context: Context, val isCastPlay: Boolean,var tag:String,private val from:String) :
    BaseDialog(context, R.style.subtitle_online_dialog), View.OnClickListener {
    /**
     * Resolved on first access, so a later change to tag has no effect. Cast play always uses the
     * cast singleton and ignores tag, and either result is cast to VideoPlayerPresenter.
     */
    val mPresenter: VideoPlayerPresenter  by lazyValue {
        (if (isCastPlay) CastPlayerPresenter.getInstance() else VideoPlayerPresenter.getOrCreate(tag)) as VideoPlayerPresenter
    }

    /**
     * Stays null until the supported-language list arrives in initView; while it is null,
     * searchSubtitle does nothing.
     */
    var curSubLanguage: SubLanguage? = null
    override val windowAnimStyleId: Int
        get() = if (isCastPlay) R.style.NoEnterAnimationDialog else super.windowAnimStyleId

    /**
     * Compares the entry's extension with each supported extension using ==, and stops at the
     * first match.
     */
    private fun isSupportType(entry: SubtitleEntry): Boolean {
        SubtitleConstants.supportedExtensions.forEach {
            if (it == entry.extension)
                return true
        }
        return false
    }

    /**
     * Returns silently, leaving the dialog open, when no language is chosen yet or the keyword is
     * empty. Otherwise it shows a loading dialog, starts the search and dismisses this dialog;
     * callBack then reports the outcome through new dialogs or toasts.
     */
    private fun searchSubtitle() {
        curSubLanguage ?: return
        val etSubtitleText = etSubtitle.text
        if (etSubtitleText.isNullOrEmpty()) {
            return
        }
        val inputText = etSubtitle.text.toString()
        // A keyword that differs from the title's display name is logged as a rename before the
        // search itself is logged.
        if (inputText != FileHelper.getDisplayName(mPresenter.videoInfo?.title)) {
            Logger2.event("subtitle_action").put("act", "rename").put("from", from).send()
        }

        Logger2.event("subtitle_action")
            .put("act", "search").put("from", from).send()

        // The loading dialog also acts as a live flag: callBack ignores any result that arrives
        // after it has been dismissed.
        val dialog = SubtitleLoadingDialog(context)
        dialog.updateState(0)
        dialog.show()
        Logger2.log(
            "online_subtitle",
            "search subtitle  keyword = ${etSubtitle.text}  subLanguage = $curSubLanguage"
        )

        var keyword = etSubtitle.text.toString()
        // Handles both the remote result and the local failure when no user agent is available;
        // bool false means the search failed, not that nothing was found.
        fun callBack(dataList: List<SubtitleEntry>, bool: Boolean) {
            Logger2.log("online_subtitle", "search subtitle  issuccessful = $bool")
            if (dialog.isShowing) {
                dialog.dismiss()

                if (bool) {
                    val duration = mPresenter.videoInfo?.durationTime ?: 0L
                    // Keep subtitles of a supported type whose length is within ten minutes of the video's
                    val list = dataList.filter {
                        val time = it.time
                        // An entry with time 0 skips the length check and is judged by its type
                        // alone.
                        if (time == 0L) {
                            isSupportType(it)
                        } else {
                            // The window is ten minutes either side, in milliseconds. For a
                            // 60-minute video (3,600,000) it spans 3,000,000 to 4,200,000, so a
                            // 66-minute entry (3,960,000) is kept if its type is supported, while
                            // a 71-minute one is dropped. With no video info the duration is 0,
                            // and only entries up to ten minutes long pass.
                            if (duration - 10 * 60 * 1000 <= time && duration + 10 * 60 * 1000 >= time) {
                                isSupportType(it)
                            } else {
                                false
                            }
                        }
                    }

                    if (list.isEmpty()) {
                        // A paused video is resumed when no subtitle can be offered.
                        if (!mPresenter.isReady()) {
                            mPresenter.release()
                        }
                        // A disposed presenter gets the no-subtitle toast; otherwise the AI guide
                        // dialog is offered instead.
                        if (mPresenter.isDisposed) {
                            ToastUtils.showWithAction(
                                context,
                                R.string.player_ui_sorry_no_subtitle,
                                PresenterShowAction(0, PresenterViewCallback(this))
                            )
                        } else {
                            SubtitleAIGuideDialog(context, tag).show()
                        }
                        Logger2.event("subtitle_action")
                            .put("from", from).put("state", "fail_search")
                            .send()
                    } else {
                        Logger2.event("subtitle_action")
                            .put("from", from).put("state", "succ_search")
                            .send()
                        // Only the filtered list reaches the selection dialog, so dropped entries
                        // are never offered.
                        SubtitleOnlineSelectDialog(context, list, isCastPlay,tag).show()
                    }
                } else {
                    Logger2.event("subtitle_action")
                        .put("from", from).put("state", "fail_search")
                        .send()
                    // A failed search gets the same release as an empty result, followed by a
                    // network-error toast.
                    if (!mPresenter.isReady()) {
                        mPresenter.release()
                    }
                    ToastUtils.showWithAction(
                        context,
                        R.string.player_ui_network_error,
                        PresenterShowAction(1, PresenterViewCallback(this))
                    )
                }

            }
        }

        var userAgentList: List<String>? = null

        // Requires the remote config to have been initialised before any search.
        ConfigFileUtil.ensure(RemoteConfigManager.hostContext, "please call init method first")
        RemoteConfigManager.instance.getFunction("player_ui", "subtitle").run {
            val type = object : TypeToken<List<String>>() {}.type
            // Falls back to the user agents already in use when the remote config has none
            userAgentList = getObject("user_agent_list", type, OpenSubtitlesApi.userAgentList)
        }

        // An empty or missing list counts as a failed search: callBack runs at once, closes the
        // loading dialog and shows the network-error toast.
        if (userAgentList.isNullOrEmpty()) {
            callBack(arrayListOf<SubtitleEntry>(), false)
        } else {
            // The list is written into OpenSubtitlesApi's shared field, so later searches from
            // anywhere use it too.
            OpenSubtitlesApi.userAgentList = userAgentList!!

            val languages = curSubLanguage!!.singletonList()
            Logger2.log(
                "opensubtitle_rpc_subtitle",
                "start search userAgentList = $userAgentList queryKey = $keyword languages = $languages"
            )
            // Only the search receives the URL-encoded keyword; the log above records the raw
            // text.
            keyword = URLEncoder.encode(keyword)
            OpenSubtitlesApi.search(languages, keyword, 0, ::callBack)
        }

        // Runs right after the search is started, before results come back through callBack.
        dismiss()
    }

    private fun updateClose() {
        if (etSubtitle.text.isNullOrEmpty()) {
            // INVISIBLE rather than GONE keeps the clear icon's space, so the field does not shift
            // while typing.
            ivClear.visibility = View.INVISIBLE
        } else {
            ivClear.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps the chosen language and its label in step; every language change goes through here.
     */
    private fun updateSubLanguage(subLanguage: SubLanguage) {
        this.curSubLanguage = subLanguage
        tvLanguageSelect.text = subLanguage.languageName
    }
    


    /**
     * Cast play and local play use different background colors.
     */
    override fun getBackgroundColor(): Int {
        return if (isCastPlay) Color.parseColor("#f8292929") else Color.parseColor("#cc292929")
    }

    override fun getHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)
    }

    override fun getLayoutId(): Int {
        return R.layout.player_ui_online_subtitle
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)
    }

    /**
     * Routes the buttons and all three language views to onClick.
     */
    override fun initEvent() {
        super.initEvent()
        tvSearch.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ivClear.setOnClickListener(this)

        tvLanguage.setOnClickListener(this)
        tvLanguageSelect.setOnClickListener(this)
       ivPrimary.setOnClickListener(this)

    }

    override fun initView(savedInstanceState: Bundle?) {
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // The presenter is played here when it reports ready. It is released on cancel, on failure
        // or on an empty result when it is not ready.
        if (mPresenter.isReady()) {
            mPresenter.play()
        }
     Logger2.event("subtitle_action").put("act", "online_subtitle")
         .put("from", from).send()
        
        setCanceledOnTouchOutside(false)
        val tps = tvOpenSubtitle.paint
        tps.flags = Paint.UNDERLINE_TEXT_FLAG

        // The language comes from the stored preference, otherwise from the device locale's
        // language code; an empty preference on an English device, for example, looks for iso639
        // "en".
        var languageIso639 = Logger2.getString("subtitle_language", "")
        if (languageIso639.isEmpty()) {
            languageIso639 = context.resources.configuration.locale.language
        }
        ivPrimary.setSelected(true);
        getSupportLanguage(context) {
            if (it.isNotEmpty()) {
                // The loop has no break, so if several entries share the code, the last one wins.
                // With no match the first supported language is used, and an empty list leaves
                // curSubLanguage null.
                it.forEach {
                    if (it.iso639 == languageIso639) {
                        updateSubLanguage(it)
                    }
                }
                if (curSubLanguage == null)
                    updateSubLanguage(it.first())
             
            }
        }

        // Prefills the keyword with the title's display name and places the cursor at its end.
        etSubtitle.setText(FileHelper.getDisplayName(mPresenter.videoInfo?.title))
        etSubtitle.setSelection(etSubtitle.text?.length ?: 0)
        etSubtitle.requestFocus()
        updateClose()
        // Keeps the clear icon in step with the text after every edit.
        etSubtitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateClose()
            }

        })
        // This listener and the ivClear branch of onClick both clear the text, so either one
        // leaves the same result, and the watcher then hides the icon.
        ivClear.setOnClickListener {
            etSubtitle.setText("")
        }

        tvOpenSubtitle.setOnClickListener {
            Logger2.event("subtitle_action").put("act", "open_subtitles").send()
            Logger2.findActivity(context)?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.opensubtitles.org/")
                )
            )
        }
        
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClear -> {
                etSubtitle.setText("")
            }

            R.id.tvSearch -> {
                searchSubtitle()
            }

            // Closes without searching; the release mirrors the one after an empty or failed
            // search.
            R.id.tvCancel, R.id.ivClose -> {
                dismiss()
                // As on an empty search, a paused video is resumed on cancel.
                if (!mPresenter.isReady()) {
                    mPresenter.release()
                }
               Logger2.event("subtitle_action").put("act", "cancle")
                    .put("from", from).send()
            }

            R.id.tvLanguage, R.id.tvLanguageSelect, R.id.ivPrimary -> {
            Logger2.event("subtitle_action").put("act", "language")
                    .put("from", from).send()
                // This dialog is hidden while the language dialog is open. The dismiss listener
                // shows it again whether or not a language was picked.
                dismiss()
                val dialog = SubtitleLanguageDialog(
                    context,
                    curSubLanguage?.iso639 ?: "",
                    isCastPlay,
                    object : (SubLanguage) -> Unit {
                        override fun invoke(value: SubLanguage) {
                            // A pick is saved under subtitle_language, the key initView reads, so
                            // it becomes the default next time.
                            Logger2.putString("subtitle_language", value.iso639)
                            updateSubLanguage(value)
                        }
                    }
                )
                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        show()
                    }
                })
                dialog.show()
            }

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // For cast play, the dim amount and the dim flag are applied to the window before
        // super.onCreate runs.
        if (isCastPlay) {
            window?.attributes?.apply {
                dimAmount = 0.6f
                window?.attributes = this
                window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        super.onCreate(savedInstanceState)
    }

}
