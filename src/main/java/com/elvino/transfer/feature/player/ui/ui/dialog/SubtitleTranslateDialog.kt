/*
 * A dialog for choosing a target language and starting, or redoing, translation of the current
 * subtitle in the player session named by sessionTag. On setup it shows a language name at once
 * and asks the view model for the locally saved choice, whose listener later replaces it. It then
 * routes six views through one ActionClickListener that switches on an integer code. Confirming
 * checks connectivity and then either shows a loading dialog and passes the subtitle entity to the
 * translate view model, or shows a retry toast. Remaking puts the untranslated subtitle back and
 * deletes the stored translation, and each action sends a "subtitle_translate" analytics event.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.activation.state.Logger2
import app.player.controller.VideoPlayerPresenter
import app.player.subtitle2.SubtitleManager
import player.subtitle.translate.SubtitleUtils
import player.subtitle.translate.TranslateRetryAction
import app.media.player.apollo.ToastUtils
import app.player.control.view.PlayerControllerView
import com.bumptech.glide.Glide
import com.player.ui.R
import com.elvino.transfer.feature.player.base.dialog.BaseDialog
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog
import com.elvino.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.elvino.transfer.feature.translate.R as TranslateR

class SubtitleTranslateDialog(context: Context, private val sessionTag: String) :
    BaseDialog(context) {

    /**
     * Target language. It stays null until updateSelectedLanguageText stores a default, or
     * updateLanguageModel or the listener supplies one, and handleSubtitleTranslate does nothing
     * while it is null.
     */
    private var languageModel: LanguageModel? = null
    /**
     * Resolved on first use by session tag, not when the dialog is built.
     */
    private val playerPresenter by lazy { VideoPlayerPresenter.getOrCreate(sessionTag) }

    /**
     * Receives the locally saved selection asynchronously and replaces both the default model and
     * its label set earlier by updateSelectedLanguageText.
     */
    private val onLanguageModelListener =
        object : LanguageModelViewModel.OnLanguageModelListener {
            override fun onLanguageModelLoaded(languageModel: LanguageModel) {
                this@SubtitleTranslateDialog.languageModel = languageModel
                val selectedLanguageTv: TextView? = findViewById(R.id.selectedLanguageTv)
                selectedLanguageTv?.text = languageModel.languageName
            }
        }

    /**
     * Created lazily, so the view model exists and the listener is registered only once a saved
     * selection is first requested.
     */
    private val languageModelViewModel by lazy {
        LanguageModelViewModel().apply { setOnLanguageModelListener(onLanguageModelListener) }
    }

    /**
     * Builds the fallback from index 0 of three parallel string arrays, each of which must be
     * non-empty or the access throws; the timestamp is the current time.
     */
    private fun createDefaultLanguageModel(): LanguageModel {
        val languageName = context.resources.getStringArray(TranslateR.array.translate_language_name)[0]
        val languageCode = context.resources.getStringArray(TranslateR.array.translate_language_code)[0]
        val currentLanguageName = context.resources.getStringArray(TranslateR.array.translate_local_lang_map_array)[0]
        return LanguageModel(languageCode, languageName, currentLanguageName, System.currentTimeMillis())
    }

    override fun getWidth(): Int {
        return Logger2.dpToPx(context, 320.0f)
    }

    override fun getHeight(): Int {
        return Logger2.dpToPx(context, 320.0f)
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.layout_subtitle_translate
    }

    @ColorInt
    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun getBackgroundRoundRadius(): Int {
        return Logger2.dpToPx(context, 4.0f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Preloads the help picture into Glide's cache so the help dialog can show it without a
        // fresh decode.
        Glide.with(context)
            .load(R.drawable.icon_translate_help_top_pic)
            .preload()

        val tagBackDrawable = ContextCompat.getDrawable(context, R.drawable.icon_translate_tag_back)
        // A multiply of 0 zeroes every RGB channel and the add term sets it to the primary color's
        // channel, so the icon is recolored solidly in the primary color while its alpha is kept.
        tagBackDrawable?.setColorFilter(
                LightingColorFilter(
                    0,
                    ContextCompat.getColor(
                        context,
                        R.color.player_ui_colorPrimary
                    )
                )
            )
        // The non-null assertions require the layout to contain every one of these ids, and a
        // missing view throws during setup.
        findViewById<ImageView>(R.id.selectedLanguageIv)!!.setImageDrawable(tagBackDrawable)

        findViewById<TextView>(R.id.selectedLanguageTv)!!.apply {
            setTextColor(ContextCompat.getColor(context, R.color.player_ui_colorPrimary))
        }
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.translateDoneTv)!!.apply {
            setTextColor(ContextCompat.getColor(context, R.color.player_ui_colorPrimary))
        }

        updateSelectedLanguageText()

        // Remake is offered only when a translated entity already exists; a null player view also
        // hides it.
        val currentEntity = (playerPresenter.playerView as PlayerControllerView?)?.translateController?.translatedEntity
        val remakeTv: androidx.appcompat.widget.AppCompatTextView = findViewById(R.id.remakeTv)!!
        remakeTv.isVisible = currentEntity != null

        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.translateDoneTv)!!.apply {
            // Codes must match the when in ActionClickListener: 0 confirm, 1 help, 2 and 3
            // language picker, 4 close, 5 remake.
            setOnClickListener(ActionClickListener(0, this@SubtitleTranslateDialog))
        }
        findViewById<FrameLayout>(R.id.translateHelpFl)!!.apply {
            setOnClickListener(ActionClickListener(1, this@SubtitleTranslateDialog))
        }
        findViewById<TextView>(R.id.selectedLanguageTv)!!.apply {
            setOnClickListener(ActionClickListener(2, this@SubtitleTranslateDialog))
        }
        findViewById<ImageView>(R.id.selectedLanguageIv)!!.apply {
            setOnClickListener(ActionClickListener(3, this@SubtitleTranslateDialog))
        }
        findViewById<ImageView>(R.id.closeIv)!!.apply {
            setOnClickListener(ActionClickListener(4, this@SubtitleTranslateDialog))
        }
        remakeTv.apply {
            setOnClickListener(ActionClickListener(5, this@SubtitleTranslateDialog))
        }
    }

    /**
     * A single listener class for all buttons, holding the dialog so each code can reach its
     * internal methods and fields.
     */
    internal class ActionClickListener(
        private val action: Int,
        private val dialog: SubtitleTranslateDialog
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            when (action) {
                0 -> dialog.handleSubtitleTranslate()
                1 -> {
                    SubtitleTranslateHelpDialog(dialog.context, dialog.sessionTag).show()
                    Logger2.event("subtitle_translate")
                        .put("item_src", SubtitleUtils.getSubtitlePath(dialog.sessionTag))
                        .put("act", "help")
                        .send()
                }

                // The label and the arrow icon both open the language picker, and this dialog
                // closes after that picker is shown.
                2, 3 -> {
                    dialog.showSubtitleTranslateLanguageDialog()
                    dialog.dismiss()
                }

                4 -> dialog.dismiss()
                // Remake works only when the controller holds an original subtitle entity;
                // otherwise it just logs and closes.
                5 -> {
                    val controller = dialog.playerPresenter.playerView as PlayerControllerView?

                    // Reload the current subtitle and drop the translated one
                    controller?.translateController?.subtitleEntity?.let { entity ->
                        SubtitleManager.showSubtitle(
                            controller.presenter.sessionTag,
                            entity,
                            dialog.context,
                            controller,
                            controller.subtitleLayout
                        )
                        // After the original subtitle is shown again, the translated entity is
                        // cleared and the stored translation keyed by the saved language code and
                        // this session's subtitle path is deleted.
                        controller.translateController.translatedEntity = null
                        val languageCode = LanguageModelViewModel.getSelectedLanguageCode(controller.translateController.context)
                        val path = SubtitleUtils.getSubtitlePath(controller.translateController.sessionTag)
                        controller.translateController.translateViewModel.deleteTranslateContentModel(languageCode, path)
                    }

                    // The language used only for the event comes from the dialog's model, else the
                    // saved code, else "en", with blank values skipped; for example a model code
                    // of "" and a saved code of "fr" gives "fr".
                    val languageCode =
                        dialog.languageModel?.languageCode?.takeIf { it.isNotBlank() }
                            ?: LanguageModelViewModel.getSelectedLanguageCode(dialog.context)?.takeIf { it.isNotBlank() }
                            ?: "en"

                    Logger2.event("subtitle_translate")
                        .put("item_src", SubtitleUtils.getSubtitlePath(dialog.sessionTag))
                        .put("result", languageCode)
                        .put("act", "translate_remake")
                        .send()
                    dialog.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * The confirm event and dismiss happen whenever a language model is set, even when no subtitle
     * with cues is present and nothing is translated.
     */
    internal fun handleSubtitleTranslate() {
        val latestLanguageModel = languageModel
        if (latestLanguageModel != null) {
            playerPresenter.playerView?.let { playerView ->
                val controller = playerView as PlayerControllerView
                val subtitlePath = SubtitleUtils.getSubtitlePath(controller.presenter.sessionTag)
                val translateController = controller.translateController
                val entity = translateController.subtitleEntity
                // Translation needs a subtitle entity whose cue map has at least one entry.
                if (entity != null && !entity.cueMap.isNullOrEmpty()) {
                    // Online means the active network reports available; a missing context or no
                    // active network counts as offline.
                    val available = translateController.context?.let {
                        val connectivityManager =
                            it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        connectivityManager.activeNetworkInfo?.isAvailable ?: false
                    } ?: false

                    // Any earlier loading dialog is closed first, so the controller refers to at
                    // most one showing loader.
                    translateController.loadingDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    val languageCode = latestLanguageModel.languageCode
                    if (available) {
                        // The new loader is stored on the controller and given its cancel
                        // listener, so later state updates and cancellation reach this instance;
                        // it is set to state 1 before being shown.
                        val loadingDialog = SubtitleLoadingDialog(translateController.context)
                            .addSubtitleLoadingCancelListener(translateController.cancelListener)
                        translateController.loadingDialog = loadingDialog
                        loadingDialog.updateState(1)
                        loadingDialog.show()
                    }
                    if (!available) {
                        // Without network, offer a retry for the chosen language
                        ToastUtils.showWithAction(
                            translateController.context,
                            R.string.player_ui_network_error,
                            TranslateRetryAction(translateController, languageCode)
                        )
                    }
                    Logger2.event("subtitle_translate")
                        .put("item_src", SubtitleUtils.getSubtitlePath(translateController.sessionTag))
                        .put("result", latestLanguageModel.languageCode)
                        .put("act", "translate_start")
                        .send()
                    // The translating flag is set before handleMultiTranslate starts, so it is
                    // already true while that call runs.
                    if (available) {
                        translateController.translatingState = true
                        translateController.translateViewModel.handleMultiTranslate(entity, latestLanguageModel, subtitlePath)
                    } else {
                        // Offline, nothing is translated and a failure event is logged alongside
                        // the retry toast shown above.
                        Logger2.event("subtitle_translate")
                            .put("act", "translate_fail")
                            .put("item_type", 0.toString())
                            .put("item_src", SubtitleUtils.getSubtitlePath(translateController.sessionTag))
                            .put("result", latestLanguageModel.languageCode)
                            .put("msg", "translate_network_error")
                            .put("reason", (-300).toString())
                            .send()
                    }
                }
            }
            Logger2.event("subtitle_translate")
                .put("item_src", SubtitleUtils.getSubtitlePath(sessionTag))
                .put("result", latestLanguageModel.languageCode)
                .put("act", "translate_confirm")
                .send()
            dismiss()
        }
    }

    /**
     * Shows the picker as a separate dialog and logs the "language" action; closing this dialog is
     * left to the caller.
     */
    internal fun showSubtitleTranslateLanguageDialog() {
        SubtitleTranslateLanguageDialog(context, sessionTag).show()
        Logger2.event("subtitle_translate")
            .put("item_src", SubtitleUtils.getSubtitlePath(sessionTag))
            .put("act", "language")
            .send()
    }

    /**
     * An in-memory model wins and returns early; otherwise a default is stored and shown at once
     * while the saved selection loads, and the listener swaps it in when it arrives.
     */
    private fun updateSelectedLanguageText() {
        languageModel?.let {
            val selectedLanguageTv: TextView? = findViewById(R.id.selectedLanguageTv)
            selectedLanguageTv?.text = it.languageName
            return
        }

        val defaultLanguageModel = createDefaultLanguageModel().also { languageModel = it }
        val selectedLanguageTv: TextView? = findViewById(R.id.selectedLanguageTv)
        selectedLanguageTv?.text = defaultLanguageModel.languageName
        // Also try to load the locally saved selection
        languageModelViewModel.getLocalSelectedLanguageModel(context)
    }

    /**
     * Only replaces the field; the label changes the next time updateSelectedLanguageText runs,
     * which initView does.
     */
    fun updateLanguageModel(languageModel: LanguageModel) {
        this.languageModel = languageModel
    }

}
