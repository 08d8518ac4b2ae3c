@file:JvmName("ToastUtils")

package app.common.util

import android.content.Context
import android.widget.Toast

/** Shows the string resource as a short toast; nothing without a context. */
fun Context?.showShortToastResource(resId: Int) {
    this ?: return
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/** Shows the string resource as a long toast. */
fun Context.showLongToastResource(resId: Int) = showLongToastResource(this, resId)

/** Shows the text as a long toast. */
fun Context.showLongToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}
