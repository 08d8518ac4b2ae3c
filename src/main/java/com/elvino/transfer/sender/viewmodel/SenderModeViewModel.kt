package com.elvino.transfer.sender.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Where the user is in sending (activity-wide): picking files to send (sender mode), on the
 * transfer page, and whether a transfer page is still open behind the picker ("continue send").
 */
class SenderModeViewModel : ViewModel() {

    private var inSenderMode = false
    private var inTransferView = false
    private var transPageExist = false

    /** [fragment] is the page that starts picking files to send. */
    fun enterSenderMode(fragment: Fragment) {
        inSenderMode = true
    }

    fun exitSenderMode() {
        inSenderMode = false
    }

    fun isInSenderMode() = inSenderMode

    fun enterTransferView() {
        inTransferView = true
        transPageExist = true
    }

    fun exitTransferView() {
        inTransferView = false
    }

    fun isEnterTransferView() = inTransferView

    fun setTransPageExist(exist: Boolean) {
        transPageExist = exist
    }

    fun isTransPageExist() = transPageExist
}
