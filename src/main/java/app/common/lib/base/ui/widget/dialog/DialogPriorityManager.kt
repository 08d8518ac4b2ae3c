package app.common.lib.base.ui.widget.dialog

import android.app.Dialog

/** Keeps the app dialogs that are showing, in the order they were shown. */
class DialogPriorityManager private constructor() {

    val dialogs: MutableList<Dialog> = mutableListOf()

    companion object {
        private val instance = DialogPriorityManager()

        @JvmStatic
        fun getInstance(): DialogPriorityManager = instance
    }
}
