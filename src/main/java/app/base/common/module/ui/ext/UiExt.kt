package app.base.common.module.ui.ext

import android.content.Context
import androidx.fragment.app.DialogFragment
import app.activation.state.Logger2

/** Closes the dialog that opened a child menu, once it is still shown. */
fun dismissParentDialog(parent: DialogFragment, context: Context) {
    if (parent.isAdded && Logger2.unwrapActivity(context)?.isFinishing != true) {
        parent.dismissAllowingStateLoss()
    }
}

fun screenWidth(context: Context): Int = Logger2.screenWidth(context)

fun logInfo(tag: String, msg: String?) = Logger2.logInfo(tag, msg)

fun logError(tag: String, msg: String?) = Logger2.error(tag, msg)
