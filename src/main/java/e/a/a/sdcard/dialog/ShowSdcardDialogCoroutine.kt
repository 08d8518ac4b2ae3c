/*
 * Shows a cancelable SdcardDialog for the given type and root name in the child fragment manager,
 * tagged "sdcard_dialog". The OK button runs onClickOk, and the negative button does nothing.
 */
package e.a.a.sdcard.dialog

import androidx.fragment.app.Fragment
import com.elvino.transfer.dialog.SdcardDialog

internal fun Fragment.showSdcardDialogCoroutine(
    dialogType: Int,
    rootName: String,
    onClickOk: (SdcardDialog) -> Unit,
) {
    val dialog = SdcardDialog(dialogType, rootName)
        .setPositiveCallback(onClickOk)
        .setNegativeCallback {}
        .canCancelable(true)
    dialog.show(childFragmentManager, "sdcard_dialog")
}
