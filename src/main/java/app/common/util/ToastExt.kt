package app.common.util

import android.content.Context
import android.widget.Toast

/** Shows the string resource as a short toast; nothing without a context. */
fun Context?.showShortToastResource(resId: Int) {
    this ?: return
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
