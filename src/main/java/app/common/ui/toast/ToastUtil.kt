package app.common.ui.toast

import android.content.Context
import android.widget.Toast

/** Shows a short (0) or long (1) toast of a string resource; call it on the main thread. */
object ToastUtil {
    fun show(resId: Int, context: Context, duration: Int) {
        Toast.makeText(context, resId, duration).show()
    }
}
