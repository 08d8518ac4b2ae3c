package com.elvino.transfer.transfer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvino.share.transfer.R

class TransferFragmentDirections private constructor() {
    companion object {
        fun actionTransferToMain(): NavDirections = ActionOnlyNavDirections(R.id.action_transfer_to_main)

        fun actionTransferToContinueSend(): NavDirections = ActionOnlyNavDirections(R.id.action_transfer_to_continue_send)
    }
}
