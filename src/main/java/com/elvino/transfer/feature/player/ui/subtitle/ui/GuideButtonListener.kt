/*
 * Handles clicks on the two buttons of SubtitleAIGuideDialog, chosen by type. TYPE_CLOSE goes
 * through the dialog's onBackPressed, so the close event is logged. TYPE_SEARCH dismisses the
 * guide, stores "en" under "subtitle_language" and opens SubtitleOnlineDialog preset to English.
 */
package com.elvino.transfer.feature.player.ui.subtitle.ui

import android.view.View
import app.activation.state.Logger2
import com.elvino.transfer.feature.subtitle.language.SubLanguage

class GuideButtonListener(private val type :Int,private val owner :SubtitleAIGuideDialog) : View.OnClickListener {

    companion object{
        const val TYPE_CLOSE= 0
        const val TYPE_SEARCH = 1
    }

    override fun onClick(view: View?) {
       val owner= owner
        when (type) {
            TYPE_CLOSE -> {
                owner.onBackPressed()
            }
            TYPE_SEARCH -> {
                owner.dismiss()
                SubtitleOnlineDialog(owner.context, false, owner.sessionTag, "ai_guide").run {
                    Logger2.putString("subtitle_language", "en")
                    curSubLanguage = SubLanguage("eng","en","English",true,true)
                    show()
                }
            }
        }
    }
}
