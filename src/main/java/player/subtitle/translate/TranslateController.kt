/*
 * Runs subtitle translation for one player session. onSubtitleAdded passes a SubtitleEntity to the
 * lazily built TranslateViewModel, which reports back through the two listeners; both store the
 * entity in translatedEntity and pass it to the weakly held SubtitleListener. Translation results
 * are handled only while isActive and translatingState are both true, and each handled result or a
 * cancel resets translatingState. Outcomes are logged as subtitle_translate events.
 */
package player.subtitle.translate

import android.content.Context
import android.content.DialogInterface
import app.activation.state.Logger2
import player.core.subtitle.Subtitle
import player.core.subtitle.SubtitleEntity
import app.media.player.apollo.ToastUtils
import com.player.ui.R
import com.elvino.transfer.feature.player.ui.model.LanguageModel
import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog
import com.elvino.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.elvino.transfer.feature.player.ui.subtitle.viewmodel.TranslateViewModel
import com.elvino.transfer.feature.player.ui.ui.dialog.SubtitleTranslateDialog
import com.elvino.transfer.feature.translate.translator.multi.MultiTransResult
import java.lang.ref.WeakReference

class TranslateController(val context: Context, val sessionTag: String) {

    /**
     * Lazy, so it is built on first use, after the listener properties declared below have been
     * initialized.
     */
    val translateViewModel: TranslateViewModel by lazy {
        TranslateViewModel().apply {
            setOnLanguageSubtitleEntityListener(fetchSubtitleEntityListener)
            setOnTranslateDataListener(translateListener)
        }
    }

    @JvmField
    var translatingState = false

    @JvmField
    var isActive = true

    /**
     * Held weakly, so once the listener is collected, ready entities are dropped silently.
     */
    @JvmField
    var listenerRef: WeakReference<SubtitleListener>? = null

    @JvmField
    var subtitleEntity: SubtitleEntity? = null

    @JvmField
    var translatedEntity: SubtitleEntity? = null

    /**
     * Holds the dialog shown after a success, so the next handled result dismisses it.
     */
    @JvmField
    var loadingDialog: SubtitleLoadingDialog? = null

    val fetchSubtitleEntityListener: TranslateViewModel.SubtitleEntityListener =
        object : TranslateViewModel.SubtitleEntityListener {
            override fun onSubtitleEntity(entity: SubtitleEntity) {
                translatedEntity = entity
                listenerRef?.get()?.onSubtitleReady(entity)
            }
        }

    val translateListener: TranslateViewModel.MultiTranslateListener =
        object : TranslateViewModel.MultiTranslateListener {
            override fun onMultiTranslateResult(
                entity: SubtitleEntity, languageModel: LanguageModel, result: MultiTransResult?
            ) {
                if (isActive && translatingState) {
                    val languageCode = languageModel.languageCode
                    // Success is judged only by a non-empty cueMap; result may be null on either
                    // path.
                    val successCallback = entity.cueMap.isNotEmpty()
                    loadingDialog?.dismiss()
                    if (!successCallback) {
                        // The toast action logs a reload event and reopens the translate dialog
                        // for this session.
                        ToastUtils.showWithAction(context, R.string.player_ui_subtitle_translate_fail) {
                            Logger2.event("subtitle_translate").apply {
                                put("item_src", SubtitleUtils.getSubtitlePath(sessionTag))
                                put("result", languageCode)
                                put("act", "translate_fail_reload")
                                put("msg", "translate_result_error")  // 字幕内部翻译返回值异常
                                send()
                            }
                            SubtitleTranslateDialog(context, sessionTag).show()
                        }
                    } else {
                        val loadingDialog = SubtitleLoadingDialog(context)
                        this@TranslateController.loadingDialog = loadingDialog
                        loadingDialog.updateState(2)
                        loadingDialog.show()
                    }

                    if (successCallback) {
                        translatedEntity = entity
                        translateViewModel.handleTranslateSuccessDb(context, languageModel)
                        listenerRef?.get()?.onSubtitleReady(entity)
                        Logger2.event("subtitle_translate").apply {
                            val path = SubtitleUtils.getSubtitlePath(sessionTag)
                            put("item_src", path)
                            put("result", languageCode)
                            put("act", "translate_success")
                            send()
                        }
                    } else {
                        Logger2.event("subtitle_translate").apply {
                            put("act", "translate_fail")
                            // With a null result these fields log as "null", and msg as "unknown".
                            put("item_type", result?.channel.toString())
                            put("item_src", SubtitleUtils.getSubtitlePath(sessionTag))
                            put("result", languageCode)
                            put("msg", result?.errorMsg ?: "unknown")
                            put("reason", result?.statusCode.toString())
                            send()
                        }
                    }
                    // Cleared only inside the guard, so results arriving while inactive leave the
                    // flag untouched.
                    translatingState = false
                }
            }
        }

    val cancelListener: DialogInterface.OnCancelListener =
        DialogInterface.OnCancelListener {
            // The flag is cleared first, so a result arriving after cancellation fails the guard
            // and is ignored.
            translatingState = false
            translateViewModel.cancelTranslate()
            Logger2.event("subtitle_translate").apply {
                val path = SubtitleUtils.getSubtitlePath(sessionTag)
                put("item_src", path)
                put("act", "translate_cancel")
                send()
            }
        }

    interface SubtitleListener {
        fun onSubtitleReady(entity: SubtitleEntity)
    }

    fun onSubtitleAdded(subtitle: Subtitle) {
        // Other Subtitle types are ignored; the entity is loaded with the selected target language
        // and the session's current subtitle path.
        if(subtitle is SubtitleEntity) {
            var targetCode = LanguageModelViewModel.getSelectedLanguageCode(context)
            var path = SubtitleUtils.getSubtitlePath(sessionTag)
            translateViewModel.loadLocalSubtitleEntity(subtitle, targetCode, path)
        }
    }
}
