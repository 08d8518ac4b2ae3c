package app.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Puts text on the system clipboard (the receiver's Wi-Fi password for a manual join). */
object Filter {
    @JvmStatic
    fun copyToClipboard(text: String) {
        val clipboard = AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
