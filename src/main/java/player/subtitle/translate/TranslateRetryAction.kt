/*
 * Retry action for a failed translation, usable wherever a () -> Unit is expected: it logs a
 * network-error reload event with the session's subtitle path and languageCode, then reopens the
 * translate dialog.
 */
package player.subtitle.translate

import app.activation.state.Logger2
import com.elvino.transfer.feature.player.ui.ui.dialog.SubtitleTranslateDialog

class TranslateRetryAction(
    val controller: TranslateController,
    val languageCode: String
) : Function0<Unit> {
    override fun invoke() {
        Logger2.event("subtitle_translate").apply {
            val path = SubtitleUtils.getSubtitlePath(controller.sessionTag)
            put("item_src", path)
            put("result", languageCode)
            put("act", "translate_network_error_reload")
            put("msg", "translate_result_error") // 字幕内部翻译返回值异常
            send()
        }
        SubtitleTranslateDialog(controller.context, controller.sessionTag).show()
    }
}
