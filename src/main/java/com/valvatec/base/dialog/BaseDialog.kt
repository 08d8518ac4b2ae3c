package com.valvatec.base.dialog

import androidx.fragment.app.DialogFragment

/** The base of the library's dialogs (WarnDialog): a dialog fragment that inflates its own view. */
open class BaseDialog : DialogFragment()
