/*
 * Suspending extension that forwards a Boolean and file-list pair unchanged to the fragment's
 * handleDocumentList.
 */
package e.a.a.explorer

import app.transfer.file.TransferFile2
import com.elvino.transfer.explorer.CategoryDocumentFragment

internal suspend fun CategoryDocumentFragment.documentListCoroutine(
    event: Pair<Boolean, List<TransferFile2>>
) {
    handleDocumentList(event)
}
