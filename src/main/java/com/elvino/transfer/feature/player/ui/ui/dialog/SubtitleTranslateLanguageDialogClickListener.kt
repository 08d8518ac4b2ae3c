/*
 * Handles the two buttons of the translation language dialog; both close it and open a new
 * SubtitleTranslateDialog for the same session. Confirming also passes on the tapped language, if
 * any, and logs the chosen code.
 */
package com.elvino.transfer.feature.player.ui.ui.dialog

import android.view.View
import player.subtitle.translate.SubtitleUtils
import app.activation.state.Logger2
import com.elvino.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel

/**
 * Click handling of the language dialog: type 0 cancels, type 1 confirms the selected language.
 */
class SubtitleTranslateLanguageDialogClickListener(
    private val type: Int,
    private val owner: Any?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0x00 -> {
                // Cancel opens the translation dialog without changing its language, then closes
                // this one.
                SubtitleTranslateDialog((owner as SubtitleTranslateLanguageDialog).context, sessionTag = (owner as SubtitleTranslateLanguageDialog).sessionTag).show()
                (owner as SubtitleTranslateLanguageDialog).dismiss()
            }
            0x01 -> {
                val subtitleTranslateDialog = SubtitleTranslateDialog((owner as SubtitleTranslateLanguageDialog).context, sessionTag = (owner as SubtitleTranslateLanguageDialog).sessionTag)
                (owner as SubtitleTranslateLanguageDialog).selectedLanguageModel?.let { subtitleTranslateDialog.updateLanguageModel(it) }
                subtitleTranslateDialog.show()

                val selectedLanguageCode =
                    (owner as SubtitleTranslateLanguageDialog).selectedLanguageModel?.languageCode
                        ?: ""

                // The logged code falls back in order: tapped code, then the stored code from
                // LanguageModelViewModel, then "en"; e.g. no tap and a blank stored code log "en".
                var result = selectedLanguageCode
                if (result.isBlank()) {
                    result = LanguageModelViewModel.getSelectedLanguageCode((owner as SubtitleTranslateLanguageDialog).context)
                    if (result.isBlank()) {
                        result = "en"
                    }
                }

                Logger2.createEvent("subtitle_translate")
                    .put("item_src", SubtitleUtils.getSubtitlePath((owner as SubtitleTranslateLanguageDialog).sessionTag))
                    .put("result", result)
                    .put("act", "language_confirm")
                    .send()

                (owner as SubtitleTranslateLanguageDialog).dismiss()
            }
            else -> throw NullPointerException()
        }
    }

}
