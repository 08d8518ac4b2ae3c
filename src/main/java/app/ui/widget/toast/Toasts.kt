package app.ui.widget.toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Shows a resource text as a toast. */
fun showToast(@StringRes resId: Int, context: Context, duration: Int) {
    Toast.makeText(context, resId, duration).show()
}

/** Shows a resource text, formatted with formatArgs, as a toast. */
fun showToast(@StringRes resId: Int, formatArgs: Array<Any>, context: Context, duration: Int) {
    Toast.makeText(context, context.getString(resId, *formatArgs), duration).show()
}
